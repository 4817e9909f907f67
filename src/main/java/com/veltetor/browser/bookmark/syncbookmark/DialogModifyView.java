/*
 * Builds the content of the bookmark edit dialog from the list_modify_item layout, exposing the
 * name and URL fields, a title bar and done and cancel buttons whose text and click listener the
 * caller supplies. Folder mode hides the URL field and its label and relabels the name field. The
 * view follows night mode by applying the current AppSettings state when it is built and then
 * re-applying it whenever the reader_mode_night_53 preference changes.
 */
package com.veltetor.browser.bookmark.syncbookmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.AppSettings;
import com.veltetor.widget.MyEditText;
import com.browsermini.R;

public class DialogModifyView extends LinearLayout {

    private TextView titleView;

    private MyEditText nameEditText;
    private MyEditText urlEditText;
    private TextView urlTextView;
    private TextView appTitleView;
    private Button doneButton;
    private Button cancelButton;
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    /**
     * The night mode state last passed to applyNightMode.
     */
    protected boolean isNightMode;
    
    /*  when the check box is checked , set the check value to the preference 
     * for the future use*/
    CompoundButton.OnCheckedChangeListener wipeCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.checkBox_WipeHistory:
                    android.content.SharedPreferences.Editor ed = prefs.edit();
                    ed.putBoolean("WipeHistory", isChecked).commit();
                    break;
                case R.id.checkBox_WipeSearch:
                    ed = prefs.edit();
                    ed.putBoolean("WipeSearch", isChecked).commit();
                    break;
                case R.id.checkBox_WIPEWebViewCache:
                    ed = prefs.edit();
                    ed.putBoolean("WIPEWebViewCache", isChecked).commit();
                    break;
                case R.id.checkBox_WIPECookies:
                    ed = prefs.edit();
                    ed.putBoolean("WIPECookies", isChecked).commit();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * prefs must be set before initViews, because registerPrefListener registers on it.
     */
    public DialogModifyView(Context context) {
        super(context);
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * The layout must be inflated before the lookups, and registerPrefListener runs last because
     * applyNightMode touches every view found here.
     */
    private void initViews() {
        
        LayoutInflater inflater=(LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.list_modify_item, this);
        doneButton = (Button) findViewById(R.id.donebutton);
        cancelButton = (Button) findViewById(R.id.cancelbutton);
        nameEditText = (MyEditText) findViewById(R.id.marks_name_editText);
        urlEditText =(MyEditText)  findViewById(R.id.marks_address_editText);
        nameEditText.setDis(3.0f);
        urlEditText.setDis(3.0f);
        urlTextView = (TextView) findViewById(R.id.urltext);
        appTitleView = (TextView) findViewById(R.id.apptitle);
        titleView = (TextView) findViewById(R.id.title);

        registerPrefListener();
        
    }

    protected void registerPrefListener() {

        // Kept in a field because SharedPreferences does not hold a strong reference to its
        // listeners.
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals("reader_mode_night_53")) {
                    applyNightMode(prefs.getBoolean(key, false));
                }
            }

        };

        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        // Applies the current state at once, since the listener fires only on later changes.
        applyNightMode(AppSettings.getInstance().isNightMode());
    }

    /**
     * Carries the night flag through the selected state of the root, buttons and fields, and sets
     * their text colors directly.
     */
    protected void applyNightMode(boolean night) {
    	isNightMode = night;
    	Resources resources = getResources();
        findViewById(R.id.root_view).setSelected( night);
        
        doneButton.setSelected(night);
        doneButton.setTextColor(night ? resources.getColor(R.color.dialog_text2_n_color) : resources.getColor(R.color.dialog_setting_text_yes));
        cancelButton.setSelected(night );
        cancelButton.setTextColor(night ? resources.getColor(R.color.dialog_text_n_color) : resources.getColor(R.color.light_dark));
        urlTextView.setTextColor(night ? resources.getColor(R.color.dialog_text_n_color) : resources.getColor(R.color.dialog_text_title_color));
        appTitleView.setTextColor(night ? resources.getColor(R.color.dialog_text_n_color) : resources.getColor(R.color.dialog_text_title_color));
        nameEditText.setTextColor(night ? resources.getColor(R.color.dialog_text_n_color) : resources.getColor(R.color.dialog_text_title_color));
        nameEditText.setSelected(night);
        urlEditText.setTextColor(night ? resources.getColor(R.color.dialog_text_n_color) : resources.getColor(R.color.dialog_text_title_color));
        urlEditText.setSelected(night);
    }

    public MyEditText getNameEditText() {
        return nameEditText;
    }

    public MyEditText getUrlEditText() {
        return urlEditText;
    }

    /**
     * Sets the text of the url field.
     *
     * @param url The new value to set.
     */
    public void setUrlText(String url) {
        urlEditText.setText(url);
    }

    /**
     * Hides the URL field and its label, so only the name field stays editable.
     */
    public void setFolderMode() {
        urlEditText.setVisibility(View.GONE);
        urlTextView.setVisibility(View.GONE);
        appTitleView.setText(context.getResources().getString(R.string.folder_name));
    }
    
    /**
     * Sets the text of the name field.
     *
     * @param title The new value to set.
     */
    public void setTitleText(String title) {
        nameEditText.setText(title);
    }

    /**
     * Sets the title of the dialog title bar.
     *
     * @param title The title to be set.
     */
    public void setTitle(CharSequence title) {
        // The title bar view is shown only once a title is set.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the text of the positive button of the dialog.
     *
     * @param textResId The resource ID of the text to use.
     * @param listener The {@link View.OnClickListener} for the button.
     */
    public void setDoneButton(int textResId, View.OnClickListener listener) {
        doneButton.setText(context.getString(textResId));
        doneButton.setOnClickListener(listener);
    }

    /**
     * The same listener may serve both buttons and tell them apart by view id, as
     * BookmarkEditListener does.
     */
    public void setCancelButton(int textResId, View.OnClickListener listener) {
        cancelButton.setText(context.getString(textResId));
        cancelButton.setOnClickListener(listener);
    }
}
