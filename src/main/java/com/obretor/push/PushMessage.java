package com.obretor.push;

import com.obretor.push.data.Entry;
import com.obretor.push.payload.TagPayload;
import com.obretor.util.PushUtil;

import org.json.JSONObject;

/**
 * A message between the SDK's parts, carried encrypted in the extra com.obretor.PAYLOAD: a client
 * app's request (type "request", with its action), a notification tap (a PushCommand), or a note
 * from the host about an app that went (unregister, relocate_service).
 */
public class PushMessage extends Entry {
	public String type;
	public String action;
	public String packageName;
	public String alias;
	public String sourcePackage;
	public String targetPackage;
	public Entry payload;

	/** Reads the encrypted text of a PAYLOAD extra. */
	@Override
	public void parse(String text) {
		super.parse(PushUtil.decrypt(text));
	}

	@Override
	public void fromJson(JSONObject json) throws Exception {
		super.fromJson(json);
		JSONObject body = json.optJSONObject("payload");
		if (body != null) {
			payload = "intercept_push".equals(type) ? new com.obretor.push.protocol.PushMessage()
					: "register".equals(action) ? new HostRecord() : new TagPayload();
			payload.fromJson(body);
		}
	}
}
