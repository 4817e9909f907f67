/*
 * Plain holder for one launch record's times, session and sent flag.
 */
package com.pelvivia.log.model;

/**
 * 启动信息
 */
public final class LaunchInfo {
	public long endTime;
	public long startTime;
	public int totalTime;
	public String session;
	public int startSended;
}
