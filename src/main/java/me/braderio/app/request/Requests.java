/*
 * Every call goes through post, and get is post with no form. post opens the connection through
 * JsonRequest.open and adds the stored cookies that match the host. It adds CSRF headers when a
 * token is given, writes the form, and stores any Set-Cookie headers before reading the body. Form
 * fields naming the acting user come from actor, which adds the stored uuid and the current
 * csrftoken cookie. login parses the answer with Gson and records the user id and token in
 * DeviceTools when a logged-in user comes back. The check calls turn the body into a boolean and
 * throw when no JSON answer comes.
 */
package me.braderio.app.request;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.braderio.app.objects.LoginResponse;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

/**
 * Calls the photo service's private API (and its web forms) for the account kept in DeviceTools.
 * The session cookies are saved through DeviceTools after every answer and sent with every
 * request, so a new instance keeps the login. With the system property app.server set, each
 * request goes to that server with its path kept. The String calls return the answer's body (an
 * error answer's too), "" when no answer comes.
 */
public class Requests {

    /**
     * Base hosts. The paths are appended to them, and JsonRequest.open swaps the host for
     * app.server when that is set.
     */
    private static final String API = "https://api.photo-service.example";
    private static final String WEB = "https://www.photo-service.example";

    private DeviceTools deviceTools;

    public Requests(Context context) {
        this.deviceTools = new DeviceTools(context);
    }

    /* Account */

    public LoginResponse login(String username, String password) {
        // device_id and guid both carry the same stored uuid. The csrftoken is whatever cookie an
        // earlier answer set, or "" when none has been stored yet.
        String body = post(API, "/api/v1/accounts/login/", "username=" + Hashing.urlEncode(username)
                + "&password=" + Hashing.urlEncode(password) + "&device_id=" + deviceTools.getUuid()
                + "&guid=" + deviceTools.getUuid() + "&_csrftoken=" + cookie("csrftoken")
                + "&login_attempt_count=0", null);
        LoginResponse response = null;
        try {
            // Gson returns null for an empty body and throws on malformed JSON; both end in the
            // empty LoginResponse below, so login never returns null.
            response = new Gson().fromJson(body, LoginResponse.class);
        } catch (Exception ignored) {
        }
        if (response == null) {
            response = new LoginResponse();
        }
        if (response.getLogged_in_user() != null) {
            deviceTools.setUserId(response.getLogged_in_user().getPk());
            // post has already stored this answer's cookies, so the token saved here is the
            // csrftoken after login.
            deviceTools.setToken(cookie("csrftoken"));
        }
        return response;
    }

    public String Sync(String myPk) {
        // myPk is sent twice, as id and as _uid through actor.
        return post(API, "/api/v1/qe/sync/", "id=" + Hashing.urlEncode(myPk) + actor(myPk), null);
    }

    public String editProfile(String fullName, String biography) {
        // The acting user is the id stored by login, not a value passed by the caller.
        return post(API, "/api/v1/accounts/edit_profile/", "first_name=" + Hashing.urlEncode(fullName)
                + "&biography=" + Hashing.urlEncode(biography) + actor(String.valueOf(deviceTools.getUserId())), null);
    }

    /* Reading */

    public String getUserInfo(String pk) {
        return get(API, "/api/v1/users/" + pk + "/info/");
    }

    public String getFeed(String lastSeen, String maxId) {
        // The rank token is the stored session key, and seen_posts is encoded. The max_id part is
        // added only for a non-empty maxId.
        return get(API, "/api/v1/feed/timeline/?rank_token=" + deviceTools.getSessionKey()
                + "&seen_posts=" + Hashing.urlEncode(lastSeen) + maxId(maxId));
    }

    public String getUserFeed(String pk, String maxId) {
        return get(API, "/api/v1/feed/user/" + pk + "/?rank_token=" + deviceTools.getSessionKey() + maxId(maxId));
    }

    public String getFollowers(long pk, String maxId) {
        return get(API, "/api/v1/friendships/" + pk + "/followers/?rank_token=" + deviceTools.getSessionKey() + maxId(maxId));
    }

    public String getFollowing(long pk, String maxId) {
        return get(API, "/api/v1/friendships/" + pk + "/following/?rank_token=" + deviceTools.getSessionKey() + maxId(maxId));
    }

    public String getSearch(String query) {
        return get(API, "/api/v1/fbsearch/topsearch/?context=user&query=" + Hashing.urlEncode(query)
                + "&rank_token=" + deviceTools.getSessionKey());
    }

