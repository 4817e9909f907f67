/*
 * Implements each callback method shown here as a no-op, reached through one shared INSTANCE. A
 * caller can hold it where a real callback would go and call any method without effect. Each void
 * method ignores its arguments and each boolean method returns false, which for the menu, key and
 * touch hooks reports the event as not handled. The private constructor keeps other code from
 * creating more objects.
 */
package com.veltetor.defaults;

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

import com.veltetor.ActivityCallback;

public class NoOpActivityCallback implements ActivityCallback
{
	/**
	 * Created once in the static initializer when the class loads.
	 */
	public static NoOpActivityCallback INSTANCE;

	static
	{
		INSTANCE = new NoOpActivityCallback();
	}

	private NoOpActivityCallback()
	{
	}

	@Override
	public void onNewIntent(Intent intent)
	{

	}

	@Override
	public void onSaveState(Bundle outState)
	{

	}

	@Override
	public void onIntentSet(Intent intent)
	{

	}

	@Override
	public void onStart()
	{

	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		// False tells the caller this callback did not handle the menu opening.
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu)
	{

	}

	@Override
	public void onOptionsMenuClosed(Menu menu)
	{

	}

	@Override
	public void onResume()
	{

	}

	@Override
	public void onPause()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

	}

	@Override
	public void onStop()
	{

	}

	@Override
	public void onConfigChanged(Configuration config)
	{

	}

	@Override
	public void onDestroy()
	{

	}

	@Override
	public boolean onPrepareMenu(Menu menu)
	{
		return false;
	}

	@Override
	public boolean onCreatePanelMenu(Menu menu)
	{
		return false;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item)
	{
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{

	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning false leaves the key event to the default handling.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		return false;
	}

	@Override
	public void onActionModeStarted(ActionMode mode)
	{

	}

	@Override
	public void onActionModeFinished(ActionMode mode)
	{

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	@Override
	public boolean onSearchRequested()
	{
		// False means this callback started no search.
		return false;
	}

	@Override
	public boolean onKeyDownEvent(KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onKeyUpEvent(KeyEvent event)
	{
		return false;
	}

	@Override
	public boolean onTouchDown(MotionEvent event)
	{
		// False reports the touch as not consumed, so it passes on to other handling.
		return false;
	}

	@Override
	public boolean onTouchUp(MotionEvent event)
	{
		return false;
	}

	@Override
	public boolean onTouchMove(MotionEvent event)
	{
		return false;
	}
}
