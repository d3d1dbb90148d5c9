/*
 * Holds app-wide user messages, static int flags shared by the rest of the app, and static helpers
 * for a long toast, soft-keyboard control, a two-button error dialog and a beep. Each helper acts
 * at once on the caller's Context, except playBeepSound, which queues playback 100 ms later on a
 * Handler.
 */
package com.jalrerex.jhatpat.Data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.jalrerex.jhatpat.Activity.R;

public class AppInfoMessage {
	public static String internet_error="Please Check Your Internert Connection";
	public static String noRecordFound="No Record Found";
	public static String signup_AlreadyExits="User Already Exits";
	public static String signUp_Sucessfully="User SignUp Sucessfully";
	public static String signin_wrong="Wrong User User Id/Password";
	public static String signin_Sucessfully="User SignIn Sucessfully";
	public static String jhatpat_Shopping="Jhatpat Shopping";
	
	
	
	/**
	 * Public mutable statics shared process-wide; each starts at 0 in a new process and holds
	 * whatever value was last written from anywhere.
	 */
	public static int active_customer=0;
	public static int active_shopkeeper=0;
	public static int active_customer_sh_r_id=0;
	public static int active_shopkeeper_sh_r_id=0;
	
	public static int customer_chat_windowStatus=0;
	public static int shopkeeper_chat_windowStatus=0;
	public static int customer_chat_fragmentBG=0;
	public static int shopkeeper_chat_fragmentBG=0;

	public static int activehome_shoppingtime=0;
	
	/*
	 * Show Toast Message
	 */
	public static void ShowToastMessage(String message,Context mContext){
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
	}
	
	/*
	 * Hide Keyboard
	 */
	public static void hideKeyboard(Context mContext) {
	    ((Activity) mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/*
	 * Show keyboard
	 */
	public static void showKeyboard(Context mContext,EditText edittext){
		InputMethodManager imm = (InputMethodManager) mContext
		        .getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for instance by the
		// two-argument hideKeyboard below.
		imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
	}
	
	/*
	 * Hide Keyboard
	 */
	public static void hideKeyboard(Context mContext,EditText edittext){
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flags 0 hides the keyboard even when it was opened with SHOW_FORCED.
		imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
	}
	
	/*
	 * Error message
	 */
	public static void errorMessage(Context mContext,String message){
		AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(mContext);
		alertDialogBuilder.setTitle("Error Message");
		// Not cancelable, so Back and outside taps are ignored; either button closes it, since
		// AlertDialog dismisses after a button's listener runs.
		alertDialogBuilder	
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				}				
			  })
			.setNegativeButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
	
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/** Releases a beep's player once it has played, so that players do not pile up. */
	public static final MediaPlayer.OnCompletionListener releasePlayer=new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			player.release();
		}
	};

	/*
	 * Play Sound
	 */
	public static void playBeepSound(final Context mContext){
		Runnable r=new Runnable() {
			
			@Override
			public void run() {
				try{	
					// create returns null when the player can't be built; the resulting exception
					// is caught and printed, so the caller never sees it.
					MediaPlayer mp = MediaPlayer.create(mContext,
						    R.raw.beep1);
						    mp.setOnCompletionListener(releasePlayer);
						    mp.start();
					}catch(Exception r){
						r.printStackTrace();
					}
				
			}
		};
		// new Handler() binds to the calling thread's Looper, so call this from a thread that has
		// one, such as the main thread.
		new Handler().postDelayed(r, 100);	
	}
	
}
