/*
 * The two popup kinds an event's DialogInfo can name.
 */
package kr.co.sysavan.sspatcher;

public enum DialogType {
    Alert, Image
}
