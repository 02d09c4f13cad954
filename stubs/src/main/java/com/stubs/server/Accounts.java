// Part of the stand-in for the app's API server: sign-up/sign-in (the reply's "Authorization"
// header is the token the app keeps and sends back), logout, profiles, profile edits, the
// handle check, user types and push registrations.
package com.stubs.server;

import java.util.Map;

final class Accounts {

    private Accounts() {
    }

    /** signupuser: {fromFb, accessToken, userData{email, name, password, invited_by, mobileNumber, id}}. */
    static Map<String, Object> signup(ApiServer s, ApiServer.Req r) {
        Store st = s.store;
        Map<String, Object> data = Json.map(r.body, "userData");
        if (data == null) return ApiServer.fail("Missing user data");
        boolean fromFb = Json.bool(r.body, "fromFb");
        String email = Json.str(data, "email").trim();
        String name = Json.str(data, "name").trim();
        Map<String, Object> user;
        boolean created = false;
        synchronized (st) {
            if (fromFb) {
                if (Json.str(r.body, "accessToken").isEmpty()) return ApiServer.fail("Facebook login failed, try again");
                String fbId = Json.str(data, "id");
                user = st.userByFb(fbId);
                if (user == null) user = st.userByEmail(email);
                if (user == null) {
                    if (name.isEmpty()) name = (Json.str(data, "first_name") + " " + Json.str(data, "last_name")).trim();
                    String picture = "";
                    Map<String, Object> pic = Json.map(Json.map(data, "picture"), "data");
                    if (pic != null) picture = Json.str(pic, "url");
                    user = st.createUser(name, email, fbId, picture);
                    user.put("gender", Json.str(data, "gender"));
                    created = true;
                } else if (Json.str(user, "fb_id").isEmpty()) {
                    user.put("fb_id", fbId);
                }
            } else {
                String password = Json.str(data, "password");
                if (email.isEmpty() || !email.contains("@")) return ApiServer.fail("Enter a valid email");
                if (password.isEmpty()) return ApiServer.fail("Enter a password");
                user = st.userByEmail(email);
                if (user != null) {
                    String stored = st.passwords.get(Json.str(user, "id"));
                    if (stored == null || !stored.equals(Store.hash(password))) {
                        return ApiServer.fail("Wrong email or password");
                    }
                } else {
                    if (name.isEmpty()) return ApiServer.fail("No account for this email, sign up first");
                    user = st.createUser(name, email, null, null);
                    st.passwords.put(Json.str(user, "id"), Store.hash(password));
                    if (!Json.str(data, "mobileNumber").isEmpty()) user.put("phone", Json.str(data, "mobileNumber"));
                    created = true;
                }
            }
            if (created) {
                Map<String, Object> inviter = st.userByReferCode(Json.str(data, "invited_by"));
                if (inviter != null && inviter != user) {
                    user.put("invited_by", Json.str(inviter, "id"));
                    inviter.put("refered_count", Json.num(inviter, "refered_count") + 1);
                    inviter.put("credits", Json.num(inviter, "credits") + 10);
                }
            }
            if (r.body.get("ln") != null) user.put("ln", r.body.get("ln"));
            r.replyHeaders.put("Authorization", st.issueToken(Json.str(user, "id")));
        }
        String msg = created ? "Welcome " + Json.str(user, "name") : "Welcome back " + Json.str(user, "name");
        Map<String, Object> reply = ApiServer.ok(Json.obj("user", st.publicUser(user), "signup", created, "msg", msg,
                "afp", created));
        reply.put("msg", msg);
        return reply;
    }

    /** logout: ends the session of the token sent; a session already gone is logged out too. */
    static Map<String, Object> logout(ApiServer s, ApiServer.Req r) {
        s.store.revokeToken(r.token);
        return ApiServer.ok(null);
    }

    /** profile/{id}: the whole profile to its owner; others get it without email and phone. */
    static Map<String, Object> profile(ApiServer s, ApiServer.Req r, String id) {
        Map<String, Object> u;
        synchronized (s.store) {
            u = s.store.users.get(id);
        }
        if (u == null) return ApiServer.fail("No such user");
        Map<String, Object> user = s.store.publicUser(u);
        if (!id.equals(r.uid())) {
            for (String k : new String[]{"email", "phone", "invited_by", "ln", "hidden"}) user.remove(k);
        }
        return ApiServer.ok(Json.obj("user", user));
    }

