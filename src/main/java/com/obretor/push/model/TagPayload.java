package com.obretor.push.model;

import java.util.Set;

/** A set of ids reported under one key. */
public class TagPayload {
	public int key;
	public Set<Short> shorts;
}
