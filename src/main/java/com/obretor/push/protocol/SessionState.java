package com.obretor.push.protocol;

enum SessionState {
	UNREGISTERED, REGISTERED
}
