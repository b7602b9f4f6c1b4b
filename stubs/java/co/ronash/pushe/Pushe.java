/*
 * Stand-in for the push service's co.ronash.pushe.Pushe (a plain stand-in: it registers with no
 * push server), written from this app's callers.
 */
package co.ronash.pushe;

import android.content.Context;

public class Pushe {

    public static void initialize(Context context, boolean showDialog) {
    }
}
