/*
 * Checks small shared helpers under Robolectric. It covers JSON round trips through JsonHelper,
 * including a nested list and a generic map read through TypeToken. It also covers the generic
 * type a TypeToken captures, Kotlin sequence functions called from Java, unsigned printing of
 * signed arrays, and Prefs storage on the test application.
 */
package foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.json.PageConfig;
import app.prefs.Prefs;
import app.sequences.SequencesKt;
import app.unsigned.UArraysKt;
import com.appsflyer.JsonHelper;
import kotlin.sequences.Sequence;
import typeutil.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void jsonRoundTripKeepsNestedAndGenericFields() {
        PageConfig config = new PageConfig();
        config.timestamp = 7;
        config.label = "ok";
        config.payload = new PageConfig.PageResponse();
        PageConfig.PageRange range = new PageConfig.PageRange();
        range.startPage = 2;
        range.endPage = 5;
        // A one-element list of a nested type checks that the element type survives the trip back.
        config.payload.ranges = Arrays.asList(range);

        String json = JsonHelper.getInstance().toJson(config);
        PageConfig back = JsonHelper.getInstance().fromJson(json, PageConfig.class);

        assertEquals(7, back.timestamp);
        assertEquals("ok", back.label);
        assertEquals(5, back.payload.ranges.get(0).endPage);
        // The anonymous subclass captures Map<String, List<Integer>>, so the numbers come back as
        // Integer.
        Map<String, List<Integer>> map = JsonHelper.getInstance().fromJson("{\"a\":[1,2]}", new TypeToken<Map<String, List<Integer>>>() {}.getType());
        assertEquals(Integer.valueOf(2), map.get("a").get(1));
    }

    @Test
    public void typeTokenGivesTheGenericType() {
        TypeToken<Map<String, List<Integer>>> token = new TypeToken<Map<String, List<Integer>>>() {};
        ParameterizedType type = (ParameterizedType) token.getType();
        assertEquals(Map.class, token.getRawType());
        assertEquals("java.util.List<java.lang.Integer>", type.getActualTypeArguments()[1].getTypeName());
        // A token rebuilt from the same Type equals the captured one.
        assertEquals(token, TypeToken.fromType(type));
    }

    @Test
    public void sequencesRunThroughKotlin() throws Exception {
        // Yields 1, 2, 3, 4: the next function returns null after 4, which ends the sequence.
        Sequence<Integer> seq = SequencesKt.generateSequence(1, n -> n < 4 ? n + 1 : null);
        assertEquals(Arrays.asList(2, 4, 6, 8), SequencesKt.toList(SequencesKt.map(seq, n -> n * 2)));
        // The same sequence is walked a second time here, joined with | between < and >.
        assertEquals("<1|2|3|4>", SequencesKt.joinToString$default(seq, "|", "<", ">", 0, null, null, 24, null));
    }

    @Test
    public void unsignedArraysPrintUnsignedValues() {
        // The byte -1 prints as 255.
        assertEquals("[255, 1]", UArraysKt.contentToString(new byte[]{-1, 1}));
        // The long -1 prints as 2^64 - 1.
        assertEquals("[18446744073709551615]", UArraysKt.contentToString(new long[]{-1L}));
        // A null array prints as the text null.
        assertEquals("null", UArraysKt.contentToString((int[]) null));
    }

    @Test
    public void prefsKeepWhatIsPut() {
        Context context = RuntimeEnvironment.getApplication();
        Prefs.putString(context, "name", "value");
        Prefs.putLong(context, "count", 42L);
        assertEquals("value", Prefs.getString(context, "name", null));
        assertEquals(42L, Prefs.getLong(context, "count", 0L));
        // A null context gives back the default instead of throwing.
        assertNull(Prefs.getString(null, "name", null));
    }
}
