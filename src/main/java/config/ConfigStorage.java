package config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches an OSS file's content with an HTTP GET; it blocks, so it runs off the main thread.
 */
public class ConfigStorage {
    private static final int TIMEOUT_MS = 10000;

    public String fetchContent(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IllegalStateException("HTTP " + conn.getResponseCode() + " for " + url);
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(LogUtils.readAll(in), StandardCharsets.UTF_8);
        }
    }
}
