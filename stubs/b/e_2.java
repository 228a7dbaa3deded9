// Stand-in for the minified key templates SecureStorage calls (b.e_2.b_3.b()); hands on to the served
// tink-android package.
package b;

import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.aead.AesGcmKeyManager;

public final class e_2 {

    public static final class b_3 {

        /** The AES-256-GCM key template. */
        public static KeyTemplate b() {
            return AesGcmKeyManager.aes256GcmTemplate();
        }
    }
}
