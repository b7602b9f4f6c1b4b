/*
 * Stand-in for the Android device that hosts the app: runs the manifest's launcher activity under
 * Robolectric, follows every screen the app opens, and prints each one (activity and visible texts).
 * Like a device it pauses and stops the screen below a new one and restarts it on return, hands
 * results back, runs the app's services, answers permission requests with Allow, carries out
 * DownloadManager requests, and prints what leaves the app. Run through `bash stubs/start`. The
 * system property app.actions may script a user, separated by ';' (see the README's list).
 */
package me.braderio.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import androidx.test.platform.app.InstrumentationRegistry;

import me.braderio.app.activities.Activity_SplashIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = AppHost.LegacyStorageRequest.class)
public class AppHost {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each screen of the stack, the intent that started it for a result, or null. */
    private final List<Intent> forResult = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private int startId;
    private int downloads;
    private int toastsPrinted;

    /** System.exit of the app, turned away so that the host can say the app closed. */
    private static final class AppExit extends SecurityException {
    }

    @Test
    public void run() throws Exception {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new AppExit();
            }
        });
        // A finger drives the device, so its windows are in touch mode: no view takes focus
        // unless it asks for it in touch mode (else the tab strip keeps the first back key).
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        try {
            launch();
            settle();
            for (String action : System.getProperty("app.actions", "").split(";")) {
                if (action.trim().isEmpty()) continue;
                System.out.println(">> " + action.trim());
                try {
                    act(action.trim().split(" ", 2));
                } catch (IllegalArgumentException | IndexOutOfBoundsException | ClassCastException e) {
                    System.out.println("== (cannot) " + e);
                }
                settle();
                if (stack.isEmpty()) return;
            }
        } catch (RuntimeException e) {
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof AppExit) {
                    System.out.println("== (the app closed)");
                    return;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(null);
        }
    }

    private void act(String[] action) throws InterruptedException {
        String argument = action.length > 1 ? action[1] : "";
        String[] words = argument.split(" ", 2);
        Activity top = top();
        switch (action[0]) {
            // Text is set in one step, with no key events or input method, so listeners see one
            // change and not one per character as on a device.
            case "type":
                ((EditText) find(top, words[0])).setText(words.length > 1 ? words[1] : "");
                break;
            case "click":
                find(top, argument).performClick();
                break;
            case "tap":
                tap(top, argument);
                break;
            case "item":
            case "longitem":
            case "scroll":
            case "select":
                AdapterView<?> list = (AdapterView<?>) find(top, words[0]);
                int position = Integer.parseInt(words[1]);
                if (list instanceof AbsSpinner) {
                    ((AbsSpinner) list).setSelection(position, false);
                } else if (action[0].equals("scroll") || action[0].equals("select")) {
                    list.setSelection(position);
                } else {
                    View row = list.getChildAt(position - list.getFirstVisiblePosition());
                    // A row that is off screen is built fresh from the adapter, so the host can
                    // click items that a device user would first have to scroll to.
                    if (row == null) row = list.getAdapter().getView(position, null, list);
                    long id = list.getItemIdAtPosition(position);
                    if (action[0].equals("item")) list.performItemClick(row, position, id);
                    else list.getOnItemLongClickListener().onItemLongClick(list, row, position, id);
                }
                break;
            case "back":
                // The key goes to the shown dialog first, as on a device.
                Dialog dialog = shownDialog(top);
                for (int keyAction : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(keyAction, KeyEvent.KEYCODE_BACK);
                    if (dialog != null) dialog.dispatchKeyEvent(key);
                    else top.dispatchKeyEvent(key);
                }
                break;
            case "wait":
                // Only real time passes here. The main looper stays still, so the app's clock and
                // its delayed messages move on only in settle, unlike a device, where they run
                // during the wait.
                Thread.sleep(Long.parseLong(argument));
                break;
            case "launch":
                // This stacks a new splash screen on whatever is open, whereas on a device the
                // launcher icon brings back a task that is still running.
                launch();
                break;
            case "open":
                // A link as the browser hands it on, or a screen as a push notification opens it.
                Intent intent = argument.contains(":")
                        ? new Intent(Intent.ACTION_VIEW, Uri.parse(argument)).addCategory(Intent.CATEGORY_BROWSABLE)
                        : new Intent().setClassName(app, activityNamed(argument));
                app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            default:
                System.out.println("== (unknown action) " + String.join(" ", action));
        }
    }

    private void launch() {
        open(new Intent(app, Activity_SplashIn.class), null);
    }

    private void open(Intent intent, Intent requested) {
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(AppHost.<Activity>classNamed(intent.getComponent().getClassName()), intent).setup();
        if (!stack.isEmpty()) stack.get(stack.size() - 1).stop();
        stack.add(controller);
        forResult.add(requested);
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> classNamed(String name) {
        try {
            return (Class<? extends T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private String activityNamed(String name) {
        try {
            for (ActivityInfo activity : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (activity.name.equals(name) || activity.name.endsWith("." + name)) return activity.name;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no activity " + name);
    }

    /** Idles until no screen opens or closes for two seconds, then prints the top screen. */
    private void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 2000) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runServices();
            carryOutDownloads();
            ShadowActivity.IntentForResult next =
                    stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
            if (next != null && startActivity(next)) quietSince = System.currentTimeMillis();
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    close(i);
                    quietSince = System.currentTimeMillis();
                }
            }
        }
        print();
    }

    /** Opens a screen of the app, or prints an intent that leaves it. True when a screen opened. */
    private boolean startActivity(ShadowActivity.IntentForResult next) {
        Intent intent = next.intent;
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            allow(next.requestCode, intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
            return false;
        }
        if (intent.getComponent() == null) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            if (resolved == null || !resolved.activityInfo.packageName.equals(app.getPackageName())) {
                System.out.println("== (outside the app) " + describe(intent));
                return false;
            }
            intent = new Intent(intent).setClassName(app, resolved.activityInfo.name);
        }
        open(intent, next.requestCode >= 0 ? next.intent : null);
        return true;
    }

    /** The action, then the data, text and file an intent carries, and the one it wraps. */
    private static String describe(Intent intent) {
        StringBuilder line = new StringBuilder(intent.getAction());
        for (Object part : new Object[]{intent.getData(), intent.getStringExtra(Intent.EXTRA_TEXT),
                intent.getParcelableExtra(Intent.EXTRA_STREAM)}) {
            if (part != null) line.append(' ').append(printed(part.toString()));
        }
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        return inner != null ? line + " → " + describe(inner) : line.toString();
    }

    /** Closes a finishing screen; when it was on top, the one below comes back with its result. */
    private void close(int i) {
        ActivityController<? extends Activity> closing = stack.remove(i);
        Intent requested = forResult.remove(i);
        // A finishing screen that is not on top is only destroyed, and any result it set is
        // dropped, while a device would still deliver that result to the screen that asked for it.
        if (i < stack.size()) {
            closing.destroy();
            return;
        }
        closing.pause();
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1).restart();
            if (requested != null) {
                ShadowActivity result = shadowOf(closing.get());
                shadowOf(below.get()).receiveResult(requested, result.getResultCode(), result.getResultIntent());
            }
            below.resume();
        }
        closing.stop().destroy();
    }

    /** Creates a started service once and hands it each start; a stopped one is destroyed. */
    private void runServices() {
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(stopped.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            String name = started.getComponent().getClassName();
            if (!services.containsKey(name)) {
                Class<? extends Service> type = classNamed(name);
                services.put(name, Robolectric.buildService(type, started).create());
                System.out.println("== (service) " + name.substring(name.lastIndexOf('.') + 1) + " runs");
            }
            // One counter gives start ids to every service, so one service's ids may skip numbers,
            // while a device numbers each service's starts on their own from 1.
            services.get(name).withIntent(started).startCommand(0, ++startId);
        }
    }

    /** The system's permission dialog, where the user taps Allow for the top screen. */
    private void allow(int requestCode, String[] permissions) {
        // Every request is granted at once and answered while the top screen stays resumed, while
        // on a device the permission dialog pauses that screen and the user may deny.
        for (String permission : permissions) {
            System.out.println("== (permission) " + permission + ": Allow");
            shadowOf(app).grantPermissions(permission);
        }
        // Every answer is PERMISSION_GRANTED, which is 0.
        top().onRequestPermissionsResult(requestCode, permissions, new int[permissions.length]);
    }

    /** Fetches each new DownloadManager request into its destination and reports it complete. */
    private void carryOutDownloads() {
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        while (downloads < manager.getRequestCount()) {
            long id = downloads++;
            ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
            File file = new File(request.getDestination().getPath());
            // Each download is fetched right here on the host's thread before settle goes on, not
            // in the background over time, and no progress shows between queueing and completion.
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (Exception e) {
                request.setStatus(DownloadManager.STATUS_FAILED);
            }
            request.setTotalSize(file.length());
            request.setBytesSoFar(file.length());
            System.out.println("== (download) " + file + " (" + file.length() + " bytes)");
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    private Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("the app closed");
        return stack.get(stack.size() - 1).get();
    }

    /** The dialog the screen shows on top of itself, if any. */
    private static Dialog shownDialog(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && context != activity) context = ((ContextWrapper) context).getBaseContext();
        return context == activity ? dialog : null;
    }

    /** The view of that id (the app's or android's) on the shown dialog, else on the screen. */
    private static View find(Activity activity, String idName) {
        for (String pkg : new String[]{activity.getPackageName(), "android"}) {
            int id = activity.getResources().getIdentifier(idName, "id", pkg);
            View view = id == 0 ? null : shownView(activity, v -> v.getId() == id);
            if (view != null) return view;
        }
        throw new IllegalArgumentException("no view " + idName + " on " + activity);
    }

    /** Taps the shown view with exactly that text (as printed), or the clickable view that holds it. */
    private static void tap(Activity activity, String text) {
        View view = shownView(activity, v -> v instanceof TextView && printed(((TextView) v).getText()).equals(text));
        if (view == null) throw new IllegalArgumentException("no view shows " + text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // performClick skips touch events, so the touch listeners and pressed states that a real
        // tap would trigger do not run.
        view.performClick();
    }

    /** The first shown view that matches, on the shown dialog, else on the screen. */
    private static View shownView(Activity activity, Predicate<View> match) {
        Dialog dialog = shownDialog(activity);
        View view = dialog != null ? first(dialog.getWindow().getDecorView(), match) : null;
        return view != null ? view : first(activity.getWindow().getDecorView(), match);
    }

    private static View first(View view, Predicate<View> match) {
        if (!shown(view)) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = first(group.getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Visible, and on the page its pager shows (the pages beside it are kept, but off screen). */
    private static boolean shown(View view) {
        if (!view.isShown()) return false;
        if (!(view.getParent() instanceof ViewPager)) return true;
        ViewPager.LayoutParams page = (ViewPager.LayoutParams) view.getLayoutParams();
        return page.isDecor || ReflectionHelpers.<Integer>getField(page, "position") == ((ViewPager) view.getParent()).getCurrentItem();
    }

    private void print() {
        if (stack.isEmpty()) {
            System.out.println("== (the app closed)");
            return;
        }
        Activity activity = top();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = shownDialog(activity);
        if (dialog != null) {
            System.out.println("== (dialog)");
            printTexts(dialog.getWindow().getDecorView());
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsPrinted < toasts.size(); toastsPrinted++) {
            System.out.println("== (toast) " + printed(ReflectionHelpers.<String>getField(shadowOf(toasts.get(toastsPrinted)), "text")));
        }
    }

    private static void printTexts(View view) {
        if (!shown(view)) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            if (shown.isEmpty() && text.getHint() != null) shown = "[" + text.getHint() + "]";
            if (!shown.trim().isEmpty()) System.out.println("   " + printed(shown));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    /** A text on one line, as the host prints it and as `tap` names it. */
    private static String printed(CharSequence text) {
        return text.toString().replace("\n", " | ");
    }

    /**
     * A device keeps this targetSdk 25 app on legacy storage, where a download may go to any folder
     * of external storage, not only the standard ones that Robolectric's request takes from Q on.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File folder = Environment.getExternalStoragePublicDirectory(dirType);
            if (!folder.isDirectory() && !folder.mkdirs()) throw new IllegalStateException("Unable to create " + folder);
            setDestinationFromBase(folder, subPath);
            return request;
        }
    }
}
