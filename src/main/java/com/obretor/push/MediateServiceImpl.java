package com.obretor.push;

import android.content.Context;
import android.content.Intent;

import com.obretor.plugin.IMediateService;
import com.obretor.util.HandlerProvider;
import com.obretor.util.PushUtil;

import java.util.ArrayList;
import java.util.List;

public class MediateServiceImpl implements IMediateService {
	private List<IntentHandler> handlers;

	public MediateServiceImpl() {
		handlers = new ArrayList<IntentHandler>();
		handlers.add(HandlerProvider.getHandler());
	}

	public void onHandleIntent(Context context, Intent intent) {
		for (IntentHandler handler : handlers) {
			if (handler.handle(context, intent))
				return;
		}
		PushUtil.sendPickupBroadcast(context);
	}

}
