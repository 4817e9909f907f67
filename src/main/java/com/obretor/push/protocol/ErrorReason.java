package com.obretor.push.protocol;

enum ErrorReason {
	NetworkError, LogicalError
}
