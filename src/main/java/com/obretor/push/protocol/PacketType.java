package com.obretor.push.protocol;

/**
 * The packets of the push protocol, each with the type number its header carries and its kind:
 * 1 a push from the server, 2 a request that waits for a reply, 3 a reply, 4 a server error.
 */
public enum PacketType {
	RegisterRequest(1, 2), RegisterResponse(1, 3), LoginRequest(2, 2), LoginResponse(2, 3),
	HeartBeat(3, 2), PushMessage(4, 1), PushMessageAck(4, 2), Ack(5, 3), Error(6, 4);

	final short code;
	final int kind;

	PacketType(int code, int kind) {
		this.code = (short) code;
		this.kind = kind;
	}

	/** The reply that a request of this type waits for. */
	PacketType response() {
		switch (this) {
		case RegisterRequest:
			return RegisterResponse;
		case LoginRequest:
			return LoginResponse;
		default:
			return Ack;
		}
	}

	Packet newPacket() {
		switch (this) {
		case RegisterRequest:
			return new RegisterRequest();
		case LoginRequest:
			return new LoginRequest();
		case PushMessageAck:
			return new PushAck();
		default:
			return new GenericPacket(this);
		}
	}
}
