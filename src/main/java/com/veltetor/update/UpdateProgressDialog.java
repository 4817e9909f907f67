package com.veltetor.update;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.browsermini.R;

/**
 * The progress of a forced update's download, with a button that gives it up.
 */
public class UpdateProgressDialog extends Dialog {

    public Button cancelButton;
    private ProgressBar progressBar;
    private TextView percentText;

    public UpdateProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public void initViews() {
        setContentView(R.layout.dialog_update_progress);
        setCancelable(false);
        progressBar = (ProgressBar) findViewById(R.id.update_progress);
        percentText = (TextView) findViewById(R.id.update_progress_text);
        cancelButton = (Button) findViewById(R.id.update_cancel);
    }

    public void setProgress(int percent) {
        progressBar.setProgress(percent);
        percentText.setText(percent + "%");
    }
}
