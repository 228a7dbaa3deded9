/*
 * Checks SignalProvider's single answer through a listener that records what it hears. Each test
 * builds a provider over a new SignalStore, collects for the given interstitial and rewarded
 * units, idles the main looper so posted callbacks run, then inspects the recorded signals or
 * error. Covered cases are one query per unit tagged with its format, an empty string for no
 * units, and the failure path when the device has no network.
 */
package admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.obvinia.SignalProvider;
import app.obvinia.SignalStore;
import signals.SignalListener;

@RunWith(RobolectricTestRunner.class)
public class SignalProviderTest {

    /**
     * Keeps the last value each callback gave. Both stay null until that callback runs, so a null
     * shows that callback was never called.
     */
    private static class Heard implements SignalListener {
        String signals;
        String error;

        @Override
        public void onSignalsCollected(String signals) {
            this.signals = signals;
        }

        @Override
        public void onSignalsCollectionFailed(String error) {
            this.error = error;
        }
    }

    private static Heard collect(String[] interstitial, String[] rewarded) {
        Context context = RuntimeEnvironment.getApplication();
        Heard heard = new Heard();
        new SignalProvider(new SignalStore()).collectSignals(context, interstitial, rewarded, heard);
        // Callbacks are posted to the main looper, so nothing is recorded until it idles.
        ShadowLooper.idleMainLooper();
        return heard;
    }

    @Test
    public void everyUnitGetsTheQueryOfItsFormat() throws Exception {
        Heard heard = collect(new String[]{"int-1", "int-2"}, new String[]{"rew-1"});
        assertNull(heard.error);
        JSONObject json = new JSONObject(heard.signals);
        // Exactly three keys, one for each of the three units given.
        assertEquals(3, json.length());
        assertEquals("interstitial", queryFormat(json.getString("int-1")));
        assertEquals("interstitial", queryFormat(json.getString("int-2")));
        assertEquals("rewarded", queryFormat(json.getString("rew-1")));
    }

    private static String queryFormat(String query) {
        // A leading "?" lets Uri parse the bare query string and read its format parameter.
        return android.net.Uri.parse("?" + query).getQueryParameter("format");
    }

    @Test
    public void noUnitsGiveAnEmptyAnswer() {
        Heard heard = collect(new String[0], new String[0]);
        // No units answer with an empty string through the success callback, not with a failure.
        assertEquals("", heard.signals);
        assertNull(heard.error);
    }

    @Test
    public void failedUnitsReachTheFailureWhenNothingWasCollected() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes every unit fail.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Heard heard = collect(new String[]{"int-1"}, new String[]{"rew-1"});
        // With every unit failed, the success callback never runs and only the error is heard.
        assertNull(heard.signals);
        assertEquals("network unavailable", heard.error);
    }
}
