package com.obretor.push.protocol;

import org.json.JSONObject;

/** A day's statistics from the stat plug-in, sent to the server in numbered parts. */
public class DailyStat extends PacketPayload {
	public String command;
	public int sequence;
	public long token;
	public JSONObject data;
}
