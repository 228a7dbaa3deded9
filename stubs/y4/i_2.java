// Stand-in for Tink's KeysetHandle (minified), as SecureStorage reaches it through g5.a_2.a();
// hands on to the served tink-android package.
package y4;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.KeysetHandle;

import java.security.GeneralSecurityException;

public final class i_2 {
    private final KeysetHandle handle;

    public i_2(KeysetHandle handle) {
        this.handle = handle;
    }

    /** The primitive of the given type, made from the keyset. */
    public <P> P a(Class<P> type) throws GeneralSecurityException {
        if (type != a_2.class) {
            throw new GeneralSecurityException("no primitive " + type.getName());
        }
        return type.cast(new a_2(handle.getPrimitive(Aead.class)));
    }
}
