package com.veltetor.account.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetor.account.UserCenterActivity;
import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.util.ImageLoader;
import com.browsermini.R;

/**
 * The user center's view of the signed-in user: avatar, name (the nickname, else the user name)
 * and the sign-out button.
 */
public class LogoutView extends RelativeLayout implements View.OnClickListener {

    private final UserCenterActivity activity;

    public LogoutView(UserCenterActivity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.logoutlayout, this);
        AccountManager account = AccountManager.getInstance();
        String name = account.getNickname();
        if (TextUtils.isEmpty(name)) {
            name = account.getUser();
        }
        ((TextView) findViewById(R.id.user_name)).setText(name);
        String passid = account.getPassid();
        // The avatar is kept by the account server under the same path as in the menu's header.
        ImageLoader.init(activity);
        ImageLoader.displayImage("http://account.example/member/avatar/"
                + (Integer.parseInt(passid) / 3000 + 1) + "/" + passid + "_big.jpg",
                (CircleImageView) findViewById(R.id.user_portrait));
        findViewById(R.id.button_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        logout();
    }

    /** Signs out and shows the sign-in view. */
    public void logout() {
        AccountManager.getInstance().logout(activity);
        activity.iniMainView();
    }
}
