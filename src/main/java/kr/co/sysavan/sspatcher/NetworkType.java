/*
 * Three connection kinds, with None first.
 */
package kr.co.sysavan.sspatcher;

public enum NetworkType {
    None, Wifi, ThreeG
}
