package com.veltetor.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltetor.BaseActivity;
import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.account.accountmanger.TencentLogin;
import com.veltetor.account.view.LoginView;
import com.veltetor.account.view.LogoutView;
import com.veltetor.util.Logger;
import com.browsermini.R;

/**
 * UserCenter Activity. Including login view and logout view ， and they will be displayed in turn
 * 
 */
public class UserCenterActivity extends BaseActivity implements
		View.OnClickListener {
	/** the login view, including user name and password form **/
	private LoginView loginView;
	/** user info view after user logged in **/
	private LogoutView userInfoView;
	/** the top right text view, showing 注册 on the login view **/
	private TextView rightTextView;
	private FrameLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.usercenter_layout);
		setSystemBarTint(this);
		rightTextView = (TextView) findViewById(R.id.abs_next);
		contentLayout = (FrameLayout) findViewById(R.id.usercenter_main);
		findViewById(R.id.abs_back).setOnClickListener(this);
		iniMainView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared account state when this screen is destroyed.
		AccountManager.reset();
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first returns from the login form to the account form, and only leaves the screen
		// if that form is not showing.
		if (loginView != null && keyCode == KeyEvent.KEYCODE_BACK
				&& loginView.isLoginFormVisible()) {
			loginView.showAccountForm();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Tencent SDK receives every result first, before this screen handles its own.
		if(TencentLogin.tencent!= null) TencentLogin.tencent.onActivityResult(requestCode, resultCode, data);
		if(resultCode  == RESULT_OK) {
			Logger.log("wb", "UserCenter activity:onActivityResult RESULT_OK....");
			// Rebuilds the content after a successful child screen, such as registration.
			iniMainView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * show login view or logout view according to the current logining status
	 */
	public void iniMainView() {

		// The tag stores which view was last shown. It is read once and cleared, and a repeated
		// state is not added again.
		int tag = -1;
		if (contentLayout.getTag() == null) contentLayout.removeAllViews();
		
		if (contentLayout.getTag() != null) {
			tag = (Integer) contentLayout.getTag();
			contentLayout.setTag(null);
		}
		
		if (AccountManager.getInstance().isLoggedIn()) {
			if(tag != USER_STAT_LOGIN){
				showUserInfoView();
			}
		} else {
			if(tag != USER_STAT_LOGOUT){
				showLoginView();
			}
		}
	}
	
	/** user status enum **/
	private static final int USER_STAT_LOGIN = 0;
	private static final int USER_STAT_LOGOUT = 1;
	

	/**
	 * show the login view
	 */
	private void showLoginView() {
		((TextView) findViewById(R.id.abs_title)).setText("登录");
		rightTextView.setText("注册");
		rightTextView.setVisibility(View.VISIBLE);
		if(loginView == null) loginView = new LoginView(this);
		contentLayout.removeAllViews();
		contentLayout.addView(loginView);
		contentLayout.setTag(USER_STAT_LOGOUT);
		userInfoView = null;
	}

	/**
	 * show user info layout
	 */
	private void showUserInfoView() {
		((TextView) findViewById(R.id.abs_title))
				.setText(R.string.personal_login_text);
		rightTextView.setVisibility(View.GONE);
		
		userInfoView = null;
		// A fresh LogoutView is created every time, so user info is rebuilt from the current
		// account.
		userInfoView = new LogoutView(this);
		contentLayout.removeAllViews();
		contentLayout.addView(userInfoView);
		contentLayout.setTag(USER_STAT_LOGIN);
		// When started with NEXT_ACTION equal to 1, logout runs right after the user info view is
		// shown.
		if (isNextAction()) {
			userInfoView.logout();
		}
		loginView = null;
	}
	
	/** the default user next action. **/
	private static final int USER_NEXT_ACTION_DEFAULT = -1;
	/** the user next action is for logout **/
	private static final int USER_NEXT_ACTION_LOGOUT = 1;
	
	
	/**
	 * check the user next acton. Now only have one acton. logout the current account
	 * @return true if the next action is logout
	 */
	private boolean isNextAction(){
		// A missing extra defaults to -1, which means no next action.
		return getIntent().getIntExtra("NEXT_ACTION", USER_NEXT_ACTION_DEFAULT) == USER_NEXT_ACTION_LOGOUT;
	}
	
	/**
	 * get the top right text view
	 * @return the top right text view
	 */
	public TextView getRightTextView(){
		return rightTextView;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.abs_back:
			/**  when user change the login view to the account password input view **/
			if(loginView != null && loginView.isLoginFormVisible()){
				loginView.showAccountForm();
			}else{
				finish();
			}
			break;
		}
	}

	@Override
	public void setSystemBarTint(Activity activity) {
		changeSystemBarTint(activity);
	}

}
