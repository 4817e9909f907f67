package com.obretor.push.protocol;

/**
 * One connection's course: an unregistered session ends when its register request is done; a
 * registered one goes on to the next packet after each.
 */
final class ConnectionSession {
	private final WorkCallback callback;
	private final SessionState state;

	ConnectionSession(WorkCallback callback, SessionState state) {
		this.callback = callback;
		this.state = state;
	}

	void dispatch(WorkerMessage message, Object param) {
		if (message == WorkerMessage.SEND) {
			callback.sendPacket(param);
		} else if (message == WorkerMessage.RECEIVE) {
			callback.onReceive(param);
		} else if (message == WorkerMessage.REQUEST_DONE) {
			if (state == SessionState.UNREGISTERED) {
				callback.onDone();
			} else {
				callback.onSchedule(param);
			}
		}
	}
}
