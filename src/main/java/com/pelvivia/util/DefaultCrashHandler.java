/*
 * Installs itself as the process-wide default handler for uncaught exceptions, records the crash
 * and kills the process. A crash within 60 seconds of the previous one only updates the timestamp
 * and exits. Otherwise the stack trace goes to an optional ICrashHandler and is stored once per
 * key in the tj2345_error preferences. init or initWithHandler must run before any crash, since
 * context is null until then.
 */
package com.pelvivia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelvivia.log.LaunchDataManager;
import com.pelvivia.service.ICrashHandler;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class DefaultCrashHandler implements Thread.UncaughtExceptionHandler {
	// 程序的Context对象
	private Context context;
	// 自定义的崩溃处理
	private ICrashHandler crashHandler;
	// CrashHandler实例
	private static DefaultCrashHandler instance;
	private DefaultCrashHandler() {
	
	}
	/**
	 * 描述：获取CrashHandler实例。
	 * 
	 * @return CrashHandler
	 */
	public static synchronized DefaultCrashHandler getInstance() {
		if (instance == null) {
			instance = new DefaultCrashHandler();
		}
		return instance;
	}
	/**
	 * 描述：初始化。
	 * 
	 * @param context
	 *            Context参数
	 */
	public final void init(Context context) {
		this.context = context;
		// Replaces any previously installed default handler, which is not kept or chained.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	public final void initWithHandler(Context context, ICrashHandler handler) {
		init(context);
		// The custom handler is assigned after installation, so a crash in between runs without
		// it.
		this.crashHandler = handler;
	}
	@Override
	public final void uncaughtException(Thread thread, Throwable exception) {
		final long nowTime = System.currentTimeMillis();// 单位为毫秒
		final SharedPreferences sp = PrefsUtil.getPreferences(context);
		final long preErrorStamp = sp.getLong("preErrorStamp", 0);
		// Example: a crash at 100,000 ms after one at 70,000 ms differs by 30,000, which is under
		// 60,000, so it takes the quick exit; a first crash with stamp 0 never does.
		if (preErrorStamp != 0 && nowTime - preErrorStamp < 60000) {
			// 结束进程
			LaunchDataManager.logError("TJStatistics", "< 60s");
			// The timestamp is stored on both paths, so a steady stream of crashes keeps taking
			// the quick exit.
			sp.edit().putLong("preErrorStamp", nowTime).commit();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			sp.edit().putLong("preErrorStamp", nowTime).commit();
			final String error = getExceptionString(exception);
			if (this.crashHandler != null) {//自定义操作
				this.crashHandler.uncaughtException(error);
			}
			if (!TextUtils.isEmpty(error)) {
				// 相同的错误只保存一次
				final String errorKey = LaunchDataManager.keyOf(error);
				final SharedPreferences errorSp = PrefsUtil.getNamedPreferences(context, "tj2345_error");
				if (!errorSp.contains(errorKey)) {
					errorSp.edit().putString(errorKey, error).commit();
				}
			}
			try {
				// Short pause before killing the process; any error from sleep is ignored.
				Thread.sleep(300);
			} catch (final Exception e) {
			}
			// 结束进程
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	/**
	 * 描述：获取异常的堆栈信息。
	 * 
	 * @param exception
	 *            异常
	 * @return 堆栈信息，异常为空时返回空字符串
	 */
	private String getExceptionString(Throwable exception) {
		if (exception == null) {
			// An empty result makes uncaughtException skip storing the error, while the custom
			// handler still receives it.
			return "";
		}
		final StringWriter writer = new StringWriter();
		final PrintWriter pw = new PrintWriter(writer);
		exception.printStackTrace(pw);
		// Closing the PrintWriter flushes it before writer is read.
		pw.close();
		LaunchDataManager.logError("TJStatistics", writer.toString());
		return writer.toString();
	}
}
