// Stand-in for the Easemob chat SDK (not served by any registry): in-process chat service, accounts, login and each account's conversations, kept in memory.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();
    private static final Map<String, String> accounts = new HashMap<String, String>();
    private static final Map<String, Hashtable<String, EMConversation>> conversations =
            new HashMap<String, Hashtable<String, EMConversation>>();
    private static String currentUser;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
        if (accounts.containsKey(username)) {
            throw new EaseMobException(-1015, "user already exists");
        }
        accounts.put(username, password);
    }

    /**
     * This stub runs the callback at once on the calling thread, while Easemob's login works
     * asynchronously and calls back from its own thread.
     */
    public void login(String username, String password, EMCallBack callBack) {
        synchronized (this) {
            if (password == null || !password.equals(accounts.get(username))) {
                username = null;
            } else {
                currentUser = username;
            }
        }
        if (username == null) {
            callBack.onError(-1005, "invalid user or password");
        } else {
            callBack.onSuccess();
        }
    }

    public void logout(EMCallBack callBack) {
        synchronized (this) {
            currentUser = null;
        }
        callBack.onSuccess();
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /**
     * This body is empty in the stub, while Easemob loads stored conversations into memory here;
     * in this stub, conversations only ever live in the static maps.
     */
    public void loadAllConversations() {
    }

    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        return currentUser == null ? new Hashtable<String, EMConversation>() : conversationsOf(currentUser);
    }

    public synchronized EMConversation getConversation(String username) {
        return conversation(currentUser, username);
    }

    /**
     * isGroup and deleteMessages are ignored here, and only the entry in the current user's table
     * goes; in Easemob, deleteMessages also removes the stored messages.
     */
    public synchronized boolean deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
        return currentUser != null && conversationsOf(currentUser).remove(username) != null;
    }

    public void sendMessage(EMMessage message, EMCallBack callBack) {
        synchronized (this) {
            message.from = currentUser;
            conversation(currentUser, message.getTo()).addMessage(message, false);
            conversation(message.getTo(), currentUser).addMessage(message, true);
        }
        callBack.onSuccess();
    }

    private static Hashtable<String, EMConversation> conversationsOf(String owner) {
        Hashtable<String, EMConversation> table = conversations.get(owner);
        if (table == null) {
            table = new Hashtable<String, EMConversation>();
            conversations.put(owner, table);
        }
        return table;
    }

    private static EMConversation conversation(String owner, String username) {
        Hashtable<String, EMConversation> table = conversationsOf(owner);
        EMConversation conversation = table.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            table.put(username, conversation);
        }
        return conversation;
    }
}
