package com.obretor.push.protocol;

/** What the server hands a newly registered device: its token and the identity for login. */
public class RegisterResponse extends PacketPayload {
	public long token;
	public long userId;
	public String sessionKey;
}
