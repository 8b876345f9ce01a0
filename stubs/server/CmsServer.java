/*
 * Stand-in for the game's CMS file server (a game's server is not rebuilt): serves the files under
 * stubs/cms/ on 127.0.0.1 at a free port. /app/version/<cmsId>_<aid> answers with version/<cmsId>.json.
 * In a served .json document "{server}" becomes this server's base address and "{md5:<path>}" the MD5
 * of that file as served.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CmsServer {
    private final Path root = Paths.get("stubs/cms");
    private final HttpServer server;
    public final String base;

    public CmsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);

            if (path.startsWith("app/version/")) {
                path = "version/" + path.substring(12, path.lastIndexOf('_')) + ".json";
            }
            byte[] body = serve(path);

            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    private byte[] serve(String path) throws IOException {
        Path file = root.resolve(path);

        if (!Files.isRegularFile(file)) {
            return null;
        }
        byte[] data = Files.readAllBytes(file);

        if (!path.endsWith(".json")) {
            return data;
        }
        Matcher md5 = Pattern.compile("\\{md5:([^}]+)\\}").matcher(new String(data, StandardCharsets.UTF_8).replace("{server}", base));
        StringBuffer text = new StringBuffer();

        while (md5.find()) {
            md5.appendReplacement(text, hex(serve(md5.group(1))));
        }
        return md5.appendTail(text).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String hex(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
