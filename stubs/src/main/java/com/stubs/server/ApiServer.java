// Stand-in for the app's API server (ApiClient.baseUrl + the "api/v1/..." paths) and for the
// YouTube Data API calls of YoutubeVideoTask ("youtube/v3/videos", "youtube/v3/search"), which
// cannot be reached here. A plain JDK HTTP server on the loopback interface; replies carry
// "msc" "700" on success and "600" with "msg" on a refused request, feed pages carry "blocks" of
// items keyed by "ty" and a relative "next" page path. Content is kept in memory (seeded from
// seed.json), uploaded files in a folder and served back under "files/".
//
// In-process: ApiServer.start(0) returns the bound port; point the app at
// "http://127.0.0.1:PORT/" with the system properties "api.base.url" and "youtube.api.host".
// Command line: java com.stubs.server.ApiServer [port] [port-file]. The system property
// "stubs.data.dir" keeps the store and the uploads in that folder between runs.
package com.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class ApiServer {

    private static HttpServer running;

    final Store store;
    final File uploads;

    ApiServer(File uploads, File dataFile) {
        this.uploads = uploads;
        uploads.mkdirs();
        store = new Store(dataFile);
    }

    /** Starts the server on the loopback interface (port 0 for any free port) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (running != null) {
            stop();
        }
        // With the system property "stubs.data.dir" the store and the uploads are kept in that
        // folder between runs; without it they live in memory and a temporary folder.
        String dir = System.getProperty("stubs.data.dir");
        File data = dir != null ? new File(dir) : null;
        File uploads = data != null ? new File(data, "uploads") : Files.createTempDirectory("stub-uploads").toFile();
        final ApiServer server = new ApiServer(uploads, data != null ? new File(data, "store.json") : null);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread t = new Thread(task, "stub-api-server");
                t.setDaemon(true);
                return t;
            }
        }));
        http.start();
        running = http;
        return http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.stop(0);
            running = null;
        }
    }

    /** The base URL ("http://127.0.0.1:PORT/") of the running server, or null. */
    public static synchronized String baseUrl() {
        return running == null ? null : "http://" + loopbackHost() + ":" + running.getAddress().getPort() + "/";
    }

    static String loopbackHost() {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        return loopback instanceof Inet6Address ? "[" + loopback.getHostAddress() + "]" : loopback.getHostAddress();
    }

    /**
     * Sets the app's setting to the running server: the system properties "api.base.url"
     * (ApiClient.baseUrl) and "youtube.api.host" (YoutubeVideoTask), read when those classes load.
     */
    public static String exportSetting() {
        String base = baseUrl();
        System.setProperty("api.base.url", base);
        System.setProperty("youtube.api.host", base);
        return base;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int bound = start(port);
        if (args.length > 1) {
            Files.write(new File(args[1]).toPath(), String.valueOf(bound).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("ApiServer listening on " + baseUrl());
    }

    // ---- request handling ----

    static final class Req {
        String method;
        String path;
        Map<String, String> query = new LinkedHashMap<>();
        byte[] raw;
        Map<String, Object> body;
        Map<String, Object> user;
        String token;
        String base;
        String contentType;
        Map<String, String> replyHeaders = new LinkedHashMap<>();

        String uid() {
            return user == null ? null : Json.str(user, "id");
        }

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }
    }

    static final class Reply {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;

        static Reply json(Object o) {
            Reply r = new Reply();
            r.bytes = Json.write(o).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply status(int code, String msg) {
            Reply r = json(Json.obj("msc", "600", "msg", msg));
            r.code = code;
            return r;
        }
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = Json.obj("msc", "700");
        if (data != null) m.put("data", data);
        return m;
    }

    static Map<String, Object> fail(String msg) {
        return Json.obj("msc", "600", "msg", msg);
    }

    void handle(HttpExchange ex) throws IOException {
        Reply reply;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            while (path.startsWith("/")) path = path.substring(1);
            r.path = decode(path);
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    r.query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            r.raw = readAll(ex.getRequestBody());
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.body = r.contentType != null && r.contentType.startsWith("multipart/") ? new LinkedHashMap<String, Object>()
                    : Json.parseObject(new String(r.raw, StandardCharsets.UTF_8));
            r.token = ex.getRequestHeaders().getFirst("Authorization");
            r.user = store.userByToken(r.token);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = loopbackHost() + ":" + ex.getLocalAddress().getPort();
            r.base = "http://" + host + "/";
            reply = route(r);
            if (!"GET".equals(r.method) && reply.code == 200) {
                store.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, "Server error: " + e);
        }
        for (Map.Entry<String, String> h : r.replyHeaders.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(reply.bytes);
        os.close();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    Reply route(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("youtube/v3/")) return youtube(r, p.substring("youtube/v3/".length()));
        if (p.startsWith("files/")) return file(p.substring("files/".length()));
        if (p.startsWith("thumb/")) return thumb(p.substring("thumb/".length()));
        if (p.startsWith("media/")) return media(p.substring("media/".length()));
        if (p.startsWith("api/v1/")) p = p.substring(7);
        else if (p.startsWith("api/v2/")) p = "v2/" + p.substring(7);
        String head = p, rest = "";
        int slash = p.indexOf('/');
        if (slash > 0 && !p.startsWith("v2/") && !p.startsWith("custom/")) {
            head = p.substring(0, slash);
            rest = p.substring(slash + 1);
        }
        switch (head) {
            // accounts
            case "signupuser": return Reply.json(Accounts.signup(this, r));
            case "logout": return Reply.json(Accounts.logout(this, r));
            case "profile": return Reply.json(Accounts.profile(this, r, rest));
            case "editprofile": return auth(r) ? Reply.json(Accounts.editProfile(this, r)) : unauthorized();
            case "saveuserimage": return Reply.json(upload(r, true));
            case "isdomainexists": return Reply.json(Accounts.domainCheck(this, r));
            case "authconfig": return Reply.json(ok(store.config));
            case "loginappbaby": return Reply.json(Accounts.registerPush(this, r, true));
            case "logout-app": return Reply.json(Accounts.registerPush(this, r, false));
            case "usertypes": return Reply.json(Feeds.userTypes(this, r, rest));
            case "markuser": return auth(r) ? Reply.json(Accounts.markUser(this, r)) : unauthorized();
            case "listofinvitee": return Reply.json(Feeds.invitees(this, r));
            // feeds
            case "getfeed": return Reply.json(Feeds.feed(this, r, "getfeed"));
            case "getpostfeed": return Reply.json(Feeds.postFeed(this, r));
            case "shorts": return Reply.json(Feeds.shortsOf(this, r, rest));
            case "getvideofeed":
            case "globalrhymes": return Reply.json(Feeds.videoFeed(this, r, head, null));
            case "taggedrhymes": return Reply.json("unanswered".equals(r.q("tag")) ? Feeds.unanswered(this, r)
                    : Feeds.videoFeed(this, r, head, r.q("tag")));
            case "getquestion": return Reply.json(Feeds.question(this, r, rest));
            case "shortcomments": return Reply.json(Feeds.comments(this, r, rest));
            case "usershorts": return Reply.json(Feeds.byUser(this, r, "usershorts/" + rest, "shrt", rest));
            case "uservideos": return Reply.json(Feeds.byUser(this, r, "uservideos/" + rest, "yv", rest));
            case "myquestions": return Reply.json(Feeds.byUser(this, r, "myquestions/" + rest, "qa", rest));
            case "saveditems": return Reply.json(Feeds.saved(this, r));
            case "ssearch": return Reply.json(Feeds.search(this, r, head, "shrt"));
            case "qsearch": return Reply.json(Feeds.search(this, r, head, "qa"));
            case "vsearch": return Reply.json(Feeds.search(this, r, head, "yv"));
            case "usearch": return Reply.json(Feeds.searchUsers(this, r));
            case "appcategories": return Reply.json(Json.obj("msc", "700", "blocks", store.categories,
                    "buttons", store.buttons, "ages", store.ages));
            // content
            case "createarticle": return auth(r) ? Reply.json(Content.createArticle(this, r)) : unauthorized();
            case "shorttoedit": return Reply.json(Content.shortToEdit(this, r, rest));
            case "upvoteownvote": return auth(r) ? Reply.json(Content.upvote(this, r)) : unauthorized();
            case "updateactivity": return Reply.json(Content.updateActivity(this, r));
            case "shortstat": return Reply.json(Content.stat(this, r));
            case "share": return Reply.json(Content.share(this, r));
            case "createquestion": return Reply.json(Content.createQuestion(this, r));
            case "createanswer": return Reply.json(Content.createAnswer(this, r));
            case "createyoutubevideo": return auth(r) ? Reply.json(Content.createVideo(this, r)) : unauthorized();
            case "addthisitem": return auth(r) ? Reply.json(Content.saveItem(this, r)) : unauthorized();
            case "saveimage":
            case "savevideo": return Reply.json(upload(r, false));
            case "v2/sendgcmbaby": return auth(r) ? Reply.json(Content.push(this, r, Json.copy(r.body))) : unauthorized();
            // quiz
            case "cquiz": return auth(r) ? Reply.json(Quiz.create(this, r)) : unauthorized();
            case "updateqw": return auth(r) ? Reply.json(Quiz.winners(this, r)) : unauthorized();
            case "declife": return auth(r) ? Reply.json(Quiz.declareLife(this, r)) : unauthorized();
            case "quizw": return Reply.json(Quiz.winnerFeed(this, r, rest));
            case "custom/lquizw": return Reply.json(Quiz.winnerFeed(this, r, store.lastQuizId));
            case "reedempayment": return auth(r) ? Reply.json(Quiz.redeem(this, r)) : unauthorized();
            default:
                if (head.startsWith("custom/")) return Reply.json(Feeds.custom(this, r, head.substring(7)));
                return Reply.status(404, "No such path: " + r.path);
        }
    }

    static boolean auth(Req r) {
        return r.user != null;
    }

    static Reply unauthorized() {
        return Reply.status(401, "Not logged in");
    }

    // ---- files ----

    /** Keeps the multipart file part and answers with where it is served from. */
    Map<String, Object> upload(Req r, boolean userImage) throws IOException {
        if (r.contentType == null || !r.contentType.contains("boundary=")) return fail("No file");
        String boundary = r.contentType.substring(r.contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] raw = r.raw;
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int at = 0;
        while ((at = text.indexOf(delim, at)) >= 0) {
            int headerStart = at + delim.length();
            if (text.startsWith("--", headerStart)) break;
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            if (headerEnd < 0) break;
            String headers = text.substring(headerStart, headerEnd);
            int next = text.indexOf("\r\n" + delim, headerEnd + 4);
            if (next < 0) break;
            int fn = headers.indexOf("filename=\"");
            if (fn >= 0) {
                String original = headers.substring(fn + 10, headers.indexOf('"', fn + 10));
                String ext = original.lastIndexOf('.') >= 0 ? original.substring(original.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "") : "";
                String name = store.newId() + ext;
                FileOutputStream out = new FileOutputStream(new File(uploads, name));
                try {
                    out.write(raw, headerEnd + 4, next - headerEnd - 4);
                } finally {
                    out.close();
                }
                Map<String, Object> data = Json.obj("image_pre", r.base + "files/", "image_name", name,
                        "size", (long) (next - headerEnd - 4));
                if (userImage && r.user != null) {
                    synchronized (store) {
                        r.user.put("image", r.base + "files/" + name);
                    }
                }
                return ok(data);
            }
            at = next + 2;
        }
        return fail("No file");
    }

    Reply file(String name) throws IOException {
        File f = new File(uploads, name);
        if (name.contains("/") || name.contains("..") || !f.isFile()) return Reply.status(404, "No such file");
        Reply r = new Reply();
        r.bytes = Files.readAllBytes(f.toPath());
        String type = Files.probeContentType(f.toPath());
        r.type = type != null ? type : "application/octet-stream";
        return r;
    }

    /** A plain coloured picture standing for a video's thumbnail (the colour follows the id). */
    Reply thumb(String name) throws IOException {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 180; y++) img.setRGB(x, y, c.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        Reply r = new Reply();
        r.bytes = out.toByteArray();
        r.type = "image/png";
        return r;
    }

    /**
     * A rhyme's video: an MP4 file-type box followed by a body that follows the name, so a
     * download can be told apart from another rhyme's.
     */
    Reply media(String name) {
        if (name.contains("/") || name.contains("..")) return Reply.status(404, "No such file");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        out.write(ftyp, 0, ftyp.length);
        byte[] body = name.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < 4096; i++) out.write(body[i % body.length]);
        Reply r = new Reply();
        r.bytes = out.toByteArray();
        r.type = "video/mp4";
        return r;
    }

    // ---- YouTube Data API (videos by id, search by channel), answered from stored videos ----

    Reply youtube(Req r, String call) {
        List<Object> out = new ArrayList<>();
        // This stub builds only the snippet part and never reads a "part" or "key" parameter. The
        // real YouTube Data API requires a part parameter and an API key or OAuth token, and it
        // refuses calls that lack them. Here every videos call is answered from the stored "yv"
        // and "ytv" items.
        if (call.equals("videos")) {
            // the app's videos, then videos that are on YouTube only ("ytv", not yet in the app)
            List<Map<String, Object>> known = store.list("yv", null);
            known.addAll(store.list("ytv", null));
            for (String id : r.q("id").split(",")) {
                for (Map<String, Object> v : known) {
                    if (id.trim().equals(Json.str(v, "videoid"))) {
                        out.add(Json.obj("kind", "youtube#video", "id", id.trim(), "snippet", snippet(v, r.base)));
                        break;
                    }
                }
            }
        } else if (call.equals("search")) {
            // Unlike the real search call, this stub does not read q, type or order. The real call
            // matches q and can also return channels and playlists. This one lists stored "yv"
            // videos, filtered only by channelId when one is given.
            final String channel = r.q("channelId");
            // Any maxResults is taken as given, with no upper limit. The real search call accepts
            // only 0 to 50 and answers any other value with an error.
            long max = r.query.containsKey("maxResults") ? Json.num(Json.obj("m", r.q("maxResults")), "m") : 5;
            for (Map<String, Object> v : store.list("yv", new Store.Filter() {
                @Override
                public boolean accept(Map<String, Object> item) {
                    return channel.isEmpty() || channel.equals(Json.str(item, "channelId"));
                }
            })) {
                if (out.size() >= max) break;
                out.add(Json.obj("kind", "youtube#searchResult",
                        "id", Json.obj("kind", "youtube#video", "videoId", Json.str(v, "videoid")),
                        "snippet", snippet(v, r.base)));
            }
        } else {
            // An unknown call gets a 404 carrying the app's "msc"/"msg" body rather than the real
            // API's "error" object.
            return Reply.status(404, "No such call");
        }
        // Unlike the real API, the list carries no kind, etag or nextPageToken, so there is never
        // a second page. Its totalResults is the number of items returned, not the count of all
        // matches.
        return Reply.json(Json.obj("items", out, "pageInfo", Json.obj("totalResults", (long) out.size(),
                "resultsPerPage", (long) out.size())));
    }

    private Map<String, Object> snippet(Map<String, Object> v, String base) {
        String thumb = Json.str(v, "thumb");
        // A video with no stored thumb gets a URL to this server's generated 320x180 single-colour
        // PNG. That same picture is listed under all three sizes, while the real API serves a
        // picture of each listed size.
        if (thumb.isEmpty()) thumb = base + "thumb/" + Json.str(v, "videoid") + ".png";
        Map<String, Object> t = Json.obj(
                "default", Json.obj("url", thumb, "width", 120L, "height", 90L),
                "medium", Json.obj("url", thumb, "width", 320L, "height", 180L),
                "high", Json.obj("url", thumb, "width", 480L, "height", 360L));
        java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        // This snippet holds only these fields, while the real one also carries others such as
        // liveBroadcastContent.
        return Json.obj("publishedAt", iso.format(new java.util.Date(Json.num(v, "ct"))),
                "channelId", Json.str(v, "channelId"), "title", Json.str(v, "title"),
                "description", Json.str(v, "description"), "thumbnails", t,
                "channelTitle", Json.str(v, "channelTitle"));
    }
}
