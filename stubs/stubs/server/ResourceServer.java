package stubs.server;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stands in for the app's resource and subtitle servers: the story music server, the editor
 * resource server (frames, backgrounds, stickers, decorations, fonts, templates) and the subtitle
 * search site. A small HTTP/1.1 server on 127.0.0.1 (plain ServerSocket, GET only, one request a
 * connection) that serves the files under a root folder by path (data/ next to this file holds the
 * sample set) and answers subtitle searches from the files in root/subtitle/:
 * <pre>
 * GET subtitle/search?query=Sample_Video.mp4&amp;languages=en,de
 *   -> [{"name":"Sample Video.en.srt","title":"Sample Video","detail":"English","size":312}, ...]
 * GET subtitle/Sample%20Video.en.srt -> the file
 * GET search/query-Sample%20Video.mp4/sublanguageid-eng,deu   (the subtitle site's REST form)
 *   -> [{"SubFileName":"Sample Video.en.srt","MovieReleaseName":"Sample Video","LanguageName":"English",
 *        "SubSize":312,"SubDownloadLink":"http://127.0.0.1:&lt;port&gt;/subtitle/Sample%20Video.en.srt"}, ...]
 * </pre>
 * A subtitle file is named "&lt;title&gt;.&lt;ISO 639-1 code&gt;.srt"; it matches when every word of
 * the query (its extension cut off, split at anything not a letter or digit) is in the title, and,
 * when languages are given, its code is one of them. Missing files answer 404, paths passed to
 * refuse() 403. One server runs per process: start() again only switches the root.
 */
public final class ResourceServer {
    private static final Set<String> refused = Collections.synchronizedSet(new HashSet<>());
    private static volatile File root;
    private static ServerSocket socket;

    private ResourceServer() {
    }

    /** Serves root on a free port; returns the base URL "http://127.0.0.1:&lt;port&gt;/". */
    public static String start(File root) throws IOException {
        return start(root, 0);
    }

    private static synchronized String start(File dir, int port) throws IOException {
        root = dir;
        if (socket == null) {
            socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            Thread acceptor = new Thread(() -> accept(socket), "ResourceServer");
            acceptor.setDaemon(true);
            acceptor.start();
        }
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public static synchronized void stop() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /** Makes the file at path (relative to the base URL, e.g. "story/music/Morning.mp3") answer 403. */
    public static void refuse(String path) {
        refused.add(path);
    }

    /** Serves path again after refuse(). */
    public static void allow(String path) {
        refused.remove(path);
    }

    private static void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread worker = new Thread(() -> handle(client), "ResourceServer-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private static void handle(Socket client) {
        try (Socket c = client; InputStream in = c.getInputStream();
             OutputStream out = new BufferedOutputStream(c.getOutputStream())) {
            String requestLine = readLine(in);
            // headers are read and ignored (the user agent of subtitle searches included)
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            }
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            // the target may hold raw spaces ("GET /a b.mp3 HTTP/1.1"), so take what lies between
            int first = requestLine.indexOf(' ');
            int last = requestLine.lastIndexOf(' ');
            String method = first < 0 ? requestLine : requestLine.substring(0, first);
            String target = last > first ? requestLine.substring(first + 1, last) : requestLine.substring(first + 1);
            if (!method.equals("GET")) {
                send(out, 405, "text/plain", "Method Not Allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            int q = target.indexOf('?');
            String raw = q < 0 ? target : target.substring(0, q);
            if (raw.startsWith("/search/query-")) {
                String[] parts = raw.split("/");
                String codes = parts.length > 3 && parts[3].startsWith("sublanguageid-") ? parts[3].substring(14) : null;
                send(out, 200, "application/json; charset=utf-8", searchSubtitles(decode(parts[2].substring(6)), codes,
                        "http://127.0.0.1:" + c.getLocalPort() + "/").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"));
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            String query = q < 0 ? "" : target.substring(q + 1);
            if (path.equals("subtitle/search")) {
                send(out, 200, "application/json; charset=utf-8",
                        searchSubtitles(param(query, "query"), param(query, "languages"), null).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (refused.contains(path)) {
                send(out, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(root, path);
            if (path.isEmpty() || Arrays.asList(path.split("/")).contains("..") || !file.isFile()) {
                send(out, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + contentType(file.getName()) + "\r\nContent-Length: "
                    + file.length() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            try (InputStream fileIn = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = fileIn.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    /** base null: the short form; else the site's REST form, languages as ISO 639-2 codes, links under base. */
    private static String searchSubtitles(String query, String languages, String base) {
        List<String> words = words(query == null ? "" : query.replaceFirst("\\.[A-Za-z0-9]{2,4}$", ""));
        List<String> codes = languages == null || languages.isEmpty()
                ? Collections.emptyList() : Arrays.asList(languages.toLowerCase(Locale.ROOT).split(","));
        File[] files = new File(root, "subtitle").listFiles();
        List<String> found = new ArrayList<>();
        if (files != null && !words.isEmpty()) {
            Arrays.sort(files);
            for (File file : files) {
                String[] parts = file.getName().split("\\.");
                if (!file.isFile() || parts.length < 3) {
                    continue;
                }
                String code = parts[parts.length - 2].toLowerCase(Locale.ROOT);
                String title = file.getName().substring(0, file.getName().length()
                        - parts[parts.length - 1].length() - code.length() - 2);
                boolean language = codes.isEmpty() || codes.contains(base == null ? code : new Locale(code).getISO3Language());
                if (words(title).containsAll(words) && language && base != null) {
                    found.add("{\"SubFileName\":" + json(file.getName()) + ",\"MovieReleaseName\":" + json(title)
                            + ",\"LanguageName\":" + json(new Locale(code).getDisplayLanguage(Locale.ENGLISH)) + ",\"SubSize\":"
                            + file.length() + ",\"SubDownloadLink\":" + json(base + "subtitle/"
                            + java.net.URLEncoder.encode(file.getName(), StandardCharsets.UTF_8).replace("+", "%20")) + "}");
                } else if (words(title).containsAll(words) && language) {
                    found.add("{\"name\":" + json(file.getName()) + ",\"title\":" + json(title) + ",\"detail\":"
                            + json(new Locale(code).getDisplayLanguage(Locale.ENGLISH)) + ",\"size\":" + file.length() + "}");
                }
            }
        }
        return "[" + String.join(",", found) + "]";
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{Nd}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && decode(pair.substring(0, eq)).equals(name)) {
                return decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static String json(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "json": return "application/json; charset=utf-8";
            case "png": return "image/png";
            case "mp3": return "audio/mpeg";
            case "zip": return "application/zip";
            case "ttf": return "font/ttf";
            case "srt": return "application/x-subrip";
            default: return "application/octet-stream";
        }
    }

    private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        String reason = status == 200 ? "OK" : status == 403 ? "Forbidden" : status == 404 ? "Not Found" : "Method Not Allowed";
        out.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return b == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }

    /** java stubs.server.ResourceServer [folder [port]]: serves folder (default stubs/stubs/server/data). */
    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "stubs/stubs/server/data");
        System.out.println("Serving " + dir.getAbsolutePath() + " at "
                + start(dir, args.length > 1 ? Integer.parseInt(args[1]) : 0));
        Thread.currentThread().join();
    }
}
