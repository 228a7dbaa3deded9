package app.security;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.RequiresApi;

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

    private final y4.a_2 aead;

    public static synchronized SecureStorage getInstance(Context context ) throws GeneralSecurityException, IOException {
        if ( instance == null ) {
            instance = new SecureStorage( context );
        }
        return instance;
    }

    private static SecureStorage instance;

    private SecureStorage(Context context ) throws GeneralSecurityException, IOException {

        c5.a_2.b();
        prefsName = context.getPackageName();

        String masterAlias = KeyStoreHelper.ensureKeyAlias( KeyStoreHelper.keySpec );
        b.c_2 keyTemplate = b.c_2.b;
        aead
                = new g5.a_2.b()
                .a( b.e_2.b_3.b() )
                .a( context,
                        StringDecoder.decode( new byte[] {}, "" ) + context.getPackageName(),
                        StringDecoder.decode( new byte[] {}, "" ) + context.getPackageName() )

                .a( StringDecoder.decode( new byte[] {}, "" ) + masterAlias )
                .a().a().a( y4.a_2.class );
    }

    public String encrypt(String value, String additionalData ) throws GeneralSecurityException {
        byte[] encryptedData = aead.a( value.getBytes( StandardCharsets.UTF_8 ),
                TextUtils.isEmpty( additionalData ) ? null : additionalData.getBytes( StandardCharsets.UTF_8 ) );
        return Base64.encodeToString( encryptedData, Base64.DEFAULT );
    }

    public String decrypt(String encryptedValue, String additionalData ) throws GeneralSecurityException {
        byte[] encryptedData = Base64.decode( encryptedValue, Base64.DEFAULT );
        ByteBuffer decrypted = ByteBuffer.wrap(
                aead.b( encryptedData,
                        TextUtils.isEmpty( additionalData ) ? null : additionalData.getBytes( StandardCharsets.UTF_8 ) ) );
        return StandardCharsets.UTF_8.decode( decrypted ).toString();
    }

}
