/*
 * Stand-in for the Logger of Google Analytics for Android v3: keeps the log level it is given.
 */
package com.google.analytics.tracking.android;

public class Logger {

	public enum LogLevel { VERBOSE, INFO, WARNING, ERROR }

	private LogLevel logLevel = LogLevel.WARNING;

	public void setLogLevel(LogLevel level) {
		logLevel = level;
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}
}
