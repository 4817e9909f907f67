package com.obretor.push.payload;

import com.obretor.push.data.Entry;

import java.util.List;

public class TagPayload extends Entry {
	public List<Short> tags;
}
