/*
 * One-to-one text chat with the user passed in the "userid" extra. onCreate refuses a chat with
 * oneself, names the header from cached chat user info and wires the send button. refreshMessages
 * rebuilds the text lines from the chat SDK's conversation on each resume, after each send and
 * after a failed send. sendText hands the message to the SDK and refreshes at once, without
 * waiting for the result.
 */
package com.welrito.buytime.ui.activity.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.welrito.buytime.AppManager;
import com.welrito.buytime.R;
import com.welrito.buytime.http.model.ChatUserInfo;
import com.welrito.buytime.storage.preferences.AppSharedPreferences;
import com.welrito.buytime.storage.preferences.UserSharedPreferences;
import com.welrito.buytime.ui.activity.base.BaseActivity;
import com.welrito.buytime.utils.ToastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊界面：显示与对方的消息并发送文字
 */
public class ChatActivity extends BaseActivity {

	private String userId;
	private String myUserId;
	private String userName;
	private EditText editTextMessage;
	/**
	 * This is the adapter's backing list; refreshMessages clears and refills it in place, so the
	 * adapter keeps seeing the same list.
	 */
	private List<String> messageTexts = new ArrayList<String>();
	private ArrayAdapter<String> messageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getStringExtra("userid");
		myUserId = AppSharedPreferences.getInstance().getUserId();
		// Requires the userid extra, because it is compared here against the stored id of the
		// logged-in user.
		if(userId.equals(myUserId)){
			ToastManager.getInstance().showToast(this, getResources().getString(R.string.Cant_chat_with_yourself));
			finish();
			return;
		}
		setContentLayout(R.layout.activity_chat);
		hideHeaderButtonRight(true);
		getHeaderButtonLeft().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppManager.getInstance().finishActivity();
			}
		});
		ChatUserInfo chatUserInfo = UserSharedPreferences.getInstance().getChatUserInfo(userId);
		// Falls back to the raw id when no cached info exists or its name is empty.
		userName = chatUserInfo != null && !TextUtils.isEmpty(chatUserInfo.getUsername()) ? chatUserInfo.getUsername() : userId;
		getHeaderTextViewTitle().setText(userName);

		messageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, messageTexts);
		((ListView) findViewById(R.id.list)).setAdapter(messageAdapter);
		editTextMessage = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(editTextMessage.getText().toString().trim());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is still null when onCreate ended early for a self-chat, so no refresh
		// happens then.
		if(messageAdapter != null){
			refreshMessages();
		}
	}

	private void refreshMessages() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
		messageTexts.clear();
		for(EMMessage message : conversation.getAllMessages()){
			if(message.getType() == EMMessage.Type.TXT){
				// Only text messages become lines: those from the logged-in user are labelled 我
				// and the rest get the other user's name, giving for example 我：hi.
				String sender = myUserId.equals(message.getFrom()) ? "我" : userName;
				messageTexts.add(sender + "：" + ((TextMessageBody) message.getBody()).getMessage());
			}
		}
		// Showing the conversation marks every message in it as read.
		conversation.markAllMessagesAsRead();
		messageAdapter.notifyDataSetChanged();
	}

	private void sendText(String text) {
		// The caller trims the input, so whitespace-only text is ignored as well as empty text.
		if(TextUtils.isEmpty(text)){
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setReceipt(userId);
		message.addBody(new TextMessageBody(text));
		// The sender's id travels with the message as the "userid" attribute.
		message.setAttribute("userid", myUserId);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {}

			@Override
			public void onProgress(int progress, String status) {}

			@Override
			public void onError(int code, final String error) {
				// The toast and the list refresh touch views, so they are posted to the UI thread
				// from the callback.
				runOnUiThread(new Runnable() {
					public void run() {
						ToastManager.getInstance().showToast(ChatActivity.this, "发送失败：" + error);
						refreshMessages();
					}
				});
			}
		});
		editTextMessage.setText("");
		// Refreshes right after handing the message to the SDK and clearing the input, without
		// waiting for onSuccess.
		refreshMessages();
	}
}
