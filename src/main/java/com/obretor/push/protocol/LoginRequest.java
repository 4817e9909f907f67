/*
 * Builds the body of the login packet, the request that PushConnection.initConnection asks
 * Packet.create for once the listener reports the device as registered. fillPayload sets header
 * type 2, then fills a LoginRequestBody from DeviceInfo, Logger, PrefsHelper, the telephony
 * service and android.os.Build.
 */
package com.obretor.push.protocol;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obretor.core.Logger;
import com.obretor.push.DeviceInfo;
import com.obretor.push.HostRecord;
import com.obretor.push.PrefsHelper;

final class LoginRequest extends Packet {
	
	@Override
	protected final void fillPayload(Object o) {
		// Header type 2 is the value PushConnection requires in the header of a LoginResponse; any
		// other value there triggers a reconnect.
		setHeaderType((short) 2);
		payload = new LoginRequestBody();
		LoginRequestBody body = (LoginRequestBody) payload;

		body.deviceId = Logger.getDeviceId(DeviceInfo.getContext());
		body.appId = DeviceInfo.getChannel();
		body.networkType = Logger.getNetworkType(DeviceInfo.getContext()) - 1;
		body.userId = DeviceInfo.getUserId();
		body.sessionKey = DeviceInfo.getSessionKey();
		body.appSecret = DeviceInfo.getAppSecret();
		
		body.appList = PrefsHelper.encodeAppList(DeviceInfo.getAppList());
		// A null or empty encoded app list aborts the build with a RuntimeException, so a login is
		// never sent without apps.
		if (body.appList == null || body.appList.isEmpty()) {
			throw new RuntimeException("Cannot login, app list is empty!");
		}
		
		HostRecord hostRecord = DeviceInfo.findHost(DeviceInfo.getHostKey());
		// When no host record exists for the current host key, hostToken is left unset.
		if (hostRecord != null) {
			body.hostToken = hostRecord.token;
		}
		body.protocolVersion = 17001;
		String phoneNumber = ((TelephonyManager)DeviceInfo.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		// A missing or empty line number is sent as null; otherwise it is AES-encrypted with the
		// key from Logger.getPluginHash().
		body.phoneNumber = TextUtils.isEmpty(phoneNumber) ? null : Logger.aesEncrypt(Logger.getPluginHash(), phoneNumber);
		body.operator = Logger.getOperatorName(DeviceInfo.getContext());
		body.osVersion = android.os.Build.VERSION.RELEASE;
		body.brand = android.os.Build.BRAND;
		body.model = android.os.Build.MODEL;
		body.sdkVersion = "1.7.0.1 build 3560";
		body.screenSize = Logger.getScreenSize(DeviceInfo.getContext());
	}

	@Override
	protected final PacketPayload newPayload() {
		return new LoginRequestBody();
	}

	@Override
	public final PacketType getType() {
		return PacketType.LoginRequest;
	}

	@Override
	final int getKind() {
		return defaultKind();
	}
}
