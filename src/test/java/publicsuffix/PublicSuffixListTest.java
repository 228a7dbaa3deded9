package publicsuffix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The label separator is a hidden (empty) string: split("") cuts a domain into single characters,
 * so rules are matched against the characters joined with dots.
 */
public class PublicSuffixListTest {
    /**
     * The list is a shared instance, so the rules fed once below hold for every test here; the
     * failed-load test builds its own instance so these rules can't hide the failure.
     */
    private static final PublicSuffixList list = PublicSuffixList.getInstance();

    @BeforeClass
    public static void feedRules() {
        // Every lookup on the shared instance sees exactly the rules "c" and "m", one per line.
        list.setRules("c\nm\n".getBytes(StandardCharsets.UTF_8), "\n".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void registrableDomainIsMatchedRuleLabelsPlusOne() {
        // Rule "m" matches the last character: suffix "m" plus one label "o", joined with '.'.
        assertEquals("o.m", list.getRegistrableDomain("example.com"));
    }

    @Test
    public void domainThatIsAPublicSuffixGivesNull() {
        // A domain equal to a rule has no label beyond the suffix, so nothing is registrable.
        assertNull(list.getRegistrableDomain("m"));
    }

    @Test
    public void aFailedLoadLetsLaterLookupsFailInsteadOfWaiting() throws Exception {
        // The bundled resource name is hidden (empty), so loading the rules fails.
        PublicSuffixList fresh = new PublicSuffixList();
        // The lookup returns the exception instead of throwing, so the same callable can be
        // checked both in place and on another thread.
        Callable<Object> lookup = () -> {
            try {
                return fresh.getRegistrableDomain("example.com");
            } catch (IllegalStateException e) {
                return e;
            }
        };
        assertTrue(lookup.call() instanceof IllegalStateException);
        // The second call runs on another thread under a 5-second limit. If the failed load left
        // later callers blocked, get would throw TimeoutException instead of passing.
        Future<Object> second = Executors.newSingleThreadExecutor().submit(lookup);
        assertTrue(second.get(5, TimeUnit.SECONDS) instanceof IllegalStateException);
    }

    @Test(expected = StringIndexOutOfBoundsException.class)
    public void noMatchingRuleFallsBackToTheEmptyDefaultRule() {
        list.getRegistrableDomain("example.org");
    }
}
