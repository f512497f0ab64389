package subtitle;

import android.app.Activity;

import com.lb.country.Language;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.subtitle.SubtitleCallback;
import executor.BackgroundExecutor;

/**
 * Searches the subtitle site's REST API, baseUrl + "search/query-{name}/sublanguageid-{codes}",
 * whose answer is a JSON array of entries with SubFileName, MovieReleaseName, LanguageName,
 * SubSize and SubDownloadLink. Runs in the background and answers on the UI thread.
 */
public final class SubtitleSearcher {
    /** The site's API root; tests and runs point it at the local sample server. */
    public static String baseUrl = "https://rest.opensubtitles.org/";

    private SubtitleSearcher() {
    }

    public static void search(Activity activity, SubtitleRequest request, SubtitleCallback callback) {
        BackgroundExecutor.getInstance().execute(() -> {
            ArrayList<SubtitleInfo> result = new ArrayList<>();
            try {
                StringBuilder codes = new StringBuilder();
                List languages = request.getLanguages();
                for (int i = 0; languages != null && i < languages.size(); i++) {
                    codes.append(i == 0 ? "" : ",").append(new Locale(((Language) languages.get(i)).getCode()).getISO3Language());
                }
                String url = baseUrl + "search/query-" + URLEncoder.encode(request.getQuery(), "UTF-8").replace("+", "%20")
                        + (codes.length() > 0 ? "/sublanguageid-" + codes : "");
                JSONArray array = new JSONArray(new String(get(url, request.getUserAgent()), "UTF-8"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    SubtitleInfo info = new SubtitleInfo(item.optString("SubFileName"), item.optString("MovieReleaseName"),
                            item.optString("LanguageName"), item.optLong("SubSize"));
                    info.setDownloadUrl(item.optString("SubDownloadLink"));
                    result.add(info);
                }
            } catch (Exception ignored) {
                // A failed search answers with what was read so far.
            }
            activity.runOnUiThread(() -> callback.onSearchResult(request, result));
        });
    }

    /** The body of a GET, sent with the given user agent. */
    public static byte[] get(String url, String userAgent) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
