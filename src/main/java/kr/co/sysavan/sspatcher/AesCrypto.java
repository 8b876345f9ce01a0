/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS7 padding. The keys come from
 * deriveKey, which builds them from a password and salt with PBKDF2 and HMAC-SHA1. encryptText
 * encrypts UTF-8 text under a fresh IV and packs the ciphertext, IV and salt into one Base64
 * string split by ']'. decryptText reads that format back, or passes text without the leading ']'
 * to LegacyCrypto. Derived keys are cached per instance, and the instance's salt and IV are made
 * on first use and reused afterwards.
 */
package kr.co.sysavan.sspatcher;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
	private byte[] iv = null;
	/**
	 * Holds 32 random bytes made on the first getSalt call. Every encryptText call on this
	 * instance reuses it, so all their outputs carry the same salt.
	 */
	private byte[] salt = null;

	/**
	 * Maps a digest of password plus salt to its derived key, so repeated calls skip PBKDF2.
	 * Nothing here removes entries.
	 */
	private HashMap<String, SecretKey> keyCache = new HashMap<String, SecretKey>();
	
	public static byte[]
	randomBytes(int length) {
		byte[] out = new byte[length];
		new SecureRandom().nextBytes(out);
		return out;		
	}
	
	
	static public byte[] encrypt(byte[] clear, SecretKey key, byte[] iv) {
		try {
			return crypt(clear, key, iv, true);
		} catch (GeneralSecurityException e) {
			// 암호화에서는 패딩 오류가 나지 않는다
			throw new RuntimeException("This is unconceivable!", e);
		}
	}
	
	/**
	 * Shared by encrypt and decrypt. Padding and block-size errors pass through to the caller. Any
	 * other security exception is wrapped in RuntimeException, so callers only handle the two
	 * declared types.
	 */
	static private byte[] crypt(byte[] data, SecretKey key, byte[] iv, boolean encrypt) throws BadPaddingException, IllegalBlockSizeException {
		try {
			final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			return cipher.doFinal(data);
		} catch (BadPaddingException | IllegalBlockSizeException e) {
			throw e; // 잘못된 비밀번호나 손상된 데이터
		} catch (GeneralSecurityException e) {
			// should never happen
			throw new RuntimeException("This is unconceivable!", e);
		}
	}

	static public byte[] decrypt(byte[] cipher, SecretKey key, byte[] iv) throws BadPaddingException, IllegalBlockSizeException {
		return crypt(cipher, key, iv, false);
	}
	
	/**
	 * Hashes the password bytes and then the salt with SHA-256 to make the cache key. If SHA-256
	 * is unavailable, the key is the password joined with the Base64 salt.
	 */
	static private String cacheKey(String password, byte[] salt) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			
			md.update(password.getBytes());
			md.update(salt);
			return new String(md.digest());
		}
		catch (NoSuchAlgorithmException e) {
			return password + Base64Util.encode(salt);
		}
	}
	
	synchronized public String encryptText(String password, String text) throws UnsupportedEncodingException {

        if (TextUtils.isEmpty(text)) {
            return null;
        }

        byte[] bytes = text.getBytes("UTF-8");

        byte[] salt = getSalt();
        byte[] iv = randomBytes(16); // 메시지마다 새 IV

        SecretKey key = deriveKey(password, salt);

        byte[] encrypted = encrypt(bytes, key, iv);

        // The result has the form ]cipher]iv]salt, with each part Base64-encoded; decryptText uses
        // the leading ']' to tell this format from the legacy one.
        return "]" + Base64Util.encode(encrypted) + "]" + Base64Util.encode(iv) + "]" + Base64Util.encode(salt);
    }

    synchronized public SecretKey deriveKey(String password, byte[] salt) {

        String cacheKey = cacheKey(password, salt);
        SecretKey key = keyCache.get(cacheKey);

        // On a cache miss, PBKDF2 runs 100 iterations to make a 256-bit AES key. If it throws, the
        // stack trace is printed and null is returned without caching, so the next call tries
        // again.
        if (key == null) {
            PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 100, 256);
            try {
                SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

                byte[] keyBytes = factory.generateSecret(keySpec).getEncoded();
                key = new SecretKeySpec(keyBytes, "AES");

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (key != null) {
                keyCache.put(cacheKey, key);
            }
        }
        return key;
    }

    // Return IV, lazy-created if necessary
    synchronized public byte[] getIv() {
        if (iv != null) {
            return iv;
        }

        iv = randomBytes(16);
        return iv;
    }

    synchronized public String decryptText(String password, String text) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, CryptoException {

        if (TextUtils.isEmpty(text)) {
            return null;
        }

        if (text.startsWith("]") == true) {
            // Splitting ]a]b]c gives an empty first element, so the ciphertext is array[1], the IV
            // array[2] and the salt array[3]. A missing or empty IV or salt falls back to this
            // instance's fields.
            String[] array = text.split("]");

            byte[] cipher = Base64Util.decode(array[1]);

            byte[] ivBuffer = iv;
            byte[] saltBuffer = salt;

            if (array.length >= 3 && TextUtils.isEmpty(array[2]) == false) {
                ivBuffer = Base64Util.decode(array[2]);
            }
            if (array.length >= 4 && TextUtils.isEmpty(array[3]) == false) {
                saltBuffer = Base64Util.decode(array[3]);
            }

            SecretKey key = deriveKey(password, saltBuffer);

            return new String(decrypt(cipher, key, ivBuffer), "UTF-8");

        } else { // 이전 방식으로 복호화
            return LegacyCrypto.decryptText(password, text);
        }
    }

    // Return salt, lazy-created if necessary
    synchronized public byte[] getSalt() {
        if (salt != null) {
            return salt;
        }

        salt = randomBytes(32);
        return salt;
    }

    /**
     * Uses this instance's own salt and IV rather than values stored with the data. It only
     * reverses bytes encrypted under those same values and the same password.
     */
    public byte[] decryptBytes(String password, byte[] encrypted) throws BadPaddingException, IllegalBlockSizeException {
        byte[] salt = getSalt();
        byte[] iv = getIv();

        SecretKey key = deriveKey(password, salt);

        return decrypt(encrypted, key, iv);
    }
}
