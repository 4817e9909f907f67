package com.veltetor.update;

import android.app.Dialog;
import android.content.Context;

import com.browsermini.R;

/**
 * Shown while a check that the user asked for waits for the update server.
 */
public class CheckingProgressDialog extends Dialog {

    public CheckingProgressDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_update_checking);
    }

    public static CheckingProgressDialog create(Context context) {
        return new CheckingProgressDialog(context);
    }
}
