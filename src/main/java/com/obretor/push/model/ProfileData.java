package com.obretor.push.model;

import com.obretor.push.data.Entry;

/** Where the device is, as the IP lookup tells it. */
public class ProfileData extends Entry {
	public String country;
	public String region;
	public String city;
}
