package com.obretor.push.protocol;

import java.util.List;

public class RegisterRequestBody extends PacketPayload {
	public String deviceId;
	public List<String> appList;
	public String operator;
	public String osVersion;
	public String brand;
	public String model;
	public String sdkVersion;
	public Integer screenSize;
	/** The token this device had before, from the token file; 0 when there is none. */
	public long tokenTime;
}
