/*
 * Persists a device's login session on Android. A per-install UUID, the user id and the token go
 * in the private "prefs" file. HTTP cookies go in the default shared preferences as Base64 text of
 * a Java-serialized SerializableCookie array. The constructor makes sure a UUID exists before
 * anything reads it, getSessionKey joins the user id and UUID, and isLoggedIn needs both a token
 * and a nonzero user id. logout resets the user id and removes the cookie entry but keeps the
 * token and UUID, so isLoggedIn turns false while the UUID stays stable.
 */
package me.braderio.app.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.braderio.app.cookies.SerializableCookie;

import org.apache.http.cookie.Cookie;

public class DeviceTools {

    private Context context;

    public DeviceTools(Context context) {
        this.context = context;
        // The UUID is generated only when none is stored; later instances read the saved one, so
        // it stays fixed until preferences are wiped.
        if (this.getUuid() == null) this.setUuid(DeviceTools.randomUuid(true));
    }

    public static String randomUuid(boolean hyphens) {
        String uuid = UUID.randomUUID().toString();
        // A random UUID is 36 characters; without hyphens its four separators are removed, leaving
        // 32 hex digits.
        return (hyphens) ? uuid : uuid.replaceAll("-", "");
    }

    /* System */

    public void setUserId(Long userId) {
        // commit writes synchronously, so the id is on disk before isLoggedIn or getSessionKey
        // read it; userId must be non-null because putLong unboxes it.
        SharedPreferences.Editor editor = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
        editor.putLong("userId", userId);
        editor.commit();
    }

    public void setToken(String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
        editor.putString("token", token);
        editor.commit();
    }

    public void saveCookies(List<Cookie> cookies) {
        // Each Cookie is wrapped in a SerializableCookie so the whole array can go through
        // ObjectOutputStream in one writeObject call.
        SerializableCookie[] byte_cookies = new SerializableCookie[cookies.size()];
        for (int i = 0; i < cookies.size(); i++)
            byte_cookies[i] = new SerializableCookie(cookies.get(i));

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(baos);
            out.writeObject(byte_cookies);
            byte[] serialized_cookies = baos.toByteArray();
            out.close();
            baos.close();
            baos = new ByteArrayOutputStream();
            // The serialized bytes are Base64-encoded so the binary data can be stored as text
            // with putString.
            Base64OutputStream base64OutputStream = new Base64OutputStream(baos, Base64.DEFAULT);
            base64OutputStream.write(serialized_cookies);
            base64OutputStream.close();
            baos.close();
            editor.putString("cookies", new String(baos.toByteArray()));
            // apply writes asynchronously, unlike the commit used by the other setters; if an
            // IOException is thrown, apply is never reached and the stored cookies stay as they
            // were.
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isLoggedIn() {
        // Example: token "abc" with userId 0, as after logout, gives false; a null token gives
        // false whatever the userId.
        return this.getToken() != null && (this.getUserId() != 0);
    }

    public String getToken() {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("token", null);
    }

    public void setUuid(String uuid) {
        SharedPreferences.Editor editor = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
        editor.putString("uuid", uuid);
        editor.commit();
    }

    public Long getUserId() {
        // A missing id reads as 0, the same value logout writes, so 0 means no user.
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getLong("userId", 0);
    }

    public String getUuid() {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("uuid", null);
    }

    /**
     * Gets a session key from the user id and the uuid
     *
     * @return String
     */
    public String getSessionKey() {
        // Example: userId 42 and stored UUID u give "42_u"; after logout the key becomes "0_u".
        return getUserId() + "_" + getUuid();
    }

    /**
     * Logs the user out
     */
    public void logout() {
        // The token and UUID are left in place; only the user id and cookies are reset.
        this.setUserId((long) 0);
        this.clearCookies();
    }

    public void clearCookies() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        // Putting null removes the key, so getCookies then falls back to its "{}" default and
        // returns null.
        editor.putString("cookies", null);
        editor.commit();
    }

    public List<Cookie> getCookies() {
        String cookies = PreferenceManager.getDefaultSharedPreferences(this.context).getString("cookies", "{}");
        byte[] cookies_bytes = cookies.getBytes();
        // Length 2 matches the "{}" default and length 0 an empty stored string; both mean no
        // cookies and return null rather than an empty list.
        if (cookies_bytes.length == 0 || cookies_bytes.length == 2) {
            return null;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(cookies_bytes);
        Base64InputStream base64InputStream = new Base64InputStream(bais, Base64.DEFAULT);
        // On IOException the result becomes null; on ClassNotFoundException the exception is
        // thrown before the loop, so an empty list is returned.
        List<Cookie> list = new ArrayList();
        try {
            ObjectInputStream ois = new ObjectInputStream(base64InputStream);
            SerializableCookie[] cookie_array = (SerializableCookie[]) ois.readObject();
            for (int i = 0; i < cookie_array.length; i++) {
                list.add(cookie_array[i].getCookie());
            }
        } catch (IOException e) {
            e.printStackTrace();
            list = null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return list;
    }

}
