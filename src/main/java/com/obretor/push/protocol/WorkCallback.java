package com.obretor.push.protocol;

/** The steps of the connection worker that a ConnectionSession drives. */
interface WorkCallback {
	void sendPacket(Object packet);

	/** Reads the reply to the request type given, or waits idle when it is null. */
	void onReceive(Object expectedType);

	/** Registration is over: the link is closed and opened again to log in. */
	void onDone();

	/** A request is done: read what waits, send what is queued, or wait. */
	void onSchedule(Object packet);
}
