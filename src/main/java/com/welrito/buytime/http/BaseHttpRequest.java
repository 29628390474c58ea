/*
 * Sends HTTP requests through one shared xUtils HttpUtils client, logging the URL and, for GET and
 * POST, the request body as text before sending. GET, POST and upload calls store their handle in
 * one static field, and downloads store theirs in another. The two cancel methods can therefore
 * reach only the most recently started request of each kind. Each method also returns its handler,
 * so a caller can keep it and cancel that specific request itself.
 */
package com.welrito.buytime.http;

import com.welrito.buytime.utils.LogUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;

import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public class BaseHttpRequest {
	private static final String TAG = BaseHttpRequest.class.getSimpleName();
	
	private static HttpUtils mHttpUtils;
	private static HttpHandler<File> mHttpHandlerFile = null;
	private static HttpHandler mHttpHandlerNormal = null;
	
	/**
	 * Creates the client on first use and sets the 60*1000 = 60000 ms timeout again on every call.
	 * All request methods share this one instance.
	 */
	private static HttpUtils getHttpUtils(){
		if(mHttpUtils == null){
			mHttpUtils = new HttpUtils();
		}
		mHttpUtils.configTimeout(60*1000);
		return mHttpUtils;
	}
	
	public static <T> HttpHandler<T> httpGET(String requestUrl, RequestParams params, RequestCallBack<T> callBack) {
		// Without an entity, the params' toString text is what gets logged. With an entity, its
		// body is read as UTF-8 text for the log only. A parse or IO failure is printed, and the
		// fallback text is logged instead.
		String strRequestParams = params.toString();
		try {
			if (params.getEntity() != null) {
				strRequestParams = EntityUtils.toString(params.getEntity(), "utf-8");
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}  catch (IOException e1) {
			e1.printStackTrace();
		}
		LogUtils.http("RequestURL", requestUrl);
		LogUtils.http("RequestParams", strRequestParams);
		// Overwrites the shared handle. A later cancelHttpHandlerNormal call cancels this request
		// only if no other GET, POST or upload has started since.
		mHttpHandlerNormal = getHttpUtils().send(HttpRequest.HttpMethod.GET, requestUrl, params, callBack);
		return mHttpHandlerNormal;
	}
	
	/**
	 * http的POST请求
	 * @param requestUrl 请求路径
	 * @param params 封装参数
	 * @param callBack String 可以替换的其显示的对象
	 * @return
	 */
	public static <T> HttpHandler<T> httpPOST(String requestUrl, RequestParams params, RequestCallBack<T> callBack) {
		// Set before the entity is read, so both the logged text and the sent body carry the UTF-8
		// JSON content type.
		params.setContentType("application/json; charset=utf-8");
		String strRequestParams = params.toString();
		try {
			strRequestParams = EntityUtils.toString(params.getEntity(), "utf-8");
		} catch (ParseException e1) {
			e1.printStackTrace();
		}  catch (IOException e1) {
			e1.printStackTrace();
		}
		LogUtils.http("RequestURL", requestUrl);
		LogUtils.http("RequestParams", strRequestParams);
		mHttpHandlerNormal = getHttpUtils().send(HttpRequest.HttpMethod.POST, requestUrl, params, callBack);
		return mHttpHandlerNormal;
	}
	
	/**
	 * 取消非文件类的普通请求
	 */
	public static void cancelHttpHandlerNormal(){
		// Skips a handle that is absent or already cancelled. Only the latest GET, POST or upload
		// is reachable here.
		if(mHttpHandlerNormal != null && !mHttpHandlerNormal.isCancelled()){
			mHttpHandlerNormal.cancel();
		}
	}
	
	/**
	 * http的上传请求
	 * @param requestUrl 请求路径
	 * @param params 封装参数
	 * @param callBack String 可以替换的其显示的对象
	 * @return
	 */
	public static <T> HttpHandler<T> httpUpload(String requestUrl, RequestParams params, RequestCallBack<T> callBack) {
		// Logs only the URL. The params are not turned into text for logging, and the content type
		// is left as given, unlike httpPOST.
		LogUtils.http("RequestURL", requestUrl);
		mHttpHandlerNormal = getHttpUtils().send(HttpRequest.HttpMethod.POST, requestUrl, params, callBack);
		return mHttpHandlerNormal;
	}
	
	/**
	 * http的下载请求
	 * @param requestUrl 请求路径
	 * @param target 下载存放路径
	 * @param params 封装参数
	 * @param callback File 可以替换的其显示的对象
	 * @return
	 */
	public static HttpHandler<File> httpDownload(String requestUrl, String target, RequestParams params, final RequestCallBack<File> callback) {
		LogUtils.http("RequestURL", requestUrl);
		// Stored apart from the normal handle, so cancelling downloads and cancelling other
		// requests do not affect each other.
		mHttpHandlerFile = getHttpUtils().download(requestUrl, target, params, true, true, callback);
		return mHttpHandlerFile;
	}
	
	/**
	 * 取消File文件类的普通请求
	 */
	public static void cancelmHttpHandlerFile(){
		if(mHttpHandlerFile != null && !mHttpHandlerFile.isCancelled()){
			mHttpHandlerFile.cancel();
		}
	}
}
