/*
 * Runs a push client on a single HandlerThread whose handleMessage processes every step. startWork
 * replaces any running instance, starts the thread and posts a start and a resume task. The
 * WorkCallback methods sendPacket, onReceive, onDone and onSchedule each do one step and post the
 * next one back to the handler: SEND, RECEIVE, REQUEST_DONE, or code 20000 for a reconnect.
 * handleMessage hands every other code to the current ConnectionSession. A static partial wake
 * lock is taken while data arrives and released when the connection goes idle, before a
 * network-error back-off and on stop.
 */
package com.obretor.push.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;

import com.obretor.core.Logger;
import com.obretor.push.PushStatus;
import com.obretor.push.DeviceInfo;
import com.obretor.util.Crypto;
import com.obretor.util.PushUtil;

import java.util.Random;

public final class PushConnection extends HandlerThread implements Handler.Callback, WorkCallback {

	/**
	 * Current worker, replaced by startWork and cleared by reset; receiveNow reads it without
	 * taking the class lock.
	 */
	static volatile PushConnection instance;
	/**
	 * Shared by all instances and created lazily; it is not reference-counted, so a single release
	 * frees it however many times it was acquired.
	 */
	private static PowerManager.WakeLock wakeLock;

	private PushUtil connection;
	private final ConnectionListener listener;
	private Handler handler;
	private Crypto sendCrypto;
	private Crypto recvCrypto;
	private ConnectionSession session;

	/**
	 * Set by stopWork from another thread; checked before each step so that messages still queued
	 * are dropped.
	 */
	private volatile boolean quitting;

	/**
	 * Counts consecutive reconnects with the same reason as lastReason; lastReason also decides
	 * whether handleMessage backs off before reconnecting.
	 */
	private int retryCount = 0;
	private ErrorReason lastReason;
	/**
	 * True while onReceive waits without an expected packet type; receiveNow wakes the connection
	 * only in this state.
	 */
	private volatile boolean idle;
	/**
	 * Time of the last successful send, compared with 270000 ms in onReceive to decide whether a
	 * heartbeat is due.
	 */
	private long lastActivity;

	private PushConnection(String name, PushUtil connection, ConnectionListener listener) {
		super(name);
		this.quitting = false;
		this.connection = connection;
		this.listener = listener;
		this.sendCrypto = Crypto.create();
		this.recvCrypto = Crypto.create();
	}

	public static synchronized void reset() {
		instance = null;
	}

	/**
	 * Acts only on a live connection: it takes the wake lock first, so the wakeup that follows is
	 * handled while the CPU stays awake.
	 */
	public static synchronized void keepAlive(Context context) {
		if (instance != null && instance.connection != null && instance.connection.isConnected()) {
			acquireWakeLock(context);
			instance.connection.wakeup();
		}
	}

