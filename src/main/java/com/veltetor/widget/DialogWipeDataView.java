/*
 * Builds a settings panel with four checkboxes that choose what gets wiped: cookies, WebView
 * cache, history and search. It inflates its layout into itself, restores each box from default
 * shared preferences, and writes each change straight back under a matching key. Colours follow a
 * night-mode flag, which starts from AppSettings and is then updated by a preference listener.
 * Callers set the title and the done and cancel buttons after construction.
 */
package com.veltetor.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.AppSettings;
import com.browsermini.R;

public class DialogWipeDataView extends LinearLayout {
    private CheckBox cookiesCheckBox;
    private CheckBox webViewCacheCheckBox;
    private CheckBox historyCheckBox;
    private CheckBox searchCheckBox;
    private Context context;
    /**
     * Default shared preferences of the context. They supply the initial checkbox states, receive
     * each toggle, and report night-mode changes.
     */
    SharedPreferences prefs;
    private TextView titleView;

    private Button doneButton;
    private Button cancelButton;

    protected boolean nightMode;
    private TextView cookieText, cacheText, historyText, searchText;

    /**
     * Held in a field because SharedPreferences keeps registered listeners only through weak
     * references, so an unreferenced listener could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    /**
     * Maps each checkbox id to its preference key and writes the new state with commit, which
     * saves synchronously. Any id not listed in the switch is ignored.
     */
    CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.checkBox_WIPECookies:
                    prefs.edit().putBoolean("WIPECookies", isChecked).commit();
                    break;
                case R.id.checkBox_WIPEWebViewCache:
                    prefs.edit().putBoolean("WIPEWebViewCache", isChecked).commit();
                    break;
                case R.id.checkBox_WipeHistory:
                    prefs.edit().putBoolean("WipeHistory", isChecked).commit();
                    break;
                case R.id.checkBox_WipeSearch:
                    prefs.edit().putBoolean("WipeSearch", isChecked).commit();
                    break;
            }
        }

    };

    public DialogWipeDataView(Context context) {
        super(context);
        this.context = context;
        // Must be set before initViews, which reads it to restore the checkbox states.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs initViews again, which inflates dialog_wipe into this view once more and rebinds
        // every field and listener to the newly found views.
        initViews();
    }

    private void initViews() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout as children of this LinearLayout, so the
        // findViewById calls below search that content.
        inflater.inflate(R.layout.dialog_wipe, this);
        titleView = (TextView) this.findViewById(R.id.dialogltitle);
        doneButton = (Button) this.findViewById(R.id.donebutton);
        cancelButton = (Button) this.findViewById(R.id.cancelbutton);

        cookiesCheckBox = (CheckBox) this.findViewById(R.id.checkBox_WIPECookies);
        // The state is restored before the listener is attached, so loading it does not write back
        // to preferences. A missing key defaults to true, so all four boxes start checked on first
        // use.
        cookiesCheckBox.setChecked(prefs.getBoolean("WIPECookies", true));
        cookiesCheckBox.setOnCheckedChangeListener(checkedListener);

        webViewCacheCheckBox = (CheckBox) this.findViewById(R.id.checkBox_WIPEWebViewCache);
        webViewCacheCheckBox.setChecked(prefs.getBoolean("WIPEWebViewCache", true));
        webViewCacheCheckBox.setOnCheckedChangeListener(checkedListener);

        historyCheckBox = (CheckBox) this.findViewById(R.id.checkBox_WipeHistory);
        historyCheckBox.setChecked(prefs.getBoolean("WipeHistory", true));
        historyCheckBox.setOnCheckedChangeListener(checkedListener);

        searchCheckBox = (CheckBox) this.findViewById(R.id.checkBox_WipeSearch);
        searchCheckBox.setChecked(prefs.getBoolean("WipeSearch", true));
        searchCheckBox.setOnCheckedChangeListener(checkedListener);

        historyText = (TextView) findViewById(R.id.history_text);
        searchText = (TextView) findViewById(R.id.search_text);
        cacheText = (TextView) findViewById(R.id.cache_text);
        cookieText = (TextView) findViewById(R.id.cookie_text);

        // Must run last, because setNightMode touches the buttons and text views looked up above.
        initNightMode();

    }

    protected void initNightMode() {

        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only this key matters. Its new value is read with a default of false, so a
                // removed key switches night mode off.
                if (key.equals("reader_mode_night_53")) {
                    setNightMode(prefs.getBoolean(key, false));
                }
            }

        };

        prefs.registerOnSharedPreferenceChangeListener(prefListener);

        // The starting state comes from AppSettings, not from the preference key the listener
        // watches.
        setNightMode(AppSettings.getInstance().isNightMode());
    }

    protected void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        // Toggling the selected state on the buttons and the root view lets state-list backgrounds
        // switch between day and night styles.
        doneButton.setSelected(nightMode);
        cancelButton.setSelected(nightMode);
        findViewById(R.id.root_view).setSelected(nightMode);

        // Night mode uses the dialog_text_n colours and gives the done button its own text2
        // variant. Day mode uses the title colour for the four labels, with separate colours for
        // done and cancel.
        if (nightMode) {
            historyText.setTextColor(getResources().getColor(R.color.dialog_text_n_color));
            searchText.setTextColor(getResources().getColor(R.color.dialog_text_n_color));
            cacheText.setTextColor(getResources().getColor(R.color.dialog_text_n_color));
            cookieText.setTextColor(getResources().getColor(R.color.dialog_text_n_color));
            doneButton.setTextColor(getResources().getColor(R.color.dialog_text2_n_color));
            cancelButton.setTextColor(getResources().getColor(R.color.dialog_text_n_color));
        } else {
            historyText.setTextColor(getResources().getColor(R.color.dialog_text_title_color));
            searchText.setTextColor(getResources().getColor(R.color.dialog_text_title_color));
            cacheText.setTextColor(getResources().getColor(R.color.dialog_text_title_color));
            cookieText.setTextColor(getResources().getColor(R.color.dialog_text_title_color));
            doneButton.setTextColor(getResources().getColor(R.color.dialog_setting_text_yes));
            cancelButton.setTextColor(getResources().getColor(R.color.light_dark));
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Replaces any earlier click listener. This view does nothing on click by itself, so the
     * caller's listener must handle dismissal.
     */
    public void setDoneButton(String done, OnClickListener l) {
        doneButton.setText(done);
        doneButton.setOnClickListener(l);
    }

    public void setCancelButton(CharSequence text, OnClickListener l) {
        cancelButton.setText(text);
        cancelButton.setOnClickListener(l);
    }
}
