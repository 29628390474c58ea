/*
 * Receives a request's outcome with the result already converted to T. The start, cancel and
 * progress hooks default to doing nothing.
 */
package com.welrito.buytime.http;

public abstract class RequestHandler<T> {

	protected void onStart(){
	}
	
	protected void onCancelled(){
	}
	
	protected void onLoading(long total, long current, boolean isUploading){
	}
	
	public abstract void onFailure(String code, String message);

	public abstract void onSuccess(T t);
}
