package com.obretor.push;

import android.app.Activity;
import android.os.Bundle;

/** Brought up when the push service is off (PushUtil.bringAppToFront): starts it and closes. */
public class PushActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFactory.startService(this, "start");
		finish();
	}
}
