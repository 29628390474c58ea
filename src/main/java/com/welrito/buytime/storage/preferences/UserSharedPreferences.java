/*
 * Keeps a separate private preferences file for each user, named "user_" plus the user id stored
 * by AppSharedPreferences. It offers generic typed accessors and a store of chat user profiles
 * keyed by their user id. getInstance builds a new instance whenever the stored user id changes.
 * Callers should fetch it each time rather than keep a reference across a user switch.
 */
package com.welrito.buytime.storage.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.welrito.buytime.BuyTimeApplication;
import com.welrito.buytime.http.model.ChatUserInfo;

/**
 * **********************************************************<br/> 
 * Description : 当前用户参数存储（通配，适用单用户）<br/> 
 * ***********************************************************<br/>
 */

public class UserSharedPreferences {
	private static UserSharedPreferences instance = null;
	private SharedPreferences user = null;
	/**
	 * Captured once, when the object is built. Field initializers run before the constructor body,
	 * so the file name below uses this value. With no id stored it is empty, and the file is named
	 * "user_".
	 */
	private String userId = AppSharedPreferences.getInstance().getUserId();
	public UserSharedPreferences(){
		user = BuyTimeApplication.getInstance().getSharedPreferences("user_"+userId,Context.MODE_PRIVATE);
	}
	
	public static UserSharedPreferences getInstance() {
		// Compares the cached id with the current one. A mismatch means a different or cleared
		// user, so a new instance is opened on that id's file.
		if (instance == null || !instance.userId.equals(AppSharedPreferences.getInstance().getUserId())) {
			instance = new UserSharedPreferences();
		}
		return instance;
	}
	
	public void clearAllData(){
		user.edit().clear().commit();
	}
	
	public void setStringValue(String key,String Value){
		user.edit().putString(key, Value).commit();
	}
	
	public String getStringValue(String key,String defaultString){
		return user.getString(key, defaultString);
	}
	
	public void setBooleanValue(String key,boolean value){
		user.edit().putBoolean(key, value).commit();
	}
	
	public boolean getBooleanValue(String key,boolean defaultBoolean){
		return user.getBoolean(key, defaultBoolean);
	}
	
	public void setFloatValue(String key,Float value){
		user.edit().putFloat(key, value).commit();
	}
	
	public Float getFloatValue(String key,Float defaultFloat){
		return user.getFloat(key, defaultFloat);
	}
	
	public void setLongValue(String key,Long value){
		user.edit().putLong(key, value).commit();
	}
	
	public Long getLongValue(String key,long defaultLong){
		return user.getLong(key, defaultLong);
	}
	
	public void setIntValue(String key,int value){
		user.edit().putInt(key, value).commit();
	}
	
	public int getIntValue(String key,int defaultInt){
		return user.getInt(key, defaultInt);
	}
	
	//以下为APP辅助参数
	private static final String CHAT_USERINFO = "chat_userinfo_";		//聊天用户信息
	
	public void setChatUserInfo(ChatUserInfo chatUserInfo){
		// The key is the prefix plus the profile's own user id, so saving a profile with the same
		// id replaces the earlier entry. The value is the profile's toString text.
		user.edit().putString(CHAT_USERINFO+chatUserInfo.getUserid(), chatUserInfo.toString()).commit();
	}
	
	public ChatUserInfo getChatUserInfo(String userId){
		ChatUserInfo chatUserInfo = null;
		String chatuserString = user.getString(CHAT_USERINFO+userId, "");
		// A missing entry yields null rather than an empty object, so callers must handle null.
		if(!TextUtils.isEmpty(chatuserString)){
			chatUserInfo = JSON.parseObject(chatuserString,ChatUserInfo.class);
		}
		return chatUserInfo;
	}
}
