/*
 * Wraps a private SharedPreferences file named "app" behind a lazily created instance. It offers
 * generic typed getters and setters plus named accessors for login and user profile fields. Every
 * setter uses commit, which writes synchronously, so the value is on disk when the call returns.
 * The stored user id also decides which per-user file UserSharedPreferences opens.
 */
package com.welrito.buytime.storage.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrito.buytime.BuyTimeApplication;

/**
 * **********************************************************<br/> Description : 当前应用基础参数存储 <br/> 
 * ***********************************************************<br/>
 */

public class AppSharedPreferences {
	/**
	 * Created on the first getInstance call. The constructor is public too, and any extra instance
	 * opens the same "app" file, so it sees the same data.
	 */
	private static AppSharedPreferences instance = null;
	private SharedPreferences app = null;  //存储服务器返回的基本信息
	public AppSharedPreferences(){
		app = BuyTimeApplication.getInstance().getSharedPreferences("app",Context.MODE_PRIVATE); //本地存储
	}
	
	public static AppSharedPreferences getInstance() {
		if (instance == null) {
			instance = new AppSharedPreferences();
		}
		return instance;
	}
	
	public void clearAllData(){
		// Removes every key, including the login state and the user id. On its next getInstance,
		// UserSharedPreferences then switches to the file for an empty id, "user_".
		app.edit().clear().commit();
	}
	
	public void setStringValue(String key,String Value){
		// commit writes synchronously on the calling thread, unlike apply.
		app.edit().putString(key, Value).commit();
	}
	
	public String getStringValue(String key,String defaultString){
		return app.getString(key, defaultString);
	}
	
	public void setBooleanValue(String key,boolean value){
		app.edit().putBoolean(key, value).commit();
	}
	
	public boolean getBooleanValue(String key,boolean defaultBoolean){
		return app.getBoolean(key, defaultBoolean);
	}
	
	/**
	 * setFloatValue and setLongValue take boxed values that are unboxed when stored, so passing
	 * null throws a NullPointerException.
	 */
	public void setFloatValue(String key,Float value){
		app.edit().putFloat(key, value).commit();
	}
	
	public Float getFloatValue(String key,Float defaultFloat){
		return app.getFloat(key, defaultFloat);
	}
	
	public void setLongValue(String key,Long value){
		app.edit().putLong(key, value).commit();
	}
	
	public Long getLongValue(String key,long defaultLong){
		return app.getLong(key, defaultLong);
	}
	
	public void setIntValue(String key,int value){
		app.edit().putInt(key, value).commit();
	}
	
	public int getIntValue(String key,int defaultInt){
		return app.getInt(key, defaultInt);
	}
	
	//以下为APP辅助参数
	private static final String USER_ID = "userid";			//用户ID
	private static final String USER_NAME = "username";		//用户名
	private static final String USER_AVATAR = "usericon";	//用户头像
	private static final String USER_SEX = "usersex";		//用户性别
	private static final String LOGIN_STATUS = "login_status";//登录状态
	private static final String SWITCH_SHOW_PHONE = "switch_show_phone";//是否显示手机号码
	private static final String SWITCH_SHOW_PUSH = "switch_show_push";//语音信息提供PUSH
	private static final String LOGIN_NAME = "login_name";//登录名称
	private static final String LOGIN_PASSWORD = "login_pwd";//登录密码
	
	public void setUserId(String userId){
		app.edit().putString(USER_ID, userId).commit();
	}
	
	/**
	 * Returns an empty string when no id has been stored. UserSharedPreferences names its file
	 * from this value, so changing it switches that store.
	 */
	public String getUserId(){
		return app.getString(USER_ID, "");
	}
	
	public void setUserName(String userName){
		app.edit().putString(USER_NAME, userName).commit();
	}
	
	public String getUserName(){
		return app.getString(USER_NAME, "");
	}
	
	public void setUserAvatar(String userAvatar){
		app.edit().putString(USER_AVATAR, userAvatar).commit();
	}
	
	public String getUserAvatar(){
		return app.getString(USER_AVATAR, "");
	}
	
	public int getUserSex(){
		// Stored as an int and returned as 0 when unset. The meaning of each value is left to
		// callers.
		return app.getInt(USER_SEX, 0);
	}
	
	public void setUserSex(int userSex){
		app.edit().putInt(USER_SEX, userSex).commit();
	}
	
	public void setLoginSuccess(boolean login){
		app.edit().putBoolean(LOGIN_STATUS, login).commit();
	}
	
	public boolean isLogin(){
		// Reports logged out until setLoginSuccess(true) has been saved.
		return app.getBoolean(LOGIN_STATUS, false);
	}
	
	public void setLoginName(String loginName){
		app.edit().putString(LOGIN_NAME, loginName).commit();
	}
	
	public String getLoginName(){
		return app.getString(LOGIN_NAME, "");
	}
	
	public void setPwd(String pwd){
		app.edit().putString(LOGIN_PASSWORD, pwd).commit();
	}
	
	public String getPwd(){
		return app.getString(LOGIN_PASSWORD, "");
	}
	public void setShowPush(boolean push){
		app.edit().putBoolean(SWITCH_SHOW_PUSH, push).commit();
	}
	
	public boolean getShowPush(){
		// Both display switches default to true when never set, so a fresh install acts as if they
		// were turned on.
		return app.getBoolean(SWITCH_SHOW_PUSH,true);
	}
	public void setShowPhone(boolean phone){
		app.edit().putBoolean(SWITCH_SHOW_PHONE, phone).commit();
	}
	
	public boolean getShowPhone(){
		return app.getBoolean(SWITCH_SHOW_PHONE,true);
	}
}
