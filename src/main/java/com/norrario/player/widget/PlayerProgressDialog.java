package com.norrario.player.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.norrario.player.PlayerResourceIds;

/**
 * @Class name : PlayerProgressDialog
 * @Description : a message with a progress circle and its percent
 */
public class PlayerProgressDialog extends Dialog {

    private TextView messageView;
    private TextView percentView;
    private CircleView circleView;

    public PlayerProgressDialog(Context context) {
        super(context, PlayerResourceIds.Style.dialog);
        setContentView(PlayerResourceIds.LayoutRes.player_progress_ui);
        messageView = (TextView) findViewById(PlayerResourceIds.IdRes.text_progress);
        percentView = (TextView) findViewById(PlayerResourceIds.IdRes.player_buffer);
        circleView = (CircleView) findViewById(PlayerResourceIds.IdRes.player_progress);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /** A percent such as "42%": shown as text and as the circle's arc. */
    public void setProgress(String percent) {
        percentView.setText(percent);
        circleView.setPercent(Integer.parseInt(percent.replace("%", "").trim()) * 360 / 100);
    }
}
