package com.veltetor.update;

import android.support.v4.app.FragmentActivity;

import com.browsermini.R;
import com.veltetor.widget.CustomToast;

/**
 * The end of a check that found nothing to offer: the automatic check stays quiet, the one that
 * the user asked for says that the app is up to date.
 */
public class UpdateChecker {

    public static void checkUpdateAuto(FragmentActivity activity) {
    }

    public static void checkUpdateManually(FragmentActivity activity) {
        UpdateManager.dismissProgressDialog();
        CustomToast.showShortToast(activity, R.string.update_is_latest);
    }
}
