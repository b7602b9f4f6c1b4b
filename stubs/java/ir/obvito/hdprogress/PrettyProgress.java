/*
 * Stand-in for the maker's UI library class ir.obvito.hdprogress.PrettyProgress (not served by
 * any registry): a small working replacement written from this app's callers. A dialog with a
 * spinner and a label, built in code.
 */
package ir.obvito.hdprogress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PrettyProgress {

    public enum Style { SPIN_INDETERMINATE }

    private final Dialog dialog;
    private final ProgressBar spinner;
    private final TextView label;
    private float dimAmount;

    private PrettyProgress(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setBackgroundColor(0xCC000000);
        spinner = new ProgressBar(context);
        box.addView(spinner);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, pad / 2, 0, 0);
        box.addView(label);
        dialog.setContentView(box);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static PrettyProgress create(Context context) {
        return new PrettyProgress(context);
    }

    public PrettyProgress setStyle(Style style) {
        spinner.setIndeterminate(style == Style.SPIN_INDETERMINATE);
        return this;
    }

    public PrettyProgress setLabel(String text) {
        label.setText(text);
        return this;
    }

    public PrettyProgress setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public PrettyProgress setDimAmount(float amount) {
        dimAmount = amount;
        return this;
    }

    public PrettyProgress setTypeFace(Typeface typeface) {
        label.setTypeface(typeface);
        return this;
    }

    public void show() {
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(dimAmount);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
