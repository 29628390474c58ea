/*
 * Binds one RequestHandler to the HTTP callback chain, forwarding start, parsed success and
 * failure to it. With a null handler, these callbacks are dropped.
 */
package com.welrito.buytime.http;

import com.welrito.buytime.utils.LogUtils;

/**
 * http的回调基础类
 *
 * @param <T>
 */
public class BaseResponseHandler<T> extends BaseHttpRequestCallBack {
	private static String getTAG() {
		return BaseResponseHandler.class.getSimpleName();
	}

	private RequestHandler<T> handler = null;

	public BaseResponseHandler(RequestHandler<T> requestHandler) {
		super();
		handler = requestHandler;
	}

	@Override
	public void onStart() {
		if (handler != null) {
			handler.onStart();
		}
	}

	@Override
	public void onSuccess(String s) {
		if (handler != null) {
			resultHandler(s, handler);
		}
	}

	@Override
	public void onFailure(String code, String message) {
		// Failures are logged here before they are forwarded, in addition to the transport log in
		// the parent class.
		LogUtils.e(getTAG(), "errorCode : " + code + ", errorMessage: "
				+ message);
		if (handler != null) {
			handler.onFailure(code, message);
		}
	}

}
