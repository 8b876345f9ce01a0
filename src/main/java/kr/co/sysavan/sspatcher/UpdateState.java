/*
 * During a full run the progress listener hears these in declaration order, StateNone excepted.
 */
package kr.co.sysavan.sspatcher;

/**
 * 패치 진행 상태
 */
public enum UpdateState {
    StateNone, StateBegin, StateCheckAirplainMode, StateCheckNetwork, StateDownloadVersion,
    StateDownloadList, StateDiffList, StateCheckFileAndDownload, StateEnd
}
