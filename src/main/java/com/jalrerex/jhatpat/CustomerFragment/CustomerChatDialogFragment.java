/*
 * Runs a customer's chat with one shopkeeper about one shop request over QuickBlox private chat,
 * alongside calls to the app's own server. When the view is created it reports read status, then
 * posts a runnable that sets up the chat SDK and runs a callback chain: REST session, user
 * sign-in, chat login if needed, shopkeeper lookup by email, dialog creation, listener setup and a
 * filtered history load. A typed text is first posted to the server and only sent on chat once the
 * server succeeds. A photo, video, gallery image or voice recording is uploaded to QuickBlox
 * content, sent on chat as url^type^name, and then posted to the server. The shop and request ids
 * live in static fields set by getInstance, and foreground or background state is shared through
 * static AppInfoMessage fields that decide between a notification and a beep. Deal done, deal not
 * done and cash-back dialogs post their own requests and announce the outcome on chat.
 */
package com.jalrerex.jhatpat.CustomerFragment;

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
import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.PlayAudioServiceActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Activity.ShareActivity;
import com.jalrerex.jhatpat.Activity.SplashScreenActivity;
import com.jalrerex.jhatpat.Activity.WakeLocker;
import com.jalrerex.jhatpat.Adapter.QBCustomerChatAdapter;
import com.jalrerex.jhatpat.Adapter.Touch;
import com.jalrerex.jhatpat.AsyTask.ChatDoneAsyTask;
import com.jalrerex.jhatpat.AsyTask.DealDoneAsyTask;
import com.jalrerex.jhatpat.AsyTask.DownloadImageAsyTask;
import com.jalrerex.jhatpat.AsyTask.OnlineStatusAsyTask;
import com.jalrerex.jhatpat.AsyTask.ReadMsgStatusAsyTask;
import com.jalrerex.jhatpat.AsyTask.SendAddresstoShopkeeperAsyntask;
import com.jalrerex.jhatpat.AsyTask.SendMessageToCustomerAsyTask;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.DateTimeFormate;
import com.jalrerex.jhatpat.Data.FileDir;
import com.jalrerex.jhatpat.Data.QuickBloxAppInfo;
import com.jalrerex.jhatpat.Data.SendNotificationService;
import com.jalrerex.jhatpat.Data.SessionManager;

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
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * A single instance is kept in mFragment and reused. The shop ids and the email sit in static
 * fields, so each getInstance call points that same instance at a new conversation before it is
 * shown.
 */
public class CustomerChatDialogFragment extends Fragment{

	String Tag="CustomerChatDialogFragment";
	/**
	 * Becomes true once the shopkeeper's QuickBlox id is found, and again once the dialog exists.
	 * It goes back to false when either lookup fails. The send button does nothing while it is
	 * false.
	 */
	boolean isQBDialog=false;
	int QBDialogid=0;
	/**
	 * Set to the hosting activity in onCreateView. It is static so that the static
	 * getOutputMediaFile can reach it.
	 */
	static Context mContext;
	ProgressDialog progress;
	EditText inputbox;
	ImageButton chatbtn;
	ListView qbchatlv;
	Button cust_chat_chatdone,cust_chat_dealdone;
	static TextView cust_typingNotification;
	/**
	 * Written only by getInstance. Every request sends these values, and every chat message's
	 * sh_id and sh_r_id properties are compared with them to pick out this conversation.
	 */
	static String sh_r_id,sh_id,shopkeeper_email;
	/**
	 * Id of the last text message sent on chat; it is only logged.
	 */
	String packet_id;
	/**
	 * QuickBlox user id of the shopkeeper, found from shopkeeper_email in getOpponebtId. It stays
	 * 0 until then.
	 */
	int opponentId;
	/**
	 * Rebuilt on each history load. showMessage ignores messages while this is null.
	 */
	QBCustomerChatAdapter qbShopAdpt;
	private QBPrivateChatManager privateChatManager;
	ChatManager chat;
	/**
	 * The private chat with opponentId. It stays null until setUpListener runs, so startTyping and
	 * stopTyping skip it until then.
	 */
	QBPrivateChat privateChat;
	/**
	 * The one instance that getInstance hands out.
	 */
	static Fragment mFragment;
	static FragmentManager mFragmentManager;
	/**
	 * Showing and clearing use the same id, so a new chat notification replaces the previous one,
	 * and onResume clears it.
	 */
	int notification_id=1001;
	TextView cust_chat_shoppingtimemsg,cust_chat_date;
	ImageButton cust_chat_speak,cust_chat_attachement,cust_chat_speakattachment,cust_chat_image;
	ProgressBar cust_chat_progressbar;
	EditText cust_chat_setpageNumber;
	ConnectionDetector cd;
	/**
	 * Server file name and download location of the shopping-time attachment. Both are set in
	 * CustomerReadMsgStatusListener.onSucess, and only when the server reports an attachment.
	 */
	String shopping_attachment_path,shopping_attachment;
	SendNotificationService sendNotificationService;
	
