/*
 * Shows the history of the user's feedback conversation as a list of chat bubbles. onCreate binds
 * the views, fetches the default conversation from the Umeng feedback agent, and attaches a
 * ReplyAdapter that reads the conversation's reply list directly. It then starts a sync whose
 * callbacks refresh the list. Developer replies are drawn on the left and the user's own on the
 * right, with night-mode layouts and backgrounds chosen from a flag read once in onCreate.
 */
package com.veltetor.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.veltetor.AppSettings;
import com.veltetor.util.ThemeUtils;
import com.browsermini.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 查看意见反馈历史记录
 */
public class FeedbackRecordsActivity extends SlidingActivity {
	@Bind(R.id.umeng_fb_reply_list) ListView replyListView;
	@Bind(R.id.abs_title)   TextView mTitleText;
	@Bind(R.id.abs_back_img) ImageView mBackArrowImage;
	@Bind(R.id.abs_back)    View mBackView;
	@Bind(R.id.abs_line)    View mTitleBarDivider;
	@Bind(R.id.title_bar)   ViewGroup mTitleBar;
	@Bind(R.id.content_root_view)   View mContentRootView;
	private static final String tag = FeedbackRecordsActivity.class.getName();
	private FeedbackAgent feedbackAgent;
	private Conversation conversation;
	private ReplyAdapter adapter;
	/**
	 * Read once in onCreate and used by ReplyAdapter, so every row uses the mode that was active
	 * when the screen opened.
	 */
	private boolean nightMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, so this call has to stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback_records);
		ButterKnife.bind(this);
		setSystemBarTint(this);
		TextView mTitleText = (TextView)findViewById(R.id.abs_title);
		mTitleText.setText("反馈记录");
		findViewById(R.id.abs_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Any exception while creating the agent, adapter or sync ends the screen. finish only
		// schedules the closing, so the night-mode styling below still runs.
		try {
			feedbackAgent = new FeedbackAgent(this);
			conversation = feedbackAgent.getDefaultConversation();
			adapter = new ReplyAdapter(this);
			replyListView.setAdapter(adapter);
			syncReplies();
		} catch (Exception e) {
			e.printStackTrace();
			this.finish();
		}
		this.nightMode = AppSettings.getInstance().isNightMode();
		if (nightMode) {
			ThemeUtils.applyNightMask(FeedbackRecordsActivity.this, Boolean.valueOf(true), new View(this));
			mTitleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_background_color_night));
			mTitleText.setTextColor(getResources().getColor(R.color.title_bar_text_color_night));
			mBackArrowImage.setBackgroundResource(R.drawable.ico_back_l_n);
			mBackView.setBackgroundResource(R.drawable.titlebar_press_selector_night);
			mTitleBarDivider.setBackgroundColor(getResources().getColor(R.color.title_bar_divider_night));
			mContentRootView.setBackgroundColor(getResources().getColor(R.color.settings_background_night));
		}
	}

	/**
	 * Refreshes the list once the sync reports sent user replies or replies received from
	 * developers.
	 */
	void syncReplies() {
		Conversation.SyncListener listener = new Conversation.SyncListener() {
			public void onSendUserReply(List<Reply> replyList) {
				adapter.notifyDataSetChanged();
			}
			public void onReceiveDevReply(List<DevReply> replyList){
				adapter.notifyDataSetChanged();
			}
		};
		// The adapter reads conversation.getReplyList() on every call, so both callbacks only have
		// to tell it to redraw.
		conversation.sync(listener);
	}

	/**
	 * Holds no copy of the replies: the count, items and rows all come from
	 * conversation.getReplyList() at the moment they are asked for.
	 */
	class ReplyAdapter extends BaseAdapter {

		LayoutInflater inflater;
		Context context;

		public ReplyAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			List<Reply> replyList = conversation.getReplyList();
			// A null reply list counts as empty, giving zero rows.
			return replyList == null ? 0 : replyList.size();
		}

		@Override
		public Object getItem(int position) {
			return conversation.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so an id follows the slot rather than the reply when
			// the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps the layout it was inflated with, which stays correct because
			// nightMode is assigned only in onCreate.
			if (convertView == null) {
				if (nightMode) {
					convertView = inflater.inflate(R.layout.umeng_fb_list_item_night, null);
				} else {
					convertView = inflater.inflate(R.layout.umeng_fb_list_item, null);
				}
				ReplyViewHolder holder = new ReplyViewHolder();
				holder.dateView = (TextView) convertView.findViewById(R.id.umeng_fb_reply_date);
				holder.contentView = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content);
				convertView.setTag(holder);
			}

			ReplyViewHolder holder = (ReplyViewHolder) convertView.getTag();
			Reply reply = conversation.getReplyList().get(position);

			// A fresh layout is built for every row because the alignment rule differs per reply:
			// the bubble is 400 pixels wide, full height and centred, then pinned to one side.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(400, RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			holder.contentView.setGravity(Gravity.CENTER_VERTICAL);
			// Developer replies go left on a left-pointing background, and every other reply goes
			// right. The padding mirrors this: a developer bubble gets 20 on its left and 25 on
			// its right plus a 20 left inset on the row, and a user bubble gets the reverse.
			if (reply instanceof DevReply) {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				holder.contentView.setLayoutParams(params);
				if (nightMode) {
					holder.contentView.setBackgroundResource(R.drawable.umeng_fb_reply_left_bg_night);
				} else {
					holder.contentView.setBackgroundResource(R.drawable.umeng_fb_reply_left_bg);
				}
				holder.contentView.setPadding(20, 15, 25, 15);
				convertView.setPadding(20, 0, 0, 0);
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.contentView.setLayoutParams(params);
				if (nightMode) {
					holder.contentView.setBackgroundResource(R.drawable.umeng_fb_reply_right_bg_night);
				} else {
					holder.contentView.setBackgroundResource(R.drawable.umeng_fb_reply_right_bg);
				}
				holder.contentView.setPadding(25, 15, 20, 15);
				convertView.setPadding(0, 0, 20, 0);
			}
			// Formats the reply's date with the default date-time style of the device locale.
			holder.dateView.setText(SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
			holder.contentView.setText(reply.getContent());

			return convertView;
		}

		/**
		 * Caches the two text views of a row in its tag, so recycled rows skip the lookups.
		 */
		class ReplyViewHolder {
			TextView dateView;
			TextView contentView;
		}

	}
}