    /** editprofile: the signed-in user's name, about, blog, email, gender, chrn, pregnancyWeek, handle, profile_img, ln. */
    static Map<String, Object> editProfile(ApiServer s, ApiServer.Req r) {
        Map<String, Object> u = r.user;
        synchronized (s.store) {
            String db = Json.str(r.body, "db");
            if (!db.isEmpty() && !db.equals(r.uid())) return ApiServer.fail("You can edit only your own profile");
            String email = Json.str(r.body, "email").trim();
            if (!email.isEmpty()) {
                Map<String, Object> other = s.store.userByEmail(email);
                if (other != null && other != u) return ApiServer.fail("This email is used by another account");
            }
            String handle = Json.str(r.body, "handle").trim();
            if (!handle.isEmpty() && handleTaken(s.store, handle, u)) return ApiServer.fail("This handle is taken");
            for (String k : new String[]{"name", "about", "blog", "email", "gender", "domain", "handle", "ln"}) {
                if (r.body.containsKey(k) && !(k.equals("name") && Json.str(r.body, k).trim().isEmpty())) {
                    u.put(k, Json.str(r.body, k));
                }
            }
            if (r.body.containsKey("pregnancyWeek")) u.put("pregnancyWeek", Json.num(r.body, "pregnancyWeek"));
            if (Json.list(r.body, "chrn") != null) u.put("chrn", Json.list(r.body, "chrn"));
            if (!Json.str(r.body, "profile_img").isEmpty()) u.put("image", Json.str(r.body, "profile_img"));
        }
        return ApiServer.ok(s.store.publicUser(u));
    }

    static boolean handleTaken(Store st, String handle, Map<String, Object> me) {
        for (Map<String, Object> other : st.users.values()) {
            if (other != me && handle.equalsIgnoreCase(Json.str(other, "handle"))) return true;
        }
        return false;
    }

    /** isdomainexists {handle}: the app reads "exist" true as "this handle can be had". */
    static Map<String, Object> domainCheck(ApiServer s, ApiServer.Req r) {
        String handle = Json.str(r.body, "handle").trim();
        boolean free;
        synchronized (s.store) {
            free = handle.matches("[A-Za-z0-9-]{3,40}") && !handleTaken(s.store, handle, r.user);
        }
        Map<String, Object> reply = ApiServer.ok(null);
        reply.put("exist", free);
        return reply;
    }

    /** loginappbaby / logout-app {reg_id, app_ver, ln, did, user_id}. */
    static Map<String, Object> registerPush(ApiServer s, ApiServer.Req r, boolean login) {
        String did = Json.str(r.body, "did");
        if (did.isEmpty()) did = Json.str(r.body, "reg_id");
        if (did.isEmpty()) return ApiServer.fail("Missing device");
        synchronized (s.store) {
            if (login) {
                Map<String, Object> reg = Json.copy(r.body);
                reg.put("user_id", r.user != null ? r.uid() : Json.str(r.body, "user_id"));
                reg.put("at", System.currentTimeMillis());
                s.store.registrations.put(did, reg);
            } else {
                s.store.registrations.remove(did);
            }
        }
        return ApiServer.ok(null);
    }

    /** markuser {code, id}: a curator sets a user's type from the list usertypes/ shows. */
    static Map<String, Object> markUser(ApiServer s, ApiServer.Req r) {
        if (!Json.bool(r.user, "is_curator")) return ApiServer.fail("Only curators can mark users");
        synchronized (s.store) {
            Map<String, Object> target = s.store.users.get(Json.str(r.body, "id"));
            if (target == null) return ApiServer.fail("No such user");
            long code = Json.num(r.body, "code");
            for (Object o : s.store.userTypes) {
                Map<String, Object> t = Store.castMap(o);
                if (Json.num(t, "code") == code) {
                    target.put("ut", Json.str(t, "tag"));
                    target.put("is_expert", Json.bool(t, "expert"));
                    target.put("is_curator", Json.bool(t, "curator"));
                    return ApiServer.ok(s.store.publicUser(target));
                }
            }
        }
        return ApiServer.fail("No such user type");
    }
}
