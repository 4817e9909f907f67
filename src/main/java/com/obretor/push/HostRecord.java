package com.obretor.push;

import com.obretor.push.data.Entry;

/** An app on this device that registered with the push SDK. */
public class HostRecord extends Entry {
	public int appId;
	public String appKey;
	public String appSecret;
	public boolean enabled;
	public String packageName;
	public int protocolVersion;
	public int mode;
	/** The app with the highest priority hosts the push service when its host goes. */
	public int priority;
	public String storageKey;
	public long token;
}
