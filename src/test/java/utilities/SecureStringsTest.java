package utilities;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import app.security.LegacyStorage;
import app.security.SecureStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The charset, cipher, key-store and alias names are hidden (empty) strings. */
@RunWith(RobolectricTestRunner.class)
public class SecureStringsTest {

    @Test
    public void legacyEncryptAndDecryptGiveNullOnTheEmptyCharsetName() {
        // "password".getBytes("") throws UnsupportedEncodingException; both calls catch it and give null.
        String encrypted = LegacyStorage.encrypt("secret", "password");
        assertNull(encrypted);
        assertNull(LegacyStorage.decrypt("c2VjcmV0", "password"));
    }

    @Test
    public void secureStorageStopsAtTheEmptyKeyAlias() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try {
            // The failure comes from a static initializer, so it surfaces as
            // ExceptionInInitializerError only on first use in a JVM. Any later use of that class
            // throws NoClassDefFoundError instead.
            SecureStorage.getInstance(context).encrypt("secret", null);
            fail();
        } catch (ExceptionInInitializerError e) {
            // KeyStoreHelper's key spec is built for the alias "": KeyGenParameterSpec refuses an empty alias.
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }
}
