package kr.co.sysavan.sspatcher;

import java.io.File;
import java.io.IOException;

/**
 * 파일 다운로드 (MD5 확인), 결과는 DownloadListener 에 메인 스레드로 알린다
 */
public class ImageDownloader {
    private final SsPatcher patcher;

    ImageDownloader(SsPatcher patcher) {
        this.patcher = patcher;
    }

    /**
     * @param background true 면 별도 스레드에서 받고 true 를 리턴
     * @return 로컬 파일이 checksum 과 같으면 true
     */
    public boolean download(final String url, final String checksum, final String localPath, boolean background) {
        if (background) {
            new Thread(() -> download(url, checksum, localPath, false)).start();
            return true;
        }

        File file = FileUtil.getFile(localPath);

        if (checksum.equals(FileUtil.md5(FileUtil.readBytes(file)))) {
            return true;
        }

        boolean success = false;

        try {
            byte[] data = FileUtil.download(url);

            if (checksum.equals(FileUtil.md5(data))) {
                FileUtil.write(file, data);
                success = true;
            }
        } catch (IOException e) {
            DebugLog.error("sspatcher", url, e);
        }

        final boolean result = success;

        patcher.handler.post(() -> {
            if (patcher.downloadListener != null) {
                patcher.downloadListener.onDownload(localPath, result);
            }
        });
        return success;
    }
}
