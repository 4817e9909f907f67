package com.obretor.push.protocol;

import com.obretor.core.Logger;
import com.obretor.util.Crypto;
import com.obretor.util.PushUtil;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

/** One framed message of the push protocol: a PacketHeader, then the payload as JSON. */
public abstract class Packet {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/** A body longer than this is a broken frame. */
	private static final int MAX_LENGTH = 64 * 1024;
	private static final AtomicInteger SEQUENCE = new AtomicInteger();

	public PacketHeader header = new PacketHeader();
	public PacketPayload payload;

	/** A new packet to send, or null if its payload cannot be built. */
	public static Packet create(PacketType type, Object param) {
		try {
			Packet packet = type.newPacket();
			packet.header.type = type.code;
			packet.header.sequence = SEQUENCE.incrementAndGet();
			packet.fillPayload(param);
			return packet;
		} catch (Exception e) {
			Logger.logException(e);
			return null;
		}
	}

	/**
	 * Reads the next packet. A reply is read as the reply to {@code expected}, the request that
	 * waits for it. Returns null on a timeout or a wake-up; a broken frame is read as a server
	 * error, so the worker connects afresh.
	 */
	public static Packet parse(PushUtil connection, PacketType expected, Crypto crypto) {
		byte[] head = connection.readExactly(PacketHeader.SIZE);
		if (head == null) {
			return null;
		}
		PacketHeader header = PacketHeader.read(crypto.decrypt(head));
		byte[] body = header.length < 0 || header.length > MAX_LENGTH ? null
				: header.length == 0 ? new byte[0] : connection.readExactly(header.length);
		PacketType type = PacketType.Error;
		if (body == null || header.kind < 1 || header.kind == 2 || header.kind > 5) {
			header.kind = 4;
		} else if (header.kind == 1) {
			type = PacketType.PushMessage;
		} else if (header.kind == 3) {
			type = expected == null ? PacketType.Ack : expected.response();
		}
		Packet packet = type.newPacket();
		packet.header = header;
		packet.payload = packet.newPayload();
		if (packet.payload != null) {
			packet.payload.parse(new String(crypto.decrypt(body), UTF8));
		} else if (body != null) {
			// Read through the cipher all the same, so the stream stays in step.
			crypto.decrypt(body);
		}
		return packet;
	}

	public boolean send(PushUtil connection, Crypto crypto) {
		byte[] body = payload == null ? new byte[0] : payload.toJson().getBytes(UTF8);
		header.kind = (byte) getKind();
		header.length = body.length;
		byte[] frame = new byte[PacketHeader.SIZE + body.length];
		System.arraycopy(header.toBytes(), 0, frame, 0, PacketHeader.SIZE);
		System.arraycopy(body, 0, frame, PacketHeader.SIZE, body.length);
		return connection.writeFully(crypto.encrypt(frame));
	}

	public abstract PacketType getType();

	abstract int getKind();

	public PacketHeader getHeader() {
		return header;
	}

	final int defaultKind() {
		return getType().kind;
	}

	protected final void setHeaderType(short type) {
		header.type = type;
	}

	protected abstract void fillPayload(Object o);

	protected abstract PacketPayload newPayload();
}
