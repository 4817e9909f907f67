package com.obretor.push.protocol;

import java.nio.ByteBuffer;

/**
 * The fixed head of every packet: kind (1 byte), type (2), sequence (4) and the body's length (4),
 * big-endian, encrypted with the body by the direction's Crypto.
 */
public final class PacketHeader {
	static final int SIZE = 11;

	byte kind;
	public short type;
	public int sequence;
	int length;

	byte[] toBytes() {
		return ByteBuffer.allocate(SIZE).put(kind).putShort(type).putInt(sequence).putInt(length).array();
	}

	static PacketHeader read(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		PacketHeader header = new PacketHeader();
		header.kind = buffer.get();
		header.type = buffer.getShort();
		header.sequence = buffer.getInt();
		header.length = buffer.getInt();
		return header;
	}
}
