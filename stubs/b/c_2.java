// Stand-in for the minified AEAD key scheme SecureStorage names (b.c_2.b); hands on to the served
// tink-android package's AES-256-GCM template.
package b;

import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.aead.AesGcmKeyManager;

public final class c_2 {
    public static final c_2 b = new c_2(AesGcmKeyManager.aes256GcmTemplate());

    final KeyTemplate template;

    private c_2(KeyTemplate template) {
        this.template = template;
    }
}
