/*
 * Checks AesCrypto round trips: fresh output per call, decryption by a separate instance with just
 * the password, null for empty text, an older format still read, and CryptoException for malformed
 * input.
 */
package kr.co.sysavan.sspatcher;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCryptoTest {
    @Test
    public void encryptedTextDecryptsOnAnotherInstanceWithItsPasswordOnly() throws Exception {
        AesCrypto crypto = new AesCrypto();
        String encrypted = crypto.encryptText("pw", "안녕 hello");

        // The same text and password give different output each time, yet a new instance decrypts
        // it, so everything but the password travels in the string.
        assertNotEquals(encrypted, crypto.encryptText("pw", "안녕 hello"));

        assertEquals("안녕 hello", new AesCrypto().decryptText("pw", encrypted));
        try {
            // A wrong password may fail padding or yield other text; either outcome passes.
            assertNotEquals("안녕 hello", new AesCrypto().decryptText("other", encrypted));
        } catch (BadPaddingException expected) {
        }
        assertNull(new AesCrypto().encryptText("pw", ""));
        assertNull(new AesCrypto().decryptText("pw", ""));
    }

    @Test
    public void oldFormatDecryptsAndMalformedOneThrows() throws Exception {
        // Builds the older format by hand: AES in ECB mode keyed with the MD5 digest of the
        // password, output in Base64.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest("pw".getBytes(StandardCharsets.UTF_8)), "AES"));
        String old = Base64.getEncoder().encodeToString(cipher.doFinal("old text".getBytes(StandardCharsets.UTF_8)));

        assertEquals("old text", new AesCrypto().decryptText("pw", old));
        assertThrows(CryptoException.class, () -> new AesCrypto().decryptText("pw", "not*base64!"));
    }

    @Test
    public void decryptBytesReversesEncryptWithTheInstanceKey() throws Exception {
        AesCrypto crypto = new AesCrypto();
        byte[] clear = { 1, 2, 3 };

        // decryptBytes must undo encrypt done with this instance's own salt-derived key and IV.
        assertArrayEquals(clear, crypto.decryptBytes("pw", AesCrypto.encrypt(clear, crypto.deriveKey("pw", crypto.getSalt()), crypto.getIv())));
    }
}
