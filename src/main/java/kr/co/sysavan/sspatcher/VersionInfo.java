/*
 * Public fields filled by the patcher's parseVersionInfo from the server's version JSON; the
 * constructor sets nothing, so any field the parser leaves alone keeps its Java default (null, 0,
 * false).
 */
package kr.co.sysavan.sspatcher;

import java.util.ArrayList;

/**
 * 서버 버전 문서
 */
public class VersionInfo {
    public int version;
    public String notice;
    public String listUrl;
    public String checksum;
    public String localPath;
    public String appNotice;
    public double appVersion;
    public boolean forceUpdate;
    public String updateUrl;
    public int actionLogCount;
    public ArrayList<EventInfo> events;

    VersionInfo(SsPatcher patcher) {
    }
}
