/*
 * Builds toasts from the custom_toast layout and recolours their background and text when
 * AppSettings reports night mode. All the static helpers go through makeToast, which builds a new
 * Toast with a freshly inflated view on each call, using the application context. An instance of
 * this class instead inflates its own view once in the constructor and shows text through
 * showMessage.
 */
package com.veltetor.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.AppSettings;
import com.veltetor.Browser;
import com.browsermini.R;

public class CustomToast extends Toast {

    private View view;
    private TextView messageView;

    public CustomToast(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.custom_toast, null);
        messageView = (TextView) view.findViewById(R.id.textView);
        setView(view);
        applyTheme(context);
    }

    public static void showShortToast(Context context, int resId) {
        // The string resolves with the caller's context before makeToast swaps contexts.
        Toast toast = makeToast(context, context.getResources().getString(resId),
                Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showLongToast(Context context, String info) {
        Toast toast = makeToast(context, info, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showShortToast(Context context, String info) {
        Toast toast = makeToast(context, info, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showToast(Context context, String info) {
        showShortToast(context, info);
    }

    public static void show(Context context, String info) {
        showShortToast(context, info);
    }

    /** A failure is told for longer, so that it is not missed. */
    public static void showErrorToast(Context context, String info) {
        showLongToast(context, info);
    }

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        // Any other context is replaced by the application context, so every toast and its layout
        // are built from that one context, whatever the caller passes.
        if(context != Browser.getApplication()) {
            context = Browser.getApplication();
        }

        Toast result = null;
        Object target = null;
        if(target == null) {
            result = new Toast(context);
        } else {
            result = (Toast) target;
        }

        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.custom_toast, null);
        TextView tv = (TextView) v.findViewById(R.id.textView);
        tv.setText(text);

        result.setDuration(duration);
        result.setView(v);
        if (AppSettings.getInstance().isNightMode()) {
            // The layout's background must be a GradientDrawable or this cast throws; it is
            // recoloured in place for night mode.
            GradientDrawable gradient = (GradientDrawable)v.findViewById(R.id.custom_toast_layout).getBackground();
            Resources rs = context.getResources();
            gradient.setColor(rs.getColor(R.color.toast_n_color));
            tv.setTextColor(rs.getColor(R.color.dialog_text_n_color));
        }
        return result;
    }

    public static Toast makeToast(Context context, int resId, int duration) throws Resources.NotFoundException
    {
        // Throws Resources.NotFoundException when resId names no text.
        return makeToast(context, context.getResources().getText(resId), duration);
    }

	private SharedPreferences prefs;

    private void applyTheme(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The theme is read once, at construction, so a later switch of night mode does not change
        // this toast.
        boolean night = AppSettings.getInstance().isNightMode();
        if (night) {
            GradientDrawable gradient = (GradientDrawable)view.findViewById(R.id.custom_toast_layout).getBackground();
            Resources rs = context.getResources();
            gradient.setColor(rs.getColor(R.color.toast_n_color));
            messageView.setTextColor(rs.getColor(R.color.dialog_text_n_color));
        }
    }

    public void showMessage(String msg) {
        // show is called before the text is set; both act on the one view inflated in the
        // constructor.
        super.show();
        messageView.setText(msg);
    }

}