	/*getInstance of CustomerChatDialogFragment.*/
	public static Fragment getInstance(FragmentManager fm,String email,String shRId,String shId){
		// The fragment is created only on the first call. Later calls reuse it and just replace
		// the shop, request and email. These must be set before the view is created, because
		// onCreateView's first requests read them.
		if(mFragment==null){
			mFragment=new CustomerChatDialogFragment();
		}
		mFragmentManager=fm;
		sh_r_id=shRId;
		sh_id=shId;
		shopkeeper_email=email;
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
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.i(Tag, "OnCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		// mContext and cd must exist before unReadMsgStatus below, which uses both.
		mContext=getActivity();
		cd=new ConnectionDetector(mContext);
		setHasOptionsMenu(true);
		JhatpatHomeCustomerActivity.updateTitle("Chat");
		// Stays 3 while this view exists; onDestroyView sets it to 2.
		AppInfoMessage.customer_chat_windowStatus=3;	
		sendNotificationService=new SendNotificationService(mContext);
		View rootView = inflater.inflate(R.layout.customer_chatdialog_xml, container,false);
		inputbox=(EditText)rootView.findViewById(R.id.cust_chat_chatmessage);
		chatbtn=(ImageButton)rootView.findViewById(R.id.cust_chat_submitted);
		qbchatlv=(ListView)rootView.findViewById(R.id.qbchatlv);
		cust_chat_chatdone=(Button)rootView.findViewById(R.id.cust_chat_chatdone);
		cust_chat_dealdone=(Button)rootView.findViewById(R.id.cust_chat_dealdone);
		cust_typingNotification = (TextView)rootView.findViewById(R.id.cust_typingNotification);
		cust_chat_shoppingtimemsg=(TextView)rootView.findViewById(R.id.cust_chat_shoppingtimemsg);
		cust_chat_date=(TextView)rootView.findViewById(R.id.cust_chat_date);
		cust_chat_speak=(ImageButton)rootView.findViewById(R.id.cust_chat_speak);
		cust_chat_progressbar=(ProgressBar)rootView.findViewById(R.id.cust_chat_progressbar);
		cust_chat_attachement=(ImageButton)rootView.findViewById(R.id.cust_chat_attachement);
		cust_chat_speakattachment=(ImageButton)rootView.findViewById(R.id.cust_chat_speakattachment);
		cust_chat_image=(ImageButton)rootView.findViewById(R.id.cust_chat_image);
		cust_chat_setpageNumber=(EditText)rootView.findViewById(R.id.cust_chat_setpageNumber);
		/*update chat message read status..*/
		unReadMsgStatus("1");
		/*Create and log-in Customer on QuickBlox Chat Room*/		
		createInstanceOfChatService();
		
		/*add Listener..*/
		chatbtn.setOnClickListener(addChatListener);
		cust_chat_chatdone.setOnClickListener(addChatDoneListener);
		cust_chat_dealdone.setOnClickListener(addDealDoneListener);
		cust_chat_speak.setOnClickListener(addSpeakListener);
		cust_chat_attachement.setOnClickListener(addChatAttachmentListener);
		cust_chat_speakattachment.setOnClickListener(addSpeakAttachmentListener);
		cust_chat_image.setOnClickListener(addImageAttachmentListener);
		cust_chat_setpageNumber.setOnClickListener(addSetPageLimitListener);
		// The filter returns null, so the typed text is never changed. It only sends typing
		// notifications as the text is edited.
		inputbox.setFilters(new InputFilter[] { filter });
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
		// Publishes the open shop and request as ints in AppInfoMessage, and sets fragmentBG to 0
		// (foreground). A non-numeric id throws NumberFormatException, which is logged, and the
		// ids not yet assigned keep their old values.
		try{
			AppInfoMessage.customer_chat_fragmentBG=0;
			AppInfoMessage.active_shopkeeper=Integer.valueOf(sh_id);
			AppInfoMessage.active_customer_sh_r_id=Integer.valueOf(sh_r_id);
		}catch(NumberFormatException e){
			Log.e("NumberFormatException", e.toString());
		}catch(Exception e){
			Log.e("Exception", e.toString());
		}
		
		WakeLocker.release();
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.e(Tag, "onResume");
		// Clears any notification shown while the fragment was in the background, then reports the
		// customer online with "1".
		if(sendNotificationService!=null)sendNotificationService.clearChatNotification(notification_id);
		CustomerOnlineStatus("1");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(Tag, "OnPause");
		// fragmentBG 1 makes processMessage show a notification instead of playing a beep.
		AppInfoMessage.customer_chat_fragmentBG=1;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.i(Tag, "OnStop");
		// Resets the page-limit field to its hint and reports the customer offline with "0".
		cust_chat_setpageNumber.setText("");
		cust_chat_setpageNumber.setHint(getResources().getString(R.string.set_page_number));
		cust_chat_setpageNumber.setHintTextColor(getResources().getColor(R.color.black_color));
		CustomerOnlineStatus("0");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(Tag, "OnDestroyView");
		//call unReadMsgStatus and change '0' for active chat..
		unReadMsgStatus("0");
		// Clears the published shop and request and marks the chat window closed, with status 2,
		// for any code that reads AppInfoMessage.
		AppInfoMessage.customer_chat_fragmentBG=0;
		AppInfoMessage.active_shopkeeper=0;
		AppInfoMessage.active_customer_sh_r_id=0;
		AppInfoMessage.customer_chat_windowStatus=2;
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
	
	/*close your chat with opponent and remove listener*/
	private void releaseChat() {
		try{
			// Both references are non-null only after setUpListener has run. Before that, nothing
			// was added, so nothing is removed.
			if(privateChat!=null && privateChatManager!=null){
				privateChat.removeMessageListener(privateChatMessageListener);
				privateChatManager.removePrivateChatManagerListener(privateChatManagerListener);
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/*listener..*/
	
	View.OnClickListener addSetPageLimitListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		/*display set page number
		 * */	
			openPageNumberDialog();
		}
	};
	
	/*add file attachment for audio listener..*/
		View.OnClickListener addSpeakAttachmentListener= new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/*display pop-up audio recording view..*/
				pickAudioRecording();
			}
		};
		
	/*add file attachment for video image listener..*/
		View.OnClickListener addImageAttachmentListener= new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/*if attachment is found then download and display it..*/
				if(!shopping_attachment.equals("")){
					if(!cd.isConnectingToInternet()){
						/*display error message..*/
						AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
					}else{
						cust_chat_progressbar.setVisibility(View.VISIBLE);
						new DownloadImageAsyTask(mContext, shopping_attachment_path, shopping_attachment, new CustomerShoppingTimeAttachment(), cust_chat_progressbar).execute();
					}
				}
			}
		};
	
	View.OnClickListener addChatAttachmentListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			/*display pop-up and select Video Image*/
			seletMedia();
		}
	};
	
	View.OnClickListener addSpeakListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			/*if attachment is found then download and display it..*/
			if(!shopping_attachment.equals("")){
				if(!cd.isConnectingToInternet()){
					/*display error message..*/
					AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
				}else{
					cust_chat_progressbar.setVisibility(View.VISIBLE);
					new DownloadImageAsyTask(mContext, shopping_attachment_path, shopping_attachment, new CustomerShoppingTimeAttachment(), cust_chat_progressbar).execute();
				}
			}
		}
	};
	
	View.OnClickListener addDealDoneListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dealDone();
		}
	};
	
	View.OnClickListener addChatDoneListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			chatDone();
		}
	};
	
	
	View.OnClickListener addChatListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Taps made before the shopkeeper lookup finishes are ignored without any message.
			if(isQBDialog){
				/*check message is empty or not..*/
				if(!inputbox.getText().toString().equals("")){
					/*hide key board..*/
					AppInfoMessage.hideKeyboard(mContext, inputbox);
					// This only posts to the server. The chat send follows in
					// ChatToShopKeeperListner.onSuccess once the server has saved the text.
					sendChatMessage(opponentId);
				}else{
					AppInfoMessage.ShowToastMessage("Please type message here...", mContext);
				}
			}
		}
	};
	
	
	/**
	 * Posts read and online status for this conversation. msg_status is always "1", and only the
	 * online flag changes: "1" from onCreateView and "0" from onDestroyView. The reply goes to
	 * CustomerReadMsgStatusListener, which fills the shopping-time header.
	 */
	private void unReadMsgStatus(String online){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sh_id",sh_id));		
		params.add(new BasicNameValuePair("sh_r_id",sh_r_id));
		params.add(new BasicNameValuePair("customer_id",""+SessionManager.getSignIn(mContext).getId()));
		params.add(new BasicNameValuePair("msg_status","1"));
		params.add(new BasicNameValuePair("user_type",""+SessionManager.getSignIn(mContext).getUsertype()));
		/*0  offline or 1 online*/
		params.add(new BasicNameValuePair("online",online));
		
		if(!cd.isConnectingToInternet()){
			/*display error message..*/
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
		}else{
			new ReadMsgStatusAsyTask(mContext, params, new CustomerReadMsgStatusListener()).execute();
		}
	}
	
	private void createInstanceOfChatService(){
		createSessionForQuickBlox();
	}
	
	/**
	 * Second step of the login chain. It opens the progress dialog and creates a REST session,
	 * then signs in with the stored customer email as login. The progress dialog stays open until
	 * loadHistory or an error branch closes it.
	 */
	private void initiatedChatService(){
		showProgress();
		/*get user email id from session*/
		if(!SessionManager.getCustomer(mContext).getEmail().equals("")){
			final QBUser user = new QBUser();
			user.setLogin(SessionManager.getCustomer(mContext).getEmail());
			user.setPassword(SessionManager.getCustomer(mContext).getPassword());
			/*createSession for authentication..*/
			QBAuth.createSession(new QBEntityCallback<QBSession>() {
				
				@Override
				public void onSuccess(QBSession session, Bundle params) {
					signIn(user);
				}
				
				@Override
				public void onSuccess() {
				}
				
				@Override
				public void onError(List<String> error) {
					hideProgress();
					AppInfoMessage.errorMessage(mContext,error.toString());
				}
			});
		}else{
			/*user id blanck*/
			hideProgress();
			AppInfoMessage.errorMessage(mContext,"User id blanck");
		}
	}
	
	/**
	 * On success the returned id is copied into userLogin, which still holds the password, and
	 * that user is stored as the current user. If the chat service already reports a login, chat
	 * login is skipped and the shopkeeper lookup starts directly.
	 */
	private void signIn(final QBUser userLogin) {
		QBUsers.signIn(userLogin, new QBEntityCallbackImpl<QBUser>() {
			@Override
			public void onSuccess(QBUser user, Bundle args) {
				/* set user id before to init chat with helper*/
				int userid=user.getId();
				if(userid!=0){
					userLogin.setId(userid);
					((ApplicationSingleton) getActivity().getApplication()).setCurrentUser(userLogin);
					String password=userLogin.getPassword();
					if(password!=null){
						if(SplashScreenActivity.chatService!=null){
							boolean isLoggedIn=SplashScreenActivity.chatService.isLoggedIn();
							if(!isLoggedIn){
								/*login user on quickBlox chat..*/
								loginToChat(userLogin);
							}else{
								/*already logged in, now get opponent id*/
								new Thread() {
									@Override
									public void run() {
										QBOpponethandler.sendEmptyMessage(0);
									}
								}.start();
							}
						}else{
							hideProgress();
							AppInfoMessage.errorMessage(mContext,"Error In Chat Service Please Close Your App and again Open");
						}
					}else{
						/*please login..*/
						AppInfoMessage.errorMessage(mContext,"Please Login");
					}
				}else{
					/*user Id Null..*/
					AppInfoMessage.errorMessage(mContext,"User Id Null, do first login");
				}
			}
			
			@Override
			public void onError(List<String> errors) {
				hideProgress();
				AppInfoMessage.errorMessage(mContext,errors.toString());
			}
		});
	}
	/*login to chat*/
	private void loginToChat(final QBUser userLogin) {
		// On success it starts the periodic presence at AUTO_PRESENCE_INTERVAL_IN_SECONDS and
		// registers connectionListener, then posts the shopkeeper lookup the same way signIn does.
		// A NotLoggedInException from the presence call is logged, and the lookup still runs.
		SplashScreenActivity.chatService.login(userLogin, new QBEntityCallbackImpl() {
			@Override
			public void onSuccess() {
				try {
					/*auto send Presence online every 1200 Sec*/
					SplashScreenActivity.chatService.startAutoSendPresence(QuickBloxAppInfo.AUTO_PRESENCE_INTERVAL_IN_SECONDS);
					QBChatService.getInstance().addConnectionListener(connectionListener);
				} catch (SmackException.NotLoggedInException e) {
					e.printStackTrace();
				}
				/*now get opponent id*/
				new Thread() {
					@Override
					public void run() {
						QBOpponethandler.sendEmptyMessage(0);
					}
				}.start();
			}
			
			@Override
			public void onError(List errors) {
				hideProgress();
				AppInfoMessage.errorMessage(mContext,errors.toString());
			}
		});
	}
	
	/**
	 * Only reconnectionSuccessful acts, by restarting the presence timer after a reconnect. Every
	 * other callback just logs.
	 */
	ConnectionListener connectionListener=new ConnectionListener() {
		
		@Override
		public void reconnectionSuccessful() {
			Log.e("reconnectionSuccessful", "sucessfull");
			 try {
				 /*auto send Presence online every 1200 Sec*/
				SplashScreenActivity.chatService.startAutoSendPresence(QuickBloxAppInfo.AUTO_PRESENCE_INTERVAL_IN_SECONDS);
			} catch (SmackException.NotLoggedInException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void reconnectionFailed(Exception e) {
			Log.e("reconnectionFailed", ""+e.toString());
		}
		
		@Override
		public void reconnectingIn(int seconds) {
			Log.e("reconnectingIn", ""+seconds);
		}
		
		@Override
		public void connectionClosedOnError(Exception e) {
			Log.e("Exception",""+e.toString());
			
		}
		
		@Override
		public void connectionClosed() {
			Log.e("XMPPConnection:Closed", "Closed");
		}
		
		@Override
		public void authenticated(XMPPConnection con) {
			Log.e("XMPPConnection:authenticated", ""+con);
		}
		
		@Override
		public void connected(XMPPConnection con) {
			Log.e("XMPPConnection:connected", ""+con);
		}
	};
	
	/*get opponent id on handler*/
	private Handler QBOpponethandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getOpponebtId();
					
		}
	};
	
	/**
	 * Looks up the shopkeeper's QuickBlox user, using the email as login. On success it stores the
	 * id and continues to createNewDialog through DialogHandler. On failure it closes the progress
	 * dialog and shows the errors.
	 */
	private void getOpponebtId(){
		QBUsers.getUserByLogin(shopkeeper_email, new QBEntityCallbackImpl<QBUser>() {
			@Override
			public void onSuccess(QBUser user, Bundle args) {
				opponentId=user.getId();
				isQBDialog=true;
				DialogHandler.sendEmptyMessage(0);
			}

			@Override
			public void onError(List<String> errors) {
				Log.e("error", ""+errors);
				hideProgress();
				isQBDialog=false;
				AppInfoMessage.errorMessage(mContext,errors.toString());
			}
		});
	}
	
	/*create dialog*/
	private Handler DialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			createNewDialog();
		}
	};
	
	/* create live time dialog..*/
	private void createNewDialog(){
		privateChatManager = QBChatService.getInstance().getPrivateChatManager();
		privateChatManager.createDialog(opponentId, new QBEntityCallbackImpl<QBDialog>() {
			@Override
			public void onSuccess(QBDialog dialog, Bundle args) {
				Log.e("QBdialog", ""+dialog);
				setUpListener();
				dialogId=dialog.getDialogId();
				loadHistory(dialog.getDialogId(),0);
				isQBDialog=true;
			}
			
			@Override
			public void onError(List<String> errors) {
				isQBDialog=false;
				hideProgress();
				AppInfoMessage.errorMessage(mContext,errors.toString());
			}
		});

	}
	
	/**
	 * The manager listener goes on first. An existing chat with opponentId is reused. Otherwise
	 * createChat registers the message listener itself, which is why only the reuse branch adds it
	 * separately. The typing listener is added in both branches.
	 */
	private void setUpListener() {
		privateChatManager.addPrivateChatManagerListener(privateChatManagerListener);
		privateChat = privateChatManager.getChat(opponentId);
		if (privateChat == null) {
			privateChat = privateChatManager.createChat(opponentId, privateChatMessageListener);
			privateChat.addIsTypingListener(privateChatIsTypingListener);
		} else {
			privateChat.addMessageListener(privateChatMessageListener);
			privateChat.addIsTypingListener(privateChatIsTypingListener);
		}
	}
	
	QBPrivateChatManagerListener privateChatManagerListener = new QBPrivateChatManagerListener() {
		@Override
		public void chatCreated(final QBPrivateChat privateChat, final boolean createdLocally) {
			// A chat opened from the other side gets the message listener here. Locally created
			// chats got it in setUpListener.
			if (!createdLocally) {
				privateChat.addMessageListener(privateChatMessageListener);
			}
		}
	};
	
	QBMessageListener<QBPrivateChat> privateChatMessageListener = new QBMessageListener<QBPrivateChat>() {
		@Override
		public void processMessage(QBPrivateChat privateChat,final QBChatMessage chatMessage) {
			// A message is shown only when its sh_id, sh_r_id and customer_id properties all match
			// this conversation. For example, sh_id "5", sh_r_id "12" and signed-in id 40 need the
			// properties "5", "12" and "40". A missing or non-numeric customer_id throws, is
			// logged, and the message is dropped.
			try{
				/*check only that message for customer id is opened*/
				if(sh_id.equals(chatMessage.getProperty("sh_id"))
						&& sh_r_id.equals(chatMessage.getProperty("sh_r_id"))
						&& SessionManager.getSignIn(mContext).getId()==Integer.valueOf(chatMessage.getProperty("customer_id"))){
					showMessage(chatMessage);
					// In the background (fragmentBG 1, set by onPause) a notification is shown;
					// otherwise a beep plays.
					if(AppInfoMessage.customer_chat_fragmentBG==1){
						if(sendNotificationService!=null)sendNotificationService.showChatNotification(notification_id,0,chatMessage);
					}else{
						playBeepSound(mContext);
					}
				}
			}catch(NullPointerException e){
				Log.e(Tag+"ProcessMessageMethod", e.toString());
			}catch(Exception e){
				Log.e(Tag+"ProcessMessageMethod", e.toString());
			}
		}
		
		@Override
		public void processMessageDelivered(QBPrivateChat privateChat,String messageID) {
		
		}
		
		@Override
		public void processMessageRead(QBPrivateChat privateChat, String messageID) {
		
		}
		
		@Override
		public void processError(QBPrivateChat privateChat, QBChatException error, QBChatMessage originMessage) {
			/* if error occured..*/
			Log.w(Tag, "new incoming message: originMessage"+ originMessage);
		}
	};
	
	/*typing notification..*/
	QBIsTypingListener<QBPrivateChat> privateChatIsTypingListener = new QBIsTypingListener<QBPrivateChat>() {
		@Override
		public void processUserIsTyping(QBPrivateChat privateChat) {
			// Typing events arrive off the UI thread, so the view change is posted with
			// runOnUiThread. A null activity means the fragment is detached, and the event is
			// skipped.
			if(getActivity()!=null)
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						cust_typingNotification.setVisibility(View.VISIBLE);
						cust_typingNotification.setText("Typing...");
					}catch(NullPointerException e){
						Log.e(Tag, e.toString());
					}catch(Exception e){
						Log.e(Tag, e.toString());
					}
				}
			});
			

		}

		@Override
		public void processUserStopTyping(QBPrivateChat privateChat) {
			if(getActivity()!=null)
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try{
						cust_typingNotification.setVisibility(View.GONE);
					}catch(NullPointerException e){
						Log.e(Tag, e.toString());
					}catch(Exception e){
						Log.e(Tag, e.toString());
					}
				}
			});
			
		}
	};

	/*filter for isTyping..*/
	private InputFilter filter = new InputFilter() {
	    // Runs for each edit of the box. It first sends stop-typing, then one typing notification
	    // per inserted character, so pasting "abc" sends three. A deletion has an empty source and
	    // ends with a second stop-typing.
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	        stopTyping();
	        for (int i = start; i < end; i++) {
	        	startTyping();
	        }
	        if(source.toString().length()==0){
	        	stopTyping();
	        }
	        return null;
	    }
	};
	/**
	 * Set by createNewDialog on success. openPageNumberDialog reloads history with it.
	 */
	String dialogId;
	/*load all Message with shopkeeper*/
	private void loadHistory(String dialogId,int setPageLimit) {
		QBDialog qbDialog=new QBDialog(dialogId);
		QBRequestGetBuilder customObjectRequestBuilder = new QBRequestGetBuilder();
		customObjectRequestBuilder.setPagesLimit(350);
		customObjectRequestBuilder.setPagesSkip(setPageLimit);
		QBChatService.getDialogMessages(qbDialog,customObjectRequestBuilder,new QBEntityCallbackImpl<ArrayList<QBChatHistoryMessage>>() {
			@Override
			public void onSuccess(final ArrayList<QBChatHistoryMessage> messages, Bundle args) {
				try{
					// The adapter must exist before the loop, because showMessage ignores messages
					// while qbShopAdpt is null. Each match is then added through a UI-thread post.
					qbShopAdpt=new QBCustomerChatAdapter(mContext, new ArrayList<QBMessage>(), sh_id ,sh_r_id);
					qbchatlv.setAdapter(qbShopAdpt);
					for (QBMessage msg : messages) {
						/*check only that message for customer id opened*/
						if(sh_id.equals(msg.getProperty("sh_id"))
							&& sh_r_id.equals(msg.getProperty("sh_r_id"))
							&& SessionManager.getSignIn(mContext).getId()==Integer.valueOf(msg.getProperty("customer_id"))){
							showMessage(msg);
						}
					}
				}catch(NullPointerException e){
					Log.e(Tag, e.toString());
				}catch(NumberFormatException e){
					Log.e(Tag, e.toString());
				}catch(Exception e){
					Log.e(Tag, e.toString());
				}
				// The progress dialog opened by the caller closes here, and on error before the alert.
				hideProgress();
			}

			@Override
			public void onError(List<String> errors) {
				hideProgress();
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setMessage("load chat history errors: " + errors).create().show();
			}
		});
	}
	
	/**
	 * Asks for confirmation, then posts the customer, shop, request and user type to
	 * ChatDoneAsyTask. On success, CustomerChatDoneDialogListener announces on chat that the deal
	 * was not done.
	 */
	private void chatDone() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext);
		// set title
		alertDialogBuilder.setTitle("Jhatpat Shopping");

		// set dialog message
		alertDialogBuilder
				.setMessage("Click to Deal Not Done!")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("customer_id",""+SessionManager.getSignIn(mContext).getId()));
								params.add(new BasicNameValuePair("sh_id",sh_id));
								params.add(new BasicNameValuePair("sh_r_id",sh_r_id));
								params.add(new BasicNameValuePair("user_type",
										""+SessionManager.getSignIn(mContext).getUsertype()));
								if(!cd.isConnectingToInternet()){
									/*display error message..*/
									AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
								}else{
									new ChatDoneAsyTask(mContext,
											params, new CustomerChatDoneDialogListener()).execute();
								}
								
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, just close
						// the dialog box and do nothing
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
		
	}
	/**
	 * Confirming opens the address dialog. The deal is marked done only after the address has been
	 * sent (see CustomerAddressListener).
	 */
	private void dealDone() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
		// set title
		alertDialogBuilder.setTitle("Jhatpat Shopping");

		// set dialog message
		alertDialogBuilder
				.setMessage("Click to Deal Done!")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								deal_Complete_DoneDialog(sh_id, sh_r_id);
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, just close
						// the dialog box and do nothing
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	@SuppressLint("NewApi")
	private void sendChatMessage(int opponentId) {
		MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,Charset.forName("UTF-8"));
		try {
			multipartEntity.addPart("customer_id", new StringBody(""+SessionManager.getSignIn(mContext).getId()));
			multipartEntity.addPart("sh_r_id",new StringBody(sh_r_id));
			multipartEntity.addPart("sh_id",new StringBody(sh_id));
			multipartEntity.addPart("send_user_type",new StringBody(""+SessionManager.getSignIn(mContext).getUsertype()));
			multipartEntity.addPart("message",new StringBody(inputbox.getText().toString(),Charset.forName("UTF-8")));
			/*generate active session for shop..*/
			AppInfoMessage.active_shopkeeper=Integer.valueOf(sh_id);
			if(!cd.isConnectingToInternet()){
				/*display error message..*/
				AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
			}else{
				/*send message to shopKeeper in AsyTask*/
				new SendMessageToCustomerAsyTask(mContext, multipartEntity,new ChatToShopKeeperListner(1)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Callback for SendMessageToCustomerAsyTask. message_type 1 is typed text and 2 an uploaded
	 * file. For type 2, addFileIntoList has already sent the chat message, so onSuccess only sends
	 * stop-typing.
	 */
	public class ChatToShopKeeperListner{
		int message_type;
		// The text in the box when it is posted to the server: the text the chat then sends.
		String message=inputbox.getText().toString();
		public ChatToShopKeeperListner(int message_type){
			this.message_type=message_type;
		}
		/**
		 * The server has now saved the message. Type 1, a typed text, is only now sent on chat.
		 * The text sent is the one the server saved, read from the input box at click time. The
		 * box is cleared inside sendChatMessage(String) after the chat send.
		 */
		public void onSuccess(String m_id,String shop_online){
			stopTyping();
			/*text message saved on server, now send it on chat*/
			if(message_type==1){
				if(!message.equals("")){
					sendChatMessage(message);
				}
			}
			if(shop_online.equals("offline")){
			}
		}
		/**
		 * On failure the typed text stays in the box until the user taps Ok, which then clears it.
		 */
		public void onError(String message){
			 new AlertDialog.Builder(mContext)
		     .setTitle("Error Message")
		     .setMessage(message)
		     .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog, int which) {
		     dialog.dismiss();
		     inputbox.setText("");
		     stopTyping();
		  }
		 })
		 .setIcon(android.R.drawable.ic_dialog_alert)
		 .show();
		}
	}
	
	
	
	/*send chat message..*/
	private void sendChatMessage(String message) {
		try {
			final QBChatMessage chatMessage = new QBChatMessage();
			chatMessage.setBody(message);
			chatMessage.setProperty("save_to_history", "1");
			chatMessage.setProperty("sh_r_id",sh_r_id);
			chatMessage.setProperty("customer_id",""+SessionManager.getSignIn(mContext).getId());
			chatMessage.setProperty("sh_id",sh_id);
			chatMessage.setProperty("date",DateTimeFormate.getCurrentDate());
			chatMessage.setMarkable(true);
			privateChat.sendMessage(chatMessage);
			showMessage(chatMessage);
			inputbox.setText("");
			// The id is read after sending and is only logged.
			packet_id=chatMessage.getId();
			Log.e("packet_id", ""+packet_id);
		} catch (XMPPException e) {
			Log.e("XMPPException", e.toString());
		} catch (SmackException.NotConnectedException e) {
			Log.e("Not Connected Exception", e.toString());
		}catch (NullPointerException e) {
			Log.e("NullPointerException", e.toString());
		} catch (Exception e) {
			Log.e("Exception", e.toString());
		}
	}
	
	/**
	 * The message is added, and the list refreshed and scrolled, on the UI thread. Nothing
	 * happens once the fragment is detached, or before the first history load has made the
	 * adapter (that load shows the message).
	 */
	public void showMessage(final QBMessage message) {
		if(getActivity()!=null && qbShopAdpt!=null){
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					qbShopAdpt.add(message);
					qbShopAdpt.notifyDataSetChanged();
					scrollDown();
				}
			});
		}
		
	}
	/*isTyping message*/
	public void startTyping(){
		if(privateChat!=null){
			try {
				privateChat.sendIsTypingNotification();
			} catch (XMPPException e) {} 
			catch (SmackException.NotConnectedException e) {}
		}
	}
	
	
	/*stop Typing message*/
	public void stopTyping(){
		if(privateChat!=null){
			try {
				privateChat.sendStopTypingNotification();
			} catch (XMPPException e) {} 
			catch (SmackException.NotConnectedException e) {
				Log.e("stop typing:", e.toString());
			}
		}
	}
	
	
	/**
	 * Static, so it needs only a context. Each call creates a new MediaPlayer and gives its
	 * completion to AppInfoMessage.releasePlayer.
	 */
	public static void playBeepSound(Context mContext){
		MediaPlayer mp= MediaPlayer.create(mContext,R.raw.beep);
		mp.setOnCompletionListener(AppInfoMessage.releasePlayer);
		mp.start();
	}
	
	/*scroll down*/
	private void scrollDown() {
		// Selecting the last index scrolls the list to the newest message.
		qbchatlv.setSelection(qbchatlv.getCount() - 1);
	}
	
	/**
	 * Each call makes a new non-cancellable dialog and stores it in progress. hideProgress
	 * dismisses only the one stored last.
	 */
	public void showProgress() {
		progress=new ProgressDialog(mContext);
		progress.setMessage("Chat Authorization...");
		progress.setCancelable(false);
		progress.show(); 
	}
	/**
	 * Dismiss failures, such as a window that is already gone, are logged instead of thrown.
	 */
	public void hideProgress() {
		if(progress!=null){
			try{
				progress.dismiss();
			}catch(Exception e){ 
				e.printStackTrace();
			}
		}
	}
	
	/*on chat done success, send deal not done message on chat..*/	
	public class CustomerChatDoneDialogListener{
		public void onSucess(String message){
			AppInfoMessage.ShowToastMessage(message, mContext);
			// The chat text names the signed-in customer's email so the shopkeeper sees who ended
			// the chat.
			sendChatMessage("Deal Not Done by Customer:"+SessionManager.getSignIn(mContext).getEmail());
		}
		public void onError(String message){
			AppInfoMessage.ShowToastMessage(message, mContext);
		}
	}
	
	
	/**
	 * Callback of DealDoneAsyTask. On success it announces the deal on chat and then opens the
	 * cash-back dialog.
	 */
	public class CustomerDealDoneDialogListener{
		public void onSucess(String message,String status,String customer_id,String sh_id,String sh_r_id){
			AppInfoMessage.ShowToastMessage(message, mContext);
			sendChatMessage("Deal Done by Customer:"+SessionManager.getSignIn(mContext).getEmail());
			/*show cash back offer*/
			cashBackOffer();
		}
		public void onError(String message){
			AppInfoMessage.ShowToastMessage(message, mContext);
		}
	}
	
	/**
	 * Collects name, address, phone, rating and review into one multipart body that is built when
	 * the dialog opens. The rating part is added from the bar's change listener, so it is in the
	 * body only once the bar has been moved.
	 */
	private void deal_Complete_DoneDialog(final String sh_id,final String sh_r_id) {
		// custom dialog
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.customer_address_xml);
		dialog.setTitle("Customer Address");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		final EditText customer_name = (EditText) dialog.findViewById(R.id.customer_name);
		final EditText customer_address = (EditText) dialog.findViewById(R.id.customer_address);
		final EditText customer_phone=(EditText) dialog.findViewById(R.id.customer_phone);
		final RatingBar ratingbar = (RatingBar) dialog.findViewById(R.id.customer_rating);
		final EditText customer_review = (EditText) dialog.findViewById(R.id.customer_review);
		Button button = (Button) dialog.findViewById(R.id.customer_submit);
		final MultipartEntity multipartEntity= new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,Charset.forName("UTF-8"));
		ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBarView, float rating,boolean fromUser) {
				try {
					multipartEntity.addPart("rating",new StringBody(String.valueOf(rating)));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/*check for empty field..*/
				if(customer_name.getText().toString().equals("")){
					AppInfoMessage.ShowToastMessage("Please Enter Name", mContext);
				}else if(customer_address.getText().toString().equals("")){
					AppInfoMessage.ShowToastMessage("Please Enter Address", mContext);
				}else if(customer_phone.getText().toString().equals("")){
					AppInfoMessage.ShowToastMessage("Please Enter Phone", mContext);
				}else{
					try {
						multipartEntity.addPart("customer_id",new StringBody(String.valueOf(SessionManager.getSignIn(mContext).getId())));
						multipartEntity.addPart("sh_id",new StringBody(sh_id));
						multipartEntity.addPart("sh_r_id",new StringBody(sh_r_id));
						multipartEntity.addPart("name",new StringBody(customer_name.getText().toString(),Charset.forName("UTF-8")));
						multipartEntity.addPart("address", new StringBody(customer_address.getText().toString(),Charset.forName("UTF-8")));
						multipartEntity.addPart("mobile", new StringBody(customer_phone.getText().toString(),Charset.forName("UTF-8")));
						multipartEntity.addPart("review", new StringBody(customer_review.getText().toString(),Charset.forName("UTF-8")));
						multipartEntity.addPart("user_type", new StringBody(String.valueOf(SessionManager.getSignIn(mContext).getUsertype())));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
					if(!cd.isConnectingToInternet()){
						/*display error message..*/
						AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
					}else{
						new SendAddresstoShopkeeperAsyntask(mContext,
								multipartEntity, new CustomerAddressListener()).execute();
					}
					
				}
			}
		});
		dialog.show();
	}
	
	
	/**
	 * Callback of SendAddresstoShopkeeperAsyntask. Success chains to DealDoneAsyTask, so the deal
	 * is marked done only after the address has reached the server. The request uses the
	 * fragment's own sh_id and sh_r_id.
	 */
	public class CustomerAddressListener{
		public void OnError(String s){
			AppInfoMessage.ShowToastMessage(s,mContext);
		}
		public void OnSuccess(String msg,String shId,String shRId,String customerId){
			/*address sent, now mark the deal as done*/
			List<NameValuePair> params= new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("customer_id", ""+SessionManager.getSignIn(mContext).getId()));
			params.add(new BasicNameValuePair("sh_id",sh_id));
			params.add(new BasicNameValuePair("sh_r_id",sh_r_id));
			params.add(new BasicNameValuePair("send_user_type", ""+SessionManager.getSignIn(mContext).getUsertype()));
			if(!cd.isConnectingToInternet()){
				/*display error message..*/
				AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
			}else{
				new DealDoneAsyTask(mContext,
						params, new CustomerDealDoneDialogListener()).execute();
			}
			
		}
	}
	
	/**
	 * Fills the shopping-time header from the server reply: the description and the formatted date
	 * when they are non-empty. For an attachment it keeps the name and download path and shows the
	 * audio button for mp3 or the image button for jpg or png. Other types keep the name but show
	 * no button, and null fields are caught and logged.
	 */
	public class CustomerReadMsgStatusListener{
		public void onSucess(String description,String attachment,String file_type,String date,String downloads){
		try{
			/*display shopping time message and attachment*/
			if(!description.equals("")){
				cust_chat_shoppingtimemsg.setText(description);
			}
			if(!date.equals("")){
				String datetime=DateTimeFormate.getDateTime(date);
				cust_chat_date.setText(datetime);
			}
			/*check file..*/
			if(!attachment.equals("")){
				shopping_attachment=attachment;
				if(file_type.equalsIgnoreCase("mp3")){
					/*  write path of mp3 file.. and display*/
					shopping_attachment_path=downloads;
					cust_chat_speak.setVisibility(View.VISIBLE);
				}else if(file_type.equalsIgnoreCase("jpg") || file_type.equalsIgnoreCase("png")){
					/*  write path of image file.. and display*/
					shopping_attachment_path=downloads;
					cust_chat_image.setVisibility(View.VISIBLE);
				}
			}
			
		}catch(NullPointerException e){
			Log.e(Tag, e.toString());
		}catch(Exception e){
			Log.e(Tag, e.toString());
		}}
		public void onError(){
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
		}
		
	}	
	
	/**
	 * Shown after a deal is done. The share button closes the dialog and opens ShareActivity; the
	 * other button only closes it.
	 */
	private void cashBackOffer(){
	// custom dialog
		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.shopkeeper_dealcompletedone_xml);
		dialog.setTitle("Cash Back Offer");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// set the custom dialog buttons
		Button button = (Button) dialog.findViewById(R.id.dealcompletedone_fbpost);
		Button button1 = (Button) dialog.findViewById(R.id.dealcompletedone_cancel);
		// if button is clicked, close the custom dialog
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// share fb
				sharFB();
			}
		});
		button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	private void sharFB(){
		startActivity(new Intent(mContext,ShareActivity.class));
		
	}	
	
	/*create Session for QuickBlox*/
	private void createSessionForQuickBlox(){
		Handler QBInstancehandler = new Handler();
		Runnable r = new Runnable() {
	        public void run() {
	        	 QBChatService.setDebugEnabled(true);
	 			/*set setting here..*/
	        	QBSettings.getInstance().fastConfigInit("YOUR_QB_APP_ID", "YOUR_QB_AUTH_KEY", "YOUR_QB_AUTH_SECRET");
	 			if (!QBChatService.isInitialized()) {
	 				QBChatService.init(mContext);
	 			}
	 			SplashScreenActivity.chatService = QBChatService.getInstance();
	        	initiatedChatService();
	        }
	    };
	    QBInstancehandler.post(r);
	}
		
		/**
		 * The file being attached. seletMedia sets it for a photo, getOutputMediaFile for a video
		 * and getFilename for audio. It is static so the static video helper can set it.
		 */
		static File file;
		static String fileName;
		String typeOfAttachment=null;
		public static final int MEDIA_TYPE_VIDEO = 2;
		/**
		 * Kept from the start of a video capture until onActivityResult reads its path.
		 */
		private Uri fileUri;
		/*select media: take photo, take video or pick from gallery*/
		private void seletMedia(){
			
			
			// The request codes are 1 for a photo, 2 for a gallery image and 3 for a video, and
			// onActivityResult dispatches on them. For a photo the target file is chosen now, but
			// the intent has no output URI, so the camera returns a bitmap in the "data" extra.
			final CharSequence[] options = { "Take Photo", "Take Video","Choose from Gallery","Cancel" };
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Add Photo!");
			builder.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					if (options[item].equals("Take Photo"))
					{
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						/*create dir for image*/
						fileName = System.currentTimeMillis() + "-jhatpat-"+ ".jpg";
						File fileDir=FileDir.createSDCardDir(mContext);
						/*create sub dir for image*/
						File imgDir=FileDir.createImageSubDir(mContext, fileDir);
						file = new File(imgDir,fileName);
						fileActualPath=file.getAbsolutePath();
						startActivityForResult(intent, 1);

					}else if (options[item].equals("Take Video"))
					{
						Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						fileUri = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
						// Quality 1 asks the camera for its high-quality setting.
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						startActivityForResult(intent, 3);
					}
					else if (options[item].equals("Choose from Gallery"))
					{
						//here calling included default attachment gallery .. 
						Intent galleryIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(galleryIntent, 2);
					}
					else if (options[item].equals("Cancel")) {
						dialog.dismiss();
					}
				}
			});
			builder.show();
		}
		/*call result activity*/
		private static String fileActualPath; 
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			if( resultCode == Activity.RESULT_OK) {
				// A cancelled pick does nothing. A null data intent does nothing either, except for a
				// video: the camera wrote it to fileUri, the file named when it was asked.
				if(data!=null || requestCode==3){	
					if (requestCode == 1)
					{
						//get the photo from camera
						Bitmap image = (Bitmap) data.getExtras().get("data");
						try
						{
							FileOutputStream fo = new FileOutputStream(file);
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							image.compress(Bitmap.CompressFormat.JPEG, 100,bytes);
							fo.write(bytes.toByteArray());
							fo.close();
							addFileIntoList();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if (requestCode == 2)
					{
						Uri selectedImage = data.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						// The MediaStore DATA column gives the picked image's file path, which
						// addFileIntoList needs as a plain path.
						Cursor cursor = getActivity().getContentResolver().query(selectedImage,
								filePathColumn, null, null, null);
						cursor.moveToFirst();
						//here return to original path 
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						fileActualPath = cursor.getString(columnIndex);
						cursor.close();
						addFileIntoList();
					}else if (requestCode == 3)
					{
						if (resultCode == Activity.RESULT_OK)
						{
							// The camera wrote the video to fileUri, so its path is the file to
							// upload.
							fileActualPath=fileUri.getPath();
							addFileIntoList();
						}
					}
				}
			}
		}
		private static Uri getOutputMediaFileUri(int type) {
			return Uri.fromFile(getOutputMediaFile(type));
		}
		/**
		 * Only MEDIA_TYPE_VIDEO picks a new file: a .3gp named by the current milliseconds in the
		 * video sub-directory. Any other type returns whatever file last held.
		 */
		private static File getOutputMediaFile(int type) {
			if (type == MEDIA_TYPE_VIDEO) {
				File fileDir=FileDir.createSDCardDir(mContext);
				File imgDir=FileDir.createVidoeSubDir(mContext,fileDir);
				file = new File(imgDir, System.currentTimeMillis()+"-Jhatpat-"+".3gp");
			}
			return file;
		}
	
	/*following method is about audio..*/
		
		private void pickAudioRecording(){
			// Stop is disabled until Start is pressed, so stopRecording follows a startRecording.
			// Stopping also uploads the recording and closes the dialog.
			final AlertDialog alertDialog=new AlertDialog.Builder(mContext).create();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vv = inflater.inflate(R.layout.shopkeeper_audiorecorder_xml, null);
			final Button btnStart=(Button)vv.findViewById(R.id.btnStart);    
			final Button btnStop=(Button)vv.findViewById(R.id.btnStop);
			final Button btnCancel=(Button)vv.findViewById(R.id.btnCancel);
			btnStop.setEnabled(false);
			//here listener on btnStart
			btnStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppInfoMessage.ShowToastMessage("Start Recording", mContext);
					btnStop.setEnabled(true);
					btnStart.setEnabled(false);
					startRecording();
				}
			});
			//here listener on btnStop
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
			//here listener on btnCancel
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A running recording is dropped and the microphone freed.
					if(null != recorder){
						recorder.release();
						recorder = null;
					}
					alertDialog.dismiss();
				}
			});
			alertDialog.setView(vv);
			alertDialog.show();
		}
		
		private void startRecording() {
	        // Uses the microphone, output format index currentFormat (0, MPEG_4) and the AMR_NB
	        // encoder. getFilename supplies a new .mp3-named file and also sets fileActualPath,
	        // which the upload after stopping reads. prepare and start failures are logged.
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
	     * stop finishes the file before addFileIntoList uploads it. reset and release free the
	     * recorder first, and null marks that no recording is running.
	     */
	    private void stopRecording() {
	        if (null != recorder) {
	        	try{
		            recorder.stop();
		            recorder.reset();
		            recorder.release();
		            recorder = null;
		            addFileIntoList();
	        	}catch(IllegalStateException s){
	        		Log.e(Tag, s.toString());
	        	}catch(Exception e){
	        		Log.e(Tag, e.toString());
	        	}finally{
	        		// A stop that throws (a very short recording) skips the release above.
	        		if(null != recorder){
	        			recorder.release();
	        			recorder = null;
	        		}
	        	}
	        }
	    }
	    /**
	     * Non-null only from startRecording until Cancel or stopRecording releases it.
	     */
	    private MediaRecorder recorder = null;
	    private int currentFormat = 0;
	    private int[] output_formats = { MediaRecorder.OutputFormat.MPEG_4,MediaRecorder.OutputFormat.THREE_GPP };
	    /**
	     * Each call names a new file by the current milliseconds in the audio sub-directory, so
	     * successive recordings don't overwrite each other.
	     */
	    private String getFilename() {
	    	 File fileDir=FileDir.createSDCardDir(mContext);
	    	 /*create sub dir for audio*/
	    	 File audioDir=FileDir.createAudioSubDir(mContext, fileDir);
	    	 file = new File(audioDir,System.currentTimeMillis()+ "-jhatpat-" + ".mp3");
	    	 fileActualPath=file.getAbsolutePath();
		     return (fileActualPath);
	    }
	    
	    /**
	     * Uploads the file at fileActualPath as public QuickBlox content unless it is over 8 MB.
	     * For example, 9,437,184 bytes is 9216 KB, or 9 MB, and is refused, while 8,388,608 bytes
	     * is exactly 8 MB and passes. A null fileActualPath does nothing.
	     */
	    private void addFileIntoList(){
	    	if(fileActualPath!=null){
	    		final File addTofile=new File(fileActualPath);
	    		/*file size condition check 8mb...*/
			    Boolean fileIsPublic = true;
			    double fileSize=addTofile.length();
			    double kilobytes = (fileSize /1024);
				double megabytes = (kilobytes/1024);
				if(megabytes > 8){
					AppInfoMessage.ShowToastMessage("File size more than 8 MB", mContext);
				}else{
					QBContent.uploadFileTask(addTofile, fileIsPublic, null, new QBEntityCallbackImpl<QBFile>() {
					    @SuppressLint("NewApi")
						@Override
					    public void onSuccess(QBFile qbFile, Bundle params) {
					        Log.e("qbFile", ""+qbFile);
					        // The chat body packs the public URL, content type and file name,
					        // joined by ^, for the receiving side to take apart.
					        String chatFile=qbFile.getPublicUrl()+"^"+qbFile.getContentType()+"^"+qbFile.getName();
					        QBChatMessage chatMessage=null;
					        try{
					        	chatMessage=new QBChatMessage();
								chatMessage.setBody(chatFile);
								chatMessage.setProperty("save_to_history", "1");
								chatMessage.setProperty("sh_r_id",sh_r_id);
								chatMessage.setProperty("customer_id",""+SessionManager.getSignIn(mContext).getId());
								chatMessage.setProperty("sh_id",sh_id);
								chatMessage.setProperty("date",DateTimeFormate.getCurrentDate());
								chatMessage.setMarkable(true);
								// A failed chat send is logged, and the server upload below still
								// runs.
								try {
						        	privateChat.sendMessage(chatMessage);
						        	showMessage(chatMessage);
						        } catch (XMPPException e) {
						            Log.e(Tag, "failed to send a message", e);
						        } catch (SmackException sme){
						        	Log.e(Tag, "failed to send a message", sme);
						        }
								// The same file then goes to the server as the attachment part.
								// ChatToShopKeeperListner(2) sends nothing more on chat.
								MultipartEntity multipartEntity= new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,Charset.forName("UTF-8"));
								multipartEntity.addPart("customer_id", new StringBody(""+SessionManager.getSignIn(mContext).getId()));
								multipartEntity.addPart("sh_r_id",new StringBody(sh_r_id));
								multipartEntity.addPart("sh_id",new StringBody(sh_id));
								multipartEntity.addPart("send_user_type",new StringBody(""+SessionManager.getSignIn(mContext).getUsertype()));
								/*send shopKeeper file*/
								FileBody fb=new FileBody(addTofile,addTofile.getName());
								multipartEntity.addPart("attachment",fb);
								if(!cd.isConnectingToInternet()){
									/*display error message..*/
									AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
								}else{
									/*send attachment file to shopKeeper in AsyTask*/
									new SendMessageToCustomerAsyTask(mContext, multipartEntity,new ChatToShopKeeperListner(2)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
					        }catch(NullPointerException e){
					        	e.printStackTrace();
					        }catch(Exception e){
					        	e.printStackTrace();
					        }
					    }
					    @Override
					    public void onError(List<String> error) {
					    	AppInfoMessage.errorMessage(mContext, ""+error);
					    }
					});
				}
	    	}
	    }
	    
	    /**
	     * Both recorder listeners are empty, so error and info events are ignored.
	     */
	    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
	        @Override
			public void onError(MediaRecorder recorder, int what, int extra) {
	        }
	    };
	 
	    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
	        @Override
			public void onInfo(MediaRecorder recorder, int what, int extra) {
	        }
	    };
	    
	  
	    
	    /*play audio or show image after downloading file*/
	   public class CustomerShoppingTimeAttachment{
		   public void onSucess(String filePath){
			   try{
					String extension=filePath.split("\\.")[1];
					if(extension.equalsIgnoreCase("mp3")){
						// mp3 files are played in PlayAudioServiceActivity, which receives the
						// path under the key "videopath".
						Intent I=new Intent(mContext,PlayAudioServiceActivity.class);
				    	I.putExtra("videopath",filePath);
				    	startActivity(I);
					}else if(extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png")){
						zoomInOut(filePath);
					}
			   }catch (ArrayIndexOutOfBoundsException e) {
				Log.e(Tag, e.toString());
				}
				catch(NullPointerException e){
					Log.e(Tag, e.toString());
				}
				catch(Exception e){
					Log.e(Tag, e.toString());
				}
				
		   }
	   }

	   /**
	    * Shows the decoded image full-screen in the Touch view. The download button and progress
	    * bar are hidden because the file is already local.
	    */
	   public void zoomInOut(String Filename){
			try{
			   final Dialog dialog = new Dialog(mContext,android.R.style.Theme_Black_NoTitleBar);
			   LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	View vi=li.inflate(R.layout.popup_view,null, false);
		    	dialog.setContentView(vi);
			 	Touch imgDisplay = (Touch)vi.findViewById(R.id.imgDisplay);
			 	Button downloadimg=(Button)vi.findViewById(R.id.downloadimg);
				ProgressBar popup_progressbar=(ProgressBar)vi.findViewById(R.id.popup_progressbar);
			 	downloadimg.setVisibility(View.GONE);
			 	popup_progressbar.setVisibility(View.GONE);
			 	imgDisplay.setImageBitmap(BitmapFactory.decodeFile(Filename));
		     	dialog.show();
			}catch(Exception e){
				e.printStackTrace();
			}
	   }

	   private void openPageNumberDialog(){
		   // The choices are skip counts from 0 to 500, 501 entries in all.
		   final ArrayList<Integer> alPageNumber=new ArrayList<Integer>();
		   for(int i=0;i<=500;i++)
			   alPageNumber.add(i);
		   
		   final Dialog dialog = new Dialog(mContext);
		   dialog.setTitle("Set Page Limit");
		   dialog.setContentView(R.layout.setpagenumber_xml);
		   ListView setpagenumber_lv=(ListView)dialog.findViewById(R.id.setpagenumber_lv);
		   ArrayAdapter<Integer> setPageAdpt=new ArrayAdapter<Integer>(mContext,android.R.layout.simple_list_item_1,alPageNumber);
		   setpagenumber_lv.setAdapter(setPageAdpt);
		   setpagenumber_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			   @Override
			   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				   dialog.dismiss();
				   /*append page number no with text*/
				  cust_chat_setpageNumber.setText("Set Page Limit:"+String.valueOf(alPageNumber.get(position)));
				  /*refresh load history*/
				  loadHistory(dialogId,alPageNumber.get(position)); 
				  // loadHistory is asynchronous, so the dialog opened here closes when its
				  // callback calls hideProgress.
				  showProgress();
			   }
		   });
		   dialog.show();
	   }
	   
	   /**
	    * Empty callback type passed to OnlineStatusAsyTask; no reply is handled here.
	    */
	   public class CustomerOnlineStatusListener{
		   
	   }
	   
	   /**
	    * Reports this customer online ("1", from onResume) or offline ("0", from onStop) for the
	    * open shop and request.
	    */
	   private void CustomerOnlineStatus(String online){
		   List<NameValuePair> params= new ArrayList<NameValuePair>();
		   params.add(new BasicNameValuePair("sh_id",sh_id));
		   params.add(new BasicNameValuePair("sh_r_id",sh_r_id));
		   params.add(new BasicNameValuePair("customer_id",String.valueOf(SessionManager.getSignIn(mContext).getId())));
		   params.add(new BasicNameValuePair("user_type",String.valueOf(SessionManager.getSignIn(mContext).getUsertype())));
		   /*0 offline or 1 online */
		   params.add(new BasicNameValuePair("online",online));
		   if(!cd.isConnectingToInternet()){
				/*display error message..*/
				AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
			}else{
				new OnlineStatusAsyTask(mContext, params, new CustomerOnlineStatusListener()).execute();
			}
	   }
	   
}
