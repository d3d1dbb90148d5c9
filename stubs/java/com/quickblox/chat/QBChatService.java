// Stand-in for the QuickBlox SDK's QBChatService (the real SDK was a jar inside the app). The
// chat server is in the process: chat login marks a registered user online and makes it the
// current user of this service, each user has one private chat manager, each pair of users has
// one private dialog (the same id from both sides), and a dialog's history keeps the messages
// sent with save_to_history "1" in send order. Callbacks run on the main looper.
package com.quickblox.chat;

import android.content.Context;

import com.quickblox.chat.model.QBChatHistoryMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.StandIn;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QBChatService {

	private static QBChatService instance;
	private static boolean initialized;

	private static final Set<Integer> online = new HashSet<>();
	private static final Map<Integer, QBPrivateChatManager> managers = new HashMap<>();
	private static final Map<String, String> dialogIds = new HashMap<>();
	private static final Map<String, List<QBChatHistoryMessage>> histories = new HashMap<>();

	private Integer currentUserId;

	/** The stand-in keeps no protocol log, so there is nothing to switch. */
	public static void setDebugEnabled(boolean enabled) {
	}

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	public static synchronized void init(Context context) {
		initialized = true;
	}

	public static synchronized QBChatService getInstance() {
		if (instance == null) {
			instance = new QBChatService();
		}
		return instance;
	}

	public synchronized boolean isLoggedIn() {
		return currentUserId != null;
	}

	/** Logs a signed-in user (one with an id) into the chat; the password is not checked. */
	public void login(QBUser user, QBEntityCallback<Void> callback) {
		Integer id = user.getId();
		if (id == null || !StandIn.userExists(id)) {
			StandIn.error(callback, "Unauthorized");
			return;
		}
		synchronized (this) {
			currentUserId = id;
		}
		synchronized (QBChatService.class) {
			online.add(id);
		}
		StandIn.success(callback);
	}

	/** Presence is not shown to anyone in the stand-in; only the login state is checked. */
	public void startAutoSendPresence(int intervalSeconds) throws SmackException.NotLoggedInException {
		if (!isLoggedIn()) {
			throw new SmackException.NotLoggedInException();
		}
	}

	/** The in-process chat has no connection that could drop, so these listeners never hear of one. */
	public void addConnectionListener(ConnectionListener listener) {
	}

	/** The private chat manager of the logged-in user, or null before chat login. */
	public synchronized QBPrivateChatManager getPrivateChatManager() {
		return currentUserId == null ? null : managerOf(currentUserId);
	}

	public static void getDialogMessages(QBDialog dialog, QBRequestGetBuilder builder,
			QBEntityCallback<ArrayList<QBChatHistoryMessage>> callback) {
		ArrayList<QBChatHistoryMessage> page = new ArrayList<>();
		synchronized (QBChatService.class) {
			List<QBChatHistoryMessage> history = histories.get(dialog.getDialogId());
			if (history == null) {
				StandIn.error(callback, "Dialog not found: " + dialog.getDialogId());
				return;
			}
			int from = Math.min(builder.getPagesSkip(), history.size());
			int to = (int) Math.min((long) from + builder.getPagesLimit(), history.size());
			page.addAll(history.subList(from, to));
		}
		StandIn.success(callback, page);
	}

	static synchronized QBPrivateChatManager managerOf(int userId) {
		QBPrivateChatManager manager = managers.get(userId);
		if (manager == null) {
			manager = new QBPrivateChatManager(userId);
			managers.put(userId, manager);
		}
		return manager;
	}

	static synchronized boolean isOnline(int userId) {
		return online.contains(userId);
	}

	/** The id of the one private dialog of two users, made on first use. */
	static synchronized String dialogId(int userA, int userB) {
		String pair = Math.min(userA, userB) + "-" + Math.max(userA, userB);
		String id = dialogIds.get(pair);
		if (id == null) {
			id = "dialog" + (dialogIds.size() + 1);
			dialogIds.put(pair, id);
			histories.put(id, new ArrayList<QBChatHistoryMessage>());
		}
		return id;
	}

	static synchronized void addToHistory(int userA, int userB, QBChatHistoryMessage message) {
		histories.get(dialogId(userA, userB)).add(message);
	}
}
