/*
 * Shows one of three agreement texts on a screen whose header back button closes it. The caller
 * chooses the text with the integer extra "state": 1 and 2 load two different agreement strings
 * under the same service-agreement title, and 3 loads the privacy statement under its own title.
 * onCreate sets up the window and back button, then loadContent fills the header title and parses
 * the chosen string resource as HTML into the body view.
 */
package com.veltetor.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.veltetor.BaseActivity;
import com.browsermini.R;

/**
 * 服务协议
 */
public class LicensActivity extends BaseActivity {

    private int state = 1;
    private String title;
    private String contentText = "";
    private TextView licenseText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay ahead of the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_siplicens);
        setSystemBarTint(this);
        findViewById(R.id.abs_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadContent();
    }

    private void loadContent() {
        licenseText = (TextView) findViewById(R.id.siplicens);
        // A missing extra falls back to 1, the tel_licens text.
        state = getIntent().getIntExtra("state", 1);
        // Any other state value matches no branch, so title stays null and contentText stays
        // empty, leaving both the header and the body blank.
        if (state == 1) {
            contentText = getResources().getString(R.string.tel_licens);
            title = "服务协议";
        } else if (state == 2) {
            contentText = getResources().getString(R.string.reg_licens);
            title = "服务协议";
        } else if (state == 3) {
            contentText = getResources().getString(R.string.reg_statement);
            title = "隐私声明";
        }

        TextView abs_title = (TextView) findViewById(R.id.abs_title);
        abs_title.setText(title);
        licenseText.setText(Html.fromHtml(contentText));
    }


    @Override
    protected void onDestroy() {
        contentText = null;
        super.onDestroy();
    }

    @Override
    public void setSystemBarTint(Activity activity) {
        changeSystemBarTint(activity);
    }
}
