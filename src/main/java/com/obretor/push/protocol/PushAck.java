package com.obretor.push.protocol;

/** The client's ack of a pushed message, sent with the push's own sequence number. */
final class PushAck extends Packet {
	/** The reply the worker still waits for after this ack, or null when none is due. */
	PacketType type;

	void setSequence(int sequence) {
		header.sequence = sequence;
	}

	@Override
	protected void fillPayload(Object o) {
		payload = (ClickMessage) o;
	}

	@Override
	protected PacketPayload newPayload() {
		return new ClickMessage();
	}

	@Override
	public PacketType getType() {
		return PacketType.PushMessageAck;
	}

	@Override
	int getKind() {
		return defaultKind();
	}
}
