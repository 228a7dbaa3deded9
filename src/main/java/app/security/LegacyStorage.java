/*
 * Encrypts and decrypts strings with a symmetric cipher whose key comes directly from a password
 * string, and both directions build that key the same way. The password is cut or padded to 16
 * characters, turned into bytes and wrapped as a secret key for a cipher named by decoded strings.
 * encrypt returns the ciphertext as Base64 text, and decrypt takes Base64 text back to a string.
 * Both methods return null instead of throwing when setup, decoding or the cipher fails.
 */
package app.security;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import codec.StringDecoder;

public class LegacyStorage {

    /**
     * 解密
     */
    public static String decrypt( String message, String password ) {

        // Any failure in building the key or cipher, including a null password, is caught by the
        // outer handler and gives null.
        try {
            // 密钥截断或补齐到16位
            int mPasswordLength = password.length();
            // Example: a 20-character password keeps its first 16 characters, and a 10-character
            // one has the decoded pad string appended six times.
            if ( mPasswordLength != 16 ) {
                if ( mPasswordLength > 16 ) {
                    password = password.substring( 0, 16 );
                } else if ( mPasswordLength < 16 ) {
                    int padSize = 16 - mPasswordLength;
                    for ( int i = 0; i < padSize; i++ ) {
                        password = password + StringDecoder.decode( new byte[] {}, "" );
                    }
                }
            }

            // These bytes become the raw key material directly, with no hashing or derivation
            // step.
            byte[] raw = password.getBytes( StringDecoder.decode( new byte[] {}, "" ) );

            /**
             * KeySpec 密钥规则对象，规定密钥生成规则
             */
            SecretKeySpec skeySpec = new SecretKeySpec( raw, StringDecoder.decode( new byte[] {}, "" ) );

            /**
             * 加密方式描述
             */
            Cipher cipher = Cipher.getInstance( StringDecoder.decode( new byte[] {}, "" ),
                    StringDecoder.decode( new byte[] {}, "" ) );
            /**
             * 开始加密，解密
             *  Cipher.ENCRYPT_MODE：加密
             *  Cipher.DECRYPT_MODE：解密 Mode
             */
            cipher.init( Cipher.DECRYPT_MODE, skeySpec );

            // Base64 decoding sits outside the inner try, so malformed input reaches the outer
            // handler and still returns null.
            byte[] original = Base64.decode( message, Base64.DEFAULT );
            // A failed decrypt, for example with the wrong password or damaged data, is printed
            // and becomes null rather than an exception.
            try {
                // 获取 解密的 明文
                byte[] originalBytes = cipher.doFinal( original );
                String originalString = new String( originalBytes, StringDecoder.decode( new byte[] {}, "" ) );
                return originalString;
            } catch ( Exception e ) {
                System.out.println( e.toString() );
                return null;
            }

        } catch ( Exception e ) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike decrypt, this method rejects an empty or null password up front by printing a message
     * and returning null.
     */
    public static String encrypt( String content, String password ) {
        try {
            SecretKeySpec skeySpec;

            // 密钥128位
            if ( TextUtils.isEmpty( password ) ) {
                System.out
                        .print( StringDecoder.decode( new byte[] {}, "" ) );
                return null;
            } else {
                // 密钥截断或补齐到16位
                int mPasswordLength = password.length();
                // Uses the same 16-character cut-or-pad rule as decrypt, and the two must stay
                // identical for text encrypted here to decrypt there.
                if ( mPasswordLength != 16 ) {
                    if ( mPasswordLength > 16 ) {
                        password = password.substring( 0, 16 );
                    } else if ( mPasswordLength < 16 ) {
                        int pad_size = 16 - mPasswordLength;
                        for ( int i = 0; i < pad_size; i++ ) {
                            password = password + StringDecoder.decode( new byte[] {}, "" );
                        }
                    }
                }

                byte[] raw = password.getBytes( StringDecoder.decode( new byte[] {}, "" ) );
                // KeySpec 密钥规则对象，规定密钥生成规则
                skeySpec = new SecretKeySpec( raw,
                        StringDecoder.decode( new byte[] {}, "" ) );
            }

            // 加密方式描述
            Cipher cipher = Cipher.getInstance( StringDecoder.decode( new byte[] {}, "" ),
                    StringDecoder.decode( new byte[] {}, "" ) );

            // 开始加密
            cipher.init( Cipher.ENCRYPT_MODE, skeySpec );
            // The content is encoded with a decoded charset name and the ciphertext is
            // Base64-encoded with DEFAULT flags, which decrypt reverses. A null content throws
            // here and is caught below, giving null.
            return Base64.encodeToString( cipher.doFinal(
                    content.getBytes( StringDecoder.decode( new byte[] {}, "" ) ) ), Base64.DEFAULT );
        } catch ( Exception e ) {
            e.printStackTrace();
            return null;
        }
    }

}
