package com.obretor.push.protocol;

/** The worker's handler messages; 20000 (reconnect) and 20001 (quit) are handled apart. */
enum WorkerMessage {
	SEND(1), RECEIVE(2), REQUEST_DONE(3);

	private final int code;

	WorkerMessage(int code) {
		this.code = code;
	}

	int getCode() {
		return code;
	}

	static WorkerMessage fromCode(int code) {
		for (WorkerMessage message : values()) {
			if (message.code == code) {
				return message;
			}
		}
		return null;
	}
}
