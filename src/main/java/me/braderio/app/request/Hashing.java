/*
 * Static helpers for requests to the install, settings and contact endpoints: Gson JSON encoding,
 * HMAC-SHA256 signing shown as lowercase hex, emptiness and URL-encoding helpers, and building the
 * form-style install body from device and stored user data. hmacSha256 passes its raw bytes to
 * toHex. buildInstallParams reads Config.getUserPk, so setUserPk must run first for a real id to
 * be sent.
 */
package me.braderio.app.request;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

import ir.obvito.utility.DevTools;

import java.net.URLEncoder;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import me.braderio.app.utility.Config;

public class Hashing {

    public static String toJson(Object item) {

        // A new Gson is built on each call; with Gson defaults, null fields are left out of the
        // output.
        Gson gson = new Gson();
        return gson.toJson(item);

    }

    public static String hmacSha256(String value, String key) {
        String hash = null;
        try {
            // Key and message are converted with getBytes in the platform default charset. Any
            // failure, including a null argument, is printed and makes the method return null
            // instead of a hash.
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance(signingKey.getAlgorithm());
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(value.getBytes());
            // HMAC-SHA256 produces 32 bytes, so the hex string is 64 characters.
            hash = toHex(rawHmac);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hash;
    }

    // Utility function to convert byte to Hex.
    public static String toHex(byte[] bytes) {
        final StringBuilder builder = new StringBuilder(2 * bytes.length);
        try (final Formatter formatter = new Formatter(builder)) {
            for (byte b : bytes) {
                // For a byte, %02x prints the unsigned value, so -1 becomes "ff" and 10 becomes
                // "0a".
                formatter.format("%02x", b);
            }
        }
        return builder.toString();
    }

    public static boolean isEmpty(String value) {

        if (value == null || value.equals("")) {
            return true;
        }
        return false;
    }

    public static String urlEncode(String value) {
        @SuppressWarnings("unused") String result = value;
        try {
            // URLEncoder encodes for form bodies: a space becomes "+" and "&" becomes "%26". If
            // encoding fails, the input is returned unchanged.
            result = URLEncoder.encode(value, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static String buildInstallParams(Context context) {
        // Values are joined without URL encoding, so a brand or model containing "&" or a space is
        // sent raw. Build.VERSION.SDK is the API level as a string, and pk places the stored user
        // pk between two DevTools.Guid(6) values, joined by hyphens.
        return "act=" + "install" +
            "&devId=" + DevTools.getDeviceID(context) +
            "&devOs=" + Build.VERSION.SDK +
            "&devBrand=" + Build.BRAND +
            "&devModel=" + Build.MODEL +
            "&pk=" + DevTools.Guid(6) + "-" + Config.getUserPk(context) + "-" + DevTools.Guid(6);
    }

    /**
     * Each of these returns a fixed string. hh and getVersionActionParam return bodies in the
     * same act= form that buildInstallParams builds.
     */
    public static String getInstallUrl() {
        return "http://service.example/api/install.aspx";

    }

    public static String getSettingsUrl() {
        return "http://service.example/api/settings.aspx";

    }

    public static String getContactUrl() {
        return "http://service.example/api/contact.aspx";

    }

    public static String hh() {
        return "act=get";

    }

    public static String getVersionActionParam() {
        return "act=getVersion";

    }
}
