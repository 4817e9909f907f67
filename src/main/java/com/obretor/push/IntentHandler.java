package com.obretor.push;

import android.content.Context;
import android.content.Intent;

public interface IntentHandler {
	/** False if the intent is not for this handler. */
	boolean handle(Context context, Intent intent);
}
