/*
 * Fetches the story music list over HTTP and returns the whole body decoded as UTF-8, for
 * DataRequest to pass on; connecting and reading each time out after 15 seconds.
 */
package app.music;

import app.story.StoryMusic;

import app.loader.DataRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the story music list, storyBaseUrl + "music.json", from the server.
 */
public class StoryMusicSource implements DataRequest.Source {
    @Override
    public String load() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(StoryMusic.storyBaseUrl + "music.json").openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Any status but 200 throws, so an error page never reaches the parser.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            // Runs after the return or any exception, freeing the connection either way.
            connection.disconnect();
        }
    }
}
