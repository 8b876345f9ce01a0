/*
 * Marker interface with no methods.
 */
package kr.co.sysavan.sspatcher;

public interface EventCallback {
}
