// Stand-in for Tink's AndroidKeysetManager and its Builder under the minified names SecureStorage
// calls; hands on to the served tink-android package.
package g5;

import android.content.Context;

import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import java.io.IOException;
import java.security.GeneralSecurityException;

import y4.i_2;

public final class a_2 {
    private final AndroidKeysetManager manager;

    a_2(AndroidKeysetManager manager) {
        this.manager = manager;
    }

    /** The keyset handle. */
    public i_2 a() throws GeneralSecurityException {
        return new i_2(manager.getKeysetHandle());
    }

    public static final class b {
        private final AndroidKeysetManager.Builder builder = new AndroidKeysetManager.Builder();

        /** Key template of a new keyset. */
        public b a(KeyTemplate template) {
            builder.withKeyTemplate(template);
            return this;
        }

        /** Keeps the keyset in the given shared preferences. */
        public b a(Context context, String keysetName, String prefFileName) throws IOException {
            builder.withSharedPref(context, keysetName, prefFileName);
            return this;
        }

        /** Master key in the Android key store. */
        public b a(String masterKeyUri) {
            builder.withMasterKeyUri(masterKeyUri);
            return this;
        }

        /** Builds the manager, reading or making the keyset. */
        public a_2 a() throws GeneralSecurityException, IOException {
            return new a_2(builder.build());
        }
    }
}
