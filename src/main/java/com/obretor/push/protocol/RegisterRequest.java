/*
 * Builds the body of the register packet, the request PushConnection.initConnection sends when the
 * listener reports no registration. fillPayload sets header type 1, fills a RegisterRequestBody
 * with device and handset details and the app list, and adds the time stored in the token file
 * when it can be parsed.
 */
package com.obretor.push.protocol;

import android.text.TextUtils;

import com.obretor.core.Logger;
import com.obretor.push.DeviceInfo;
import com.obretor.util.PushUtil;

final class RegisterRequest extends Packet {

	@Override
	protected final void fillPayload(Object o) {
		// Header type 1 is the value PushConnection requires on a RegisterResponse header.
		setHeaderType((short) 1);
		payload = new RegisterRequestBody();
		RegisterRequestBody body = (RegisterRequestBody) payload;

		body.deviceId = Logger.getDeviceId(DeviceInfo.getContext());
		// The app list is sent as DeviceInfo returns it, not encoded through PrefsHelper as in the
		// login request.
		body.appList = DeviceInfo.getAppList();
		if (body.appList == null || body.appList.isEmpty()) {
			throw new RuntimeException("Cannot register, app list is empty!");
		}

		body.operator = Logger.getOperatorName(DeviceInfo.getContext());
		body.osVersion = android.os.Build.VERSION.RELEASE;
		body.brand = android.os.Build.BRAND;
		body.model = android.os.Build.MODEL;
		body.sdkVersion = "1.7.0.1 build 3560";
		body.screenSize = Logger.getScreenSize(DeviceInfo.getContext());

		// Unparseable token-file content is logged and tokenTime left unset; registration proceeds
		// anyway.
		String lastToken = PushUtil.readTokenFile();
		if (!TextUtils.isEmpty(lastToken)) {
			try {
				body.tokenTime = Long.parseLong(lastToken);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	@Override
	protected final PacketPayload newPayload() {
		return new RegisterRequestBody();
	}

	@Override
	public final PacketType getType() {
		return PacketType.RegisterRequest;
	}

	@Override
	final int getKind() {
		return defaultKind();
	}
}
