/*
 * File access rooted at the app's files directory, plus HTTP download and MD5 hashing.
 * AppInitializer must set root before getFile, readBytes or write are used with relative paths.
 * FileChecker and ImageDownloader compare the md5 of readBytes with list checksums, and the null
 * from a missing file never equals a checksum.
 */
package kr.co.sysavan.sspatcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 앱 files 폴더 기준 파일 입출력과 다운로드
 */
public class FileUtil {
    static File root = null;

    public static File getFile(String localPath) {
        return new File(root, localPath);
    }

    public static String readText(File file) {
        byte[] data = readBytes(file);

        return data != null ? new String(data, StandardCharsets.UTF_8) : null;
    }

    // 없거나 읽을 수 없으면 null
    static byte[] readBytes(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Creates missing parent folders first so that nested paths such as event/banner.png can be
     * written.
     */
    static void write(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

        try {
            // Any status other than 200 becomes an IOException, and the finally block disconnects
            // the connection in every case.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];

        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // 소문자 hex MD5, data 가 null 이면 null
    static String md5(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            // %032x keeps leading zeros: a digest starting with byte 0x0a gives 32 characters
            // beginning with 0a, not 31.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
