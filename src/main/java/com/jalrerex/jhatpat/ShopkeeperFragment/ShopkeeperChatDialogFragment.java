package com.jalrerex.jhatpat.ShopkeeperFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBPrivateChat;
import com.quickblox.chat.QBPrivateChatManager;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBIsTypingListener;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.listeners.QBPrivateChatManagerListener;
import com.quickblox.chat.model.QBChatHistoryMessage;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBMessage;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.core.QBSettings;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.jalrerex.jhatpat.Activity.ApplicationSingleton;
import com.jalrerex.jhatpat.Activity.ConnectionDetector;
import com.jalrerex.jhatpat.Activity.JhatpatHomeShopkeeperActivity;
import com.jalrerex.jhatpat.Activity.PlayAudioServiceActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Activity.SplashScreenActivity;
import com.jalrerex.jhatpat.Activity.WakeLocker;
import com.jalrerex.jhatpat.Adapter.QBShopkeeperChatAdapter;
import com.jalrerex.jhatpat.Adapter.Touch;
import com.jalrerex.jhatpat.AsyTask.ChatDoneAsyTask;
import com.jalrerex.jhatpat.AsyTask.DealDoneAsyTask;
import com.jalrerex.jhatpat.AsyTask.DownloadImageAsyTask;
import com.jalrerex.jhatpat.AsyTask.OnlineStatusAsyTask;
import com.jalrerex.jhatpat.AsyTask.RatingAsyTask;
import com.jalrerex.jhatpat.AsyTask.ReadMsgStatusAsyTask;
import com.jalrerex.jhatpat.AsyTask.RequestToDeliveryAsyTask;
import com.jalrerex.jhatpat.AsyTask.SendMessageToShopkeeperAsyTask;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.DateTimeFormate;
import com.jalrerex.jhatpat.Data.FileDir;
import com.jalrerex.jhatpat.Data.QuickBloxAppInfo;
import com.jalrerex.jhatpat.Data.SendNotificationService;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.Interface.ShopkeeperChatInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class ShopkeeperChatDialogFragment extends Fragment implements ShopkeeperChatInterface {

	/**
	 * Path of the newest media file to upload: set by a photo request, a gallery pick, a finished
	 * video or getFilename for audio, and read by addFileIntoList. It is static, so every instance
	 * of this class shares it.
	 */
	private static String fileActualPath;
	/**
	 * Photo file name: the current time in milliseconds followed by -jhatpat-.jpg, built in
	 * seletMedia.
	 */
	static String fileName;
	/**
	 * The only type getOutputMediaFile acts on; for any other value it returns the static file
	 * unchanged.
	 */
	public static final int MEDIA_TYPE_VIDEO = 2;
	/**
	 * Set before the video capture starts and read back in onActivityResult for request code 3.
	 */
	private Uri fileUri;
	static FragmentManager mFragmentManager;
	/**
	 * Static request data written by getInstance on every call and read by the server requests,
	 * the message filters and onStart. A later getInstance call replaces these values for the one
	 * shared fragment.
	 */
	static String customer_Email;
	/**
	 * sh_r_id1 is the request id and customer_id the customer id, both kept as strings; onStart
	 * and sendChatMessage(int) parse them with Integer.valueOf.
	 */
	static String sh_r_id1, customer_id;
	/**
	 * Set to the host activity in onCreateView; static so the static getOutputMediaFile can pass
	 * it to FileDir.
	 */
	static Context mContext;
	/**
	 * The one shared instance handed out by getInstance.
	 */
	static Fragment mFragment;
	EditText inputbox;
	ImageButton chatbtn;
	Button shop_chat_dealdone, shop_chat_chatdone;
	TextView shop_chat_typingNotification, shop_chat_date,
			shop_chat_shoppingtimemsg,shopkeeper_price1;
	ProgressDialog progress;
	ImageButton shop_chat_speak, shop_chat_image;
	ProgressBar shop_chat_progressbar;
	ImageButton shop_chat_attachement, shop_chat_speakattachment;

	ListView qbchatlv;
	QBShopkeeperChatAdapter qbShopAdpt;
	EditText shop_chat_setpageNumber;
	ConnectionDetector cd;
	String Tag = "shopkeeperChatDialogFragment";

	private QBPrivateChatManager privateChatManager;
	/**
	 * Made in onCreateView; used to post the chat notification while paused and to clear it in
	 * onResume.
	 */
	static SendNotificationService sendNotificationService;
	QBPrivateChat privateChat;
	/**
	 * Becomes true once the customer's chat user is found and false after a failed lookup or
	 * dialog creation. The send button does nothing while it is false.
	 */
	boolean isQBDialog = false;
	int QBDialogid = 0;
	/**
	 * QuickBlox user id of the customer, filled by getOpponentId from customer_Email and used for
	 * both the dialog and the private chat.
	 */
	int opponentId; /* record the oponent Id here */
	/**
	 * The same id is used to show and to clear the chat notification, so onResume removes the one
	 * processMessage posted while paused.
	 */
	int notification_id = 1100;
	/**
	 * Target file of the latest photo, video or audio recording; getOutputMediaFile and
	 * getFilename replace it.
	 */
	static File file;
	/**
	 * Saved by createNewDialog so the page-limit picker can reload the same dialog's history; null
	 * until then.
	 */
	String dialogId;
	/**
	 * Id of the last message sent by sendChatMessage(String); it is only logged.
	 */
	String packet_id;


	/**
	 * Returns the single shared fragment, creating it on the first call, and always overwrites the
	 * static email, request id, customer id and fragment manager. The values live in static
	 * fields, not in fragment arguments, so they must be set here before the view is created. A
	 * second call while the fragment is shown changes the ids its filters and requests use.
	 */
	public static Fragment getInstance(FragmentManager fm,
			String email, String sh_r_id, String cust_id) {
		if (mFragment == null)
			mFragment = new ShopkeeperChatDialogFragment();
		customer_Email = email;
		sh_r_id1 = sh_r_id;
		customer_id = cust_id;
		mFragmentManager = fm;
		return mFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i(Tag, "OnAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(Tag, "OnCreate");
	}

	/**
	 * Binds the views, sets the shared window status, posts the read status and starts the chat
	 * sign-in chain, then wires the buttons and the typing filter. The chat is not ready when this
	 * returns: sending waits for isQBDialog, and the history arrives later through loadHistory.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(Tag, "OnCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		// Set before anything else, because ConnectionDetector, SendNotificationService,
		// SessionManager and unReadMsgStatus all take it.
		mContext = getActivity();
		cd = new ConnectionDetector(mContext);
		// Shared window status: 3 while this view exists; onDestroyView sets it to 2.
		AppInfoMessage.shopkeeper_chat_windowStatus = 3;
		sendNotificationService = new SendNotificationService(mContext);
		View rootView = inflater.inflate(R.layout.shopkeeper_chatdialog_xml,
				container, false);
		inputbox = (EditText) rootView.findViewById(R.id.shop_chat_chatmessage);
		chatbtn = (ImageButton) rootView.findViewById(R.id.shop_chat_submitted);
		qbchatlv = (ListView) rootView.findViewById(R.id.qbchatlv);
		shop_chat_dealdone = (Button) rootView
				.findViewById(R.id.shop_chat_dealdone);
		shop_chat_chatdone = (Button) rootView
				.findViewById(R.id.shop_chat_chatdone);

		shop_chat_typingNotification = (TextView) rootView
				.findViewById(R.id.shop_chat_typingNotification);

		shop_chat_shoppingtimemsg = (TextView) rootView
				.findViewById(R.id.shop_chat_shoppingtimemsg);
		shop_chat_date = (TextView) rootView.findViewById(R.id.shop_chat_date);
		shop_chat_speak = (ImageButton) rootView
				.findViewById(R.id.shop_chat_speak);
		shop_chat_progressbar = (ProgressBar) rootView
				.findViewById(R.id.shop_chat_progressbar);
		shop_chat_attachement = (ImageButton) rootView
				.findViewById(R.id.shop_chat_attachement);
		shop_chat_speakattachment = (ImageButton) rootView
				.findViewById(R.id.shop_chat_speakattachment);
		shop_chat_image = (ImageButton) rootView
				.findViewById(R.id.shop_chat_image);
		shop_chat_setpageNumber = (EditText) rootView
				.findViewById(R.id.shop_chat_setpageNumber);
		// Posts msg_status 1 with online 1; ShopkeeperReadMsgListener then fills the shopping-time
		// text, the date and the attachment buttons.
		unReadMsgStatus("1");
		// Starts the asynchronous QuickBlox chain; its progress dialog stays up until loadHistory
		// or an error path hides it.
		createInstanceOfChat();

		chatbtn.setOnClickListener(addChatListener);
		shop_chat_dealdone.setOnClickListener(addDealDoneListener);
		shop_chat_chatdone.setOnClickListener(addChatDoneListener);
		shop_chat_speak.setOnClickListener(addSpeakListener);
		shop_chat_attachement.setOnClickListener(addShopChatAttachment);
		shop_chat_speakattachment.setOnClickListener(addShopSpeakAttachment);
		shop_chat_image.setOnClickListener(addShopImageAttachment);
		shop_chat_setpageNumber.setOnClickListener(addSetPageNumber);
		// Each typed character sends a typing notification through the filter below; the filter
		// never changes the text.
		inputbox.setFilters(new InputFilter[] { filter });
		 // The balance label belongs to the home activity and is read from its static field, not
		 // from this layout. A stored balance string of "null" shows as "0 Rs", and any other
		 // string, such as "150", is shown as it is; the listener classes below repeat this check
		 // after each server reply.
		 shopkeeper_price1 = JhatpatHomeShopkeeperActivity.shopkeeper_price;
		if(SessionManager.getBlance(mContext).getShopkeeper_balance().equals("null")) {
		       shopkeeper_price1.setText("0 Rs");
		}
		else
		{
			shopkeeper_price1.setText(SessionManager.getBlance(mContext).getShopkeeper_balance());
		}
		return rootView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i(Tag, "OnAactivityCreated");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(Tag, "OnStart");
		try {
			// 0 marks the chat as in the foreground, so processMessage beeps instead of posting a
			// notification.
			AppInfoMessage.shopkeeper_chat_fragmentBG = 0;
			// Records which customer and request are open. A non-numeric id throws and is logged;
			// if only sh_r_id1 fails, active_customer is already set and the request id keeps its
			// old value.
			AppInfoMessage.active_customer = Integer.valueOf(customer_id);
			AppInfoMessage.active_shopkeeper_sh_r_id = Integer
					.valueOf(sh_r_id1);
		} catch (NumberFormatException ne) {
			Log.e(Tag, ne.toString());
		} catch (Exception e) {
			Log.e(Tag, e.toString());
		}
		WakeLocker.release();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(Tag, "onResume");
		// Clears any notification processMessage posted while paused, then reports the shopkeeper
		// online; onStop reports 0.
		if (sendNotificationService != null)
			sendNotificationService.clearChatNotification(notification_id);
		ShopkeeperOnlineStatus("1");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(Tag, "OnPause");
		// 1 makes processMessage post a notification instead of a beep while the chat is hidden.
		AppInfoMessage.shopkeeper_chat_fragmentBG = 1;
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(Tag, "OnStop");
		// Reset the Set Page Number box
		shop_chat_setpageNumber.setText("");
		shop_chat_setpageNumber.setHint(getResources().getString(
				R.string.set_page_number));
		shop_chat_setpageNumber.setHintTextColor(getResources().getColor(
				R.color.black_color));
		// Reports offline, pairing with the online 1 sent in onResume.
		ShopkeeperOnlineStatus("0");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(Tag, "OnDestroyView");
		// Resets the shared flags: no foreground chat, window status 2, and zero for the active
		// customer and request.
		AppInfoMessage.shopkeeper_chat_fragmentBG = 0;
		AppInfoMessage.shopkeeper_chat_windowStatus = 2;
		AppInfoMessage.active_customer = 0;
		AppInfoMessage.active_shopkeeper_sh_r_id = 0;
		// Posts the read status again with online 0; msg_status stays 1.
		unReadMsgStatus("0");
		// The chat listeners go with the view. setUpListener adds them again when the view is
		// created again.
		releaseChat();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(Tag, "OnDestroy");

	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i(Tag, "OnDetach");

	}

	/**
	 * Removes the message listener and the manager listener that setUpListener added. Both objects
	 * exist only after createNewDialog succeeded, so when the view goes earlier there is nothing
	 * to remove and the method does nothing. Failures are printed and ignored.
	 */
	private void releaseChat() {
		// remove QuickBlox listener
		try {
			if (privateChat != null && privateChatManager != null) {
				privateChat.removeMessageListener(privateChatMessageListener);
				privateChatManager
						.removePrivateChatManagerListener(privateChatManagerListener);
			}
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the shopkeeper id, request id, customer id, msg_status 1, user type and the online
	 * flag to the app server. Without a connection a toast is shown and nothing is posted. The
	 * reply goes to ShopkeeperReadMsgListener.
	 */
	private void unReadMsgStatus(String online) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sh_id", ""
				+ SessionManager.getSignIn(mContext).getId()));
		params.add(new BasicNameValuePair("sh_r_id", sh_r_id1));
		params.add(new BasicNameValuePair("customer_id", customer_id));
		params.add(new BasicNameValuePair("msg_status", "1"));
		params.add(new BasicNameValuePair("user_type", ""
				+ SessionManager.getSignIn(mContext).getUsertype()));
		params.add(new BasicNameValuePair("online", online));
		if (!cd.isConnectingToInternet())
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error,
					mContext);
		else
			new ReadMsgStatusAsyTask(mContext, params,
					new ShopkeeperReadMsgListener()).execute();
	}

	/* Quick Blox Web services and chatting codes */

	private void createInstanceOfChat() {
		createSessionForQuickBlox();
	}

	/**
	 * Opens a QuickBlox session with the login and password from SessionManager.getCustomer and
	 * signs that user in once the session exists. The progress dialog shown here is hidden by the
	 * error paths of this method and by loadHistory; with an empty stored email it is hidden at
	 * once and no session is made.
	 */
	private void initiatedChatService() {
		showProgress();
		final QBUser user = new QBUser();
		if (!SessionManager.getCustomer(mContext).getEmail().equals("")) {
			user.setLogin(SessionManager.getCustomer(mContext).getEmail());
			user.setPassword(SessionManager.getCustomer(mContext).getPassword());
			QBAuth.createSession(new QBEntityCallback<QBSession>() {
				@Override
				public void onSuccess(QBSession qbSession, Bundle bundle) {
					// signIn runs from the session callback, so it starts only after a session
					// exists.
					signIn(user);
				}

				@Override
				public void onSuccess() {

				}

				@Override
				public void onError(List<String> error) {
					hideProgress();
					AppInfoMessage.errorMessage(mContext, "" + error);
				}
			});
		} else {
			hideProgress();
			AppInfoMessage.errorMessage(mContext, "User id blanck");
		}
	}

	/**
	 * Signs the user in and, for a non-zero user id, saves the user with that id in the
	 * application object. If chatService is already logged in it goes straight to the opponent
	 * lookup; otherwise loginToChat logs in first. A null chatService ends the chain with an error
	 * message.
	 */
	private void signIn(final QBUser userLogin) {
		QBUsers.signIn(userLogin, new QBEntityCallbackImpl<QBUser>() {
			@Override
			public void onSuccess(QBUser user, Bundle args) {
				int userid = user.getId();
				if (userid != 0) {

					userLogin.setId(userid);

					((ApplicationSingleton) getActivity().getApplication())
							.setCurrentUser(userLogin);

					String password = userLogin.getPassword();

					if (password != null) {
						if (SplashScreenActivity.chatService != null) {
							boolean isLoggedIn = SplashScreenActivity.chatService
									.isLoggedIn();
							if (!isLoggedIn) {
								loginToChat(userLogin);
							} else {
								// initiate Private Chat for Opponent
								new Thread() {
									@Override
									public void run() {
										// QBOppenthandler was built without a Looper, so it is
										// bound to the thread that created the fragment; sending
										// from this thread queues getOpponentId on that thread.
										QBOppenthandler.sendEmptyMessage(0);
									}
								}.start();
							}
						} else {
							hideProgress();
							AppInfoMessage
									.errorMessage(mContext,
											"Error In Chat Service Please Close Your App and again Open");
						}
					} else
						AppInfoMessage.errorMessage(mContext, "Please Login");
				} else
					AppInfoMessage.errorMessage(mContext,
							"User Id Null, do first login");
			}

			@Override
			public void onError(List<String> errors) {
				hideProgress();
				AppInfoMessage.errorMessage(mContext, "" + errors);
			}
		});
	}

	/**
	 * Logs into the chat service, then starts automatic presence at the configured interval and
	 * registers connectionListener. A NotLoggedInException is printed and the opponent lookup
	 * still starts, as signIn starts it when already logged in.
	 */
	private void loginToChat(final QBUser userLogin) {
		// Login to chat service
		SplashScreenActivity.chatService.login(userLogin,
				new QBEntityCallbackImpl() {
					@Override
					public void onSuccess() {
						try {
							SplashScreenActivity.chatService
									.startAutoSendPresence(QuickBloxAppInfo.AUTO_PRESENCE_INTERVAL_IN_SECONDS);
							// Setting chat listner
							QBChatService.getInstance().addConnectionListener(
									connectionListener);
						} catch (SmackException.NotLoggedInException e) {
							e.printStackTrace();
						}
						new Thread() {
							@Override
							public void run() {
								QBOppenthandler.sendEmptyMessage(0);
							}
						}.start();

					}

					@Override
					public void onError(List errors) {
						hideProgress();
						AppInfoMessage.errorMessage(mContext, "" + errors);
					}
				});
	}

	/**
	 * Runs getOpponentId for any message; the message contents are ignored.
	 */
	private Handler QBOppenthandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getOpponentId();
		}
	};

	/**
	 * Looks up the customer's chat user by login, using customer_Email. On success the id is
	 * stored and DialogHandler creates the dialog; on error isQBDialog stays false and the
	 * progress dialog is hidden without a message.
	 */
	private void getOpponentId() {

		QBUsers.getUserByLogin(customer_Email,
				new QBEntityCallbackImpl<QBUser>() {
					@Override
					public void onSuccess(QBUser user, Bundle args) {
						opponentId = user.getId();
						isQBDialog = true;
						DialogHandler.sendEmptyMessage(0);
					}

					@Override
					public void onError(List<String> errors) {
						isQBDialog = false;
						hideProgress();
					}
				});
	}

	/**
	 * Runs createNewDialog for any message, on the thread the handler is bound to.
	 */
	private Handler DialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			createNewDialog();
		}
	};

	/**
	 * Creates the private dialog with opponentId. On success setUpListener runs before the history
	 * is fetched, so live messages are already routed to processMessage while loadHistory loads
	 * from the first message with a skip of 0.
	 */
	private void createNewDialog() {
		privateChatManager = QBChatService.getInstance()
				.getPrivateChatManager();
		privateChatManager.createDialog(opponentId,
				new QBEntityCallbackImpl<QBDialog>() {
					@Override
					public void onSuccess(QBDialog dialog, Bundle args) {
						Log.e("QBdialog", "" + dialog);
						setUpListener();
						// Saved so openPageNumberDialog can reload this dialog with another skip.
						dialogId = dialog.getDialogId();
						loadHistory(dialog.getDialogId(),0);
						isQBDialog = true;
					}

					@Override
					public void onError(List<String> errors) {
						isQBDialog = false;
						hideProgress();
					}
				});
	}

	/**
	 * Registers the manager listener, then reuses an existing chat with the opponent by adding the
	 * message listener, or creates one with that listener. The typing listener is added in both
	 * branches. releaseChat removes the message and manager listeners when the view is destroyed.
	 */
	private void setUpListener() {
		privateChatManager
				.addPrivateChatManagerListener(privateChatManagerListener);
		privateChat = privateChatManager.getChat(opponentId);
		if (privateChat == null) {
			privateChat = privateChatManager.createChat(opponentId,
					privateChatMessageListener);
			privateChat
					.addIsTypingListener(privateChatIsTypingListener);
		} else {
			privateChat.addMessageListener(privateChatMessageListener);
			privateChat
					.addIsTypingListener(privateChatIsTypingListener);
		}

	}

	QBPrivateChatManagerListener privateChatManagerListener = new QBPrivateChatManagerListener() {
		@Override
		public void chatCreated(QBPrivateChat privateChat, boolean createdLocally) {
			// Only chats opened from the other side get the message listener here; a chat created
			// locally already got it through createChat or addMessageListener in setUpListener.
			if (!createdLocally) {
				privateChat.addMessageListener(privateChatMessageListener);
			}
		}
	};

	QBMessageListener<QBPrivateChat> privateChatMessageListener = new QBMessageListener<QBPrivateChat>() {

		@Override
		public void processMessage(QBPrivateChat privateChat,
				QBChatMessage chatMessage) {
			try {
				// A message is shown only when its customer_id and sh_r_id properties equal this
				// chat's ids and its sh_id equals the signed-in id. With customer_id "12", sh_r_id
				// "40" and session id 7, a message carrying 12, 40 and 7 is shown, while one
				// carrying 12, 41 and 7 is dropped. A missing sh_id makes Integer.valueOf throw;
				// that is caught and logged, and the message is dropped.
				if (customer_id.equals(chatMessage.getProperty("customer_id"))
						&& sh_r_id1.equals(chatMessage.getProperty("sh_r_id"))
						&& SessionManager.getSignIn(mContext).getId() == Integer
						.valueOf(chatMessage.getProperty("sh_id"))) {

					showMessage(chatMessage);

					// 1 means paused since onPause, so a notification with notification_id is
					// posted; otherwise a beep plays.
					if (AppInfoMessage.shopkeeper_chat_fragmentBG == 1) {

						if (sendNotificationService != null)
							sendNotificationService.showChatNotification(
									notification_id, 1, chatMessage);
					} else
						playBeepSound(mContext);
				}
			} catch (NullPointerException ne) {
				Log.e(Tag + "processMessage", ne.toString());
			} catch (Exception e) {
				Log.e(Tag + "processMessage", e.toString());
			}
		}

		@Override
		public void processError(QBPrivateChat privateChat,
				QBChatException error, QBChatMessage originMessage) {
			// Errors are only logged; nothing is shown to the user.
			Log.w(Tag, "new incoming message: originMessage" + originMessage);
		}

		@Override
		public void processMessageDelivered(QBPrivateChat privateChat,
				String messageID) {

		}

		@Override
		public void processMessageRead(QBPrivateChat privateChat,
				String messageID) {
			Log.w(Tag, "new incoming message:messageID" + messageID);
			Log.e("privateChat", "message");
		}
	};

	QBIsTypingListener<QBPrivateChat> privateChatIsTypingListener = new QBIsTypingListener<QBPrivateChat>() {
		@Override
		public void processUserIsTyping(QBPrivateChat privateChat) {
			// The callback is skipped when the fragment has no activity; otherwise the label is
			// changed on the UI thread.
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							shop_chat_typingNotification.setVisibility(View.VISIBLE);
							shop_chat_typingNotification.setText("Typing...");
						} catch (NullPointerException ne) {
							Log.e(Tag + "processUserIsTyping", ne.toString());

						} catch (Exception e) {
							Log.e(Tag + "processUserIsTyping", e.toString());
						}
					}
				});
			}
		}

		@Override
		public void processUserStopTyping(QBPrivateChat privateChat) {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							shop_chat_typingNotification.setVisibility(View.GONE);
						} catch (NullPointerException ne) {
							Log.e(Tag + "processUserStopTyping", ne.toString());
						} catch (Exception e) {
							Log.e(Tag + "processUserStopTyping", e.toString());

						}
					}
				});

			}
		}
	};

	/**
	 * Registered by loginToChat. Every callback only logs, apart from reconnectionSuccessful.
	 */
	ConnectionListener connectionListener = new ConnectionListener() {
		public void connected(XMPPConnection connection) {
			Log.e("XMPPConnection:connected", "" + connection);
		}

		public void authenticated(XMPPConnection connection) {
			Log.e("XMPPConnection:authenticated", "" + connection);
		}

		public void connectionClosed() {
			Log.e("XMPPConnection:Closed", "Closed");
		}

		@Override
		public void connectionClosedOnError(final Exception e) {
			Log.e("Exception", "" + e.toString());

		}

		@Override
		public void reconnectingIn(final int seconds) {
			Log.e("reconnectingIn", "" + seconds);
		}

		@Override
		public void reconnectionSuccessful() {
			Log.e("reconnectionSuccessful", "sucessfull");
			// Presence is started again after a reconnection, with the interval loginToChat uses.
			try {
				SplashScreenActivity.chatService
						.startAutoSendPresence(QuickBloxAppInfo.AUTO_PRESENCE_INTERVAL_IN_SECONDS);
			} catch (SmackException.NotLoggedInException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void reconnectionFailed(final Exception e) {
			Log.e("reconnectionFailed", "" + e.toString());
		}
	};

	/**
	 * Sending text takes two steps. The text goes to the app server first, and only when
	 * ChatToCustomer(1).onSuccess runs is that same text (the box's text at send time) sent over
	 * XMPP by sendChatMessage(String). If the server call fails, nothing goes out over chat.
	 */
	@SuppressLint("NewApi")
	private void sendChatMessage(int opponentId) {
		// The parts are the customer id, request id, shopkeeper id, sender user type and the
		// current box text in UTF-8. Without a connection a toast shows, nothing is posted and the
		// text stays in the box.
		MultipartEntity multipartEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, null,
				Charset.forName("UTF-8"));
		try {
			multipartEntity
					.addPart("customer_id", new StringBody(customer_id));// customer_id
			multipartEntity.addPart("sh_r_id", new StringBody(sh_r_id1));
			multipartEntity.addPart("sh_id", new StringBody(""
					+ SessionManager.getSignIn(mContext).getId()));
			// add shopkeeper
			multipartEntity.addPart("send_user_type", new StringBody(""
					+ SessionManager.getSignIn(mContext).getUsertype()));
			multipartEntity.addPart("message", new StringBody(inputbox
					.getText().toString(), Charset.forName("UTF-8")));
			// Marks this customer as the active one before posting.
			AppInfoMessage.active_customer = Integer.valueOf(customer_id);
			// The thread-pool executor lets this post run alongside other AsyncTasks, such as an
			// attachment post, instead of waiting in the serial queue.
			if (!cd.isConnectingToInternet())
				AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error,
						mContext);
			else
				new SendMessageToShopkeeperAsyTask(mContext, multipartEntity,
						new ChatToCustomer(1))
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Fetches at most 350 messages of the dialog, skipping the first setPageLimit; picking 20 in
	 * the page dialog skips 20 and fetches up to the next 350. Each success builds a new empty
	 * adapter, so a reload replaces the list instead of adding to it. Each message is then passed
	 * to showMessage under the same filter as processMessage. The progress dialog is hidden after
	 * both success and error.
	 */
	private void loadHistory(String dialogId,int setPageLimit) {
		QBDialog qbDialog = new QBDialog(dialogId);
		QBRequestGetBuilder customObjectRequestBuilder = new QBRequestGetBuilder();
		customObjectRequestBuilder.setPagesLimit(350);
		customObjectRequestBuilder.setPagesSkip(setPageLimit);
		QBChatService.getDialogMessages(qbDialog, customObjectRequestBuilder,
				new QBEntityCallbackImpl<ArrayList<QBChatHistoryMessage>>() {
					@Override
					public void onSuccess(ArrayList<QBChatHistoryMessage> messages,
							Bundle args) {
						try {
							qbShopAdpt = new QBShopkeeperChatAdapter(mContext,
									new ArrayList<>(), customer_id, sh_r_id1);
							qbchatlv.setAdapter(qbShopAdpt);
							// An exception while filtering, such as a message without sh_id, ends
							// the loop; messages before it are still shown.
							for (QBMessage msg : messages) {
								if (customer_id.equals(msg
										.getProperty("customer_id"))
										&& sh_r_id1.equals(msg.getProperty("sh_r_id"))
										&& SessionManager.getSignIn(mContext).getId() == Integer
										.valueOf(msg.getProperty("sh_id"))) {
									showMessage(msg);
								}
							}
						} catch (NullPointerException ne) {
							Log.e(Tag, ne.toString());
						} catch (NumberFormatException ne) {
							Log.e(Tag, ne.toString());
						} catch (Exception e) {
							Log.e(Tag, e.toString());
						}
						hideProgress();
					}

					@Override
					public void onError(List<String> errors) {
						hideProgress();
						// On error an alert lists the errors, and the list from an earlier load
						// stays as it was.
						AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
						dialog.setMessage("load chat history errors: " + errors)
								.create().show();
					}
				});
	}

	public void showMessage(final QBMessage message) {
		// The message is added, and the list redrawn and scrolled, on the UI thread. Before the
		// first history load has made the adapter, that load shows the message.
		if (getActivity() != null && qbShopAdpt != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					qbShopAdpt.add(message);
					qbShopAdpt.notifyDataSetChanged();
					scrollDown();
				}
			});
		}
	}

	private void scrollDown() {
		// Selects the last row, at index count minus one, so the newest message is visible.
		qbchatlv.setSelection(qbchatlv.getCount() - 1);
	}

	View.OnClickListener addChatListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isQBDialog) {
				// Only a box that is exactly empty is skipped; text made only of spaces is still
				// sent.
				if (!inputbox.getText().toString().equals("")) {
					AppInfoMessage.hideKeyboard(mContext, inputbox);
					sendChatMessage(opponentId);
				}
			}
		}
	};

	/**
	 * Callback for SendMessageToShopkeeperAsyTask. Type 1 is a text message, which goes over chat
	 * only after the server accepts it. Type 2 comes from addFileIntoList, whose chat message went
	 * out before the post, so for it onSuccess only stops typing and refreshes the balance.
	 */
	public class ChatToCustomer {
		int message_type;
		// The text in the box when it is posted to the server: the text the chat then sends.
		String message = inputbox.getText().toString();

		public ChatToCustomer(int message_type) {
			this.message_type = message_type;
		}

		/**
		 * Stops the typing notice, sends the captured text for type 1, then refreshes the balance
		 * label from SessionManager.
		 */
		public void onSuccess(String id, String remaining_bal,
				String customer_online) {
			stopTyping();
			// A captured text that is empty is not sent, even for type 1.
			if (message_type == 1
					&& !message.equals(""))
				sendChatMessage(message);
			if(SessionManager.getBlance(mContext).getShopkeeper_balance().equals("null")) {
			       shopkeeper_price1.setText("0 Rs");
			}
			else
			{
				shopkeeper_price1.setText(SessionManager.getBlance(mContext).getShopkeeper_balance());
			}
			if (customer_online.equals("offline")) {
			}
		}

		/**
		 * Shows the server's message; pressing Ok clears the box and stops the typing notice, so
		 * the failed text is not kept.
		 */
		public void OnFailure(String msg) {
			new AlertDialog.Builder(mContext).setTitle("Error Message")
					.setMessage(msg)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							inputbox.setText("");
							stopTyping();
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();

		}
	}

	/**
	 * A new MediaPlayer is created on every call and released when it completes.
	 */
	public static void playBeepSound(Context mContext) {
		MediaPlayer player = MediaPlayer.create(mContext, R.raw.beep);
		player.setOnCompletionListener(AppInfoMessage.releasePlayer);
		player.start();
	}

	/**
	 * Sends a typing notification when the chat exists; XMPP errors are dropped and a lost
	 * connection is logged.
	 */
	public void startTyping() {
		if (privateChat != null)
			try {
				privateChat.sendIsTypingNotification();
			} catch (XMPPException e) {
			} catch (SmackException.NotConnectedException e) {
				Log.e("stop typing:", e.toString());
			}
	}

	/**
	 * Sends the stop-typing notification when the chat exists; both kinds of error are dropped.
	 */
	public void stopTyping() {
		if (privateChat != null)
			try {
				privateChat.sendStopTypingNotification();
			} catch (XMPPException | SmackException.NotConnectedException e) {
			}

	}

	View.OnClickListener addDealDoneListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dealDone();
		}
	};
	View.OnClickListener addChatDoneListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			chatDone();
		}
	};

	/**
	 * Asks for confirmation in a dialog the back key cannot dismiss. Yes posts the customer id,
	 * shopkeeper id, request id and user type to ChatDoneAsyTask; No closes it. The key here is
	 * user_type, where dealDone sends send_user_type.
	 */
	private void chatDone() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext);
		alertDialogBuilder.setTitle("Jhatpat Shopping");
		alertDialogBuilder
				.setMessage("Click to Deal Not Done!")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("customer_id",
								customer_id));
						params.add(new BasicNameValuePair("sh_id", ""
								+ SessionManager.getSignIn(mContext).getId()));
						params.add(new BasicNameValuePair("sh_r_id", sh_r_id1));
						// add shopkeeper
						params.add(new BasicNameValuePair("user_type", ""
								+ SessionManager.getSignIn(mContext)
										.getUsertype()));
						// Without a connection only a toast is shown.
						if (!cd.isConnectingToInternet())
							AppInfoMessage.ShowToastMessage(
									AppInfoMessage.internet_error, mContext);
						else
							new ChatDoneAsyTask(mContext, params,
									new ChatDoneDialogListener()).execute();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Callback for ChatDoneAsyTask. The two-argument onSucess refreshes the balance label, shows
	 * the message and sends a chat note with the shopkeeper's email; the one-argument form and
	 * onError only show a toast.
	 */
	public class ChatDoneDialogListener {

		public void onSucess(String message,String remaining_balance) {
			if(SessionManager.getBlance(mContext).getShopkeeper_balance().equals("null")) {
			       shopkeeper_price1.setText("0 Rs");
			}
			else
			{
				shopkeeper_price1.setText(SessionManager.getBlance(mContext).getShopkeeper_balance());
			}
			AppInfoMessage.ShowToastMessage(message, mContext);
			// Goes through sendChatMessage(String), so the note is also added to the list, and the
			// input box is cleared.
			sendChatMessage("Deal Done Not by Shopkeeper:"
					+ SessionManager.getSignIn(mContext).getEmail());
		}

		public void onSucess(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);

		}

		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
		}
	}

	/**
	 * Same confirmation flow as chatDone, posting to DealDoneAsyTask with the sender type under
	 * send_user_type; the reply goes to ShopDealDoneDialogListener.
	 */
	private void dealDone() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext);
		alertDialogBuilder.setTitle("Jhatpat Shopping");
		alertDialogBuilder
				.setMessage("Click to Deal Done!")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("customer_id",
								customer_id));
						params.add(new BasicNameValuePair("sh_id", ""
								+ SessionManager.getSignIn(mContext).getId()));
						params.add(new BasicNameValuePair("sh_r_id", ""
								+ sh_r_id1));
						// add shopkeeper

						params.add(new BasicNameValuePair("send_user_type", ""
								+ SessionManager.getSignIn(mContext)
										.getUsertype()));
						if (!cd.isConnectingToInternet())
							AppInfoMessage.ShowToastMessage(
									AppInfoMessage.internet_error, mContext);
						else
							new DealDoneAsyTask(mContext, params,
									new ShopDealDoneDialogListener()).execute();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Builds a chat message carrying the ids that the filters in processMessage and loadHistory
	 * check, plus the current date, marks it markable and sends it to the opponent. It is added to
	 * the list and the box is cleared only after sendMessage returns. On an XMPP or connection
	 * error the error is logged, nothing is shown and the box keeps its text.
	 */
	private void sendChatMessage(String message) {
		try {
			QBChatMessage chatMessage = new QBChatMessage();
			chatMessage.setBody(message);
			// Stored in the chat history so that loadHistory can return it later.
			chatMessage.setProperty("save_to_history", "1");
			chatMessage.setProperty("sh_r_id", sh_r_id1);
			chatMessage.setProperty("customer_id", customer_id);
			// add shopkeeper
			chatMessage.setProperty("sh_id", ""
					+ SessionManager.getSignIn(mContext).getId());
			chatMessage.setProperty("date", DateTimeFormate.getCurrentDate());
			chatMessage.setMarkable(true);
			privateChat.sendMessage(chatMessage);
			showMessage(chatMessage);
			// The box is cleared for every caller, including the deal notes, so any text in it at
			// that moment is cleared too.
			inputbox.setText("");
			packet_id = chatMessage.getId();
			Log.e("packet_id", packet_id);
		} catch (XMPPException e) {
			Log.e("XMPPException", "" + e.toString());
		} catch (SmackException.NotConnectedException e) {
			Log.e("SmackException.NotConnectedException", "" + e.toString());
		}
	}

	/**
	 * Callback for DealDoneAsyTask. onSucess refreshes the balance label and shows the message
	 * before the status check and chat note below; onError only shows a toast.
	 */
	public class ShopDealDoneDialogListener {

		public void onSucess(String message, String customerId, String shId,
				String shRId, String status, String customerEmail,String remaining_balance) {
			if(SessionManager.getBlance(mContext).getShopkeeper_balance().equals("null")) {
			       shopkeeper_price1.setText("0 Rs");
			}
			else
			{
				shopkeeper_price1.setText(SessionManager.getBlance(mContext).getShopkeeper_balance());
			}
			AppInfoMessage.ShowToastMessage(message, mContext);
			// Status "2" opens the delivery dialog. shRId is parsed as the request id and
			// customerId is passed through. Parse errors are printed, and the chat note below is
			// still sent.
			if (status.equals("2")) {
				try {
					deal_completestatus(Integer.valueOf(shRId), customerId,
							message);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			sendChatMessage("Deal Done by Shopkeeper:"
					+ SessionManager.getSignIn(mContext).getEmail());
		}

		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);

		}
	}

	/**
	 * Downloads the shopping-time attachment through DownloadImageAsyTask with the progress bar
	 * visible; ShopkeeperShoppingTimeAttachment then plays or shows it by extension.
	 * ShopkeeperReadMsgListener makes the speak button visible only for an mp3 attachment, and
	 * addShopImageAttachment runs the same steps for images.
	 */
	View.OnClickListener addSpeakListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty attachment name means there is nothing to fetch, so the click does nothing.
			if (!shppoingtime_attachment.equals("")) {
				if (!cd.isConnectingToInternet())
					AppInfoMessage.ShowToastMessage(
							AppInfoMessage.internet_error, mContext);
				else {
					shop_chat_progressbar.setVisibility(View.VISIBLE);
					new DownloadImageAsyTask(mContext, shoppingtime_downloads,
							shppoingtime_attachment,
							new ShopkeeperShoppingTimeAttachment(),
							shop_chat_progressbar).execute();

				}
			}
		}
	};

	View.OnClickListener addShopChatAttachment = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			seletMedia();
		}
	};

	/**
	 * Offers photo, video, gallery or cancel. The request codes, 1 for photo, 3 for video and 2
	 * for gallery, must match the branches in onActivityResult.
	 */
	private void seletMedia() {
		/*
		 * An array of buttons
		 */
		final CharSequence[] options = { "Take Photo", "Take Video",
				"Choose from Gallery", "Cancel" };
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle("Add Photo!");
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (options[item].equals("Take Photo")) {
					Intent intent = new Intent(
							android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					fileName = System.currentTimeMillis() + "-jhatpat-"
							+ ".jpg";
					File fileDir = FileDir.createSDCardDir(mContext);
					File imgDir = FileDir
							.createImageSubDir(mContext, fileDir);
					// The target file is chosen before the camera opens. No output Uri is passed,
					// so the camera returns a small bitmap in the data extra, which
					// onActivityResult writes into this file.
					file = new File(imgDir, fileName);
					fileActualPath = file.getAbsolutePath();
					startActivityForResult(intent, 1);
				} else if (options[item].equals("Take Video")) {
					Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					// create a file to save the video
					fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
					// set the video file name
					intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					// set the video quality to high
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					// start the Video Capture Intent
					startActivityForResult(intent, 3);
				} else if (options[item].equals("Choose from Gallery")) {
					Intent galleryIntent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					galleryIntent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(galleryIntent, 2);
				} else if (options[item].equals("Cancel")) {
					dialog.dismiss();
				}
			}
		});
		builder.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are handled only when they are RESULT_OK and carry a non-null Intent, or are a
		// video, which the camera wrote to fileUri, the file named when it was asked. Anything
		// else is ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null || requestCode == 3) {
				if (requestCode == 1) {
					// The photo arrives as the bitmap in the data extra; it is JPEG-compressed at
					// quality 100 into the file chosen in seletMedia and then uploaded.
					Bitmap image = (Bitmap) data.getExtras().get("data");
					try {
						FileOutputStream output = new FileOutputStream(file);
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
						output.write(bytes.toByteArray());
						output.close();
						addFileIntoList();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (requestCode == 2) {
					Uri selectedImage = data.getData();
					// The gallery Uri is turned into a file path through the DATA column, because
					// addFileIntoList needs a File.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getActivity().getContentResolver().query(
							selectedImage, filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					fileActualPath = cursor.getString(columnIndex);
					cursor.close();

					addFileIntoList();

				} else if (requestCode == 3) {
					if (resultCode == Activity.RESULT_OK) {
						// fileUri was set when the capture started, and its path is the recorded
						// video.
						fileActualPath = fileUri.getPath();
						addFileIntoList();
					}
				}
			}
		}

	}

	/*
	 * Create Video Uri
	 */

	private static Uri getOutputMediaFileUri(int type) {
		// Returns a file: Uri for the output file from getOutputMediaFile.
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * For the video type, creates a file in the video subfolder named with the current
	 * milliseconds and -Jhatpat-.3gp, stores it in the static file and returns it. Any other type
	 * returns the current value of file.
	 */
	private static File getOutputMediaFile(int type) {
		if (type == MEDIA_TYPE_VIDEO) {

			File fileDir = FileDir.createSDCardDir(mContext);
			File imgDir = FileDir.createVidoeSubDir(mContext, fileDir);
			file = new File(imgDir, System.currentTimeMillis() + "-Jhatpat-"
					+ ".3gp");
		}

		return file;
	}

	View.OnClickListener addShopSpeakAttachment = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pickAudioRecording();
		}
	};

	/**
	 * Shows a recorder dialog with start, stop and cancel. Stop is disabled until Start is
	 * pressed, and Start is disabled while recording, so a stopRecording follows a startRecording.
	 * Stop ends and uploads the recording, then closes the dialog.
	 */
	private void pickAudioRecording() {
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(
				R.layout.shopkeeper_audiorecorder_xml, null);
		final Button btnStart = (Button) dialogView.findViewById(R.id.btnStart);
		final Button btnStop = (Button) dialogView.findViewById(R.id.btnStop);
		Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);

		btnStop.setEnabled(false);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppInfoMessage.ShowToastMessage("Start Recording", mContext);
				btnStop.setEnabled(true);
				btnStart.setEnabled(false);
				startRecording();
			}
		});

		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppInfoMessage.ShowToastMessage("Stop Recording", mContext);
				btnStop.setEnabled(false);
				btnStart.setEnabled(true);
				stopRecording();
				alertDialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A running recording is dropped and the microphone freed.
				if (recorder != null) {
					recorder.release();
					recorder = null;
				}
				alertDialog.dismiss();
			}
		});

		alertDialog.setView(dialogView);
		alertDialog.show();
	}

	/**
	 * Non-null from startRecording until the recording is stopped, cancelled or fails to stop.
	 */
	private MediaRecorder recorder = null;
	/**
	 * Index into output_formats; it stays 0 in this class, so recordings use MPEG_4.
	 */
	private int currentFormat = 0;
	private int[] output_formats = { MediaRecorder.OutputFormat.MPEG_4,
			MediaRecorder.OutputFormat.THREE_GPP };

	/**
	 * Configures the recorder in the order MediaRecorder requires: source, output format, encoder,
	 * then output file, before prepare and start. Changing that order makes the setters throw.
	 * getFilename also sets fileActualPath, which addFileIntoList reads after the stop. A failure
	 * in prepare or start is printed and leaves recorder set; stopRecording then fails its stop
	 * and releases it in finally.
	 */
	private void startRecording() {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(output_formats[currentFormat]);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(getFilename());
		recorder.setOnErrorListener(errorListener);
		recorder.setOnInfoListener(infoListener);
		try {
			recorder.prepare();
			recorder.start();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops, resets and releases the recorder, then uploads the file. addFileIntoList runs only
	 * when the stop succeeds; on a failure the error is logged and the recording is not uploaded.
	 */
	private void stopRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
				recorder.reset();
				recorder.release();
				recorder = null;
				addFileIntoList();
			} catch (IllegalStateException we) {
				Log.e(Tag, we.toString());
			} catch (Exception e) {
				Log.e(Tag, e.toString());
			} finally {
				// A stop that throws (a very short recording) skips the release above.
				if (recorder != null) {
					recorder.release();
					recorder = null;
				}
			}

		}
	}

	private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
		}
	};

	private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
		@Override
		public void onInfo(MediaRecorder mr, int what, int extra) {
		}
	};

	/**
	 * Builds the audio file in the audio subfolder from the current milliseconds, stores it in the
	 * static file and in fileActualPath, and returns the path. The name ends in .mp3, while
	 * startRecording writes an MPEG_4 container with AMR_NB audio.
	 */
	private String getFilename() {
		File fileDir = FileDir.createSDCardDir(mContext);
		File audioDir = FileDir.createAudioSubDir(mContext, fileDir);
		file = new File(audioDir, System.currentTimeMillis() + "-jhatpat-"
				+ ".mp3");
		fileActualPath = file.getAbsolutePath();
		return fileActualPath;
	}

	/**
	 * Uploads the file at fileActualPath when it is at most 8 MB, and does nothing when the path
	 * is null. Once the upload succeeds, the file's public URL, content type and name go out as a
	 * chat message, and then the same file is posted to the app server with ChatToCustomer(2).
	 */
	private void addFileIntoList() {
		if (fileActualPath != null) {
			final File addTofile = new File(fileActualPath);
			Boolean fileIsPublic = true;
			double fileSize = addTofile.length();
			// Size is bytes divided by 1024 twice. A 9,437,184-byte file is 9216 KB, or 9.0 MB,
			// and is refused; 8,388,608 bytes is exactly 8.0 and is allowed, because the test is
			// strictly greater.
			double kilobytes = (fileSize / 1024);
			double megabytes = (kilobytes / 1024);
			if (megabytes > 8) {
				AppInfoMessage.ShowToastMessage("File size more than 8 MB",
						mContext);
			} else {
				QBContent.uploadFileTask(addTofile, fileIsPublic, null,
						new QBEntityCallbackImpl<QBFile>() {

							@Override
							@SuppressLint("NewApi")
							public void onSuccess(QBFile qbFile, Bundle bundle) {
								// The chat body joins public URL, content type and name with ^, as
								// in url^image/jpeg^photo.jpg, so it can be split into three
								// parts.
								String chatFile = qbFile.getPublicUrl() + "^"
										+ qbFile.getContentType() + "^"
										+ qbFile.getName();
								try {
									QBChatMessage chatMessage = new QBChatMessage();
									chatMessage.setBody(chatFile);
									chatMessage.setProperty("save_to_history",
											"1");
									chatMessage.setProperty("sh_r_id", sh_r_id1);
									chatMessage.setProperty("customer_id",
											customer_id);
									// add shopkeeper
									chatMessage.setProperty("sh_id", ""
											+ SessionManager
													.getSignIn(mContext)
													.getId());
									chatMessage.setProperty("date",
											DateTimeFormate.getCurrentDate());
									chatMessage.setMarkable(true);
									try {
										// A failed chat send is only logged; the server post below
										// still runs.
										privateChat.sendMessage(chatMessage);
										showMessage(chatMessage);
									} catch (XMPPException e) {
										Log.e(Tag, "failed to send a message",
												e);
									} catch (SmackException sme) {
										Log.e(Tag, "failed to send a message",
												sme);
									}

									MultipartEntity multipartEntity = new MultipartEntity(
											HttpMultipartMode.BROWSER_COMPATIBLE,
											null, Charset.forName("UTF-8"));
									FileBody fb = new FileBody(addTofile,
											addTofile.getName());
									multipartEntity.addPart("attachment", fb);
									multipartEntity.addPart("customer_id",
											new StringBody(customer_id));
									multipartEntity.addPart("sh_r_id",
											new StringBody("" + sh_r_id1));
									// add shopkeeper
									multipartEntity.addPart("sh_id",
											new StringBody(""
													+ SessionManager
															.getSignIn(
																	mContext)
															.getId()));
									multipartEntity.addPart("send_user_type",
											new StringBody(""
													+ SessionManager
															.getSignIn(
																	mContext)
															.getUsertype()));
									// Without a connection the server post is skipped with a
									// toast, even though the chat message may already have been
									// sent.
									if (!cd.isConnectingToInternet())
										AppInfoMessage
												.ShowToastMessage(
														AppInfoMessage.internet_error,
														mContext);
									else
										new SendMessageToShopkeeperAsyTask(
												mContext, multipartEntity,
												new ChatToCustomer(2))
												.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} catch (NullPointerException ne) {
									ne.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onError(List<String> error) {
								AppInfoMessage
										.errorMessage(mContext, "" + error);
							}
						});
			}
		}
	}

	/**
	 * Same download flow as addSpeakListener, for the image button that ShopkeeperReadMsgListener
	 * shows for a jpg or png attachment.
	 */
	View.OnClickListener addShopImageAttachment = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!shppoingtime_attachment.equals("")) {
				if (!cd.isConnectingToInternet())
					AppInfoMessage.ShowToastMessage(
							AppInfoMessage.internet_error, mContext);
				else {
					shop_chat_progressbar.setVisibility(View.VISIBLE);
					new DownloadImageAsyTask(mContext, shoppingtime_downloads,
							shppoingtime_attachment,
							new ShopkeeperShoppingTimeAttachment(),
							shop_chat_progressbar).execute();
				}
			}
		}
	};

	/**
	 * Callback for ReadMsgStatusAsyTask. An empty field leaves its view unchanged. A non-empty
	 * attachment is stored; an mp3 type shows the speak button and a jpg or png type shows the
	 * image button, ignoring case, and only those types store the download info. Any other type
	 * stores the attachment and shows no button.
	 */
	public class ShopkeeperReadMsgListener {
		public void onSucess(String description, String attachment,
				String file_type, String date, String downloads) {
			if (!description.equals(""))
				shop_chat_shoppingtimemsg.setText(description);
			if (!date.equals("")) {
				String dateTime = DateTimeFormate.getDateTime(date);
				shop_chat_date.setText(dateTime);
			}
			if (!attachment.equals("")) {
				shppoingtime_attachment = attachment;
				if (file_type.equalsIgnoreCase("mp3")) {
					shoppingtime_downloads = downloads;
					shop_chat_speak.setVisibility(View.VISIBLE);

				} else if (file_type.equalsIgnoreCase("jpg")
						|| file_type.equalsIgnoreCase("png")) {
					shoppingtime_downloads = downloads;
					shop_chat_image.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Any failure is reported with the internet error toast.
		 */
		public void onError() {
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error,
					mContext);
		}
	}

	/**
	 * Attachment name of the shopping-time request and its download info; null until
	 * ShopkeeperReadMsgListener sets them, and read by the speak and image buttons.
	 */
	String shppoingtime_attachment = null, shoppingtime_downloads;
	String typeOfAttachment = null;

	/**
	 * Callback for DownloadImageAsyTask with the local path of the fetched file. An mp3 opens
	 * PlayAudioServiceActivity with the path under videopath, and a jpg or png opens the zoom
	 * dialog.
	 */
	public class ShopkeeperShoppingTimeAttachment {
		public void onSucess(String filePath) {
			try {
				String ext[] = filePath.split("\\.");// split the path at the dots
				// The extension is the second piece after splitting on dots, so /sdcard/x/a.mp3
				// gives mp3. With a dot in a folder name, as in /a.b/c.jpg, the piece is b/c,
				// which matches no branch, so nothing opens; a path with no dot throws and is
				// logged.
				String extension = ext[1];
				if (extension.equalsIgnoreCase("mp3")) {
					Intent audioIntent = new Intent(mContext,
							PlayAudioServiceActivity.class);
					audioIntent.putExtra("videopath", filePath);
					startActivity(audioIntent);
				} else if (extension.equalsIgnoreCase("jpg")
						|| extension.equalsIgnoreCase("png")) {
					zoomInOut(filePath);
				}
			} catch (ArrayIndexOutOfBoundsException ae) {
				Log.e(Tag, ae.toString());
			} catch (NullPointerException ne) {
				Log.e(Tag, ne.toString());
			} catch (Exception e) {
				Log.e(Tag, e.toString());
			}
		}
	}

	/**
	 * Shows the local image full screen in the Touch view, with the download button and progress
	 * bar hidden because the file is already on the device. A file BitmapFactory cannot decode
	 * gives a null bitmap, so the view stays empty; other errors are logged.
	 */
	public void zoomInOut(String Filename) {
		try {
			final Dialog dialog = new Dialog(mContext,
					android.R.style.Theme_Black_NoTitleBar);
			LayoutInflater li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View popupView = li.inflate(R.layout.popup_view, null, false);
			dialog.setContentView(popupView);
			Touch imgDisplay = (Touch) popupView.findViewById(R.id.imgDisplay);
			Button downloadimg = (Button) popupView
					.findViewById(R.id.downloadimg);
			downloadimg.setVisibility(View.GONE);
			ProgressBar popup_progressbar = (ProgressBar) popupView
					.findViewById(R.id.popup_progressbar);
			popup_progressbar.setVisibility(View.GONE);
			imgDisplay.setImageBitmap(BitmapFactory.decodeFile(Filename));
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(Tag, e.toString());
		}
	}

	// Set Page Limit
	View.OnClickListener addSetPageNumber = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			openPageNumberDialog();
		}
	};

	/**
	 * Lists the numbers 0 to 500, which is 501 entries. Picking one closes the dialog, labels the
	 * box, reloads the history skipping that many messages, and shows the progress dialog, which
	 * loadHistory hides when its reply arrives.
	 */
	private void openPageNumberDialog() {
		final ArrayList<Integer> alPageNumber = new ArrayList<Integer>();
		for (int i = 0; i <= 500; i++) {
			alPageNumber.add(i);
		}
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Set Page Limit");
		dialog.setContentView(R.layout.setpagenumber_xml);

		ListView setpagenumber_lv = (ListView) dialog
				.findViewById(R.id.setpagenumber_lv);
		ArrayAdapter<Integer> setPageAdpt = new ArrayAdapter<Integer>(mContext,
				android.R.layout.simple_list_item_1, alPageNumber);
		setpagenumber_lv.setAdapter(setPageAdpt);
		setpagenumber_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						dialog.dismiss();
						shop_chat_setpageNumber.setText("Set Page Limit:"
								+ String.valueOf(alPageNumber.get(position)));

						// dialogId is the one saved by createNewDialog; it is null if the dialog
						// was never created.
						loadHistory(dialogId,
								alPageNumber.get(position));

						showProgress();
					}
				});
		dialog.show();
	}

	// Typing Listener
	private InputFilter filter = new InputFilter() {
		// Called for every edit of the box. One typing notification goes out per inserted
		// character, so pasting abc sends three; a deletion has an empty source and sends
		// stop-typing instead. Returning null keeps the edit unchanged.
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				startTyping();
			}
			// If user don't type something
			if (source.toString().length() == 0)
				stopTyping();

			return null;
		}
	};

	/**
	 * Callback for RatingAsyTask; both outcomes only show a toast.
	 */
	public class ShopRatingListener {
		public void onError(String s) {
			AppInfoMessage.ShowToastMessage(s, mContext);
		}

		public void onSucess(String s) {
			AppInfoMessage.ShowToastMessage(s, mContext);
		}
	}

	// OnLine Status
	private void ShopkeeperOnlineStatus(String online) {
		// Posts the shopkeeper id, request id, customer id, user type and online flag: 1 from
		// onResume and 0 from onStop. Without a connection a toast is shown instead. The listener
		// class passed along has no methods here.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sh_id", String
				.valueOf(SessionManager.getSignIn(mContext).getId())));
		params.add(new BasicNameValuePair("sh_r_id", sh_r_id1));
		params.add(new BasicNameValuePair("customer_id", customer_id));
		params.add(new BasicNameValuePair("user_type",
				String.valueOf(SessionManager.getSignIn(mContext).getUsertype())));
		params.add(new BasicNameValuePair("online", online));
		if (!cd.isConnectingToInternet())
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error,
					mContext);
		else
			new OnlineStatusAsyTask(mContext, params,
					new ShopkeeperOnlineStatusListener()).execute();
	}

	/* Start new dialog */

	private void deal_completestatus(final int sh_r_id,
			final String customer_id, String message) {

		// Shows a dialog that neither the back key nor an outside touch can close. Ok reads the
		// shopkeeper id from the session and calls requestForDelivery; Cancel only closes it, so
		// no delivery request or rating follows. The request-to-deliver button is hidden but has
		// the same action as Ok.
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.customer_dealcompletedone_xml);
		Button dealcompletedone_requesttoDevliver = (Button) dialog
				.findViewById(R.id.dealcompletedone_requesttoDevliver);
		Button dealcompletedone_ok = (Button) dialog
				.findViewById(R.id.dealcompletedone_ok);
		Button dealcompletedone_cancel = (Button) dialog
				.findViewById(R.id.dealcompletedone_cancel);
		TextView dealcompletedone_dealdonetext = (TextView) dialog
				.findViewById(R.id.dealcompletedone_deonetext);
		dealcompletedone_dealdonetext
				.setText("Did shopkeeper agreed to Deliver to customer home, then press Ok. Otherwise Cancel");
		// Shopkeeper not need to see Request to Delivery if he agree then press
		// Ok Button
		dealcompletedone_requesttoDevliver.setVisibility(View.GONE);
		dealcompletedone_requesttoDevliver
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						dialog.dismiss();
						int sh_id = SessionManager.getSignIn(mContext).getId();
						requestForDelivery(customer_id, sh_r_id, sh_id);
					}
				});

		dealcompletedone_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				int sh_id = SessionManager.getSignIn(mContext).getId();
				requestForDelivery(customer_id, sh_r_id, sh_id);
			}
		});
		dealcompletedone_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/* Request to Delevery */

	private void requestForDelivery(String customerId, int sh_r_id, int sh_id) {
		// Posts the customer id, the session's shopkeeper id and the request id, and passes the
		// same three to RequestToDeliveryAsyTask so they come back to
		// ShopkeeperToDeliveryListener. Without a connection only a toast is shown.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("customer_id", customerId));
		params.add(new BasicNameValuePair("sh_id", ""
				+ SessionManager.getSignIn(mContext).getId()));
		params.add(new BasicNameValuePair("sh_r_id", "" + sh_r_id));
		if (!cd.isConnectingToInternet())
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error,
					mContext);
		else
			new RequestToDeliveryAsyTask(mContext, params,
					new ShopkeeperToDeliveryListener(), customerId,
					SessionManager.getSignIn(mContext).getId(), sh_r_id)
					.execute();
	}

	/**
	 * Success and error both end in the rating dialog with the ids the task handed back; success
	 * also refreshes the balance label.
	 */
	public class ShopkeeperToDeliveryListener {

		public void onError(String message, String customerId, int shId,
				int shRId) {
			AppInfoMessage.ShowToastMessage(message, mContext);
			ratingShokeeper(customerId, shId, shRId);
		}

		public void onSucess(String message, String customerId, int shId,
				int shRId,String remaining_balance) {
			if(SessionManager.getBlance(mContext).getShopkeeper_balance().equals("null")) {
			       shopkeeper_price1.setText("0 Rs");
			}
			else
			{
				shopkeeper_price1.setText(SessionManager.getBlance(mContext).getShopkeeper_balance());
			}
			AppInfoMessage.ShowToastMessage(message, mContext);
			ratingShokeeper(customerId, shId, shRId);
		}
	}

	// Write a review

	private void ratingShokeeper(String customerId, final int sh_id,
			final int sh_r_id) {
		// Collects a star rating and a review in a dialog that only its buttons close, then posts
		// them through RatingAsyTask with the customer id, shopkeeper id, request id and user
		// type.
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.shopkeeper_rating);
		RatingBar ratingbar = (RatingBar) dialog
				.findViewById(R.id.shopkeeper_rating);
		final EditText shopkeeper_review = (EditText) dialog
				.findViewById(R.id.shopkeeper_review);
		Button button = (Button) dialog.findViewById(R.id.shopkeeper_submit);
		Button button1 = (Button) dialog.findViewById(R.id.shopkeeper_cancel);
		final MultipartEntity multipartEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE, null,
				Charset.forName("UTF-8"));
		// Each change of the bar adds another rating part to the same entity, so the parts hold
		// every value chosen; if the bar is never moved, no rating part is sent.
		ratingbar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					public void onRatingChanged(RatingBar ratingbar, float rating,
							boolean fromUser) {
						try {
							multipartEntity.addPart("rating", new StringBody(
									String.valueOf(rating)));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				});

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The dialog closes before the connection check, so without a connection the
				// rating is not sent and this dialog is gone.
				dialog.dismiss();
				if (!cd.isConnectingToInternet())
					AppInfoMessage.ShowToastMessage(
							AppInfoMessage.internet_error, mContext);
				else {
					try {

						multipartEntity.addPart("customer_id", new StringBody(
								customer_id));
						multipartEntity.addPart("sh_id", new StringBody(
								String.valueOf(sh_id)));
						multipartEntity.addPart("sh_r_id", new StringBody(
								String.valueOf(sh_r_id)));
						multipartEntity.addPart("review", new StringBody(
								shopkeeper_review.getText().toString(),
								Charset.forName("UTF-8")));
						multipartEntity
								.addPart(
										"user_type",
										new StringBody(
												String.valueOf(SessionManager
														.getSignIn(mContext)
														.getUsertype())));
					} catch (UnsupportedEncodingException e) {
						// An encoding failure is printed, and the task still runs with the parts
						// added so far.
						e.printStackTrace();
					}
					RatingAsyTask ratingAsy = new RatingAsyTask(mContext,
							multipartEntity, new ShopRatingListener());
					ratingAsy.execute();
				}
			}
		});
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	public class ShopkeeperOnlineStatusListener {

	}

	/*
	 * QuickBlox Function: Multi Thread, Progress Dialog, Session,Check for
	 * Quick Blox
	 */

	public void showProgress() {
		// Makes a new non-cancelable dialog on each call; progress holds only the newest, and
		// hideProgress dismisses only that one.
		progress = new ProgressDialog(mContext);
		progress.setMessage("Chat Authorization...");
		progress.setCancelable(false);
		progress.show();
	}

	/**
	 * Does nothing when no dialog was made; a failing dismiss is printed.
	 */
	public void hideProgress() {
		if (progress != null) {
			try {
				progress.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the setup to a Handler on the calling thread, so it runs after onCreateView returns.
	 * The runnable enables debug logging, configures the application credentials, initializes the
	 * chat service and stores its instance in SplashScreenActivity.chatService, which signIn and
	 * loginToChat read, before it starts initiatedChatService.
	 */
	private void createSessionForQuickBlox() {

		Handler QBInstancehandler = new Handler();

		Runnable sessionRunnable = new Runnable() {

			public void run() {

				QBChatService.setDebugEnabled(true);

				QBSettings.getInstance().fastConfigInit(
						"YOUR_QB_APP_ID",
						"YOUR_QB_AUTH_KEY",
						"YOUR_QB_AUTH_SECRET");

				// initialize the chat
				if (!QBChatService.isInitialized()) {
					// Initialized only when not yet done; later chats reuse the same service.
					QBChatService.init(mContext);
				}
				SplashScreenActivity.chatService = QBChatService.getInstance();
				initiatedChatService();
			}
		};
		QBInstancehandler.post(sessionRunnable);

	}

	/**
	 * Interface callback that opens showChatDialog.
	 */
	@Override
	public void onRefreshShopkeeperChat(String sh_r_id, String customer_id1,
			String customer_email) {
		showChatDialog(sh_r_id, customer_id1, customer_email);
	}

	/**
	 * Asks whether to accept the request; both buttons only close the dialog, and errors while
	 * building it are printed.
	 */
	private void showChatDialog(String sh_r_id, String customer_id,
			String customer_email) {
		try {
			new AlertDialog.Builder(mContext)
					.setTitle("Message")
					.setMessage(
							"Do You want to accept request?...press yes. Otherwize No")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
							dialoginterface.dismiss();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
							dialoginterface.dismiss();
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
