/*
 * Checked failure that carries a cause; LegacyCrypto throws it when the input is not Base64.
 */
package kr.co.sysavan.sspatcher;

public class CryptoException extends Exception {
    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
