package publicsuffix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The label separator is a hidden (empty) string: split("") cuts a domain into single characters,
 * so rules are matched against the characters joined with dots.
 */
public class PublicSuffixListTest {
    private static final PublicSuffixList list = PublicSuffixList.getInstance();

    @BeforeClass
    public static void feedRules() {
        list.setRules("c\nm\n".getBytes(StandardCharsets.UTF_8), "\n".getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void registrableDomainIsMatchedRuleLabelsPlusOne() {
        // Rule "m" matches the last character: suffix "m" plus one label "o", joined with '.'.
        assertEquals("o.m", list.getRegistrableDomain("example.com"));
    }

    @Test
    public void domainThatIsAPublicSuffixGivesNull() {
        assertNull(list.getRegistrableDomain("m"));
    }

    @Test(expected = StringIndexOutOfBoundsException.class)
    public void noMatchingRuleFallsBackToTheEmptyDefaultRule() {
        list.getRegistrableDomain("example.org");
    }
}
