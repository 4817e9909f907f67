package com.obretor.push.protocol;

/** The body of a PushMessageAck: which message arrived. */
public class ClickMessage extends PacketPayload {
	public long id;
	public String title;
	public String content;
}
