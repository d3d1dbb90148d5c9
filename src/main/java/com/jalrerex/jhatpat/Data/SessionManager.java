/*
 * Persists login and profile state in private SharedPreferences files, one per concern: sign-in
 * details, the GCM registration id, saved customer credentials, a status record, the shopkeeper
 * balance, and the shopkeeper and customer pictures. Every save writes with commit, which blocks
 * until the data is written. Every getter builds a fresh bean or value and falls back to defaults
 * when a key is absent, so none of them returns null.
 */
package com.jalrerex.jhatpat.Data;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrerex.jhatpat.Bean.AddBlanceBean;
import com.jalrerex.jhatpat.Bean.SaveCustomerSignUp;
import com.jalrerex.jhatpat.Bean.SignInBean;

public class SessionManager {
	
	public static void saveSignIn(SignInBean si,Context mContext){
		SharedPreferences Pref = mContext.getSharedPreferences("UserSignIn",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = Pref.edit();
		// putString with a null value removes that key, so a bean with a null name or email reads
		// back as an empty string.
		editor.putInt("id", si.getId());
		editor.putString("name", si.getName());
		editor.putString("email", si.getEmail());
		editor.putInt("usertype", si.getUsertype());
		editor.commit();
	}
	
	public static SignInBean getSignIn(Context mContext){
		SignInBean si=new SignInBean();
		SharedPreferences Pref = mContext.getSharedPreferences("UserSignIn",
				Context.MODE_PRIVATE);
		// With nothing saved, id and usertype come back as 0 and the strings as empty, so callers
		// can't tell an empty store from a stored zero.
		si.setId(Pref.getInt("id", 0));
		si.setName(Pref.getString("name", ""));
		si.setEmail(Pref.getString("email", ""));
		si.setUsertype(Pref.getInt("usertype", 0));
		return si;
	}
	
	
	/**
	 * Kept in its own file, so clearLoginData leaves the registration id in place.
	 */
	public static void saveGCMId(String regId,Context mContext){
		SharedPreferences Pref = mContext.getSharedPreferences("GCMid", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = Pref.edit();
		editor.putString("gcmid", regId);
		editor.commit();
	}
	
	public static String getGCMId(Context mContext){
		SharedPreferences sp = mContext.getSharedPreferences("GCMid", Context.MODE_PRIVATE);
	    return sp.getString("gcmid", "");
	}
	
	/**
	 * Clears only the sign-in file and the two picture files; the GCM id, saved email and
	 * password, status record and balance survive logout.
	 */
	public static void clearLoginData(Context mContext){
		SharedPreferences settings = mContext.getSharedPreferences("UserSignIn", Context.MODE_PRIVATE);
	    settings.edit().clear().commit();
	    mContext.getSharedPreferences("savePic", Context.MODE_PRIVATE).edit().clear().commit();
	    mContext.getSharedPreferences("savePic_cust", Context.MODE_PRIVATE).edit().clear().commit();
	}
	
	public static void saveCustomer(Context mContext,SaveCustomerSignUp scsu){
		SharedPreferences Pref = mContext.getSharedPreferences("saveEmail", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = Pref.edit();
		editor.putString("email", scsu.getEmail());
		editor.putString("password", scsu.getPassword());
		editor.commit();
	}
	
	public static SaveCustomerSignUp getCustomer(Context mContext){
		SharedPreferences Pref = mContext.getSharedPreferences("saveEmail",Context.MODE_PRIVATE);
		SaveCustomerSignUp scsu=new SaveCustomerSignUp();
		scsu.setEmail(Pref.getString("email", ""));
		scsu.setPassword(Pref.getString("password", ""));
		return scsu;
	}
	
	public static void saveStatusZeroData(Context mcContext,int sh_r_id,String customer_id){
		SharedPreferences Pref = mcContext.getSharedPreferences("statusZero", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = Pref.edit();
		editor.putInt("sh_r_id", sh_r_id);
		editor.putString("customer_id", customer_id);
		editor.commit();
	}

	public static int getStatusZeroData_sh_r_id(Context mcContext){
		int sh_r_id=0;
		SharedPreferences Pref = mcContext.getSharedPreferences("statusZero",
				Context.MODE_PRIVATE);
		sh_r_id=Pref.getInt("sh_r_id", 0);
		return sh_r_id;
	}
	
	public static String getStatusZeroData_customer_id(Context mcContext){
		// Defaults to the string "0", unlike the empty-string defaults used for sign-in and
		// balance.
		return mcContext.getSharedPreferences("statusZero",Context.MODE_PRIVATE).getString("customer_id", "0");
	}
	
	public static void saveBlance(Context mContext,AddBlanceBean addBlance) {
		SharedPreferences Pref = mContext.getSharedPreferences("addBalance", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = Pref.edit();
		editor.putString("shopkeeper_balance", addBlance.getShopkeeper_balance());
		editor.commit();
	}
	
	public static AddBlanceBean getBlance(Context mContext){
		SharedPreferences Pref = mContext.getSharedPreferences("addBalance",Context.MODE_PRIVATE);
		AddBlanceBean addBlance=new AddBlanceBean();
		// An empty string means no balance was ever saved.
		addBlance.setShopkeeper_balance(Pref.getString("shopkeeper_balance", ""));
		return addBlance;
	}
	
	public static void saveShopkeeperPic(String profile_image,Context mContext){
		SharedPreferences Pref = mContext.getSharedPreferences("savePic", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = Pref.edit();
		editor.putString("profile_image", profile_image);
		editor.commit();
	}
	
	public static String getShopkeeperPic(Context mContext){
		// Shopkeeper and customer pictures live in separate files under the same key, so saving
		// one never overwrites the other; both default to "0".
		return mContext.getSharedPreferences("savePic",Context.MODE_PRIVATE).getString("profile_image", "0");
	}
	
	public static void saveCustomerPic(String profile_image,Context mContext){
		SharedPreferences Pref = mContext.getSharedPreferences("savePic_cust", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = Pref.edit();
		editor.putString("profile_image", profile_image);
		editor.commit();
	}
	
	public static String getCustomerPic(Context mContext){
		return mContext.getSharedPreferences("savePic_cust",Context.MODE_PRIVATE).getString("profile_image", "0");
	}
}
