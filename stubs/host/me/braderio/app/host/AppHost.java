/*
 * Stand-in for the Android device that hosts the app: runs the manifest's launcher activity under
 * Robolectric, follows every screen the app opens, and prints each one (activity and visible texts).
 * Run through `bash stubs/start`. The system property app.actions may script a user, separated by ';':
 * "type <viewId> <text>", "click <viewId>", "back", "wait <ms>", "launch" (starts the app again).
 */
package me.braderio.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.braderio.app.activities.Activity_SplashIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private String lastToast;

    @Test
    public void run() throws Exception {
        launch();
        String actions = System.getProperty("app.actions", "");
        for (String action : actions.split(";")) {
            String[] parts = action.trim().split(" ", 3);
            if (parts[0].isEmpty()) continue;
            System.out.println(">> " + action.trim());
            Activity top = top();
            switch (parts[0]) {
                case "type":
                    ((EditText) find(top, parts[1])).setText(parts.length > 2 ? parts[2] : "");
                    break;
                case "click":
                    find(top, parts[1]).performClick();
                    break;
                case "back":
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                case "wait":
                    Thread.sleep(Long.parseLong(parts[1]));
                    break;
                case "launch":
                    launch();
                    break;
                default:
                    System.out.println("unknown action " + parts[0]);
            }
            settle();
        }
    }

    private void launch() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_SplashIn.class);
        open(intent);
    }

    private void open(Intent intent) throws InterruptedException {
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activityClass(intent), intent).setup();
        stack.add(controller);
        settle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles until no screen opens or closes for two seconds, then prints the top screen. */
    private void settle() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 2000) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                return;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    stack.remove(i).pause().stop().destroy();
                    if (i == stack.size() && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                    quietSince = System.currentTimeMillis();
                }
            }
        }
        print();
    }

    private Activity top() {
        if (stack.isEmpty()) throw new IllegalStateException("the app closed");
        return stack.get(stack.size() - 1).get();
    }

    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) id = activity.getResources().getIdentifier(idName, "id", "android");
        View view = activity.findViewById(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.isShowing()) view = dialog.findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on " + activity);
        return view;
    }

    private void print() {
        if (stack.isEmpty()) {
            System.out.println("== (the app closed)");
            return;
        }
        Activity activity = top();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== (dialog)");
            printTexts(dialog.getWindow().getDecorView());
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("== (toast) " + toast);
        lastToast = toast;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString();
            if (shown.isEmpty() && text.getHint() != null) shown = "[" + text.getHint() + "]";
            if (!shown.trim().isEmpty()) System.out.println("   " + shown.replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
