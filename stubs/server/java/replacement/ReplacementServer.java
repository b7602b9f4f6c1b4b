/*
 * Replacement server: stands in for the photo service's private API (and its web forms for the
 * token, password recovery and sign-up) and for the app's own backend (/api/settings.aspx,
 * /api/install.aspx, /api/contact.aspx). One process on 127.0.0.1, state seeded from seed.json
 * beside it (or the file in the system property replacement.seed) and changed by the requests;
 * every answer is computed from that state. Every image URL it hands out is served as one
 * placeholder PNG. Run: java -cp target/test-classes:<gson jar> replacement.ReplacementServer PORT
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplacementServer {

    static final int FEED_PAGE = 6, USERS_PAGE = 5;

    static class User {
        long pk;
        String username, password, full_name, email, biography, external_url;
        boolean is_private;
    }

    static class Post {
        long pk, owner, takenAt;
        int type, views;
        double duration;
        String caption;
        JsonObject location;
        Set<Long> likers = new LinkedHashSet<>();
        List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        long pk, user, createdAt;
        String text;
    }

    static class Answer {
        int code;
        String type, body;
        byte[] bytes;
        List<String> cookies = new ArrayList<>();

        Answer(int code, String type, String body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final Map<Long, User> users = new TreeMap<>();
    private final List<long[]> follows = new ArrayList<>();
    private final Set<String> blocks = new LinkedHashSet<>();
    private final List<Post> posts = new ArrayList<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Set<String> csrfTokens = new LinkedHashSet<>();
    private final Map<Long, Long> syncedAt = new HashMap<>();
    private final List<Map<String, String>> installs = new ArrayList<>();
    private final List<Map<String, String>> contacts = new ArrayList<>();
    private JsonArray settings;
    private long nextPk = 5000;
    private byte[] png;
    private HttpServer http;
    private ExecutorService executor;

    public static ReplacementServer start(int port) throws IOException {
        ReplacementServer s = new ReplacementServer();
        Path seed = Paths.get(System.getProperty("replacement.seed", "stubs/server/seed.json"));
        s.load(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        Path png = seed.toAbsolutePath().resolveSibling("placeholder.png");
        s.png = Files.readAllBytes(Files.exists(png) ? png : Paths.get("stubs/server/placeholder.png"));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Replacement server on " + s.url());
    }

    private int getPort() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /* Read view for tests */

    public synchronized String pk(String username) {
        User u = byName(username);
        return u == null ? null : String.valueOf(u.pk);
    }

    public synchronized int likeCount(String mediaId) {
        Post p = post(mediaId);
        return p == null ? -1 : p.likers.size();
    }

    public synchronized List<String> comments(String mediaId) {
        List<String> list = new ArrayList<>();
        Post p = post(mediaId);
        if (p != null) for (Comment c : p.comments) list.add(c.text);
        return list;
    }

    /** Ids ("mediaPk_userPk") of a user's posts, newest first. */
    public synchronized List<String> postIds(String userPk) {
        List<String> list = new ArrayList<>();
        for (Post p : sorted()) if (String.valueOf(p.owner).equals(userPk)) list.add(id(p));
        return list;
    }

    public synchronized boolean follows(String userPk, String targetPk) {
        return follows(Long.parseLong(userPk), Long.parseLong(targetPk));
    }

    public synchronized boolean blocks(String userPk, String targetPk) {
        return blocks.contains(userPk + ">" + targetPk);
    }

    public synchronized String fullName(String userPk) {
        User u = users.get(Long.parseLong(userPk));
        return u == null ? null : u.full_name;
    }

    public synchronized String biography(String userPk) {
        User u = users.get(Long.parseLong(userPk));
        return u == null ? null : u.biography;
    }

    /** Each install report: devId, devOs, devBrand, devModel, pk as sent. */
    public synchronized List<Map<String, String>> installs() {
        return new ArrayList<>(installs);
    }

    /** Each contact message: s (subject), m (message), d (device id) as sent. */
    public synchronized List<Map<String, String>> contacts() {
        return new ArrayList<>(contacts);
    }

    /* Seed */

    private void load(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.pk = o.get("pk").getAsLong();
            u.username = o.get("username").getAsString();
            u.password = o.get("password").getAsString();
            u.full_name = str(o, "full_name");
            u.email = str(o, "email");
            u.biography = str(o, "biography");
            u.external_url = str(o, "external_url");
            u.is_private = o.has("is_private") && o.get("is_private").getAsBoolean();
            users.put(u.pk, u);
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("follows").entrySet())
            for (JsonElement t : e.getValue().getAsJsonArray())
                follows.add(new long[]{byName(e.getKey()).pk, byName(t.getAsString()).pk});
        for (JsonElement e : root.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.pk = o.get("pk").getAsLong();
            p.owner = byName(o.get("user").getAsString()).pk;
            p.type = o.get("media_type").getAsInt();
            p.takenAt = o.get("taken_at").getAsLong();
            p.caption = o.has("caption") ? o.get("caption").getAsString() : null;
            p.location = o.has("location") ? o.getAsJsonObject("location") : null;
            p.duration = o.has("video_duration") ? o.get("video_duration").getAsDouble() : 0;
            p.views = o.has("view_count") ? o.get("view_count").getAsInt() : 0;
            for (JsonElement l : o.getAsJsonArray("likers")) p.likers.add(byName(l.getAsString()).pk);
            int i = 0;
            for (JsonElement c : o.getAsJsonArray("comments")) {
                Comment cm = new Comment();
                // Comment pks are built from the post pk and the comment's place in the list, and
                // their times from taken_at plus one minute per place. The second comment of post
                // 7 gets pk 702 and taken_at + 120. The photo service gives comments ids of their
                // own.
                cm.pk = p.pk * 100 + (++i);
                cm.user = byName(c.getAsJsonArray().get(0).getAsString()).pk;
                cm.text = c.getAsJsonArray().get(1).getAsString();
                cm.createdAt = p.takenAt + 60L * i;
                p.comments.add(cm);
            }
            posts.add(p);
        }
        settings = root.getAsJsonArray("ds");
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /* HTTP */

    private void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod()))
                form.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            Map<String, String> cookies = new HashMap<>();
            String header = ex.getRequestHeaders().getFirst("Cookie");
            if (header != null) for (String c : header.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
            }
            String csrf = ex.getRequestHeaders().getFirst("X-CSRFToken");
            synchronized (this) {
                a = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), form, cookies, csrf);
            }
        } catch (Exception e) {
            a = fail(500, "server error: " + e);
        }
        byte[] bytes = a.bytes != null ? a.bytes : a.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", a.type);
        for (String c : a.cookies) ex.getResponseHeaders().add("Set-Cookie", c);
        ex.sendResponseHeaders(a.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Lenient: the app's own backend gets its values unencoded. */
    private static Map<String, String> parse(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private Answer route(String method, String path, Map<String, String> f, Map<String, String> cookies, String csrf) {
        // The app's own backend and the plain pages
        if (path.equals("/api/settings.aspx")) return settings(f);
        if (path.equals("/api/install.aspx")) return install(f);
        if (path.equals("/api/contact.aspx")) return contact(f);
        if (path.startsWith("/img/")) {
            Answer a = new Answer(200, "image/png", "");
            a.bytes = png;
            return a;
        }
        if (path.equals("/token") || path.equals("/ad") || path.equals("/download"))
            return new Answer(200, "text/html; charset=utf-8", "<html><body><p>" + path.substring(1) + "</p></body></html>");

        // The service: a csrftoken cookie for every client that lacks a known one
        String token = cookies.get("csrftoken");
        List<String> set = new ArrayList<>();
        if (token == null || !csrfTokens.contains(token)) {
            token = UUID.randomUUID().toString().replace("-", "");
            csrfTokens.add(token);
            set.add("csrftoken=" + token + "; Path=/; Max-Age=31449600");
        }
        if (csrf == null) csrf = f.containsKey("_csrftoken") ? f.get("_csrftoken") : f.get("csrfmiddlewaretoken");
        Answer a = service(method, path, f, cookies, csrf, set);
        a.cookies.addAll(0, set);
        return a;
    }

    private Answer service(String method, String path, Map<String, String> f, Map<String, String> cookies, String csrf, List<String> set) {
        if (path.startsWith("/accounts/")) {
            if (method.equals("GET")) return new Answer(200, "text/html; charset=utf-8", "<html><body>form</body></html>");
            if (csrf == null || !csrfTokens.contains(csrf)) return fail(403, "CSRF token missing or incorrect");
            if (path.equals("/accounts/account_recovery_send_ajax/")) return recover(f.get("email_or_username"));
            if (path.equals("/accounts/web_create_ajax/")) return create(f);
            return fail(404, "Page not found");
        }
        if (path.equals("/api/v1/accounts/login/")) return login(f, set);
        if (path.equals("/api/v1/users/check_email/")) {
            JsonObject o = ok();
            // Here an email counts as valid as soon as it contains '@', so "a@" passes; the photo
            // service checks the address more fully.
            o.addProperty("valid", f.getOrDefault("email", "").contains("@"));
            o.addProperty("available", byEmail(f.get("email")) == null);
            return json(200, o);
        }
        if (path.equals("/api/v1/users/check_username/")) {
            JsonObject o = ok();
            o.addProperty("username", f.get("username"));
            o.addProperty("available", byName(f.get("username")) == null);
            return json(200, o);
        }
        Long sessionUser = sessions.get(cookies.get("sessionid"));
        User me = sessionUser == null ? null : users.get(sessionUser);
        if (me == null) return fail(403, "login_required");
        Matcher m;
        if (path.equals("/api/v1/qe/sync/")) {
            // Records when the user last synced; the answer carries it.
            syncedAt.put(me.pk, System.currentTimeMillis() / 1000);
            JsonObject o = ok();
            o.addProperty("synced_at", syncedAt.get(me.pk));
            // The experiments list is always empty here, while the photo service's sync answer
            // carries the experiments set for the user.
            o.add("experiments", new JsonArray());
            return json(200, o);
        }
        if (path.equals("/api/v1/accounts/edit_profile/")) {
            // Only first_name and biography are taken here. Other profile fields that are sent,
            // such as external_url, are ignored, while the photo service's edit endpoint changes
            // those too.
            if (f.containsKey("first_name")) me.full_name = f.get("first_name");
            if (f.containsKey("biography")) me.biography = f.get("biography");
            JsonObject o = ok();
            o.add("user", info(me));
            return json(200, o);
        }
        if (path.equals("/api/v1/feed/timeline/")) {
            List<Post> list = new ArrayList<>();
            // Only posts of accounts the user follows enter the timeline, so the user's own posts
            // are left out. The photo service's feed shows them as well.
            for (Post p : sorted()) if (follows(me.pk, p.owner)) list.add(p);
            return feed(list, f.get("max_id"), me);
        }
        if (path.equals("/api/v1/fbsearch/topsearch/")) return search(me, f.getOrDefault("query", ""));
        if ((m = match("/api/v1/users/(\\d+)/info/", path)) != null) {
            User u = users.get(Long.parseLong(m.group(1)));
            if (u == null) return fail(404, "User not found");
            JsonObject o = ok();
            o.add("user", info(u));
            return json(200, o);
        }
        if ((m = match("/api/v1/feed/user/(\\d+)/", path)) != null) {
            User u = users.get(Long.parseLong(m.group(1)));
            if (u == null) return fail(404, "User not found");
            if (!canSee(me, u)) return fail(400, "Not authorized to view user");
            List<Post> list = new ArrayList<>();
            for (Post p : sorted()) if (p.owner == u.pk) list.add(p);
            return feed(list, f.get("max_id"), me);
        }
        if ((m = match("/api/v1/friendships/(\\d+)/(followers|following)/", path)) != null) {
            User u = users.get(Long.parseLong(m.group(1)));
            if (u == null) return fail(404, "User not found");
            if (!canSee(me, u)) return fail(400, "Not authorized to view user");
            boolean followers = m.group(2).equals("followers");
            List<User> list = new ArrayList<>();
            for (int i = follows.size() - 1; i >= 0; i--) {
                long[] e = follows.get(i);
                if (followers ? e[1] == u.pk : e[0] == u.pk) list.add(users.get(followers ? e[0] : e[1]));
            }
            int start = 0;
            try {
                start = Integer.parseInt(f.getOrDefault("max_id", "0"));
            } catch (NumberFormatException ignored) {
            }
            JsonArray arr = new JsonArray();
            for (int i = start; i < Math.min(list.size(), start + USERS_PAGE); i++) arr.add(brief(list.get(i)));
            JsonObject o = ok();
            o.add("users", arr);
            o.addProperty("page_size", USERS_PAGE);
            if (start + USERS_PAGE < list.size()) o.addProperty("next_max_id", String.valueOf(start + USERS_PAGE));
            return json(200, o);
        }
        if ((m = match("/api/v1/media/([\\d_]+)/(comments|like|comment)/", path)) != null) {
            Post p = post(m.group(1));
            if (p == null) return fail(404, "Media not found or unavailable");
            if (!canSee(me, users.get(p.owner))) return fail(400, "Not authorized to view media");
            JsonObject o = ok();
            if (m.group(2).equals("comments")) {
                JsonArray arr = new JsonArray();
                for (Comment c : p.comments) arr.add(comment(c));
                o.addProperty("comment_count", p.comments.size());
                o.add("comments", arr);
                // Every comment goes out in one answer and has_more_comments is always false; the
                // photo service pages long comment lists.
                o.addProperty("has_more_comments", false);
            } else if (m.group(2).equals("like")) {
                // Liking twice leaves one like, since likers is a set. There is no unlike route
                // here, while the photo service has one.
                p.likers.add(me.pk);
            } else {
                String text = f.getOrDefault("comment_text", "").trim();
                if (text.isEmpty()) return fail(400, "Comment is empty");
                Comment c = new Comment();
                c.pk = nextPk++;
                c.user = me.pk;
                c.text = text;
                c.createdAt = System.currentTimeMillis() / 1000;
                p.comments.add(c);
                o.add("comment", comment(c));
            }
            return json(200, o);
        }
        if ((m = match("/api/v1/friendships/(create|destroy|block)/(\\d+)/", path)) != null) {
            User u = users.get(Long.parseLong(m.group(2)));
            if (u == null) return fail(404, "User not found");
            if (u.pk == me.pk) return fail(400, "You can't do that to yourself");
            String act = m.group(1);
            if (act.equals("create")) {
                if (blocked(me.pk, u.pk)) return fail(400, "Sorry, you can't follow this user");
                // A follow takes effect at once, even for a private user; the photo service would
                // keep it as a pending request until that user approves.
                if (!follows(me.pk, u.pk)) follows.add(new long[]{me.pk, u.pk});
            } else {
                unfollow(me.pk, u.pk);
                if (act.equals("block")) {
                    unfollow(u.pk, me.pk);
                    // A block drops the follows both ways and is kept as a "me>them" string. There
                    // is no unblock route here, unlike the photo service, so a block lasts until
                    // the server restarts.
                    blocks.add(me.pk + ">" + u.pk);
                }
            }
            JsonObject fs = new JsonObject();
            fs.addProperty("following", follows(me.pk, u.pk));
            fs.addProperty("followed_by", follows(u.pk, me.pk));
            fs.addProperty("blocking", blocks.contains(me.pk + ">" + u.pk));
            fs.addProperty("is_private", u.is_private);
            JsonObject o = ok();
            o.add("friendship_status", fs);
            return json(200, o);
        }
        return fail(404, "Page not found");
    }

    private Answer login(Map<String, String> f, List<String> set) {
        User u = byName(f.get("username"));
        if (u == null) {
            JsonObject o = failure("The username you entered doesn't appear to belong to an account.");
            o.addProperty("error_type", "invalid_user");
            return json(400, o);
        }
        if (!u.password.equals(f.get("password"))) {
            JsonObject o = failure("The password you entered is incorrect. Please try again.");
            o.addProperty("error_type", "bad_password");
            return json(400, o);
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, u.pk);
        set.add("sessionid=" + session + "; Path=/; Max-Age=7776000; HttpOnly");
        set.add("ds_user_id=" + u.pk + "; Path=/; Max-Age=7776000");
        JsonObject o = ok();
        o.add("logged_in_user", brief(u));
        return json(200, o);
    }

    private Answer recover(String who) {
        User u = byName(who);
        if (u == null) u = byEmail(who);
        if (u == null) return fail(400, "No users found");
        JsonObject o = ok();
        o.addProperty("title", "Email Sent");
        // No email is sent here. The answer only masks the stored address, keeping its first
        // letter and everything from '@' on, with *** in between, while the photo service mails a
        // recovery link.
        o.addProperty("body", "We sent an email to " + u.email.charAt(0) + "***" + u.email.substring(u.email.indexOf('@'))
                + " with a link to get back into your account.");
        return json(200, o);
    }

    private Answer create(Map<String, String> f) {
        List<String> errors = new ArrayList<>();
        if (byName(f.get("username")) != null) errors.add("username_is_taken");
        if (byEmail(f.get("email")) != null) errors.add("email_is_taken");
        JsonObject o = ok();
        if (!errors.isEmpty()) {
            o.addProperty("account_created", false);
            o.addProperty("error_type", String.join(", ", errors));
            return json(200, o);
        }
        User u = new User();
        // The new pk is one above the highest pk in use, so seed pks up to 12 give 13; the photo
        // service assigns its own large ids.
        u.pk = users.isEmpty() ? 1 : Collections.max(users.keySet()) + 1;
        u.username = f.getOrDefault("username", "");
        u.password = f.getOrDefault("password", "");
        u.full_name = f.getOrDefault("first_name", "");
        u.email = f.getOrDefault("email", "");
        u.biography = "";
        u.external_url = "";
        users.put(u.pk, u);
        o.addProperty("account_created", true);
        o.addProperty("user_id", String.valueOf(u.pk));
        return json(200, o);
    }

    private Answer search(User me, String q) {
        q = q.trim().toLowerCase(Locale.ROOT);
        JsonArray arr = new JsonArray();
        if (!q.isEmpty()) for (User u : users.values()) {
            if (blocked(u.pk, me.pk)) continue;
            if (!u.username.toLowerCase(Locale.ROOT).contains(q) && !u.full_name.toLowerCase(Locale.ROOT).contains(q)) continue;
            JsonObject user = brief(u);
            JsonObject fs = new JsonObject();
            fs.addProperty("following", follows(me.pk, u.pk));
            fs.addProperty("is_private", u.is_private);
            user.add("friendship_status", fs);
            user.addProperty("follower_count", count(u.pk, 1));
            JsonObject row = new JsonObject();
            row.addProperty("position", arr.size());
            row.add("user", user);
            arr.add(row);
        }
        JsonObject o = ok();
        o.add("users", arr);
        o.addProperty("has_more", false);
        return json(200, o);
    }

    private Answer feed(List<Post> list, String maxId, User me) {
        int start = 0;
        if (maxId != null && !maxId.isEmpty()) {
            Post after = post(maxId);
            start = after == null ? 0 : list.indexOf(after) + 1;
        }
        JsonArray items = new JsonArray();
        int end = Math.min(list.size(), start + FEED_PAGE);
        for (int i = start; i < end; i++) items.add(media(list.get(i), me));
        JsonObject o = ok();
        o.addProperty("num_results", items.size());
        o.add("items", items);
        o.addProperty("more_available", end < list.size());
        if (end < list.size()) o.addProperty("next_max_id", id(list.get(end - 1)));
        return json(200, o);
    }

    private Answer settings(Map<String, String> f) {
        if (!"getVersion".equals(f.get("act"))) return new Answer(400, "text/plain", "error");
        JsonArray ds = new JsonArray();
        for (JsonElement e : settings) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JsonElement d = o.get("data");
            if (d.isJsonPrimitive() && d.getAsJsonPrimitive().isString() && d.getAsString().startsWith("/"))
                o.addProperty("data", url() + d.getAsString());
            ds.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("ds", ds);
        return json(200, o);
    }

    private Answer install(Map<String, String> f) {
        if (!"install".equals(f.get("act"))) return new Answer(400, "text/plain", "error");
        Map<String, String> row = new LinkedHashMap<>();
        for (String k : new String[]{"devId", "devOs", "devBrand", "devModel", "pk"}) row.put(k, f.get(k));
        installs.add(row);
        return new Answer(200, "text/plain", "ok");
    }

    private Answer contact(Map<String, String> f) {
        if (!"new".equals(f.get("act"))) return new Answer(400, "text/plain", "error");
        Map<String, String> row = new LinkedHashMap<>();
        for (String k : new String[]{"s", "m", "d"}) row.put(k, f.get(k));
        contacts.add(row);
        return new Answer(200, "text/plain", "sent");
    }

    /* State helpers */

    private User byName(String name) {
        if (name != null) for (User u : users.values()) if (u.username.equalsIgnoreCase(name.trim())) return u;
        return null;
    }

    private User byEmail(String email) {
        if (email != null) for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    /** A media id "mediaPk_userPk" or a bare media pk. */
    private Post post(String id) {
        if (id == null) return null;
        String pk = id.contains("_") ? id.substring(0, id.indexOf('_')) : id;
        for (Post p : posts) if (String.valueOf(p.pk).equals(pk)) return p;
        return null;
    }

    private List<Post> sorted() {
        List<Post> list = new ArrayList<>(posts);
        list.sort((a, b) -> a.takenAt != b.takenAt ? Long.compare(b.takenAt, a.takenAt) : Long.compare(b.pk, a.pk));
        return list;
    }

    private boolean follows(long a, long b) {
        for (long[] e : follows) if (e[0] == a && e[1] == b) return true;
        return false;
    }

    private void unfollow(long a, long b) {
        follows.removeIf(e -> e[0] == a && e[1] == b);
    }

    private boolean blocked(long a, long b) {
        return blocks.contains(a + ">" + b) || blocks.contains(b + ">" + a);
    }

    private boolean canSee(User me, User u) {
        return me.pk == u.pk || !blocked(me.pk, u.pk) && (!u.is_private || follows(me.pk, u.pk));
    }

    /** which 0 counts whom pk follows, 1 counts pk's followers. */
    private int count(long pk, int which) {
        int n = 0;
        for (long[] e : follows) if (e[which == 0 ? 0 : 1] == pk) n++;
        return n;
    }

    private static String id(Post p) {
        return p.pk + "_" + p.owner;
    }

    /* JSON */

    private JsonObject brief(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("pk", u.pk);
        o.addProperty("username", u.username);
        o.addProperty("full_name", u.full_name);
        o.addProperty("is_private", u.is_private);
        o.addProperty("profile_pic_url", url() + "/img/s150x150/profile_" + u.pk + ".png");
        return o;
    }

    private JsonObject info(User u) {
        JsonObject o = brief(u);
        o.addProperty("follower_count", count(u.pk, 1));
        o.addProperty("following_count", count(u.pk, 0));
        int media = 0;
        for (Post p : posts) if (p.owner == u.pk) media++;
        o.addProperty("media_count", media);
        o.addProperty("biography", u.biography);
        o.addProperty("external_url", u.external_url);
        return o;
    }

    private JsonObject media(Post p, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(p));
        o.addProperty("pk", p.pk);
        // The shortcode is the pk written in base 36 (pk 1000 gives "rs"); the photo service's
        // shortcodes use a 64-character alphabet.
        o.addProperty("code", Long.toString(p.pk, 36));
        o.addProperty("media_type", p.type);
        o.addProperty("taken_at", p.takenAt);
        o.addProperty("device_timestamp", p.takenAt * 1000);
        o.add("user", brief(users.get(p.owner)));
        JsonArray candidates = new JsonArray();
        for (int w : new int[]{1080, 640, 480, 150}) {
            JsonObject c = new JsonObject();
            c.addProperty("width", w);
            c.addProperty("height", w);
            c.addProperty("url", url() + "/img/p/" + p.pk + "_" + w + ".png");
            candidates.add(c);
        }
        JsonObject versions = new JsonObject();
        versions.add("candidates", candidates);
        o.add("image_versions2", versions);
        if (p.type == 2) {
            JsonObject v = new JsonObject();
            v.addProperty("type", 101);
            v.addProperty("width", 640);
            v.addProperty("height", 640);
            // This video URL falls under /img/, so it is answered with the placeholder PNG as
            // image/png, not with the video data the photo service would send.
            v.addProperty("url", url() + "/img/v/" + p.pk + ".mp4");
            JsonArray vs = new JsonArray();
            vs.add(v);
            o.add("video_versions", vs);
            o.addProperty("video_duration", p.duration);
            o.addProperty("view_count", p.views);
        }
        o.addProperty("like_count", p.likers.size());
        o.addProperty("has_liked", p.likers.contains(me.pk));
        o.addProperty("comment_count", p.comments.size());
        if (p.caption != null) {
            JsonObject c = new JsonObject();
            c.addProperty("text", p.caption);
            c.addProperty("user_id", p.owner);
            o.add("caption", c);
        }
        if (p.location != null) o.add("location", p.location.deepCopy());
        return o;
    }

    private JsonObject comment(Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("pk", c.pk);
        o.addProperty("text", c.text);
        o.addProperty("created_at", c.createdAt);
        o.add("user", brief(users.get(c.user)));
        return o;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    private static JsonObject failure(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "fail");
        o.addProperty("message", message);
        return o;
    }

    private static Answer fail(int code, String message) {
        return json(code, failure(message));
    }

    private static Answer json(int code, JsonObject o) {
        return new Answer(code, "application/json; charset=utf-8", o.toString());
    }
}
