/*
 * Provides a themed dialog that uses either the default normal layout or one passed to the
 * constructor, and looks up its message, second message, titles, confirm and cancel buttons,
 * checkbox and night mask by id. onCreate sets the content, bindViews finds the views and makes
 * both buttons dismiss, and registerPrefListener applies night colours now and again whenever the
 * night preference changes. dismiss hands the host Activity back to AppSettings after closing. The
 * public setters use views found in bindViews, so they work only after onCreate, which Dialog runs
 * on the first show or create.
 */
package com.veltetor.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veltetor.AppSettings;
import com.browsermini.R;

/**
 * 通用的自定义的对话框，可显示单个按钮或者两个按钮，XML文件中布局
 */
public class CustomDialog extends Dialog {

    private TextView confirmButton;
    private TextView cancelButton;
    private TextView msg2Text;
    private TextView msgText;
    private TextView titleText;
    private TextView title2Text;
    private CheckBox deleteCheckBox;
    /**
     * Optional dimming overlay with id masking_view; it stays null when the layout has none.
     */
    protected View maskView;
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    protected boolean nightMode;
	/**
	 * When set before onCreate, it replaces the default layout.
	 */
	protected View contentView;
    public  Context context;

    public CustomDialog(Context context) {
    	super(context, R.style.dialog);
    	this.context = context;
        // A touch outside the window does not close the dialog.
        setCanceledOnTouchOutside(false);
    }

    public CustomDialog(Context ctx,int layout){
    	this(ctx);
    	this.context = ctx;
    	 // The layout is inflated at once, with no parent. It must still hold views with the ids
    	 // confirm and btn_cancel, because bindViews sets listeners on them without a null check.
    	 contentView = getLayoutInflater().inflate(layout, null);
         setCanceledOnTouchOutside(false);
    }
    @Override
    public void dismiss(){
    	super.dismiss();
    	// Only an Activity context gets its window settings applied again after the dialog closes.
    	if(context!=null&&context instanceof Activity)
    	{
    		AppSettings.applyWindowSettings((Activity)context);	
    	}
    }

    protected void registerPrefListener() {
        // Reacts only to the reader_mode_night_53 key and reads its new value, defaulting to
        // false.
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(
                    SharedPreferences sharedPreferences, String key) {
                if (key.equals("reader_mode_night_53")) {
                   applyNightMode(prefs.getBoolean(key, false));
                }
            }
        };
        // The listener is kept in a field because SharedPreferences holds registered listeners
        // only weakly; prefs is set before registering, so the callback can always read it.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        // The first colouring comes from AppSettings, not from a read of the preference.
        this.applyNightMode(AppSettings.getInstance().isNightMode());
    }

    protected void applyNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        // The mask is only ever turned on here, at alpha 170 of 255, about two thirds opaque.
        if (maskView != null && nightMode) {
            maskView.setVisibility(View.VISIBLE);
            maskView.getBackground().setAlpha(170);
        }

        Resources rs = context.getResources();
        // Selecting the root's first child lets its state-list background switch to the night
        // look.
        if(contentView!=null&&((ViewGroup)contentView).getChildAt(0)!=null)
        {
        	((ViewGroup)contentView).getChildAt(0).setSelected(nightMode);
        }
        if (msgText != null) {
            msgText.setTextColor(nightMode ? rs
                    .getColor(R.color.dialog_text_n_color) : rs
                    .getColor(R.color.dialog_text_color));
        }

        if (msg2Text != null) {
            msg2Text.setTextColor(nightMode ? rs
                    .getColor(R.color.dialog_text_n_color) : rs
                    .getColor(R.color.dialog_text_color));
        }
        if (cancelButton != null) {
            cancelButton.setTextColor(nightMode ? rs
                    .getColor(R.color.dialog_text_n_color) : rs
                    .getColor(R.color.light_dark));
            cancelButton.setSelected(nightMode);
        }
        if (confirmButton != null) {
            String confirmBtnTitle = confirmButton.getText().toString();
            // A label containing 删除 takes the third night colour and any other label the second;
            // both use the same day colour.
            if (confirmBtnTitle != null && confirmBtnTitle.contains("删除")) {
                confirmButton
                        .setTextColor(nightMode ? rs
                                .getColor(R.color.dialog_text3_n_color) : rs
                                .getColor(R.color.dialog_setting_text_yes));
                confirmButton.setSelected(nightMode);
            } else {
                confirmButton
                        .setTextColor(nightMode ? rs
                                .getColor(R.color.dialog_text2_n_color) : rs
                                .getColor(R.color.dialog_setting_text_yes));
                confirmButton.setSelected(nightMode);
            }
        }

        if (titleText != null) {
            titleText.setTextColor(nightMode ? rs
                    .getColor(R.color.dialog_text_n_color) : rs
                    .getColor(R.color.dialog_text_color));
        }

        if (title2Text != null) {
            title2Text.setTextColor(nightMode ? rs
                    .getColor(R.color.dialog_text_n_color) : rs
                    .getColor(R.color.dialog_text_color));
        }
        
        if(deleteCheckBox != null){
        	deleteCheckBox.setTextColor(nightMode?rs.getColor(R.color.dialog_checktext_n_color):rs.getColor(R.color.dialog_text_color));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        if(contentView==null)
        {
        	contentView = getLayoutInflater().inflate(R.layout.dialog_custom_normal, null);
        }
        // Views are bound only after setContentView, since findViewById searches the content just
        // set.
        setContentView(contentView);
        bindViews();
        registerPrefListener();
    }

    protected void bindViews() {
        msgText  = (TextView) findViewById(R.id.msg_tv);
        msg2Text = (TextView) findViewById(R.id.msg2_tv);
        confirmButton = (TextView) findViewById(R.id.confirm);
        cancelButton  = (TextView) findViewById(R.id.btn_cancel);
        titleText     = (TextView) findViewById(R.id.title_tv);
        title2Text    = (TextView) findViewById(R.id.title2_tv);
        deleteCheckBox = (CheckBox)findViewById(R.id.deleteFileCheckBox);

        // Both buttons dismiss by default. setConfirmListener and setCancelListener replace these
        // listeners, so a replacement must dismiss by itself if the dialog should close.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        maskView = findViewById(R.id.masking_view);
    }

    public void setMessage(String strMessage){
        // Null or empty text is ignored and the previous message stays.
        if (!TextUtils.isEmpty(strMessage)) {
            msgText.setText(strMessage);
        }
    }

	public void setMessageRes(int resId){
		msgText.setText(resId);
	}

    public void setConfirmText(String text){
        confirmButton.setText(text);
    }
    
    public void setCancelText(String text){
    	cancelButton.setText(text);
    }

    public void setConfirmTextColor(ColorStateList colorList){
        confirmButton.setTextColor(colorList);
    }
    
    public void setConfirmColorRes(int resId) {
    	// Takes a colour resource id and resolves it once, unlike setConfirmTextColor, which keeps
    	// state-dependent colours.
    	confirmButton.setTextColor(context.getResources().getColor(resId));
    }

    public void setConfirmBackground(int resId) {
    	confirmButton.setBackgroundResource(resId);
    }
    
    public void setConfirmListener(View.OnClickListener listener){
        confirmButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener){
        cancelButton.setOnClickListener(listener);
    }
}