    public String getPostComments(String mediaId) {
        return get(API, "/api/v1/media/" + mediaId + "/comments/");
    }

    /* Acting */

    public String LikePost(String mediaId, String userName, String userPk, String myPk) {
        // userName and userPk are not sent. The request carries only the media id and the actor
        // fields of myPk.
        return post(API, "/api/v1/media/" + mediaId + "/like/", "media_id=" + mediaId + actor(myPk), null);
    }

    public String AddComment(String mediaId, String myPk, String text) {
        // The comment text is URL-encoded, so characters such as & or = in it do not break the
        // form.
        return post(API, "/api/v1/media/" + mediaId + "/comment/", "comment_text=" + Hashing.urlEncode(text) + actor(myPk), null);
    }

    public String Follow(String pk) {
        // Follow, unFollow and Block differ only in the action word placed in the path by
        // friendship.
        return friendship("create", pk);
    }

    public String unFollow(String pk) {
        return friendship("destroy", pk);
    }

    public String Block(String pk) {
        return friendship("block", pk);
    }

    /* Web forms: the token is the csrftoken cookie the service sets */

    public String getCookie() {
        get(WEB, "/accounts/emailsignup/");
        // The page body is discarded. The request is made only for the cookies the answer sets,
        // which post stores, and then the csrftoken is read from the store. It is "" when the
        // service set none.
        return cookie("csrftoken");
    }

    public String Forgot(String user, String token) {
        // A non-null token makes post send it as an X-CSRFToken header along with
        // X-Requested-With.
        return post(WEB, "/accounts/account_recovery_send_ajax/", "email_or_username=" + Hashing.urlEncode(user)
                + "&recaptcha_challenge_field=", token);
    }

    public boolean CheckEmail(String email, String token) {
        // These two checks send the token inside the form, with no CSRF header, because null is
        // passed as csrfToken.
        return available(post(API, "/api/v1/users/check_email/", "email=" + Hashing.urlEncode(email)
                + "&_csrftoken=" + token + "&qe_id=" + deviceTools.getUuid(), null));
    }

    public boolean CheckUserName(String username, String token) {
        return available(post(API, "/api/v1/users/check_username/", "username=" + Hashing.urlEncode(username)
                + "&_csrftoken=" + token + "&_uuid=" + deviceTools.getUuid(), null));
    }

    public String Register(String username, String firstname, String email, String password, String token) {
        return post(WEB, "/accounts/web_create_ajax/", "email=" + Hashing.urlEncode(email)
                + "&password=" + Hashing.urlEncode(password) + "&username=" + Hashing.urlEncode(username)
                + "&first_name=" + Hashing.urlEncode(firstname), token);
    }

    /* Transport */

    /** A failed request (an empty body) throws, so the caller does not read it as taken. */
    private static boolean available(String body) {
        try {
            // optBoolean gives false when "available" is missing, so a JSON answer without it
            // reads as not available. Only a body that is not a JSON object, such as "", throws.
            return new JSONObject(body).optBoolean("available");
        } catch (Exception e) {
            throw new IllegalStateException("no answer to the check", e);
        }
    }

    private String friendship(String action, String pk) {
        // user_id repeats the pk from the path, and _uid is the id that login stored.
        return post(API, "/api/v1/friendships/" + action + "/" + pk + "/", "user_id=" + pk
                + actor(String.valueOf(deviceTools.getUserId())), null);
    }

    private String actor(String myPk) {
        // myPk is encoded, while the uuid and the cookie value are put in as stored.
        return "&_uid=" + Hashing.urlEncode(myPk) + "&_uuid=" + deviceTools.getUuid() + "&_csrftoken=" + cookie("csrftoken");
    }

    private static String maxId(String maxId) {
        // For example, "A1" gives "&max_id=A1", while null or "" gives "" and the first page is
        // read.
        return Hashing.isEmpty(maxId) ? "" : "&max_id=" + Hashing.urlEncode(maxId);
    }

    private String get(String host, String path) {
        return post(host, path, null, null);
    }

