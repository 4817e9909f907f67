package com.veltetor.account.callbacks;

import android.app.Activity;

/**
 * Told when a sign-in changes the account, with the user center's NEXT_ACTION (-1 show the user,
 * 0 back to the caller, 1 the sign-in that an expired login asked for).
 */
public interface AccountActionListener {

    void onAccountChanged(Activity activity, int nextAction);
}
