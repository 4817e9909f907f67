package com.obretor.push.protocol;

/** A message pushed by the server; payload holds its NotificationParams as JSON. */
public class PushMessage extends PacketPayload {
	public long id;
	public String title;
	public String content;
	public int style;
	public String payload;
}