    /** A GET when form is null. */
    private String post(String host, String path, String form, String csrfToken) {
        HttpURLConnection connection = null;
        try {
            connection = JsonRequest.open(host + path);
            // The host is taken from the URL actually opened, after any app.server rewrite, so
            // cookies are matched and stored under the host that was contacted.
            URL url = connection.getURL();
            // Redirects are not followed, so the cookies of a 3xx answer are still stored and its
            // body is returned.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("User-Agent", "Android (" + Build.VERSION.SDK_INT + "/" + Build.VERSION.RELEASE
                    + "; " + Build.MANUFACTURER + "; " + Build.MODEL + "; en_US)");
            String cookies = cookieHeader(url.getHost());
            if (!cookies.equals("")) {
                connection.setRequestProperty("Cookie", cookies);
            }
            if (csrfToken != null) {
                connection.setRequestProperty("X-CSRFToken", csrfToken);
                connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            }
            if (form != null) {
                JsonRequest.writeForm(connection, form);
            }
            // getResponseCode sends the request. Cookies are stored before the body is read, so an
            // error answer's cookies are kept as well.
            int code = connection.getResponseCode();
            keepCookies(url.getHost(), connection.getHeaderFields());
            // Codes of 400 and up are read from the error stream. It is null when there is no
            // body, and the result is then "".
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                return "";
            }
            return JsonRequest.readBody(in);
        } catch (Exception e) {
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private List<Cookie> stored() {
        List<Cookie> cookies = deviceTools.getCookies();
        // Never returns null, so the callers can loop without checking.
        return cookies == null ? new ArrayList<Cookie>() : cookies;
    }

    private String cookie(String name) {
        for (Cookie c : stored())
            if (c.getName().equals(name) && !c.isExpired(new Date())) {
                return c.getValue();
            }
        return "";
    }

    private String cookieHeader(String host) {
        StringBuilder header = new StringBuilder();
        for (Cookie c : stored()) {
            // A cookie is sent when the host ends with its domain, so a cookie stored for
            // "photo-service.example" also goes to "api.photo-service.example". A cookie with no
            // domain goes to every host. Path and secure flags are not checked.
            if (c.isExpired(new Date()) || (c.getDomain() != null && !host.endsWith(c.getDomain()))) {
                continue;
            }
            if (header.length() > 0) {
                header.append("; ");
            }
            // Pairs are joined with "; ", giving a header such as "a=1; b=2".
            header.append(c.getName()).append('=').append(c.getValue());
        }
        return header.toString();
    }

    /**
     * Each Set-Cookie replaces the stored cookie of the same name and domain; Max-Age=0 drops it.
     */
    private void keepCookies(String host, Map<String, List<String>> headers) {
        List<Cookie> cookies = stored();
        boolean changed = false;
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            // HttpURLConnection puts the status line under a null key, which is skipped. The name
            // is compared ignoring case.
            if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
                continue;
            }
            for (String value : header.getValue()) {
                List<HttpCookie> parsed;
                try {
                    // A malformed value makes parse throw IllegalArgumentException. Only that
                    // header value is skipped; the others are still handled.
                    parsed = HttpCookie.parse(value);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                for (HttpCookie h : parsed) {
                    // The leading dot is removed, so ".photo-service.example" and
                    // "photo-service.example" replace each other. A cookie with no Domain is
                    // stored under the host that was requested.
                    String domain = h.getDomain() == null ? host : h.getDomain().replaceFirst("^\\.", "");
                    // The loop runs backwards, so removing an entry does not shift the indexes not
                    // yet visited.
                    for (int i = cookies.size() - 1; i >= 0; i--)
                        if (cookies.get(i).getName().equals(h.getName()) && domain.equals(cookies.get(i).getDomain()))
                            cookies.remove(i);
                    // Set for deletions too, so an answer that only clears a cookie still saves
                    // the store.
                    changed = true;
                    // Max-Age=0 means delete: the old cookie is already removed above, and nothing
                    // new is added.
                    if (h.getMaxAge() == 0) {
                        continue;
                    }
                    BasicClientCookie c = new BasicClientCookie(h.getName(), h.getValue());
                    c.setDomain(domain);
                    c.setPath(h.getPath() == null ? "/" : h.getPath());
                    c.setComment(h.getComment());
                    c.setSecure(h.getSecure());
                    c.setVersion(h.getVersion());
                    // HttpCookie reports -1 when no Max-Age or Expires is given. Such a cookie
                    // gets no expiry date and never counts as expired here.
                    if (h.getMaxAge() > 0) {
                        // getMaxAge is a long, so the product does not overflow. Max-Age=3600
                        // gives now + 3,600,000 ms.
                        c.setExpiryDate(new Date(System.currentTimeMillis() + h.getMaxAge() * 1000));
                    }
                    cookies.add(c);
                }
            }
        }
        // The store is written only when a Set-Cookie was parsed, so answers without cookies cause
        // no write.
        if (changed) {
            deviceTools.saveCookies(cookies);
        }
    }
}
