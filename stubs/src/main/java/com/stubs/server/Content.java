// Part of the stand-in for the app's API server: content that is stored and served back
// (shorts/articles, questions, answers and comments, YouTube videos, bookmarks, push requests)
// and the actions on it (upvote, approve, status, short of the day, spam, delete, views,
// shares, stats).
package com.stubs.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class Content {

    private Content() {
    }

    /** The author of a post: the signed-in user, or the anonymous user when "db" names it. */
    static String author(ApiServer s, ApiServer.Req r) {
        if (r.user != null) return r.uid();
        String db = Json.str(r.body, "db");
        String anon = Json.str(Json.map(s.store.config, "create_content_rules"), "anon_uid");
        return !db.isEmpty() && db.equals(anon) ? db : null;
    }

    static boolean curator(ApiServer.Req r) {
        return Json.bool(r.user, "is_curator");
    }

    /** A post already made with this temp_id by this author (a retried request). */
    static Map<String, Object> byTempId(ApiServer s, String tempId, String db) {
        if (tempId.isEmpty()) return null;
        for (Map<String, Object> it : s.store.items.values()) {
            if (tempId.equals(Json.str(it, "temp_id")) && db.equals(Json.str(it, "db"))) return it;
        }
        return null;
    }

    /** createarticle {title, temp_id, id (edit), v, nativeVideo, moreArgs, subData[{img, des, id, del}]}. */
    static Map<String, Object> createArticle(ApiServer s, ApiServer.Req r) {
        String title = Json.str(r.body, "title").trim();
        List<Object> subIn = Json.list(r.body, "subData");
        synchronized (s.store) {
            Map<String, Object> it = s.store.item(Json.str(r.body, "id"));
            if (it != null) {
                if (!"shrt".equals(Json.str(it, "kind"))) return ApiServer.fail("No such short");
                if (!r.uid().equals(Json.str(it, "db")) && !curator(r)) return ApiServer.fail("You can edit only your own shorts");
            } else {
                it = byTempId(s, Json.str(r.body, "temp_id"), r.uid());
                if (it != null) return ApiServer.ok(s.store.render(it, r.uid(), r.base));
                if (title.isEmpty()) return ApiServer.fail("Write a title");
                it = Json.obj("kind", "shrt", "db", r.uid(), "temp_id", Json.str(r.body, "temp_id"),
                        "subData", new ArrayList<Object>(), "isApproved", false, "status", 0L);
                s.store.addItem(it);
            }
            if (!title.isEmpty()) it.put("t", title);
            for (String k : new String[]{"v", "nativeVideo"}) {
                if (!Json.str(r.body, k).isEmpty()) it.put(k, Json.str(r.body, k));
            }
            Object more = r.body.get("moreArgs");
            if (more != null) {
                it.put("moreArgs", more);
                Map<String, Object> m = more instanceof Map ? Store.castMap(more) : Json.parseObject(String.valueOf(more));
                for (String k : new String[]{"butConf", "cat", "age"}) {
                    if (m.get(k) != null) it.put(k, m.get(k));
                }
                if (Json.map(m, "cat") != null) it.put("rt", Json.str(Json.map(m, "cat"), "dname"));
            }
            if (subIn != null) {
                List<Object> sub = Json.list(it, "subData");
                for (Object o : subIn) {
                    if (!(o instanceof Map)) continue;
                    Map<String, Object> in = Store.castMap(o);
                    Map<String, Object> existing = null;
                    for (Object e : sub) {
                        if (!Json.str(in, "id").isEmpty() && Json.str(in, "id").equals(Json.str(Store.castMap(e), "id"))) {
                            existing = Store.castMap(e);
                        }
                    }
                    if (Json.bool(in, "del")) {
                        if (existing != null) sub.remove(existing);
                        continue;
                    }
                    if (existing == null) {
                        existing = Json.obj("id", s.store.newId());
                        sub.add(existing);
                    }
                    if (in.containsKey("des")) existing.put("des", Json.str(in, "des"));
                    if (!Json.str(in, "img").isEmpty()) existing.put("img", Json.str(in, "img"));
                }
            }
            return ApiServer.ok(s.store.render(it, r.uid(), r.base));
        }
    }

    /** shorttoedit/{id}: the short as the editor loads it. */
    static Map<String, Object> shortToEdit(ApiServer s, ApiServer.Req r, String id) {
        Map<String, Object> it = s.store.item(id);
        if (it == null || !"shrt".equals(Json.str(it, "kind"))) return ApiServer.fail("No such short");
        if (r.user == null || (!r.uid().equals(Json.str(it, "db")) && !curator(r))) {
            return ApiServer.fail("You can edit only your own shorts");
        }
        return ApiServer.ok(s.store.render(it, r.uid(), r.base));
    }

    /** upvoteownvote {id, toupvote}. */
    static Map<String, Object> upvote(ApiServer s, ApiServer.Req r) {
        String id = Json.str(r.body, "id");
        if (s.store.item(id) == null) return ApiServer.fail("No such item");
        boolean on = !r.body.containsKey("toupvote") || Json.bool(r.body, "toupvote");
        s.store.upvote(id, r.uid(), on);
        return ApiServer.ok(Json.obj("id", id, "lc", s.store.upvoteCount(id), "lf", on));
    }

    /**
     * updateactivity {ty, id, ...one action}: delete, spam, send_to_all, short_of_day, aprByExp,
     * upstatus (+notify), incvc, incfc.
     */
    static Map<String, Object> updateActivity(ApiServer s, ApiServer.Req r) {
        String id = Json.str(r.body, "id");
        synchronized (s.store) {
            Map<String, Object> it = s.store.item(id);
            if (it == null) return ApiServer.fail("This post is not there any more");
            if (Json.bool(r.body, "incvc")) {
                it.put("vc", Json.num(it, "vc") + 1);
                return ApiServer.ok(Json.obj("id", id, "vc", Json.num(it, "vc")));
            }
            if (Json.bool(r.body, "incfc")) {
                it.put("fc", Json.num(it, "fc") + 1);
                return ApiServer.ok(Json.obj("id", id, "fc", Json.num(it, "fc")));
            }
            if (r.user == null) return ApiServer.fail("Not logged in");
            boolean own = r.uid().equals(Json.str(it, "db"));
            if (Json.bool(r.body, "delete")) {
                if (!own && !curator(r)) return ApiServer.fail("You can delete only your own posts");
                s.store.removeItem(id);
                return ApiServer.ok(Json.obj("id", id, "deleted", true));
            }
            if (Json.bool(r.body, "spam")) {
                List<Object> by = Json.list(it, "spam_by");
                if (by == null) it.put("spam_by", by = new ArrayList<Object>());
                if (!by.contains(r.uid())) by.add(r.uid());
                if (curator(r) || by.size() >= 3) it.put("spam", true);
                return ApiServer.ok(Json.obj("id", id, "spam", Json.bool(it, "spam")));
            }
            // experts approve answers too (the app shows them the approve mark)
            if (Json.bool(r.body, "aprByExp") && (curator(r) || Json.bool(r.user, "is_expert"))) {
                it.put("isApproved", true);
                it.put("approved_by", r.uid());
                return ApiServer.ok(Json.obj("id", id, "isApproved", true));
            }
            if (!curator(r)) return ApiServer.fail("Only curators can do this");
            if (Json.bool(r.body, "send_to_all")) {
                return push(s, r, Json.obj("ty", Json.str(r.body, "ty"), "id", id, "title", Json.str(it, "q") + Json.str(it, "t")));
            }
            if (Json.bool(r.body, "short_of_day")) {
                s.store.shortOfDay = id;
                Map<String, Object> owner = s.store.users.get(Json.str(it, "db"));
                long amount = Json.num(s.store.config, "short_of_day_amount");
                if (owner != null) owner.put("bal", Json.num(owner, "bal") + amount);
                Map<String, Object> reply = ApiServer.ok(Json.obj("id", id));
                reply.put("amount", amount);
                return reply;
            }
            if (Json.bool(r.body, "upstatus")) {
                it.put("status", 1L);
                it.put("isApproved", true);
                if (Json.bool(r.body, "notify")) push(s, r, Json.obj("ty", "n", "id", id, "title", Json.str(it, "t")));
                return ApiServer.ok(Json.obj("id", id, "status", 1L));
            }
        }
        return ApiServer.fail("Unknown action");
    }

    /** shortstat {id, action, openedIn}: counts each action ("view_video", "click", ...) and where. */
    static Map<String, Object> stat(ApiServer s, ApiServer.Req r) {
        synchronized (s.store) {
            Map<String, Object> it = s.store.item(Json.str(r.body, "id"));
            if (it == null) return ApiServer.fail("No such item");
            Map<String, Object> stats = Json.map(it, "stats");
            if (stats == null) it.put("stats", stats = Json.obj());
            String action = Json.str(r.body, "action");
            if (action.isEmpty()) action = "view";
            stats.put(action, Json.num(stats, action) + 1);
            String where = Json.str(r.body, "openedIn");
            if (!where.isEmpty()) stats.put("in_" + where, Json.num(stats, "in_" + where) + 1);
            if (action.contains("view") || action.contains("open")) it.put("vc", Json.num(it, "vc") + 1);
            // "click" is a tap on the short's button (Post's "butc"), "clap" a clap ("clapc")
            if (action.equals("click")) it.put("butc", Json.num(it, "butc") + 1);
            if (action.equals("clap")) it.put("clapc", Json.num(it, "clapc") + 1);
            Map<String, Object> data = Json.copy(stats);
            data.put("vc", Json.num(it, "vc"));
            data.put("shares", Json.num(it, "shares"));
            data.put("lc", s.store.upvoteCount(Json.str(it, "id")));
            data.put("butc", Json.num(it, "butc"));
            data.put("clapc", Json.num(it, "clapc"));
            return ApiServer.ok(data);
        }
    }

    /** share {id, ty, platform}. */
    static Map<String, Object> share(ApiServer s, ApiServer.Req r) {
        synchronized (s.store) {
            Map<String, Object> it = s.store.item(Json.str(r.body, "id"));
            if (it == null) return ApiServer.fail("No such item");
            it.put("shares", Json.num(it, "shares") + 1);
            String platform = Json.str(r.body, "platform");
            if (!platform.isEmpty()) {
                Map<String, Object> by = Json.map(it, "shares_by");
                if (by == null) it.put("shares_by", by = Json.obj());
                by.put(platform, Json.num(by, platform) + 1);
            }
            return ApiServer.ok(Json.obj("id", Json.str(it, "id"), "shares", Json.num(it, "shares")));
        }
    }

    /** createquestion {title, temp_id, is_anon}. */
    static Map<String, Object> createQuestion(ApiServer s, ApiServer.Req r) {
        String db = author(s, r);
        if (db == null) return ApiServer.fail("Please login to ask");
        String q = Json.str(r.body, "title").trim();
        if (q.isEmpty()) return ApiServer.fail("Write your question");
        synchronized (s.store) {
            Map<String, Object> it = byTempId(s, Json.str(r.body, "temp_id"), db);
            if (it == null) {
                it = s.store.addItem(Json.obj("kind", "qa", "db", db, "q", q, "temp_id", Json.str(r.body, "temp_id"),
                        "is_anon", Json.bool(r.body, "is_anon"), "isApproved", false));
            }
            Map<String, Object> data = s.store.render(it, r.uid(), r.base);
            return ApiServer.ok(data);
        }
    }

    /** createanswer {comment, temp_id, qid, et ("qa" or "shrt"), is_anon}. */
    static Map<String, Object> createAnswer(ApiServer s, ApiServer.Req r) {
        String db = author(s, r);
        if (db == null) return ApiServer.fail("Please login to answer");
        String text = Json.str(r.body, "comment").trim();
        if (text.isEmpty()) return ApiServer.fail("Write something");
        synchronized (s.store) {
            Map<String, Object> it = s.store.item(Json.str(r.body, "id"));
            if (it != null && "ans".equals(Json.str(it, "kind"))) {
                // an edit of an existing answer or comment
                if (r.user == null || (!r.uid().equals(Json.str(it, "db")) && !curator(r))) {
                    return ApiServer.fail("You can edit only your own comments");
                }
                it.put("comment", text);
                return ApiServer.ok(s.store.render(it, r.uid(), r.base));
            }
            if (s.store.item(Json.str(r.body, "qid")) == null) return ApiServer.fail("This post is not there any more");
            it = byTempId(s, Json.str(r.body, "temp_id"), db);
            if (it == null) {
                String et = Json.str(r.body, "et");
                it = s.store.addItem(Json.obj("kind", "ans", "db", db, "comment", text, "qid", Json.str(r.body, "qid"),
                        "et", et.isEmpty() ? "qa" : et, "temp_id", Json.str(r.body, "temp_id"),
                        "is_anon", Json.bool(r.body, "is_anon"), "isApproved", false));
            }
            return ApiServer.ok(s.store.render(it, r.uid(), r.base));
        }
    }

    /** createyoutubevideo: {id, title} retitles; {video, video_id, thumb, title, tag, temp_id} adds. */
    static Map<String, Object> createVideo(ApiServer s, ApiServer.Req r) {
        synchronized (s.store) {
            Map<String, Object> it = s.store.item(Json.str(r.body, "id"));
            if (it != null && !r.body.containsKey("video_id")) {
                if (!"yv".equals(Json.str(it, "kind"))) return ApiServer.fail("No such video");
                if (!r.uid().equals(Json.str(it, "db")) && !curator(r)) return ApiServer.fail("You can edit only your own videos");
                String title = Json.str(r.body, "title").trim();
                if (title.isEmpty()) return ApiServer.fail("Write a title");
                it.put("title", title);
                return ApiServer.ok(s.store.render(it, r.uid(), r.base));
            }
            String videoId = Json.str(r.body, "video_id").trim();
            if (videoId.isEmpty()) {
                String url = Json.str(r.body, "video");
                int v = url.lastIndexOf("v=") >= 0 ? url.lastIndexOf("v=") + 2 : url.lastIndexOf('/') + 1;
                videoId = url.substring(v).replaceAll("[&?#].*", "");
            }
            if (videoId.isEmpty()) return ApiServer.fail("No video");
            it = byTempId(s, Json.str(r.body, "temp_id"), r.uid());
            if (it == null) {
                for (Map<String, Object> other : s.store.list("yv", null)) {
                    if (videoId.equals(Json.str(other, "videoid"))) return ApiServer.fail("This video is already there");
                }
                // "thumb" comes as a URL or as the YouTube lookup's thumbnails object
                Map<String, Object> thumbs = r.body.get("thumb") instanceof Map ? Json.map(r.body, "thumb") : null;
                String thumb = thumbs == null ? Json.str(r.body, "thumb") : "";
                for (String size : new String[]{"high", "medium", "default"}) {
                    if (thumbs != null && thumb.isEmpty()) thumb = Json.str(Json.map(thumbs, size), "url");
                }
                it = s.store.addItem(Json.obj("kind", "yv", "db", r.uid(), "videoid", videoId,
                        "title", Json.str(r.body, "title"), "thumb", thumb,
                        "tag", Json.str(r.body, "tag"), "temp_id", Json.str(r.body, "temp_id"),
                        "channelId", "user-" + r.uid(), "channelTitle", Json.str(r.user, "name"), "isApproved", false));
            }
            return ApiServer.ok(s.store.render(it, r.uid(), r.base));
        }
    }

    /** addthisitem {id, itype, del}: the signed-in user's saved items. */
    static Map<String, Object> saveItem(ApiServer s, ApiServer.Req r) {
        String id = Json.str(r.body, "id");
        synchronized (s.store) {
            if (s.store.item(id) == null) return ApiServer.fail("No such item");
            List<String> l = s.store.savedOf(r.uid());
            for (Iterator<String> i = l.iterator(); i.hasNext(); ) {
                if (i.next().equals(id)) i.remove();
            }
            if (!Json.bool(r.body, "del")) l.add(id);
            return ApiServer.ok(Json.obj("id", id, "saved", !Json.bool(r.body, "del"), "count", (long) l.size()));
        }
    }

    /** v2/sendgcmbaby and send_to_all: a push request, kept with the devices it goes to. */
    static Map<String, Object> push(ApiServer s, ApiServer.Req r, Map<String, Object> request) {
        if (!curator(r)) return ApiServer.fail("Only curators can send notifications");
        synchronized (s.store) {
            request.put("id", s.store.newId());
            request.put("by", r.uid());
            request.put("at", System.currentTimeMillis());
            request.put("devices", new ArrayList<Object>(s.store.registrations.keySet()));
            s.store.pushes.add(request);
            return ApiServer.ok(Json.obj("id", request.get("id"), "sent", (long) s.store.registrations.size()));
        }
    }
}
