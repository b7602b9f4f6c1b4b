/*
 * Checks connectivity in two stages. isConnectingToInternet asks ConnectivityManager whether any
 * network is connected, and only then does hasInternetAccess start AsyncConnectTask. That task
 * makes an HTTP request and reports through MyInterface on the main thread, and the callback
 * stores the outcome under "ccnet" in the "instafarsi" preferences. Because the stored value is
 * read before the probe finishes, each reading lags one probe behind. isInternetAvailable is a
 * separate, blocking DNS lookup.
 */
package me.braderio.app.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

public class ConnectionTools {

    private Context _context;

    public ConnectionTools(Context context) {
        this._context = context;
    }

    public interface MyInterface {
        void onResult(boolean connected);
    }

    /**
     * This is an inner, non-static class, so each task holds a reference to its ConnectionTools
     * instance.
     */
    public class AsyncConnectTask extends AsyncTask<Void, Void, Boolean> {
        private MyInterface mListener;

        public AsyncConnectTask(MyInterface l) {
            mListener = l;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean ok = false;

            try {
                HttpURLConnection urlc = (HttpURLConnection)
                    (new URL("http://tehran.ir/").openConnection());

                urlc.setRequestProperty("User-Agent", "Android");
                urlc.setRequestProperty("Connection", "close");
                // Only the connect timeout is set, to 500 ms; reading the response has no timeout
                // set here.
                urlc.setConnectTimeout(500);
                urlc.connect();
                // Success needs status 204 with an empty body, so an ordinary 200 page counts as
                // offline; any IOException leaves ok false.
                ok = (urlc.getResponseCode() == 204 &&
                                       urlc.getContentLength() == 0);
                urlc.disconnect();

            } catch (IOException e) {
                Log.e("connection", "Error checking internet connection", e);
            }

            return ok;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (mListener != null) {
                // onPostExecute runs on the main thread; with a null listener the result is
                // dropped.
                mListener.onResult(result);
            }
        }
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager)
            _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // Returns true on the first network in the CONNECTED state; entries in other
                    // states are skipped, and a missing service or a null array gives false.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean hasInternetAccess() {
        boolean hasInet = false;
        final SharedPreferences sp = _context.getSharedPreferences("instafarsi", Context.MODE_PRIVATE);
        // With no connected network the probe is skipped and "ccnet" is neither read nor changed,
        // so false is returned.
        if (this.isConnectingToInternet()) {

            MyInterface mCallBack = new MyInterface() {
                @Override
                public void onResult(boolean connected) {
                    if (connected)
                        Log.w("connection", "ping Connection Succesful");
                    else
                        Log.e("connection", "ping Connection Failed");

                    SharedPreferences.Editor editor = sp.edit();
                    // apply stores the value asynchronously; the next hasInternetAccess call is
                    // the one that reads it.
                    editor.putBoolean("ccnet", connected);
                    editor.apply();
                }
            };
            AsyncConnectTask task = new AsyncConnectTask(mCallBack);
            task.execute();

            // Returns the result stored by the previous check; the new one runs asynchronously
            hasInet = sp.getBoolean("ccnet", false);
        } else {

            Log.d("instafarsi", "No network available!");
        }
        return hasInet;
    }

    public boolean isInternetAvailable() {
        try {
            // Runs a blocking DNS lookup on the calling thread; it returns true whenever the name
            // resolves and false on any exception.
            InetAddress ipAddr = InetAddress.getByName("tehran.ir");
            return !ipAddr.equals("");
        } catch (Exception e) {
            return false;
        }

    }

}
