/*
 * Input field that, when Back reaches it before the input method does, hides the soft keyboard and
 * finishes the hosting Activity in one step. Calling setBackFinish(false) turns this off, so Back
 * goes to the parent class's usual pre-IME handling.
 */
package com.veltetor.shortCuts;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.veltetor.search.view.UrlKeywodView;

public class BackFinishEditText extends UrlKeywodView {

    public BackFinishEditText(Context context) {
        super(context);
    }

    public BackFinishEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackFinishEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean backFinish = true;

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && backFinish) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden against this field's window token. The view's Context must
            // then be an Activity, or the cast below throws ClassCastException.
            if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
            ((Activity) getContext()).finish();
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void setBackFinish(boolean backFinish) {
        this.backFinish = backFinish;
    }
}
