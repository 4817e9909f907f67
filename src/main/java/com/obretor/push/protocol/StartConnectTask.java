package com.obretor.push.protocol;

/**
 * The worker's first step: connect and send the register or login request. It runs on the
 * worker's own thread, which is the PushConnection.
 */
final class StartConnectTask implements Runnable {
	@Override
	public void run() {
		((PushConnection) Thread.currentThread()).initConnection();
	}
}
