package com.obretor.push.protocol;

import com.obretor.push.data.Entry;

/** The body of a packet, sent as JSON after the header. */
public abstract class PacketPayload extends Entry {
}
