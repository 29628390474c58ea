/*
 * Lists chat conversations, one row per EMConversation, with a title, avatar, last-message digest
 * and time, and an unread badge. getView fills a recycled row through ViewHolder. It then finds
 * the newest message not sent by the logged-in user and uses that message's "userid" attribute to
 * look up a stored ChatUserInfo, which replaces the title and sets the avatar. A long press opens
 * a CustomDialogOperation whose delete callback removes the conversation from both the list and
 * EMChatManager. A tap opens ChatActivity.
 */
package com.welrito.buytime.ui.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.welrito.buytime.R;
import com.welrito.buytime.easemob.utils.SmileUtils;
import com.welrito.buytime.http.model.ChatUserInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.storage.preferences.UserSharedPreferences;
import com.welrito.buytime.ui.activity.chat.ChatActivity;
import com.welrito.buytime.utils.ImageLoaderUtil;
import com.welrito.buytime.utils.ToastManager;
import com.welrito.buytime.view.CustomDialogOperation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {
	private Context mContext;
	private ImageLoader baseImageLoader;
	/**
	 * Kept as passed, not copied, so a delete also removes the entry from the caller's list; never
	 * null after construction.
	 */
	private List<EMConversation> conversationList;
	private DisplayImageOptions mDisplayImageOptionsPhoto = null;
	
	public ChatListAdapter(Context context,ImageLoader baseImageLoader,List<EMConversation> objects){
		mContext = context;
		this.baseImageLoader = baseImageLoader;
		conversationList = objects;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if(conversationList == null){
			conversationList = new ArrayList<EMConversation>();
		}
		mDisplayImageOptionsPhoto = ImageLoaderUtil.initDisplayImageOptions(R.drawable.default_avatar_round);
	}
	
	public int getCount() {
		return conversationList.size();
	}

	public EMConversation getItem(int position) {
		return conversationList.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift after a conversation is deleted.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.activity_chat_list_item, null);
			holder.imageViewUserHead = (ImageView) convertView.findViewById(R.id.imageViewUserHead);
			holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
			holder.textViewSubTitle = (TextView) convertView.findViewById(R.id.textViewSubTitle);
			holder.textViewUnreadCount = (TextView) convertView.findViewById(R.id.textViewUnreadCount);
			holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
			convertView.setTag(holder);
		}else{
			holder  = (ViewHolder) convertView.getTag();
		}
		final EMConversation conversation = conversationList.get(position);
		// INVISIBLE rather than GONE keeps the badge's space, so rows lay out the same with or
		// without unread messages.
		if(conversation.getUnreadMsgCount() > 0){
			// 显示与此用户的消息未读数
			holder.textViewUnreadCount.setText(String.valueOf(conversation.getUnreadMsgCount()));
			holder.textViewUnreadCount.setVisibility(View.VISIBLE);
		}else{
			// 未读数为0,隐藏
			holder.textViewUnreadCount.setVisibility(View.INVISIBLE);
		}
		holder.textViewTitle.setText(conversation.getUserName());
		// With no messages, subtitle and time are cleared, so a recycled row shows no text of an
		// earlier conversation.
		if(conversation.getMsgCount() != 0){
			// 把最后一条消息的内容作为item的message内容
			EMMessage lastMessage = conversation.getLastMessage();
			holder.textViewSubTitle.setText(SmileUtils.getSmiledText(mContext, getMessageDigest(lastMessage, mContext)),
					TextView.BufferType.SPANNABLE);
			holder.textViewTime.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
		}else{
			holder.textViewSubTitle.setText("");
			holder.textViewTime.setText("");
		}
		// The profile is keyed by the "userid" attribute of the newest message not sent by the
		// logged-in user; with no such message, the avatar goes straight to the loader with no
		// profile.
		EMMessage lastOtherMessage = getLastOtherMessage(conversation);
		if(lastOtherMessage != null){
			String userId = "";
			// If the attribute can't be read, the trace is printed and userId keeps its initial
			// value for the lookup.
			try {
				userId = lastOtherMessage.getStringAttribute("userid");
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			ChatUserInfo chatUserInfo = UserSharedPreferences.getInstance().getChatUserInfo(userId);
			if(chatUserInfo != null){
				holder.textViewTitle.setText(chatUserInfo.getUsername());
				// A profile icon URL wins; otherwise a Usersex of "1" picks the girl placeholder,
				// and any other or empty value picks the boy placeholder.
				if(!TextUtils.isEmpty(chatUserInfo.getUsericon())){
					baseImageLoader.displayImage(chatUserInfo.getUsericon(), holder.imageViewUserHead,mDisplayImageOptionsPhoto);
				}else{
					if(!TextUtils.isEmpty(chatUserInfo.getUsersex()) && chatUserInfo.getUsersex().equals("1")){
						holder.imageViewUserHead.setImageResource(R.drawable.default_avatar_girl_rect);
					}else{
						holder.imageViewUserHead.setImageResource(R.drawable.default_avatar_boy_rect);
					}
				}
			}else{
				baseImageLoader.displayImage("", holder.imageViewUserHead, mDisplayImageOptionsPhoto);
			}
		}else{
			baseImageLoader.displayImage("", holder.imageViewUserHead, mDisplayImageOptionsPhoto);
		}
		// Both listeners are set on every bind, replacing those of a recycled row so they act on
		// this position's conversation.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				// The dialog gets the row position and hands a position back to each callback;
				// only delete does anything here.
				CustomDialogOperation dialogOperation  = new CustomDialogOperation(mContext, position, false, false, true, false, false);
				dialogOperation.setOperationInterface(new CustomDialogOperation.OperationInterface() {					
					@Override
					public void onOperationSave(int position) {}					
					@Override
					public void onOperationForwarding(int position) {}					
					@Override
					public void onOperationEdit(int position) {}					
					@Override
					public void onOperationDelete(int position) {
						// The conversation is removed from the list before notifyDataSetChanged,
						// so the ListView redraws from the shortened list.
						conversationList.remove(position);
						EMChatManager.getInstance().deleteConversation(conversation.getUserName(), conversation.isGroup(), false);
						notifyDataSetChanged();
					}					
					@Override
					public void onOperationCopy(int position) {}
				});	
				dialogOperation.show();
				// consume the long press so the click listener does not also fire
				return true;
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username=conversation.getUserName();
				// A conversation whose user name equals the stored user id only shows a toast;
				// group conversations open ChatActivity with no "userid" extra.
				if(username.equals(AppSharedPreferences.getInstance().getUserId())){
					ToastManager.getInstance().showToast(mContext, mContext.getResources().getString(R.string.Cant_chat_with_yourself));
				}else{
					Intent intent = new Intent(mContext, ChatActivity.class);
					// 单聊时传入对方的用户id
					if(!conversation.isGroup()){
						intent.putExtra("userid", username);
					}
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	private final class ViewHolder{
		ImageView imageViewUserHead;
		TextView textViewTitle;
		TextView textViewSubTitle;
		TextView textViewUnreadCount;
		TextView textViewTime;
	}
	
	/**
	 * 根据消息内容和消息类型获取消息内容提示
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		// Text messages give their body text, images give the picture label plus the file name,
		// voice gives the voice label, and every other type gives an empty digest; labels come
		// from mContext, not the context argument.
		String digest = "";
		switch (message.getType()) {
		case TXT: {
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			digest = txtBody.getMessage();
		}
			break;
		case IMAGE: {
			ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
			digest = mContext.getResources().getString(R.string.picture) + imgBody.getFileName();
		}
			break;
		case VOICE: {
			digest = mContext.getResources().getString(R.string.voice);
		}
			break;
		default:
			break;
		}
		return digest;
	}
	
	/**
	 * 获取最后一条对方的消息
	 */
	private EMMessage getLastOtherMessage(EMConversation conversation){
		// Scans from the newest message back and returns the first whose "userid" differs,
		// ignoring case, from the stored user id. It returns null for a null or empty list or when
		// all messages match. For senders A, B, B with user B, it returns A.
		List<EMMessage> messages = conversation.getAllMessages();
		if(messages != null && messages.size() > 0){
			for(int i = messages.size() - 1;i >= 0;i --){
				EMMessage message = messages.get(i);
				String userId = "";
				try {
					userId = message.getStringAttribute("userid");
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
				if(!userId.equalsIgnoreCase(AppSharedPreferences.getInstance().getUserId())){
					return message;
				}
			}
		}
		return null;
	}
}
