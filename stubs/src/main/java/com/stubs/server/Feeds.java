// Part of the stand-in for the app's API server: feed pages built from the store, in the shape
// FeedAdapter reads: {"msc":"700","blocks":[items keyed by "ty"],"next":relative path or ""}.
// Paging follows the "bpstart"/"bpcount" query parameters the app itself sends.
package com.stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Feeds {

    static final int PAGE = 10;

    private Feeds() {
    }

    /** One page of the given records; the next page keeps the other query parameters. */
    static Map<String, Object> page(ApiServer s, ApiServer.Req r, String path, List<Map<String, Object>> records,
                                    List<Map<String, Object>> head) {
        int start = (int) Math.max(0, Json.num(Json.obj("v", r.q("bpstart")), "v"));
        int count = (int) Json.num(Json.obj("v", r.q("bpcount")), "v");
        if (count <= 0) count = PAGE;
        List<Object> blocks = new ArrayList<>();
        if (start == 0 && head != null) blocks.addAll(head);
        for (int k = start; k < records.size() && k < start + count; k++) {
            blocks.add(s.store.render(records.get(k), r.uid(), r.base));
        }
        String next = "";
        if (start + count < records.size()) {
            StringBuilder b = new StringBuilder("api/v1/").append(path).append('?');
            for (Map.Entry<String, String> e : r.query.entrySet()) {
                if (e.getKey().equals("bpstart") || e.getKey().equals("bpcount")) continue;
                b.append(ApiServer.encode(e.getKey())).append('=').append(ApiServer.encode(e.getValue())).append('&');
            }
            b.append("bpstart=").append(start + count).append("&bpcount=").append(count);
            next = b.toString();
        }
        Map<String, Object> reply = Json.obj("msc", "700", "blocks", blocks, "next", next);
        if (start > 0) {
            reply.put("pre", "api/v1/" + path + "?bpstart=" + Math.max(0, start - count) + "&bpcount=" + count);
        }
        return reply;
    }

    /** getfeed: the questions feed; with "eid" the one stored item of that id. */
    static Map<String, Object> feed(ApiServer s, ApiServer.Req r, String path) {
        String eid = r.q("eid");
        if (!eid.isEmpty()) {
            List<Map<String, Object>> one = new ArrayList<>();
            Map<String, Object> it = s.store.item(eid);
            if (it != null && !Json.bool(it, "spam")) one.add(it);
            return page(s, r, path, one, null);
        }
        Map<String, Object> reply = page(s, r, path, s.store.list("qa", null), null);
        // questions in the feed are shown collapsed
        for (Object o : Json.list(reply, "blocks")) Store.castMap(o).put("min", true);
        String hint = Json.str(s.store.config, "question_hint");
        if (!hint.isEmpty()) reply.put("hint", hint);
        return reply;
    }

    /** getpostfeed: shorts, the short of the day first. */
    static Map<String, Object> postFeed(ApiServer s, ApiServer.Req r) {
        List<Map<String, Object>> shorts = s.store.list("shrt", null);
        synchronized (s.store) {
            Map<String, Object> sod = s.store.item(s.store.shortOfDay);
            if (sod != null && shorts.remove(sod)) shorts.add(0, sod);
        }
        return page(s, r, "getpostfeed", shorts, null);
    }

    /** shorts/{category}: the shorts of one category (all shorts when none is named). */
    static Map<String, Object> shortsOf(ApiServer s, ApiServer.Req r, final String category) {
        return page(s, r, "shorts/" + category, s.store.list("shrt", new Store.Filter() {
            @Override
            public boolean accept(Map<String, Object> item) {
                return category.isEmpty() || category.equalsIgnoreCase(Json.str(item, "rt"))
                        || category.equals(Json.str(Json.map(item, "cat"), "id"));
            }
        }), null);
    }

    /** getvideofeed / taggedrhymes: stored videos, optionally of one tag. */
    static Map<String, Object> videoFeed(ApiServer s, ApiServer.Req r, String path, final String tag) {
        Map<String, Object> reply = page(s, r, path, s.store.list(null, new Store.Filter() {
            @Override
            public boolean accept(Map<String, Object> item) {
                // rhymes to save for offline play come with the untagged feed only
                if ("rhy".equals(Json.str(item, "kind"))) return tag == null;
                if (!"yv".equals(Json.str(item, "kind"))) return false;
                return tag == null || tag.isEmpty() || tag.equalsIgnoreCase(Json.str(item, "tag"))
                        || ("download".equalsIgnoreCase(tag) && Json.bool(item, "allow_download"));
            }
        }), null);
        if (s.store.config.get("video_tags") != null) reply.put("v_t_l", s.store.config.get("video_tags"));
        return reply;
    }

    /** taggedrhymes?tag=unanswered (the feed's "write an answer" action): questions with no answer yet. */
    static Map<String, Object> unanswered(final ApiServer s, ApiServer.Req r) {
        return page(s, r, "taggedrhymes", s.store.list("qa", new Store.Filter() {
            @Override
            public boolean accept(Map<String, Object> item) {
                return s.store.answerCount(Json.str(item, "id")) == 0;
            }
        }), null);
    }

    /** getquestion/{id}: the question, then its answers, oldest first. */
    static Map<String, Object> question(ApiServer s, ApiServer.Req r, String id) {
        Map<String, Object> q = s.store.item(id);
        if (q == null || Json.bool(q, "spam")) return ApiServer.fail("This question is not there any more");
        synchronized (s.store) {
            q.put("vc", Json.num(q, "vc") + (r.q("bpstart").isEmpty() ? 1 : 0));
        }
        List<Map<String, Object>> head = new ArrayList<>();
        head.add(s.store.render(q, r.uid(), r.base));
        Map<String, Object> reply = page(s, r, "getquestion/" + id, s.store.answersOf(id, "qa"), head);
        Map<String, Object> anon = Json.map(s.store.config, "anon_rules");
        reply.put("show_anon", anon != null && Json.bool(anon, "show_anon"));
        return reply;
    }

    /** shortcomments/{id}: comments on a short (or a video), oldest first. */
    static Map<String, Object> comments(ApiServer s, ApiServer.Req r, String id) {
        if (s.store.item(id) == null) return ApiServer.fail("This post is not there any more");
        return page(s, r, "shortcomments/" + id, s.store.answersOf(id, null), null);
    }

    static Map<String, Object> byUser(ApiServer s, ApiServer.Req r, String path, String kind, final String uid) {
        return page(s, r, path, s.store.list(kind, new Store.Filter() {
            @Override
            public boolean accept(Map<String, Object> item) {
                return uid.equals(Json.str(item, "db"));
            }
        }), null);
    }

    /** saveditems: the signed-in user's bookmarks, last saved first. */
    static Map<String, Object> saved(ApiServer s, ApiServer.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (r.user != null) {
            synchronized (s.store) {
                List<String> ids = s.store.savedOf(r.uid());
                for (int k = ids.size() - 1; k >= 0; k--) {
                    Map<String, Object> it = s.store.item(ids.get(k));
                    if (it != null && !Json.bool(it, "spam")) out.add(it);
                }
            }
        }
        return page(s, r, "saveditems", out, null);
    }

    static Map<String, Object> search(ApiServer s, ApiServer.Req r, String path, String kind) {
        final String query = r.q("query");
        Map<String, Object> reply = page(s, r, path, s.store.list(kind, new Store.Filter() {
            @Override
            public boolean accept(Map<String, Object> item) {
                return Store.matches(query, Store.text(item));
            }
        }), null);
        // "fs" marks a search result
        for (Object o : Json.list(reply, "blocks")) Store.castMap(o).put("fs", true);
        return reply;
    }

    /** usearch: user cards ("usr") whose name, handle or about match. */
    static Map<String, Object> searchUsers(ApiServer s, ApiServer.Req r) {
        String query = r.q("query");
        List<Object> users = new ArrayList<>();
        synchronized (s.store) {
            for (Map<String, Object> u : s.store.users.values()) {
                if (Json.bool(u, "hidden")) continue;
                if (Store.matches(query, Json.str(u, "name"), Json.str(u, "handle"), Json.str(u, "about"))) {
                    users.add(u);
                }
            }
        }
        Map<String, Object> reply = userPage(s, r, "usearch", users);
        for (Object o : Json.list(reply, "blocks")) Store.castMap(o).put("fs", true);
        return reply;
    }

    static Map<String, Object> userPage(ApiServer s, ApiServer.Req r, String path, List<Object> users) {
        int start = (int) Math.max(0, Json.num(Json.obj("v", r.q("bpstart")), "v"));
        int count = (int) Json.num(Json.obj("v", r.q("bpcount")), "v");
        if (count <= 0) count = PAGE;
        List<Object> blocks = new ArrayList<>();
        for (int k = start; k < users.size() && k < start + count; k++) {
            Map<String, Object> u = Store.castMap(users.get(k));
            blocks.add(Json.obj("ty", "usr", "id", Json.str(u, "id"), "user", userCard(s, u)));
        }
        String next = "";
        if (start + count < users.size()) {
            String query = r.query.containsKey("query") ? "query=" + ApiServer.encode(r.q("query")) + "&" : "";
            next = "api/v1/" + path + "?" + query + "bpstart=" + (start + count) + "&bpcount=" + count;
        }
        return Json.obj("msc", "700", "blocks", blocks, "next", next);
    }

    /** A user as user rows ("usr") show it: the public profile without the private fields. */
    static Map<String, Object> userCard(ApiServer s, Map<String, Object> u) {
        Map<String, Object> card = s.store.publicUser(u);
        for (String key : new String[]{"email", "phone", "invited_by", "ln", "hidden"}) card.remove(key);
        return card;
    }

    /**
     * custom/{name}: a page of the seed's "pages", the cards that link into the app ("url" deep
     * links) and, when the page has one, the "banner" the app shows over it. A user row names its
     * user by "id" and gets that user's card.
     */
    static Map<String, Object> custom(ApiServer s, ApiServer.Req r, String name) {
        Map<String, Object> page = Json.map(s.store.pages, name);
        if (page == null) return ApiServer.fail("No such page");
        Map<String, Object> reply = Json.copy(page);
        synchronized (s.store) {
            for (Object o : Json.list(reply, "blocks")) {
                Map<String, Object> b = Store.castMap(o);
                Map<String, Object> u = s.store.users.get(Json.str(b, "id"));
                if ("usr".equals(Json.str(b, "ty")) && u != null) b.put("user", userCard(s, u));
            }
        }
        reply.put("msc", "700");
        reply.put("next", "");
        return reply;
    }

    /** usertypes/{uid}: the types a curator can give that user ("ut" items: tag, code, id). */
    static Map<String, Object> userTypes(ApiServer s, ApiServer.Req r, String uid) {
        List<Object> blocks = new ArrayList<>();
        for (Object o : s.store.userTypes) {
            Map<String, Object> t = Store.castMap(o);
            blocks.add(Json.obj("ty", "ut", "tag", Json.str(t, "tag"), "code", Json.num(t, "code"), "id", uid));
        }
        return Json.obj("msc", "700", "blocks", blocks, "next", "");
    }

    /** listofinvitee: the users who signed up with the signed-in user's refer code. */
    static Map<String, Object> invitees(ApiServer s, ApiServer.Req r) {
        List<Object> users = new ArrayList<>();
        if (r.user != null) {
            synchronized (s.store) {
                for (Map<String, Object> u : s.store.users.values()) {
                    if (r.uid().equals(Json.str(u, "invited_by"))) users.add(u);
                }
            }
        }
        return userPage(s, r, "listofinvitee", users);
    }
}
