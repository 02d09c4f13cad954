// Part of the stand-in for the app's API server: the in-memory store of accounts, sessions and
// content (shorts, questions, answers, videos), filled from the seed resource at start (or from
// the data file a run with a data folder left), and the
// rendering of stored records into the feed items ("ty" keyed) that the app's view holders read.
package com.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

    static final String SEED = "/com/stubs/server/seed.json";

    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    final Map<String, String> passwords = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Map<String, Object>> items = new LinkedHashMap<>();
    final Map<String, Set<String>> upvotes = new HashMap<>();
    final Map<String, List<String>> saved = new HashMap<>();
    final Map<String, Map<String, Object>> registrations = new LinkedHashMap<>();
    final List<Map<String, Object>> pushes = new ArrayList<>();
    final List<Map<String, Object>> redeems = new ArrayList<>();
    final Map<String, Map<String, Object>> quizzes = new LinkedHashMap<>();
    String lastQuizId;
    String shortOfDay;
    Map<String, Object> config = new LinkedHashMap<>();
    List<Object> categories = new ArrayList<>();
    List<Object> buttons = new ArrayList<>();
    List<Object> ages = new ArrayList<>();
    List<Object> userTypes = new ArrayList<>();
    Map<String, Object> pages = new LinkedHashMap<>();
    private long seq = System.currentTimeMillis();

    /** Where the store is kept between runs; null keeps it in memory only. */
    private final File dataFile;

    Store(File dataFile) {
        this.dataFile = dataFile;
        loadSeed();
        if (dataFile != null && dataFile.isFile()) {
            load(dataFile);
        }
    }

    /** Writes what requests have changed to the data file, when there is one. */
    synchronized void save() throws IOException {
        if (dataFile == null) return;
        Map<String, Object> votes = new LinkedHashMap<>();
        for (Map.Entry<String, Set<String>> e : upvotes.entrySet()) votes.put(e.getKey(), new ArrayList<>(e.getValue()));
        Map<String, Object> snapshot = Json.obj("seq", seq, "users", users, "passwords", passwords, "tokens", tokens,
                "items", items, "upvotes", votes, "saved", saved, "registrations", registrations, "pushes", pushes,
                "redeems", redeems, "quizzes", quizzes, "lastQuizId", lastQuizId, "shortOfDay", shortOfDay);
        File tmp = new File(dataFile.getPath() + ".tmp");
        Files.write(tmp.toPath(), Json.write(snapshot).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @SuppressWarnings("unchecked")
    private void load(File file) {
        Map<String, Object> snap;
        try {
            snap = Json.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return;
        }
        if (snap.isEmpty()) return;
        seq = Math.max(seq, Json.num(snap, "seq"));
        users.clear();
        for (Map.Entry<String, Object> e : Json.map(snap, "users").entrySet()) users.put(e.getKey(), castMap(e.getValue()));
        passwords.clear();
        for (Map.Entry<String, Object> e : Json.map(snap, "passwords").entrySet()) passwords.put(e.getKey(), String.valueOf(e.getValue()));
        tokens.clear();
        for (Map.Entry<String, Object> e : Json.map(snap, "tokens").entrySet()) tokens.put(e.getKey(), String.valueOf(e.getValue()));
        items.clear();
        for (Map.Entry<String, Object> e : Json.map(snap, "items").entrySet()) items.put(e.getKey(), castMap(e.getValue()));
        upvotes.clear();
        for (Map.Entry<String, Object> e : Json.map(snap, "upvotes").entrySet()) {
            Set<String> s = new HashSet<>();
            for (Object o : (List<Object>) e.getValue()) s.add(String.valueOf(o));
            upvotes.put(e.getKey(), s);
        }
        saved.clear();
        for (Map.Entry<String, Object> e : Json.map(snap, "saved").entrySet()) {
            List<String> l = new ArrayList<>();
            for (Object o : (List<Object>) e.getValue()) l.add(String.valueOf(o));
            saved.put(e.getKey(), l);
        }
        registrations.clear();
        for (Map.Entry<String, Object> e : Json.map(snap, "registrations").entrySet()) registrations.put(e.getKey(), castMap(e.getValue()));
        pushes.clear();
        for (Object o : Json.list(snap, "pushes")) pushes.add(castMap(o));
        redeems.clear();
        for (Object o : Json.list(snap, "redeems")) redeems.add(castMap(o));
        quizzes.clear();
        for (Map.Entry<String, Object> e : Json.map(snap, "quizzes").entrySet()) quizzes.put(e.getKey(), castMap(e.getValue()));
        lastQuizId = (String) snap.get("lastQuizId");
        shortOfDay = (String) snap.get("shortOfDay");
    }

    synchronized String newId() {
        return Long.toHexString(++seq) + Integer.toHexString((int) (Math.random() * 0xfff));
    }

    // ---- seed ----

    private void loadSeed() {
        InputStream in = Store.class.getResourceAsStream(SEED);
        if (in == null) return;
        Map<String, Object> seed;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            in.close();
            seed = Json.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return;
        }
        long now = System.currentTimeMillis();
        if (Json.map(seed, "config") != null) config = Json.map(seed, "config");
        if (Json.list(seed, "categories") != null) categories = Json.list(seed, "categories");
        if (Json.list(seed, "buttons") != null) buttons = Json.list(seed, "buttons");
        if (Json.list(seed, "ages") != null) ages = Json.list(seed, "ages");
        if (Json.list(seed, "usertypes") != null) userTypes = Json.list(seed, "usertypes");
        if (Json.map(seed, "pages") != null) pages = Json.map(seed, "pages");
        List<Object> seedUsers = Json.list(seed, "users");
        if (seedUsers != null) {
            for (Object o : seedUsers) {
                @SuppressWarnings("unchecked") Map<String, Object> u = (Map<String, Object>) o;
                String password = (String) u.remove("password");
                users.put(Json.str(u, "id"), u);
                if (password != null) passwords.put(Json.str(u, "id"), hash(password));
            }
        }
        List<Object> seedItems = Json.list(seed, "items");
        if (seedItems != null) {
            for (Object o : seedItems) {
                @SuppressWarnings("unchecked") Map<String, Object> it = (Map<String, Object>) o;
                it.put("ct", now - Json.num(it, "ago") * 60000L);
                it.remove("ago");
                items.put(Json.str(it, "id"), it);
            }
        }
        if (seed.get("short_of_day") != null) shortOfDay = Json.str(seed, "short_of_day");
    }

    static String hash(String password) {
        try {
            MessageDigest d = MessageDigest.getInstance("SHA-256");
            byte[] h = d.digest(("stub:" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : h) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- accounts ----

    synchronized Map<String, Object> userByToken(String token) {
        if (token == null) return null;
        String uid = tokens.get(token.trim());
        return uid == null ? null : users.get(uid);
    }

    synchronized Map<String, Object> userByEmail(String email) {
        if (email == null || email.isEmpty()) return null;
        for (Map<String, Object> u : users.values()) {
            if (email.equalsIgnoreCase(Json.str(u, "email"))) return u;
        }
        return null;
    }

    synchronized Map<String, Object> userByFb(String fbId) {
        if (fbId == null || fbId.isEmpty()) return null;
        for (Map<String, Object> u : users.values()) {
            if (fbId.equals(Json.str(u, "fb_id"))) return u;
        }
        return null;
    }

    synchronized Map<String, Object> createUser(String name, String email, String fbId, String image) {
        String id = newId();
        Map<String, Object> u = Json.obj("id", id, "name", name, "email", email, "gender", "",
                "image", image == null ? "" : image, "about", "", "blog", "", "ut", "", "fb_id", fbId == null ? "" : fbId,
                "is_curator", false, "is_expert", false, "credits", 0L, "bal", 0L, "life_count", 1L,
                "refer_code", id.substring(Math.max(0, id.length() - 8)).toUpperCase(), "refered_count", 0L,
                "pv", 0L, "tviews", 0L, "sc", 0L, "canAddButton", false, "ct", System.currentTimeMillis());
        users.put(id, u);
        return u;
    }

    synchronized String issueToken(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    synchronized boolean revokeToken(String token) {
        return token != null && tokens.remove(token.trim()) != null;
    }

    synchronized Map<String, Object> userByReferCode(String code) {
        if (code == null || code.isEmpty()) return null;
        for (Map<String, Object> u : users.values()) {
            if (code.equalsIgnoreCase(Json.str(u, "refer_code"))) return u;
        }
        return null;
    }

    /** The user as the app reads it (UserProfile's keys); the password never leaves the store. */
    synchronized Map<String, Object> publicUser(Map<String, Object> u) {
        if (u == null) return null;
        Map<String, Object> copy = Json.copy(u);
        long shorts = 0, views = 0;
        for (Map<String, Object> it : items.values()) {
            if (Json.str(u, "id").equals(Json.str(it, "db")) && !Json.bool(it, "spam")) {
                if ("shrt".equals(Json.str(it, "kind"))) shorts++;
                views += Json.num(it, "vc");
            }
        }
        copy.put("sc", shorts);
        copy.put("tviews", views);
        return copy;
    }

    /** The small user object placed in feed items. */
    synchronized Map<String, Object> itemUser(String uid) {
        Map<String, Object> u = users.get(uid);
        if (u == null) return Json.obj("id", uid, "name", "");
        return Json.obj("id", uid, "name", Json.str(u, "name"), "image", Json.str(u, "image"),
                "gender", Json.str(u, "gender"), "ut", Json.str(u, "ut"), "is_expert", Json.bool(u, "is_expert"),
                "is_curator", Json.bool(u, "is_curator"), "handle", u.get("handle"));
    }

    // ---- content ----

    synchronized Map<String, Object> item(String id) {
        return id == null ? null : items.get(id);
    }

    synchronized Map<String, Object> addItem(Map<String, Object> it) {
        if (!it.containsKey("id")) it.put("id", newId());
        if (!it.containsKey("ct")) it.put("ct", System.currentTimeMillis());
        items.put(Json.str(it, "id"), it);
        return it;
    }

    synchronized void removeItem(String id) {
        items.remove(id);
        upvotes.remove(id);
        for (List<String> l : saved.values()) l.remove(id);
        List<String> children = new ArrayList<>();
        for (Map<String, Object> it : items.values()) {
            if (id.equals(Json.str(it, "qid"))) children.add(Json.str(it, "id"));
        }
        for (String c : children) items.remove(c);
        if (id.equals(shortOfDay)) shortOfDay = null;
    }

    /** Toggles the viewer's upvote and returns the new count. */
    synchronized long upvote(String id, String uid, boolean on) {
        Set<String> s = upvotes.get(id);
        if (s == null) upvotes.put(id, s = new HashSet<>());
        if (on) s.add(uid); else s.remove(uid);
        return s.size();
    }

    synchronized long upvoteCount(String id) {
        Set<String> s = upvotes.get(id);
        return (s == null ? 0 : s.size()) + Json.num(items.get(id), "lc_seed");
    }

    synchronized boolean upvoted(String id, String uid) {
        Set<String> s = upvotes.get(id);
        return uid != null && s != null && s.contains(uid);
    }

    synchronized List<String> savedOf(String uid) {
        List<String> l = saved.get(uid);
        if (l == null) saved.put(uid, l = new ArrayList<>());
        return l;
    }

    synchronized long answerCount(String qid) {
        long n = 0;
        for (Map<String, Object> it : items.values()) {
            if ("ans".equals(Json.str(it, "kind")) && qid.equals(Json.str(it, "qid")) && !Json.bool(it, "spam")) n++;
        }
        return n;
    }

    /** Visible items of a kind, newest first, passing the filter. */
    synchronized List<Map<String, Object>> list(String kind, Filter filter) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> it : items.values()) {
            if (kind != null && !kind.equals(Json.str(it, "kind"))) continue;
            if (Json.bool(it, "spam")) continue;
            if (filter != null && !filter.accept(it)) continue;
            out.add(it);
        }
        Collections.sort(out, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare(Json.num(b, "ct"), Json.num(a, "ct"));
            }
        });
        return out;
    }

    interface Filter {
        boolean accept(Map<String, Object> item);
    }

    static boolean matches(String query, String... texts) {
        if (query == null || query.trim().isEmpty()) return true;
        String[] words = query.toLowerCase().trim().split("\\s+");
        StringBuilder all = new StringBuilder();
        for (String t : texts) all.append(' ').append(t == null ? "" : t.toLowerCase());
        for (String w : words) {
            if (all.indexOf(w) < 0) return false;
        }
        return true;
    }

    static String text(Map<String, Object> it) {
        StringBuilder b = new StringBuilder();
        b.append(Json.str(it, "t")).append(' ').append(Json.str(it, "q")).append(' ').append(Json.str(it, "title"))
                .append(' ').append(Json.str(it, "comment")).append(' ').append(Json.str(it, "tag"));
        List<Object> sub = Json.list(it, "subData");
        if (sub != null) {
            for (Object o : sub) {
                if (o instanceof Map) b.append(' ').append(Json.str(castMap(o), "des"));
            }
        }
        return b.toString();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    // ---- rendering into feed items ----

    /** A stored record as the feed item its view holder reads, for the given viewer. */
    synchronized Map<String, Object> render(Map<String, Object> it, String viewer, String base) {
        String kind = Json.str(it, "kind");
        String id = Json.str(it, "id");
        String db = Json.str(it, "db");
        Map<String, Object> out = new LinkedHashMap<>();
        if ("shrt".equals(kind)) {
            // a short with an uploaded video ("nativeVideo") plays in the feed (VideoViewHolder)
            out.put("ty", it.get("nativeVideo") != null ? "nav_v" : "avh");
            out.put("id", id);
            out.put("t", Json.str(it, "t"));
            List<Object> sub = Json.list(it, "subData");
            out.put("subData", sub == null ? new ArrayList<Object>() : sub);
            String img = "";
            if (sub != null) {
                for (Object o : sub) {
                    if (o instanceof Map && !Json.str(castMap(o), "img").isEmpty()) { img = Json.str(castMap(o), "img"); break; }
                }
            }
            out.put("img", img);
            for (String k : new String[]{"v", "nativeVideo", "moreArgs", "rt", "tag", "butConf", "cat", "age"}) {
                if (it.get(k) != null) out.put(k, it.get(k));
            }
            out.put("lc", upvoteCount(id));
            out.put("lf", upvoted(id, viewer));
            out.put("clapc", Json.num(it, "clapc"));
            out.put("butc", Json.num(it, "butc"));
            out.put("cc", answerCount(id));
            out.put("vc", Json.num(it, "vc"));
            out.put("saved", viewer != null && savedOf(viewer).contains(id));
            // the link a long press copies: this item through the feed
            out.put("url", base + "api/v1/getfeed?eid=" + id);
        } else if ("qa".equals(kind)) {
            out.put("ty", "qa");
            out.put("id", id);
            out.put("q", Json.str(it, "q"));
            out.put("vc", Json.num(it, "vc"));
            out.put("cc", answerCount(id));
            out.put("lc", upvoteCount(id));
            out.put("lf", upvoted(id, viewer));
            List<Map<String, Object>> answers = answersOf(id, "qa");
            if (!answers.isEmpty()) {
                // the preview of the latest answer: "answer" (a Comment), "comt" its text, and
                // "user" its author (QuestionViewHolder shows that user beside the text)
                Map<String, Object> last = render(answers.get(answers.size() - 1), viewer, base);
                out.put("answer", last);
                out.put("comt", last.get("comment"));
                out.put("verb", Json.str(Store.castMap(last.get("user")), "name") + " answered");
                out.put("user", last.get("user"));
            } else {
                out.put("verb", (Json.bool(it, "is_anon") ? "Anonymous" : Json.str(itemUser(db), "name")) + " asked");
            }
        } else if ("ans".equals(kind)) {
            out.put("ty", "ans");
            out.put("id", id);
            out.put("comment", Json.str(it, "comment"));
            out.put("text", Json.str(it, "comment"));
            out.put("uc", upvoteCount(id));
            out.put("uf", upvoted(id, viewer));
        } else if ("yv".equals(kind)) {
            out.put("ty", "vv");
            out.put("id", id);
            out.put("eid", id);
            out.put("videoid", Json.str(it, "videoid"));
            out.put("cust", Json.str(it, "title"));
            String thumb = Json.str(it, "thumb");
            out.put("image", thumb.isEmpty() ? base + "thumb/" + Json.str(it, "videoid") + ".png" : thumb);
            out.put("url", "https://www.youtube.com/watch?v=" + Json.str(it, "videoid"));
            out.put("tag", Json.str(it, "tag"));
            out.put("vc", Json.num(it, "vc"));
            out.put("fc", Json.num(it, "fc"));
            out.put("cc", answerCount(id));
            out.put("allow_download", Json.bool(it, "allow_download"));
            out.put("verb", "added a rhyme");
        } else if ("rhy".equals(kind)) {
            // a rhyme that can be saved for offline play (RhymeViewHolder): its video and picture
            // are served by this server, "il"/"ilif" lock it until friends are invited
            out.put("ty", "eos");
            out.put("id", id);
            out.put("t", Json.str(it, "t"));
            out.put("imgurl", base + "thumb/" + id + ".png");
            out.put("v_url", base + "media/" + id + ".mp4");
            out.put("il", Json.bool(it, "il"));
            out.put("ilif", Json.bool(it, "ilif"));
        }
        out.put("ct", Json.num(it, "ct"));
        out.put("db", db);
        out.put("isApproved", Json.bool(it, "isApproved"));
        out.put("status", Json.num(it, "status"));
        if (!out.containsKey("user")) {
            out.put("user", Json.bool(it, "is_anon") ? Json.obj("id", "", "name", "Anonymous") : itemUser(db));
        }
        // a copy, so the reply is written without the stored lists it would otherwise share
        return Json.copy(out);
    }

    synchronized List<Map<String, Object>> answersOf(final String qid, final String et) {
        List<Map<String, Object>> l = list("ans", new Filter() {
            @Override
            public boolean accept(Map<String, Object> item) {
                return qid.equals(Json.str(item, "qid")) && (et == null || et.equals(Json.str(item, "et")));
            }
        });
        Collections.reverse(l);
        return l;
    }
}
