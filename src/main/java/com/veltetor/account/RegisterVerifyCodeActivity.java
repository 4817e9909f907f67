/*
 * Drives the code-entry step of phone registration. It takes the phone number from the intent and
 * starts a 60-second countdown that locks the resend button. It then submits the typed code to the
 * server. Send and verify requests go through LoginRequests with two response handlers that read
 * the server's plain-text reply, then show a fading error line, restart the countdown or open
 * RegisterPasswordActivity. The isResend flag, set only by the resend link in the help dialog,
 * switches both the send request used and the code length that enables submitting.
 */
package com.veltetor.account;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.BaseActivity;
import com.veltetor.account.login.LoginRequests;
import com.browsermini.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 验证码填写页面
 * */
public class RegisterVerifyCodeActivity extends BaseActivity implements TextWatcher,View.OnClickListener{
	/**
	 * Holds the typed code; this activity is its TextWatcher and enables the commit button only
	 * when the text has the expected length.
	 */
	private EditText codeEdit;
	private TextView commitText,phoneNumText,errorInfoText;
	private Button calculateButton;
	/**
	 * Comes from the "phone" extra; send requests go out only when it is non-empty and exactly 11
	 * characters long.
	 */
	private String phone;
	/**
	 * Last submitted code, kept so the verify handler can forward it to the password screen.
	 */
	private String code;
	private TextView helpText,resendText,phoneWarnText;
	/**
	 * The running countdown, or null once it has finished; the send handler uses this to decide
	 * between resetting the seconds and starting a new task.
	 */
	private CountDownTask countDownTask;
	/**
	 * Stays false until the resend link in the help dialog is tapped; once true, the resend button
	 * uses the SMS request and a code must have 6 characters.
	 */
	private boolean isResend = false;
	/**
	 * Cleared after the first successful send reply, so the notice shows once per link tap.
	 */
	private boolean sendingPending = false;//重新发送验证码时，提示正在发送短信验证码
	/**
	 * Created on first use and reused; its content and spans are rebuilt on every show.
	 */
	private Dialog warnDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_verify_code_layout);
		setSystemBarTint(this);
		((TextView)findViewById(R.id.abs_title)).setText("输入验证码");
		findViewById(R.id.abs_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RegisterVerifyCodeActivity.this.finish();
			}
		});
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
	
		commitText = (TextView) findViewById(R.id.button_commit);
		commitText.setOnClickListener(this);
		
		calculateButton = (Button) findViewById(R.id.calculate_btn);
		calculateButton.setOnClickListener(this);
		calculateButton.setEnabled(true);
		
		codeEdit = (EditText) findViewById(R.id.edit_code);
		
		codeEdit.addTextChangedListener(this);
		
		phoneNumText = (TextView) findViewById(R.id.phone_num_text);
		phoneNumText.setText(phone);
		
		errorInfoText = (TextView) findViewById(R.id.error_info_text);
		phoneWarnText = (TextView) findViewById(R.id.tv_phone_warn);
		phoneWarnText.setOnClickListener(this);

		countDownTask = new CountDownTask();
		// Starts a countdown at once, so the first progress update disables the button that was
		// just enabled.
		countDownTask.execute();

	}
	
	/**
	 * The view must be a TextView whose parent is a FrameLayout, or the casts throw; only the
	 * child is faded and hidden later, and the parent stays visible.
	 */
	private void showError(View errorView , String error){
		((FrameLayout)errorView.getParent()).setVisibility(View.VISIBLE);
		errorView.setVisibility(View.VISIBLE);
		((TextView)errorView).setText(error);
		hideAfterDelay(errorView);
	}
	
	/**
	 * Waits 2000 ms, fades the view out over 300 ms and then hides it; new Handler() binds to the
	 * calling thread's Looper, so callers must be on a thread that has one.
	 */
	private void hideAfterDelay(final View view){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
				alphaAnimation.setDuration(300);
				alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						view.setVisibility(View.GONE);
					}
				});
				view.startAnimation(alphaAnimation);
			}
		}, 2000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTask != null) {
			// cancel(true) interrupts the sleeping background thread so countDown returns early,
			// and AsyncTask then calls onCancelled instead of onPostExecute, so the button is not
			// touched after destroy.
			countDownTask.cancel(true);
		}
	}
	
	/**
	 * count down task, to display the count down timer
	 * 
	 */
	class CountDownTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Read by the background loop and reset to 60 by the send handler, which restarts the
		 * count without creating a new task.
		 */
		private int seconds = 60;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return countDown(params);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			showCountdown(values);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			finishCountdown(result);
		}
		
		public void setSeconds(int seconds) {
			this.seconds = seconds;
		}

		/**
		 * Publishes 60, 59, ... 0, which is 61 updates about one second apart, so the loop runs
		 * roughly 61 seconds. An interrupt or cancellation ends the loop.
		 */
		protected Void countDown(Void... params) {
			while (seconds >= 0 && !isCancelled()) {
				// Post-decrement publishes the current value and then lowers it, so 0 is shown
				// before the loop ends at -1.
				publishProgress(seconds--);
				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return null;
				}
			}
			return null;
		}

		protected void showCountdown(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread for each tick, showing for example "59秒" and keeping the
			// button disabled.
			calculateButton.setText(values[0] + "秒");
			calculateButton.setEnabled(false);
		}

		protected void finishCountdown(Void result) {
			super.onPostExecute(result);
			calculateButton.setText("重新获取");
			calculateButton.setEnabled(true);
			// A finished AsyncTask cannot run again, so nulling the field makes the next
			// successful send create a new task.
			countDownTask = null;
		}
	}
		
	@Override
	public void onClick(View v) {
		// cancelbtn is the close image inside the warn dialog, which registers this activity as
		// its click listener.
		int id = v.getId();
		if(id == R.id.button_commit){//提交
			submitCode();
			
		}else if(id == R.id.calculate_btn){//重新发送验证码
			if(isResend){
				resendVerifyCode();
			}else{
				sendVerifyCode();
			}
		}else if(id == R.id.tv_phone_warn){//无法收到手机验证码
			showWarnDialog();
		}else if(id == R.id.cancelbtn){//关闭dialog
			dismissWarnDialog();
		}
	}
	
	/**
	 * 关闭弹出框
	 * */
	private void dismissWarnDialog(){
		if(warnDialog != null && warnDialog.isShowing()){
			warnDialog.dismiss();
		}
	}
	
	/**
	 * 手机验证码无法收到的提示框
	 * */
	public void showWarnDialog(){
		// helpText and resendText are reassigned on each show, so linkSpan's identity checks match
		// the views currently shown.
		if(warnDialog == null){
			warnDialog = new Dialog(this,R.style.dialog);
		}
		warnDialog.setCanceledOnTouchOutside(true);
		warnDialog.show();
		
		warnDialog.setContentView(R.layout.dialog_reg_check_code);
		helpText = (TextView)warnDialog.findViewById(R.id.text1);
		SpannableString spanString = new SpannableString(getString(R.string.register_phone_info_text1));
		int frLenth = getString(R.string.register_phone_info_text1).length();
		// Links the last nine characters except the final one; for a 20-character string that is
		// indices 11 to 18. The string must have at least 9 characters.
		spanString.setSpan(linkSpan, frLenth-9, frLenth-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		helpText.setText(spanString);
		helpText.setLinkTextColor(getResources().getColor(R.color.title_right_text_color)); 
		helpText.setMovementMethod(LinkMovementMethod.getInstance());
		helpText.setFocusable(false);  
		helpText.setClickable(false);  
		helpText.setLongClickable(false); 
		
		resendText = (TextView)warnDialog.findViewById(R.id.text2);
		SpannableString string = new SpannableString(getString(R.string.register_phone_info_text2));
		int secLength = getString(R.string.register_phone_info_text2).length();
		// Links the last six characters; for a 20-character string that is indices 14 to 19.
		string.setSpan(linkSpan, secLength-6, secLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		resendText.setText(string);
		resendText.setLinkTextColor(getResources().getColor(R.color.title_right_text_color)); 
		resendText.setMovementMethod(LinkMovementMethod.getInstance()); 
		resendText.setFocusable(false);  
		resendText.setClickable(false);  
		resendText.setLongClickable(false);  
		
		ImageView cancelBtn = (ImageView)warnDialog.findViewById(R.id.cancelbtn);
		cancelBtn.setOnClickListener(this);
	}
	
	/**
	 * One span object serves both texts; onClick tells them apart by comparing the clicked widget
	 * with helpText and resendText.
	 */
	ClickableSpan linkSpan = new ClickableSpan(){
		@Override
		public void onClick(View widget) {
			if(widget ==  helpText){
				dismissWarnDialog();
				Intent intent = new Intent(RegisterVerifyCodeActivity.this,RegWebsiteActivity.class);
				intent.putExtra("left_str", "帮助中心");
				intent.putExtra("url", getString(R.string.help_center_url));
				RegisterVerifyCodeActivity.this.startActivity(intent);
			}else if(widget == resendText){
				dismissWarnDialog();
				// Clearing the field makes the watcher disable commit, and setting both flags
				// switches to the SMS request, a 6-character code and a one-time sending notice.
				codeEdit.setText("");
				isResend = true;
				sendingPending = true;
				resendVerifyCode();
			}
		}};
	
	/**
	 * 发送验证码的回调
	 * */
	private AsyncHttpResponseHandler sendCodeHandler = new TextHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			if(responseString != null){
				if("400.0".equals(responseString)){
					showError(errorInfoText, "手机号已被使用");
				}else if("200.0".equals(responseString)){
					
					if(isResend && sendingPending){
						showError(errorInfoText, "正在发送短信验证码");
						sendingPending = false;
					}
					
					// If a countdown is still live, it is reset to 60 and starts over; otherwise a
					// new task starts.
					if (countDownTask != null && !countDownTask.isCancelled()){
						countDownTask.setSeconds(60);
					}else{
						countDownTask = new CountDownTask();
						countDownTask.execute();
					}
				
				}else if("300.0".equals(responseString)){
					showError(errorInfoText, "手机格式错误");
				}else if("500.0".equals(responseString)){
					showError(errorInfoText, "服务器忙");
				}else if("400.1".equals(responseString)){
					showError(errorInfoText, "验证发送太频繁");
				}
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		}				
	};
	
	/**
	 * 短信验证码
	 * */
	private void resendVerifyCode(){
		if(!TextUtils.isEmpty(phone) && phone.length() == 11){
			LoginRequests.sendPhoneCodeBySms(this, sendCodeHandler, phone);
		}
	}
	
	private void submitCode(){
		commitText.setText("稍等,提交中...");
		commitText.setEnabled(false);	
		// The code is saved to the field before the request so the success handler can forward the
		// same value. The commit button stays disabled until a handler callback resets it.
		String code =codeEdit.getText().toString();
		if(!TextUtils.isEmpty(code)){
			this.code = code;
			LoginRequests.verifyPhoneCode(this, verifyCodeHandler, phone, code);
		}
	}
	
	/**
	 * 验证码校验的回调
	 * */
	private AsyncHttpResponseHandler verifyCodeHandler = new TextHttpResponseHandler(){
		@Override
		public void onStart() {
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			commitText.setText("提交");
			commitText.setEnabled(true);
			if(responseString != null){
				if("400.0".equals(responseString)){	//错误
					showError(errorInfoText, "验证码错误");
					codeEdit.setText("");
					commitText.setEnabled(false);
				}else if("300.0".equals(responseString)){
					showError(errorInfoText, "手机格式错误");
					codeEdit.setText("");
				}else if("200.0".equals(responseString)){//OK
					Intent intent = new Intent(RegisterVerifyCodeActivity.this,RegisterPasswordActivity.class);
					intent.putExtra("phone",phone);
					intent.putExtra("code",code);
					RegisterVerifyCodeActivity.this.startActivityForResult(intent, 0);
				}
			}
			
		}
		@Override
		public void onFinish() {
			// Resets only the label; the enabled state is left to onSuccess or onFailure.
			commitText.setText("提交");
		}
		@Override
		public void onFailure(int arg0, Header[] headers, String responseString,Throwable throwable) {
			commitText.setText("提交");
			commitText.setEnabled(true);
			// Shows the server's reply body when there is one, or a generic retry message
			// otherwise.
			if (!TextUtils.isEmpty(responseString)) {
				showError(errorInfoText, responseString);
			} else {
				showError(errorInfoText, "抱歉，发生错误，请重试");
			}
		
		}
	};
	
	/**
	 * 发送验证码
	 * */
	private void sendVerifyCode(){
		if(!TextUtils.isEmpty(phone) && phone.length() == 11){
			LoginRequests.sendPhoneCode(this, sendCodeHandler, phone);
		}
	}

	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// 重新发送后验证码为6位，否则为4位
		int leng = 4 ;
		// The required length is exact: it is 4 by default and 6 after a resend through the link.
		// For example, 5 characters after a resend leave commit disabled.
		if(isResend){
			leng = 6;
		}
		if(!TextUtils.isEmpty(codeEdit.getText()) && codeEdit.getText().toString().length() == leng){   
			commitText.setEnabled(true);
		}else{
			commitText.setEnabled(false);
		}
	}


	@Override
	public void setSystemBarTint(Activity activity) {
		changeSystemBarTint(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the password step's success back to the caller and closes, so the registration
		// screens unwind together.
		if(resultCode == RESULT_OK){
			setResult(RESULT_OK);
			this.finish();
		}
	}
	
}
