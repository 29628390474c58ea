/*
 * Fixed names for the chat layer: usernames for the new-friends, groups and chat-room list
 * entries, an account-removed key, and message attributes that mark video and voice calls.
 */
package com.welrito.buytime.easemob;

public class Constant {
    
    
    /**
     * 新好友请求
     */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    /**
     * 群聊
     */
    public static final String GROUP_USERNAME = "item_groups";
    /**
     * 聊天室
     */
    public static final String CHAT_ROOM = "item_chatroom";
    
    /**
     * Key used to signal that the current account has been removed.
     */
    public static final String ACCOUNT_REMOVED = "account_removed";
    
    // 消息中使用的属性
    /**
     * is video call
     */
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    /**
     * is voice call
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
}
