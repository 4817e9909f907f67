package com.obretor.push;

import com.obretor.push.data.Entry;

/** A com.obretor.action.CONFIGURE command; cmd and param come RSA-signed (Base64). */
public class ConfigCommand extends Entry {
	public String cmd;
	public String param;
}
