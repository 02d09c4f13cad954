// Part of the stand-in for the app's API server: the live quiz (create, winners, declared
// lives) and redeeming a user's balance.
package com.stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Quiz {

    private Quiz() {
    }

    /** cquiz {qs:[questions]}: replies with "quiz_id" at the top level. */
    static Map<String, Object> create(ApiServer s, ApiServer.Req r) {
        if (!Json.bool(r.user, "is_curator")) return ApiServer.fail("Only curators can create a quiz");
        List<Object> qs = Json.list(r.body, "qs");
        if (qs == null || qs.isEmpty()) return ApiServer.fail("Add questions");
        synchronized (s.store) {
            String id = s.store.newId();
            s.store.quizzes.put(id, Json.obj("id", id, "qs", qs, "by", r.uid(), "ct", System.currentTimeMillis(),
                    "winners", new ArrayList<Object>()));
            s.store.lastQuizId = id;
            Map<String, Object> reply = ApiServer.ok(Json.obj("quiz_id", id));
            reply.put("quiz_id", id);
            return reply;
        }
    }

    /**
     * updateqw {quiz_id, win}: the winners of a quiz, as the app sends the database's Winners node
     * (push keys to user ids), or a list of user ids or user objects; replies with their count in
     * "win" at the top level.
     */
    static Map<String, Object> winners(ApiServer s, ApiServer.Req r) {
        synchronized (s.store) {
            Map<String, Object> quiz = s.store.quizzes.get(Json.str(r.body, "quiz_id"));
            if (quiz == null) return ApiServer.fail("No such quiz");
            Object win = r.body.get("win");
            List<Object> list = new ArrayList<>();
            if (win instanceof List) list.addAll((List<?>) win);
            else if (win instanceof Map) list.addAll(Store.castMap(win).values());
            else if (win != null) list.add(String.valueOf(win));
            List<Object> winners = Json.list(quiz, "winners");
            for (Object w : list) {
                String uid = w instanceof Map ? Json.str(Store.castMap(w), "id") : String.valueOf(w);
                if (uid.isEmpty() || winners.contains(uid) || !s.store.users.containsKey(uid)) continue;
                winners.add(uid);
                Map<String, Object> u = s.store.users.get(uid);
                u.put("bal", Json.num(u, "bal") + Json.num(s.store.config, "quiz_prize"));
            }
            Map<String, Object> reply = ApiServer.ok(Json.obj("quiz_id", quiz.get("id"), "winners", (long) winners.size()));
            reply.put("win", (long) winners.size());
            return reply;
        }
    }

    /** declife: uses one of the signed-in user's lives. */
    static Map<String, Object> declareLife(ApiServer s, ApiServer.Req r) {
        synchronized (s.store) {
            long lives = Json.num(r.user, "life_count");
            if (lives <= 0) return ApiServer.fail("No lives left");
            r.user.put("life_count", lives - 1);
            return ApiServer.ok(Json.obj("life_count", lives - 1));
        }
    }

    /** quizw/{id}: a quiz's winners as user cards. */
    static Map<String, Object> winnerFeed(ApiServer s, ApiServer.Req r, String id) {
        List<Object> users = new ArrayList<>();
        synchronized (s.store) {
            Map<String, Object> quiz = id == null ? null : s.store.quizzes.get(id);
            if (quiz != null) {
                for (Object uid : Json.list(quiz, "winners")) {
                    Map<String, Object> u = s.store.users.get(String.valueOf(uid));
                    if (u != null) users.add(u);
                }
            }
        }
        return Feeds.userPage(s, r, id == null ? "custom/lquizw" : "quizw/" + id, users);
    }

    /** reedempayment {phone, donate}: pays out (or donates) the signed-in user's balance. */
    static Map<String, Object> redeem(ApiServer s, ApiServer.Req r) {
        synchronized (s.store) {
            long bal = Json.num(r.user, "bal");
            long donate = Json.num(r.body, "donate");
            long amount = donate > 0 ? Math.min(donate, bal) : bal;
            if (amount <= 0) return ApiServer.fail("No balance to redeem");
            String phone = Json.str(r.body, "phone");
            if (donate <= 0 && !phone.matches("\\+?[0-9]{10,13}")) return ApiServer.fail("Enter a valid phone number");
            r.user.put("bal", bal - amount);
            s.store.redeems.add(Json.obj("user", r.uid(), "amount", amount, "phone", phone, "donate", donate > 0,
                    "at", System.currentTimeMillis()));
            return ApiServer.ok(Json.obj("amount", amount, "bal", bal - amount));
        }
    }
}
