package com.obretor.push.protocol;

/**
 * A packet that needs no filling of its own: the heartbeat, and every packet read from the server,
 * whose kind is the one its header gives.
 */
final class GenericPacket extends Packet {
	private final PacketType type;

	GenericPacket(PacketType type) {
		this.type = type;
	}

	@Override
	protected void fillPayload(Object o) {
		payload = (PacketPayload) o;
	}

	@Override
	protected PacketPayload newPayload() {
		switch (type) {
		case RegisterResponse:
			return new RegisterResponse();
		case LoginResponse:
			return new LoginResponse();
		case PushMessage:
			return new PushMessage();
		default:
			return null;
		}
	}

	@Override
	public PacketType getType() {
		return type;
	}

	@Override
	int getKind() {
		return header.kind != 0 ? header.kind : defaultKind();
	}
}
