package me.braderio.app.utility;

import android.content.Context;

/**
 * The page the hidden WebViews load: the Token URL from the remote settings.
 */
public class NetUtils {

    public static String getToken(Context context) {
        return Config.Token;
    }
}
