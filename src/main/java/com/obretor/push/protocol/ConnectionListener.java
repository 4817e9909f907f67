package com.obretor.push.protocol;

/** What the push service learns from the connection worker, called on the worker's thread. */
public interface ConnectionListener {
	void clearToken();

	void onPushMessage(PushMessage message);

	void onRegisterResponse(RegisterResponse response);

	void onLoginResponse(LoginResponse response);

	/** A reply to a request from pollPacket; false if it is not one. */
	boolean handlePacket(Packet packet);

	/** The next request to send, or null. */
	Packet pollPacket();

	boolean isRegistered();
}
