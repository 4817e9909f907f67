package com.veltetor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

/**
 * The browser activity's events, handed on to whatever shows inside it (the home page).
 */
public interface ActivityCallback {
    void onNewIntent(Intent intent);

    void onSaveState(Bundle outState);

    void onIntentSet(Intent intent);

    void onStart();

    boolean onMenuOpened(int featureId, Menu menu);

    void onCreateOptionsMenu(Menu menu);

    void onOptionsMenuClosed(Menu menu);

    void onResume();

    void onPause();

    void onCreate(Bundle savedInstanceState);

    void onStop();

    void onConfigChanged(Configuration newConfig);

    void onDestroy();

    boolean onPrepareMenu(Menu menu);

    boolean onCreatePanelMenu(Menu menu);

    boolean onMenuItemSelected(MenuItem item);

    void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

    boolean onContextItemSelected(MenuItem item);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean onKeyLongPress(int keyCode, KeyEvent event);

    void onActionModeStarted(ActionMode mode);

    void onActionModeFinished(ActionMode mode);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onSearchRequested();

    boolean onKeyDownEvent(KeyEvent event);

    boolean onKeyUpEvent(KeyEvent event);

    boolean onTouchDown(MotionEvent event);

    boolean onTouchUp(MotionEvent event);

    boolean onTouchMove(MotionEvent event);
}
