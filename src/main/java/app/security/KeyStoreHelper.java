/*
 * Makes sure a 256-bit encrypt/decrypt key exists in an Android key store under the alias named by
 * a key spec, creating it on first use. The store type, the aliases and the public spec are all
 * built once in the static initializer from decoded strings. ensureKeyAlias checks the spec, asks
 * keyExists whether the alias is present, calls generateKey only if it is not, and returns the
 * alias. The class is limited to API level M and up, where KeyGenParameterSpec exists.
 */
package app.security;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

import codec.StringDecoder;

/**
 * KeyStore 密钥库，辅助类。
 */
@RequiresApi( api = Build.VERSION_CODES.M )
final public class KeyStoreHelper {

    private static String keystoreType = "";
    static String masterAlias = "";
    /**
     * Final, so it is assigned exactly once, in the static block below.
     */
    static final String keyAlias;

    @NonNull
    public static final KeyGenParameterSpec keySpec;

    private static final int KEY_SIZE = 256;

    static {
        // keystoreType names the key store that both keyExists and generateKey open, so it must be
        // set before either runs.
        keystoreType = StringDecoder.decode( new byte[] {}, "" );
        keyAlias = StringDecoder.decode( new byte[] {}, "" );
        masterAlias = StringDecoder.decode( new byte[] {}, "" );
        keySpec = createKeySpec( StringDecoder.decode( new byte[] {}, "" ) );
    }

    @NonNull
    private static KeyGenParameterSpec createKeySpec( @NonNull String keyAlias ) {
        // Keys from this spec may both encrypt and decrypt, and their size is fixed by KEY_SIZE,
        // the same constant validateSpec checks against.
        return new KeyGenParameterSpec.Builder( keyAlias,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT )
                .setBlockModes( StringDecoder.decode( new byte[] {}, "" ) )
                .setEncryptionPaddings( StringDecoder.decode( new byte[] {}, "" ) )
                .setKeySize( KEY_SIZE )
                .build();
    }

    /**
     * Checks run in order and the first failing one throws IllegalArgumentException; for example,
     * a 128-bit spec fails the size check with 128 in the message, and purposes other than exactly
     * encrypt plus decrypt fail the third check.
     */
    private static void validateSpec( KeyGenParameterSpec spec ) {
        if ( spec.getKeySize() != KEY_SIZE ) {
            throw new IllegalArgumentException( StringDecoder.decode( new byte[] {}, "" )
                    + spec.getKeySize()
                    + StringDecoder.decode( new byte[] {}, "" ) );
        } else if ( spec.getBlockModes().equals( new String[] { StringDecoder.decode( new byte[] {}, "" ) } ) ) {
            throw new IllegalArgumentException(
                    StringDecoder.decode( new byte[] {}, "" )
                            + Arrays.toString( spec.getBlockModes() ) );
        } else if ( spec.getPurposes() != ( KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT ) ) {
            throw new IllegalArgumentException( StringDecoder.decode( new byte[] {}, "" )
                    + spec.getPurposes() );
        } else if ( spec.getEncryptionPaddings().equals( new String[] { StringDecoder.decode( new byte[] {}, "" ) } ) ) {
            throw new IllegalArgumentException(
                    StringDecoder.decode( new byte[] {}, "" )
                            + Arrays.toString( spec.getEncryptionPaddings() ) );
        }
    }

    @NonNull
    public static String ensureKeyAlias( @NonNull KeyGenParameterSpec spec ) throws GeneralSecurityException, IOException {
        // Validation runs first so that no key is created from a rejected spec.
        validateSpec( spec );

        // A key is generated only when the alias is missing, so repeated calls reuse the stored
        // key and return the same alias.
        if ( !keyExists( spec.getKeystoreAlias() ) ) {
            generateKey( spec );
        }

        return spec.getKeystoreAlias();
    }

    @NonNull
    private static KeyGenParameterSpec defaultKeySpec() {
        // Reads masterAlias, so it gives the intended alias only after the static initializer has
        // set that field.
        return createKeySpec( masterAlias );
    }

    private static void generateKey( @NonNull KeyGenParameterSpec spec ) throws GeneralSecurityException {
        // init takes the whole spec, so the new key's alias, purposes, modes and size inside the
        // named store all come from it.
        KeyGenerator keyGenerator = KeyGenerator.getInstance( StringDecoder.decode( new byte[] {}, "" ), keystoreType );
        keyGenerator.init( spec );
        keyGenerator.generateKey();
    }

    private static boolean keyExists(@NonNull String keyAlias )
            throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance( keystoreType );
        // load(null) initializes the store without an input stream, which provider-backed key
        // stores expect before containsAlias is called.
        keyStore.load( null );
        return keyStore.containsAlias( keyAlias );
    }

}
