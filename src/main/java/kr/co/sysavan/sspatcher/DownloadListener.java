/*
 * Receives each finished download's local path and whether its checksum matched, on the main
 * thread.
 */
package kr.co.sysavan.sspatcher;

public interface DownloadListener {
    void onDownload(String localPath, boolean success);
}
