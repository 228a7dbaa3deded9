// Stand-in for Tink's AEAD registration under the minified name SecureStorage calls; hands on to the
// served tink-android package.
package c5;

import com.google.crypto.tink.aead.AeadConfig;

import java.security.GeneralSecurityException;

public final class a_2 {

    /** Registers the AEAD key managers. */
    public static void b() throws GeneralSecurityException {
        AeadConfig.register();
    }
}
