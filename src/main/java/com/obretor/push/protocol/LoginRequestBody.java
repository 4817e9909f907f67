package com.obretor.push.protocol;

public class LoginRequestBody extends PacketPayload {
	public String deviceId;
	public String appId;
	public int networkType;
	public long userId;
	public String sessionKey;
	public String appSecret;
	public String appList;
	public long hostToken;
	public int protocolVersion;
	public String phoneNumber;
	public String operator;
	public String osVersion;
	public String brand;
	public String model;
	public String sdkVersion;
	public Integer screenSize;
}
