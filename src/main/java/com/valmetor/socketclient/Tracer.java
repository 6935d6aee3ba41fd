/*
 * Per-class logger that passes messages to one static ITracer, filtered by one static minimum
 * level shared by every Tracer. initilize must set the ITracer before any message at or above that
 * level is logged, since trace calls it directly.
 */
package com.valmetor.socketclient;

public class Tracer {
	
	public enum Level {

		debug, info, warn, error
	}	
	
	private static ITracer _itrace;
	private String _className;

	public Tracer(String className) {
		_className = className;
	}

	public static void initilize(ITracer itrace) {
		_itrace = itrace;
	}
	public static void setLevel(Level level){
		sLogLevel=level;
	}
	private static Level sLogLevel=Level.debug;
	private void trace(Level level, String message) {
		trace(level, message, null);
	}

	private void trace(Level level, String message, Throwable ex) {
		// Levels are compared by ordinal in declared order: debug 0, info 1, warn 2, error 3. With
		// the level at warn, info (1) is dropped and error (3) is passed on.
		if(level.ordinal()>=sLogLevel.ordinal()){
		_itrace.trace(_className, level, message, ex);
		}
	}

	public void debug(String message) {
		trace(Level.debug, message);
	}

	public void debug(String message, Throwable ex) {
		trace(Level.debug, message, ex);
	}

	public void info(String message) {
		trace(Level.info, message);
	}

	public void info(String message, Throwable ex) {
		trace(Level.info, message, ex);
	}

	public void warn(String message) {
		trace(Level.warn, message);
	}

	public void warn(String message, Throwable ex) {
		trace(Level.warn, message, ex);
	}

	public void error(String message) {
		trace(Level.error, message);
	}

	public void error(String message, Throwable ex) {
		trace(Level.error, message, ex);
	}

}
