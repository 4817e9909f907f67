package com.obretor.push;

import com.obretor.push.protocol.PushMessage;

/** A command about a pushed message, such as its notification's tap (intercept_push). */
public class PushCommand {
	public String command;
	public PushMessage message;
	public String packageName;

	/** The command as the JSON of a com.obretor.push.PushMessage of its type. */
	public String serialize() {
		com.obretor.push.PushMessage wrapper = new com.obretor.push.PushMessage();
		wrapper.type = command;
		wrapper.packageName = packageName;
		wrapper.payload = message;
		return wrapper.toJson();
	}
}
