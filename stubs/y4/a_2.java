// Stand-in for Tink's Aead under the minified name SecureStorage calls; hands on to the served
// tink-android package (com.google.crypto.tink.Aead).
package y4;

import com.google.crypto.tink.Aead;

import java.security.GeneralSecurityException;

public final class a_2 {
    private final Aead aead;

    a_2(Aead aead) {
        this.aead = aead;
    }

    /** Encrypts. */
    public byte[] a(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        return aead.encrypt(plaintext, associatedData);
    }

    /** Decrypts. */
    public byte[] b(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
        return aead.decrypt(ciphertext, associatedData);
    }
}
