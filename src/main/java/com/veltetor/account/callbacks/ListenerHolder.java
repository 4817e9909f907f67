package com.veltetor.account.callbacks;

import android.app.Activity;

/**
 * Holds the listener that a sign-in tells. The user center itself shows the user (NEXT_ACTION -1)
 * or goes back (0); after the sign-in that an expired login asked for (1), the listener closes the
 * user center, since its caller was closed and the user is signed in again.
 */
public class ListenerHolder {

    private static final ListenerHolder instance = new ListenerHolder();

    private final AccountActionListener listener = new AccountActionListener() {
        @Override
        public void onAccountChanged(Activity activity, int nextAction) {
            if (nextAction == 1) {
                activity.finish();
            }
        }
    };

    public static ListenerHolder getInstance() {
        return instance;
    }

    public AccountActionListener getListener() {
        return listener;
    }
}
