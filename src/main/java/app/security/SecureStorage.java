/*
 * Encrypts and decrypts strings with an AEAD primitive whose keyset is stored in shared
 * preferences and wrapped by a master key in the Android key store. getInstance creates one
 * instance lazily. Its constructor registers the AEAD types, makes sure the master key exists
 * through KeyStoreHelper, and builds the primitive from an AES-256-GCM template. encrypt and
 * decrypt then exchange Base64 text, with optional associated data that must match on both sides.
 */
package app.security;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.aead.AesGcmKeyManager;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import codec.StringDecoder;

/**
 * 基于 AEAD 的字符串加解密
 */
@RequiresApi( api = Build.VERSION_CODES.M )
public class SecureStorage {

    private static final String keysetName = StringDecoder.decode( new byte[] {}, "" );

    private static final String keyUri = StringDecoder.decode( new byte[] {}, "" );

    private final String prefsName;

    private final Aead aead;

    /**
     * Synchronized so that concurrent first calls build only one instance; only the context from
     * the first call is used, and later contexts are ignored.
     */
    public static synchronized SecureStorage getInstance(Context context ) throws GeneralSecurityException, IOException {
        if ( instance == null ) {
            instance = new SecureStorage( context );
        }
        return instance;
    }

    private static SecureStorage instance;

    private SecureStorage(Context context ) throws GeneralSecurityException, IOException {

        // Registration has to happen before the keyset manager below asks for an Aead primitive.
        AeadConfig.register();
        prefsName = context.getPackageName();

        // Creates the master key if it is missing and returns its alias, which is appended to form
        // the master key URI.
        String masterAlias = KeyStoreHelper.ensureKeyAlias( KeyStoreHelper.keySpec );
        aead
                = new AndroidKeysetManager.Builder()
                .withKeyTemplate( AesGcmKeyManager.aes256GcmTemplate() )
                .withSharedPref( context,
                        StringDecoder.decode( new byte[] {}, "" ) + context.getPackageName(),
                        StringDecoder.decode( new byte[] {}, "" ) + context.getPackageName() )

                .withMasterKeyUri( StringDecoder.decode( new byte[] {}, "" ) + masterAlias )
                .build().getKeysetHandle().getPrimitive( Aead.class );
    }

    public String encrypt(String value, String additionalData ) throws GeneralSecurityException {
        // Null and empty additionalData are both passed as null, so decrypt only needs the same
        // data under that rule, and any other data fails authentication there.
        byte[] encryptedData = aead.encrypt( value.getBytes( StandardCharsets.UTF_8 ),
                TextUtils.isEmpty( additionalData ) ? null : additionalData.getBytes( StandardCharsets.UTF_8 ) );
        return Base64.encodeToString( encryptedData, Base64.DEFAULT );
    }

    public String decrypt(String encryptedValue, String additionalData ) throws GeneralSecurityException {
        byte[] encryptedData = Base64.decode( encryptedValue, Base64.DEFAULT );
        ByteBuffer decrypted = ByteBuffer.wrap(
                aead.decrypt( encryptedData,
                        TextUtils.isEmpty( additionalData ) ? null : additionalData.getBytes( StandardCharsets.UTF_8 ) ) );
        // The plaintext is decoded as UTF-8 to match encrypt; a wrong key, tampered bytes or
        // different additionalData make aead.decrypt throw GeneralSecurityException before this
        // line.
        return StandardCharsets.UTF_8.decode( decrypted ).toString();
    }

}
