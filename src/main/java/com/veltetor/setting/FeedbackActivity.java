/*
 * Collects a feedback message and optional contact text, and sends them through the Umeng feedback
 * agent. onCreate binds the views, keeps the send button disabled until the message has non-blank
 * text, shows the keyboard after a short delay and recolours the views for night mode. Tapping
 * send checks the network, shows a progress dialog, attaches the contact as user info and syncs
 * the default conversation with this activity as listener. onSendUserReply then closes the dialog,
 * shows a success toast and finishes. A second link opens FeedbackRecordsActivity.
 */
package com.veltetor.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.AppSettings;
import com.veltetor.util.ThemeUtils;
import com.veltetor.http.NetworkUtils;
import com.veltetor.widget.CustomToast;
import com.browsermini.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 意见反馈
 */
public class FeedbackActivity extends SlidingActivity implements View.OnClickListener, Conversation.SyncListener  {
	
	@Bind(R.id.edit_content)
	EditText mContentEdit;
	@Bind(R.id.edit_contact)
	EditText mContactEdit;
	@Bind(R.id.bt_feedback_send)
	Button mFeedbackSend;
	/**
	 * Not bound by annotation: it is looked up by id in onCreate and used to tell the records link
	 * apart in onClick.
	 */
	private TextView recordsEntry;
	private Conversation conversation;
	private FeedbackAgent feedbackAgent;
	@Bind(R.id.content_root_view)
	ViewGroup mContentRootView;
	@Bind(R.id.feedback_notice)
	TextView mFeedbackNotice;
	@Bind(R.id.abs_title)   TextView mTitleText;
	@Bind(R.id.abs_back_img) ImageView mBackArrowImage;
	@Bind(R.id.abs_back)    View mBackView;
	@Bind(R.id.abs_line)    View mTitleBarDivider;
	@Bind(R.id.title_bar)   ViewGroup mTitleBar;


	/**
	 * Created on each send and cleared in onSendUserReply, so it is null when no send is in
	 * progress.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Must follow setContentView, which in SlidingActivity inflates the layout inside its
		// sliding frame; binding earlier would find none of the ids.
		ButterKnife.bind(this);
		((TextView) findViewById(R.id.abs_title)).setText("意见反馈");
		setSystemBarTint(this);
		findViewById(R.id.abs_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		recordsEntry = (TextView) findViewById(R.id.tv_feedback_next);
		feedbackAgent = new FeedbackAgent(FeedbackActivity.this);
		mFeedbackSend.setOnClickListener(FeedbackActivity.this);
		recordsEntry.setOnClickListener(FeedbackActivity.this);

		// Enables send only when the trimmed text is non-empty, so a message of only spaces, e.g.
		// "   ", leaves the button disabled with the muted text colour.
		mContentEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				String str = s.toString().trim();
				if (str.length() > 0) {
					mFeedbackSend.setEnabled(true);
					mFeedbackSend.setTextColor(getResources().getColor(R.color.white));
				} else {
					mFeedbackSend.setEnabled(false);
					mFeedbackSend.setTextColor(getResources().getColor(R.color.bt_feedback_send_text_enable_color));
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// The watcher fires only on edits, so the button starts disabled here to match the empty
		// field.
		mFeedbackSend.setEnabled(false);
		mFeedbackSend.setTextColor(getResources().getColor(R.color.bt_feedback_send_text_enable_color));
		
		// Requests the soft keyboard for the message field once, 500 ms after onCreate.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) mContentEdit
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mContentEdit, 0);
			}
		}, 500);
		
		// init night mode
		boolean isNight = AppSettings.getInstance().isNightMode();
		// Night mode is read once here, so switching it later does not restyle this screen.
		if (isNight) {
			mContentRootView.setBackgroundColor(getResources().getColor(R.color.settings_background_night));
			
			mFeedbackNotice.setTextColor(getResources().getColor(R.color.news_item_subTitle_n_color));
			
			mFeedbackSend.setBackgroundResource(R.drawable.btn_feedback_send_night);
			mContactEdit.setBackgroundResource(R.drawable.edit_feedback_background_night);
			mContactEdit.setTextColor(getResources().getColor(R.color.edit_feedback_text_color_night));
			mContactEdit.setHintTextColor(getResources().getColor(R.color.edit_feedback_text_color_hint_night));
			
			mContentEdit.setBackgroundResource(R.drawable.edit_feedback_background_night);
			mContentEdit.setTextColor(getResources().getColor(R.color.edit_feedback_text_color_night));
			mContentEdit.setHintTextColor(getResources().getColor(R.color.edit_feedback_text_color_hint_night));
			ThemeUtils.applyNightMask(FeedbackActivity.this, Boolean.valueOf(true), new View(this));

			mTitleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_background_color_night));
			mTitleText.setTextColor(getResources().getColor(R.color.title_bar_text_color_night));
			mBackArrowImage.setBackgroundResource(R.drawable.ico_back_l_n);
			mBackView.setBackgroundResource(R.drawable.titlebar_press_selector_night);
			mTitleBarDivider.setBackgroundColor(getResources().getColor(R.color.title_bar_divider_night));



		} //  end night mode
	}
	
	public void showProgressDialog() {

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("提交中...");
		progressDialog.show();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// No emptiness check is made here; the disabled button is what keeps a blank message from
		// being sent.
		if (v == mFeedbackSend) {
			String content = mContentEdit.getText().toString().trim();
			String contact = mContactEdit.getText().toString().trim();
			// Without a connection the click is ignored before any dialog is shown, so nothing
			// needs dismissing.
			if (!NetworkUtils.isAnyNetworkConnected(true)) {
				return;
			}

			showProgressDialog();
			UserInfo info = new UserInfo();
			// Reuses the contact map of the new UserInfo if it has one, otherwise makes a fresh
			// map, and stores the contact text under the key "plain" even when that text is empty.
			Map<String, String> contactInfo = info.getContact();
			if (contactInfo == null) {
				contactInfo = new HashMap<String, String>();
			}
			contactInfo.put("plain", contact);
			info.setContact(contactInfo);
			feedbackAgent.setUserInfo(info);
			conversation = feedbackAgent.getDefaultConversation();
			conversation.addUserReply(content);
			// Passing this activity as the listener routes the result to onSendUserReply and
			// onReceiveDevReply below.
			conversation.sync(this);

		}else if (v == recordsEntry) {
			Intent intent = new Intent(this ,FeedbackRecordsActivity.class);
			// Hands the intent and request code 0 to SettingsLauncher to start the records screen.
			SettingsLauncher.launch(this, intent, 0);
		}
	}
	
	/**
	 * Developer replies are not shown on this screen; FeedbackRecordsActivity lists them.
	 */
	@Override
	public void onReceiveDevReply(List<DevReply> replies) {
	}

	/**
	 * Closes and clears the progress dialog if one exists, then reports success and leaves the
	 * screen.
	 */
	@Override
	public void onSendUserReply(List<Reply> replies) {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
		CustomToast.showShortToast(FeedbackActivity.this,R.string.feedback_send_success);
		FeedbackActivity.this.finish();
	}

}
