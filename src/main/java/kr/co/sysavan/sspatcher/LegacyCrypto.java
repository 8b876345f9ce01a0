/*
 * Decrypts Base64 text with AES in ECB mode with PKCS5 padding, using a 16-byte key derived from
 * the password.
 */
package kr.co.sysavan.sspatcher;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * 이전 방식: Base64(AES/ECB/PKCS5Padding), 키는 비밀번호 UTF-8 의 MD5
 */
public class LegacyCrypto {
    public static String decryptText(String password, String text) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, CryptoException {
        byte[] data;

        // Bad Base64 is rethrown as CryptoException so that callers can tell it apart from cipher
        // failures.
        try {
            data = Base64Util.decode(text);
        } catch (IllegalArgumentException e) {
            throw new CryptoException("not base64", e);
        }

        // MD5 gives 16 bytes, so the key is AES-128.
        byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(data), "UTF-8");
    }
}
