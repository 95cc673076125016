/*
 * Wraps AES in CBC mode with PKCS7 padding for string data: encrypt turns plain text into a Base64
 * string with no line breaks, while decrypt expects hex-encoded ciphertext and returns plain text.
 * The string methods convert their inputs to bytes and delegate to the byte-level methods, which
 * build the key spec and cipher for each call. Keys come from String.getBytes(), so they must
 * encode to a valid AES key length (16, 24 or 32 bytes), or init throws InvalidKeyException.
 */
package qsbk.app.core.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    /**
     * Every call creates a new Cipher from this transformation, so no cipher state is shared
     * between calls.
     */
    private static final String CIPHERMODE = "AES/CBC/PKCS7Padding";
    //偏移量
    private static final String IV = "0102030405060708";

    //key 为密钥，hexSrc 为十六进制的密文
    public static String decrypt(String key, String hexSrc,String iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The input must be hex, not the Base64 produced by encrypt, so encrypt output cannot be
        // passed straight back here.
        byte[] raw = toByte(hexSrc);
        byte[] result = decrypt(key.getBytes(), raw, iv);
        return new String(result);
    }


    public static String encrypt(String key, String src) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encrypt(key, src, IV);
    }

    //Hex转字节数组
    private static byte[] toByte(String hexString) {
        // An odd-length string loses its last character: "abc" gives len 1 and decodes only "ab".
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        return result;
    }

    public static String encrypt(String key, String src, String iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] raw = key.getBytes();        
        byte[] encrypted = encrypt(raw, src.getBytes(), iv);
        // Flag 0 is Base64.DEFAULT, which wraps output in lines, so the newlines are stripped to
        // give one line.
        return Base64.encodeToString(encrypted,0).replace("\n","");
    }

    public static byte[] decrypt(byte[] sKey, byte[] b, String iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");
        //"算法/模式/补码方式"
        Cipher cipher = Cipher.getInstance(CIPHERMODE);
        // With an empty or null iv the cipher is initialised without an IV parameter.
        if (!TextUtils.isEmpty(iv))
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
        else
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);

        return cipher.doFinal(b);
    }

    private static byte[] encrypt(byte[] raw, byte[] b, String iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        //"算法/模式/补码方式"
        Cipher cipher = Cipher.getInstance(CIPHERMODE);
        // Unlike decrypt, there is no fallback here: iv must be non-null and encode to 16 bytes.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
        return cipher.doFinal(b);
    }
}
