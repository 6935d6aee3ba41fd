/*
 * Takes each log entry a Tracer passes on: source class, level, message and throwable.
 */
package com.valmetor.socketclient;

public interface ITracer {

	public void trace(String className, Tracer.Level level,String message, Throwable e);
	
}
