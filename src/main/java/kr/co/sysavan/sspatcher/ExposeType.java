/*
 * How isActive limits an event: hours between shows, a show count, or until OK is pressed.
 */
package kr.co.sysavan.sspatcher;

public enum ExposeType {
    Period, Times, UntilOk
}
