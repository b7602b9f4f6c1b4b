/*
 * Stand-in for the maker's UI library class ir.obvito.utility.DevTools (not served by any
 * registry): a small working replacement written from this app's callers.
 */
package ir.obvito.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.UUID;

public class DevTools {

    private static final HashMap<String, Typeface> fonts = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    /** The typeface of the font file of that name under assets, loaded once per name. */
    public static Typeface getFontName(Context ctx, String name) {
        Typeface tf = fonts.get(name);
        if (tf == null) {
            tf = Typeface.createFromAsset(ctx.getAssets(), name);
            fonts.put(name, tf);
        }
        return tf;
    }

    private static SharedPreferences prefs(Context ctx, String file) {
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getPreferences_Boolean(Context ctx, String file, String key, boolean def) {
        return prefs(ctx, file).getBoolean(key, def);
    }

    public static void setPreferences_Boolean(Context ctx, String file, String key, boolean value) {
        prefs(ctx, file).edit().putBoolean(key, value).apply();
    }

    public static long getPreferences_Long(Context ctx, String file, String key, long def) {
        return prefs(ctx, file).getLong(key, def);
    }

    public static void setPreferences_Long(Context ctx, String file, String key, long value) {
        prefs(ctx, file).edit().putLong(key, value).apply();
    }

    public static String getPreferences_String(Context ctx, String file, String key, String def) {
        return prefs(ctx, file).getString(key, def);
    }

    public static void setPreferences_String(Context ctx, String file, String key, String value) {
        prefs(ctx, file).edit().putString(key, value).apply();
    }

    /** An id of this install: a random UUID made on the first call and kept in preferences. */
    public static String getDeviceID(Context ctx) {
        SharedPreferences p = prefs(ctx, "devTools");
        String id = p.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.edit().putString("deviceId", id).apply();
        }
        return id;
    }

    /** Random hex digits, as many as asked. */
    public static String Guid(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append(Character.forDigit(random.nextInt(16), 16));
        return sb.toString();
    }

    public static void ShowToast(String text, Context ctx) {
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    public static int getDisplayWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /** Opens a share chooser with the store link of the given package. */
    public static void ShareApp(Activity activity, String packageName) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);
        activity.startActivity(Intent.createChooser(send, "Share"));
    }

    public static void OpenURL(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
