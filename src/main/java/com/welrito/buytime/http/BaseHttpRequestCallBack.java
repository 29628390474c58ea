/*
 * Adapts xUtils string callbacks into simpler success and failure hooks that take strings, logging
 * each response or error first. Subclasses implement the two abstract methods. resultHandler
 * parses a success body as a ResponseData envelope and routes it to a RequestHandler. It either
 * passes the result text through or parses it into the handler's declared type.
 */
package com.welrito.buytime.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welrito.buytime.AppConstant;
import com.welrito.buytime.http.model.ResponseData;
import com.welrito.buytime.utils.LogUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseHttpRequestCallBack extends RequestCallBack<String> {

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		super.onLoading(total, current, isUploading);
	}

	@Override
	public void onFailure(HttpException exception, String message) {
		// Turns the numeric exception code into a string, so transport errors reach the same
		// onFailure(code, message) hook as server errors.
		LogUtils.http("ResponseError", "错误码：" + exception.getExceptionCode() + "\n" + exception.getMessage());
		onFailure(String.valueOf(exception.getExceptionCode()), exception.getMessage());
	}
	
	public abstract void onFailure(String code, String message);

	public abstract void onSuccess(String s);

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		LogUtils.http("ResponseSuccess", responseInfo.result);
		onSuccess(responseInfo.result);
	}
	
	@SuppressWarnings("unchecked")
	protected <T> void resultHandler(String result, RequestHandler<T> requestHandler){
		// A null or empty body is not parsed. It is reported with the app's undefined-error code
		// and an empty message.
		if(!TextUtils.isEmpty(result)){
			ResponseData responseData = JSON.parseObject(result, ResponseData.class);
			if(responseData.getError().getCode() == AppConstant.CODE_SUCCESS){
				// Reads T from the handler's generic superclass. The handler must therefore be a
				// subclass that names a concrete type argument, such as new
				// RequestHandler<AllCategoryInfo>(){...}. Otherwise the cast to ParameterizedType
				// fails outside the try block.
				Type type = ((ParameterizedType)requestHandler.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
				try{
					// When T is String, the raw result text is passed through without parsing.
					if(type.equals(String.class)){
						requestHandler.onSuccess((T)responseData.getResult());
					}else if(type.getClass().equals(Boolean.class)){
						requestHandler.onSuccess((T)responseData.getResult());
					}else if(type.getClass().equals(Integer.class)){
						requestHandler.onSuccess((T)responseData.getResult());
					}else if(type.getClass().equals(Long.class)){
						requestHandler.onSuccess((T)responseData.getResult());
					}else if(type.getClass().equals(Double.class)){
						requestHandler.onSuccess((T)responseData.getResult());
					}else{
						// Other types are parsed from the result text as JSON. A parse error, or
						// an exception thrown inside onSuccess, is caught and reported through
						// onFailure with the envelope's own code and info.
						T t = JSON.parseObject(responseData.getResult(), type);
						requestHandler.onSuccess(t);
					}
				}catch (Exception e) {
					e.printStackTrace();
					requestHandler.onFailure(responseData.getError().getCode()+"", responseData.getError().getInfo());
				}
			}else{
				// A non-success code in the envelope goes straight to onFailure with the server's
				// code and info.
				requestHandler.onFailure(responseData.getError().getCode()+"", responseData.getError().getInfo());
			}
		}else{
			requestHandler.onFailure(AppConstant.APP_EXCEPTION_UNDEFINE, "");
		}
	}
}