	private synchronized static void acquireWakeLock(Context context) {
		if (PushStatus.isPushEnabled(context)) {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushService");
				wakeLock.setReferenceCounted(false);
			}
			if (wakeLock != null && !wakeLock.isHeld()) {
				Logger.writeLog("obretor_worker", "acquireWakeLock invoked.");
				// The 60000 ms timeout lets the lock expire on its own if releaseWakeLock is never
				// reached.
				wakeLock.acquire(60000);
			}
		}
	}

	private synchronized static void releaseWakeLock() {
		// The lock is not released while push is disabled; in that case the 60 s timeout ends it.
		if (PushStatus.isPushEnabled(DeviceInfo.getContext()) && wakeLock != null && wakeLock.isHeld()) {
			Logger.writeLog("obretor_worker", "releaseWakeLock invoked.");
			wakeLock.release();
		}
	}

	public synchronized static void startWork(PushUtil connection, ConnectionListener listener) {
		stopWork();
		instance = new PushConnection("push_connection", connection, listener);
		// start() must come before getLooper(), because getLooper blocks until the new thread has
		// created its looper. The connect task is posted before the resume task, so it runs first.
		instance.start();
		instance.handler = new Handler(instance.getLooper(), instance);
		instance.handler.post(new StartConnectTask());
		instance.handler.post(new ResumeTask());
	}

	public synchronized static void stopWork() {
		Logger.writeLog("obretor_worker", "stopWork invoked!");
		if (instance != null && instance.isAlive()) {
			// quitting is set before the quit code is queued so handleMessage ignores other work.
			// Closing the connection and interrupting the thread unblock a pending read or the
			// back-off wait.
			instance.quitting = true;
			releaseWakeLock();
			instance.handler.sendEmptyMessage(20001);
			instance.connection.close();
			instance.interrupt();
		}
	}

	public static void receiveNow() {
		if (instance != null && instance.idle) {
			instance.connection.wakeup();
		}
	}

	public synchronized static boolean isRunning() {
		return instance != null && instance.isAlive() && !instance.quitting;
	}

	public synchronized static void wakeWorker() {
		if (instance != null) {
			// The back-off in handleMessage waits on this same monitor, so notifyAll ends that
			// wait early.
			synchronized (instance) {
				instance.notifyAll();
			}
		}
	}

	@Override
	public final boolean quit() {
		// The connection is closed before the looper stops, so no socket stays open after the
		// thread ends.
		if (connection != null) {
			connection.close();
		}
		return super.quit();
	}

	@Override
	public final void sendPacket(Object param) {
		if (param == null) {
			Logger.writeLog("obretor_worker", "packet to send is null");
			reconnect(false, ErrorReason.LogicalError);
			return;
		}
		Packet packet = (Packet) param;
		Logger.writeLog("obretor_worker", "sending packet type: " + packet.getType());
		if (packet.payload != null) {
			Logger.writeLog("obretor_worker", "send param:" + packet.payload.describe());
		}
		if (!packet.send(connection, sendCrypto)) {
			Logger.writeLog("obretor_worker", "packet send error caused by NetworkError");
			reconnect(false, ErrorReason.NetworkError);
			return;
		}
		lastActivity = System.currentTimeMillis();
		if (packet.getKind() == 3) {
			handler.sendEmptyMessage(WorkerMessage.REQUEST_DONE.getCode());
		} else if (packet.getKind() == 2) {
			Message message = handler.obtainMessage();
			message.what = WorkerMessage.RECEIVE.getCode();
			if (packet.getType() == PacketType.PushMessageAck) {
				// For a push ack, the type stored on it in onReceive is forwarded, so waiting
				// resumes for the response that was pending when the push arrived.
				message.obj = ((PushAck) packet).type;
			} else {
				message.obj = packet.getType();
			}
			handler.sendMessage(message);
		}
	}

	private void sendMessage(Packet packet) {
		Message message = handler.obtainMessage();
		message.what = WorkerMessage.SEND.getCode();
		message.obj = packet;
		handler.sendMessage(message);
	}

	/**
	 * Repeated LogicalErrors reconnect without delay until the fifth in a row. For example, the
	 * counts run 0, 1, 2, 3 and then 4, and 4 > 3 turns the reason into NetworkError with the
	 * count reset, so the next reconnect backs off.
	 */
	private void reconnect(boolean isClearToken, ErrorReason reason) {
		Logger.writeLog("obretor_worker",
				"receive reconnect isClearToken=" + isClearToken + " reason=" + (reason != null ? reason.name() : null));

		if (isClearToken) {
			listener.clearToken();
		}
		if (lastReason == reason) {
			retryCount++;
		} else {
			retryCount = 0;
			lastReason = reason;
		}
		if (lastReason == ErrorReason.LogicalError && retryCount > 3) {
			retryCount = 0;
			lastReason = ErrorReason.NetworkError;
		}
		Logger.writeLog("obretor_worker", "sendReconnect mRetry=" + retryCount + " mReason="
				+ (lastReason != null ? lastReason.name() : null));
		// reconnect request, handled in handleMessage
		handler.sendEmptyMessage(20000);
	}

	@Override
	public final void onReceive(Object param) {
		idle = param == null;
		if (idle) {
			releaseWakeLock();
		}
		connection.setTimeout(idle ? 600000 : 10000);
		PacketType packetType = idle ? null : ((PacketType) param);

		Logger.writeLog("obretor_worker", "receiving data with type:" + packetType);

		Packet packet = Packet.parse(connection, packetType, recvCrypto);
		if (connection.isErrored()) {
			reconnect(false, ErrorReason.NetworkError);
			return;
		}
		if (packet == null) {
			// An idle read that returns nothing just ends the wait. If more than 270000 ms have
			// passed since the last send, a heartbeat packet rides along as the message object.
			if (idle) {
				Message message = handler.obtainMessage();
				message.what = WorkerMessage.REQUEST_DONE.getCode();
				if (System.currentTimeMillis() - lastActivity > 270000) {
					message.obj = Packet.create(PacketType.HeartBeat, null);
				}
				handler.sendMessage(message);
				idle = false;
				return;
			}
			reconnect(false, ErrorReason.LogicalError);
			return;
		}
		acquireWakeLock(DeviceInfo.getContext());
		PacketHeader header = packet.header;
		Logger.writeLog("obretor_worker", "receive=>type:" + (header == null ? "null" : header.type) + " data: "
				+ (packet.payload == null ? "null" : packet.payload.describe()));
		// A kind 1 packet is a push. An ack copying its id, title, content and header sequence is
		// built, the push is delivered to the listener, and only then is the ack queued for
		// sending.
		if (packet.getKind() == 1) {
			ClickMessage ack = new ClickMessage();
			ack.content = ((PushMessage) packet.payload).content;
			ack.title = ((PushMessage) packet.payload).title;
			ack.id = ((PushMessage) packet.payload).id;
			PushAck push = (PushAck) Packet.create(PacketType.PushMessageAck, ack);
			if (push == null) {
				reconnect(false, ErrorReason.LogicalError);
			} else {
				push.setSequence(packet.getHeader().sequence);
				if (packetType != null && packetType != packet.getType()) {
					push.type = packetType;
				}
				listener.onPushMessage((PushMessage) packet.payload);
				sendMessage(push);
			}
		} else if (packet.getKind() == 3) {
			Logger.writeLog("obretor_worker", "receive response type: " + packet.getType());
			if (packet.getType() == PacketType.RegisterResponse) {
				// Header type 1 matches the type RegisterRequest sets on the request.
				if (packet.getHeader().type != 1) {
					reconnect(false, ErrorReason.LogicalError);
					Logger.logFatalError("register response type error!");
					return;
				}
				RegisterResponse registerPacket = (RegisterResponse) packet.payload;
				listener.onRegisterResponse(registerPacket);
			} else if (packet.getType() == PacketType.LoginResponse) {
				if (packet.getHeader().type != 2) {
					Logger.logFatalError("login response type error!");
					reconnect(false, ErrorReason.LogicalError);
					return;
				}
				LoginResponse loginPacket = (LoginResponse) packet.payload;
				listener.onLoginResponse(loginPacket);
			} else if (packet.getType() == PacketType.Ack || listener.handlePacket(packet)) {

			} else {
				reconnect(false, ErrorReason.LogicalError);
				return;
			}
			handler.sendEmptyMessage(WorkerMessage.REQUEST_DONE.getCode());
		} else if (packet.getKind() == 4) {
			reconnect(false, ErrorReason.LogicalError);
		} else if (packet.getKind() == 5) {
			reconnect(true, ErrorReason.LogicalError);
		}

	}

	@Override
	public final void onDone() {
		Logger.writeLog("obretor_worker", "register done, close");
		initConnection();
	}

	@Override
	public final void onSchedule(Object listenerDefined) {
		if (connection.hasPendingData()) {
			Logger.writeLog("obretor_worker", "schedule receiving push");
			handler.sendEmptyMessage(WorkerMessage.RECEIVE.getCode());
		} else {
			Packet packet = listener.pollPacket();
			if (packet == null && listenerDefined != null) {
				packet = (Packet) listenerDefined;
			}
			if (packet == null) {
				Logger.writeLog("obretor_worker", "schedule wait push");
				handler.sendEmptyMessage(WorkerMessage.RECEIVE.getCode());
			} else {
				Logger.writeLog("obretor_worker", "schedule send heart beat or request: " + packet.getType());
				sendMessage(packet);
			}
		}
	}

	/**
	 * The old connection is closed before reconnecting. A successful connect clears NetworkError
	 * retry state, and both ciphers are reset so each connection starts fresh. quitting is checked
	 * again because connecting can take time. The session state and the first request (register or
	 * login) follow listener.isRegistered().
	 */
	protected final void initConnection() {
		Logger.writeLog("obretor_worker", "initConnection invoked");
		if (quitting) {
			return;
		}
		connection.close();
		if (!connection.connect()) {
			reconnect(false, ErrorReason.NetworkError);
			return;
		}
		if (lastReason == ErrorReason.NetworkError) {
			retryCount = 0;
			lastReason = null;
		}
		sendCrypto.reset();
		recvCrypto.reset();
		if (quitting) {
			return;
		}
		Packet packet;
		if (!listener.isRegistered()) {
			session = new ConnectionSession(this, SessionState.UNREGISTERED);
			packet = Packet.create(PacketType.RegisterRequest, null);
			Logger.writeLog("obretor_worker", "[initConnection] Send register request!");
		} else {
			session = new ConnectionSession(this, SessionState.REGISTERED);
			packet = Packet.create(PacketType.LoginRequest, null);
			Logger.writeLog("obretor_worker", "[initConnection] Send login request!");
		}
		if (packet == null) {
			// no request packet could be built, so the process is killed
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			sendMessage(packet);
		}
	}

	@Override
	public final boolean handleMessage(Message msg) {
		Logger.writeLog("obretor_worker", "Message is % " + msg.what);
		// quit request
		if (msg.what == 20001) {
			return quit();
		}
		if (quitting) {
			return true;
		}
		// reconnect request
		if (msg.what == 20000) {
			boolean isNetworkError = lastReason == ErrorReason.NetworkError;
			if (isNetworkError) {
				Random random = new Random();
				// The delay is a random remainder plus 60 seconds; for example, a remainder of 45
				// gives 105 s, or 105000 ms.
				int second = (Math.abs(random.nextInt()) % 120) + 60;
				Logger.writeLog("obretor_worker", "error sleeping before retry: " + second * 1000);
				releaseWakeLock();
				long sleepTime = second * 1000;
				// An alarm with the same delay is scheduled before the thread waits on its own
				// monitor, which wakeWorker or an interrupt can end early.
				PushUtil.scheduleAlarm(sleepTime, 0, "com.obretor.action.RETRY_CONNECT_ALARM");
				try {
					synchronized (this) {
						this.wait(sleepTime);
					}
				} catch (InterruptedException e) {
					Logger.logException(e);
				}
			}
			Logger.writeLog("obretor_worker", "sleep finished. mIsQuitting:" + quitting);
			if (!quitting) {
				initConnection();
			}
		} else {
			// Codes other than 20000 and 20001 are mapped to WorkerMessage and passed to the
			// session, together with the message object.
			WorkerMessage messageType = WorkerMessage.fromCode(msg.what);
			if (quitting) {
				return true;
			}
			session.dispatch(messageType, msg.obj);
		}
		return true;
	}
}
