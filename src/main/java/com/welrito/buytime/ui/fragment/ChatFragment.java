/*
 * Conversation list tab. refresh rebuilds the list from every conversation the chat SDK holds,
 * keeping those with messages and sorting them by newest last message, then tells ChatListAdapter
 * to redraw. It runs on resume and each time the tab is shown again, since MainActivity switches
 * tabs by hide and show, which do not resume a fragment.
 */
package com.welrito.buytime.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.welrito.buytime.R;
import com.welrito.buytime.ui.activity.adapter.ChatListAdapter;
import com.welrito.buytime.ui.activity.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息（会话列表）界面
 */
public class ChatFragment extends BaseFragment{

	/**
	 * Shared with ChatListAdapter and refilled in place, so the adapter always sees the current
	 * list.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	private ChatListAdapter chatListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat, container, false);
		chatListAdapter = new ChatListAdapter(getActivity(), baseImageLoader, conversations);
		((ListView) view.findViewById(R.id.listViewChat)).setAdapter(chatListAdapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			refresh();
		}
	}

	private void refresh() {
		conversations.clear();
		for(EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()){
			// Only conversations holding at least one message are listed, so each one compared
			// below has a last message.
			if(conversation.getMsgCount() > 0){
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long timeA = a.getLastMessage().getMsgTime();
				long timeB = b.getLastMessage().getMsgTime();
				// The sort is descending by last message time, so a conversation whose last
				// message is at 2000 ms comes before one at 1000 ms.
				return timeA == timeB ? 0 : (timeA > timeB ? -1 : 1);
			}
		});
		chatListAdapter.notifyDataSetChanged();
	}
}
