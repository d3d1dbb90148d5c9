/*
 * Builds the publish-offer screen and sends the offer. onCreateView fills the category spinner
 * from AdvManager's local list and, when online, starts AdPackageAsyTask, which fills the package
 * spinner and the parallel alPackageId list from the server. The attach button opens the gallery,
 * and onActivityResult keeps the picked file's path. publish checks the inputs, packs sh_id,
 * category_id, package_id, message and the optional image into a multipart body, and hands it to
 * PublishAsyTask. A successful reply clears the form and, when it carries a balance, stores it and
 * writes it into the activity's shopkeeper_price view.
 */
package com.jalrerex.jhatpat.ShopkeeperFragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.jalrerex.jhatpat.Activity.ConnectionDetector;
import com.jalrerex.jhatpat.Activity.JhatpatHomeShopkeeperActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Bean.AddBlanceBean;
import com.jalrerex.jhatpat.Bean.AdvBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.Manager.AdvManager;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Fragment despite its name: the shopkeeper publishes an offer to customers. The ad category
 * comes from the local add_category table (filled by the background sync), the package from
 * ad_package; the message and an optional gallery image go to send_ad_msg_new.
 */
public class PublishAdvertismentService extends Fragment {
	/**
	 * Static, so one instance is shared across visits, and fields such as alPackageId and alAdv
	 * persist between them.
	 */
	static Fragment mFragment;
	static FragmentManager mFragmentManager;
	Context mContext;
	ConnectionDetector cd;
	Spinner publish_category, publish_package;
	EditText publish_message;
	ImageView publish_image;
	Button publish_attach, publish_submit;
	/**
	 * Indexed like the category spinner, so the selected position picks the matching category_id.
	 */
	ArrayList<AdvBean> alAdv;
	/** Parallel to the package spinner: index i is the id of row i. */
	ArrayList<String> alPackageId = new ArrayList<String>();
	/**
	 * Filesystem path of the picked gallery image, or null when none is attached; an attachment
	 * part is added only when it is set.
	 */
	String fileActualPath;

	public static Fragment getInstance(FragmentManager fm) {
		if (mFragment == null) {
			mFragment = new PublishAdvertismentService();
		}
		mFragmentManager = fm;
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.publish_ad_xml, container, false);
		mContext = getActivity();
		cd = new ConnectionDetector(mContext);
		publish_category = (Spinner) rootView.findViewById(R.id.publish_category);
		publish_package = (Spinner) rootView.findViewById(R.id.publish_package);
		publish_message = (EditText) rootView.findViewById(R.id.publish_message);
		publish_image = (ImageView) rootView.findViewById(R.id.publish_image);
		publish_attach = (Button) rootView.findViewById(R.id.publish_attach);
		publish_submit = (Button) rootView.findViewById(R.id.publish_submit);

		// The instance is reused, so an image picked on an earlier visit is dropped.
		fileActualPath = null;
		// Read from the local table without a network call, so categories are listed even when
		// offline.
		alAdv = new AdvManager(mContext).getAdvCategory();
		ArrayList<String> alCategoryName = new ArrayList<String>();
		for (AdvBean adv : alAdv) {
			alCategoryName.add(adv.getCategory_name());
		}
		setSpinner(publish_category, alCategoryName);

		publish_attach.setOnClickListener(addAttachment);
		publish_submit.setOnClickListener(addPublish);

		// When offline only a toast is shown and the package request is skipped.
		if (!cd.isConnectingToInternet()) {
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
		} else {
			new AdPackageAsyTask().execute();
		}
		return rootView;
	}

	/**
	 * Used by both spinners. Each call installs a new adapter, so old items are replaced rather
	 * than appended.
	 */
	private void setSpinner(Spinner spinner, ArrayList<String> items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	View.OnClickListener addAttachment = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 2 is matched in onActivityResult to recognise the gallery reply.
			startActivityForResult(intent, 2);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or another request code leaves any earlier attachment in place.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
			Uri selectedImage = data.getData();
			// The DATA column holds the file's path on disk, which FileBody needs as a File.
			String[] filePath = { MediaStore.Images.Media.DATA };
			Cursor c = mContext.getContentResolver().query(selectedImage, filePath, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					fileActualPath = c.getString(c.getColumnIndex(filePath[0]));
					// decodeFile returns null for an unreadable file, which leaves the preview
					// blank while the path is still kept.
					publish_image.setImageBitmap(BitmapFactory.decodeFile(fileActualPath));
				}
				// The cursor is closed whether or not a row was found.
				c.close();
			}
		}
	}

	View.OnClickListener addPublish = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			publish();
		}
	};

	/**
	 * The checks run in order and only the first failure is toasted. For example, with categories
	 * loaded but no packages, the user sees "Please Select Package" even if the message is also
	 * empty.
	 */
	private void publish() {
		// An empty local category table leaves nothing to choose from.
		if (alAdv.size() == 0) {
			AppInfoMessage.ShowToastMessage("Please Select Category", mContext);
		} else if (alPackageId.size() == 0) {
			// alPackageId is empty until AdPackageAsyTask succeeds, so the package check above
			// also catches a failed or pending package load.
			AppInfoMessage.ShowToastMessage("Please Select Package", mContext);
		} else if (publish_message.getText().toString().trim().equals("")) {
			AppInfoMessage.ShowToastMessage("Please Enter Message", mContext);
		} else if (!cd.isConnectingToInternet()) {
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
		} else {
			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
					Charset.forName("UTF-8"));
			try {
				// The signed-in user's numeric id sent as text; for example id 42 becomes "42".
				multipartEntity.addPart("sh_id", new StringBody("" + SessionManager.getSignIn(mContext).getId()));
				// The spinner was built from alAdv in the same order, so its position indexes
				// alAdv directly.
				multipartEntity.addPart("category_id",
						new StringBody(alAdv.get(publish_category.getSelectedItemPosition()).getCategory_id()));
				multipartEntity.addPart("package_id",
						new StringBody(alPackageId.get(publish_package.getSelectedItemPosition())));
				// Only the free-text message gets an explicit UTF-8 charset, so non-ASCII text
				// survives; the ids are plain digits.
				multipartEntity.addPart("message",
						new StringBody(publish_message.getText().toString(), Charset.forName("UTF-8")));
				if (fileActualPath != null) {
					// Always labelled image/jpeg, whatever the picked file's actual format.
					multipartEntity.addPart("attachment", new FileBody(new File(fileActualPath), "image/jpeg"));
				}
			} catch (UnsupportedEncodingException e) {
				// If a StringBody throws, the remaining parts are skipped but the request is still
				// sent.
				e.printStackTrace();
			}
			// The keyboard is hidden before the progress dialog appears.
			AppInfoMessage.hideKeyboard(mContext, publish_message);
			new PublishAsyTask(multipartEntity).execute();
		}
	}

	/**
	 * GET ad_package; each object of the reply's "response" array is one package row.
	 */
	class AdPackageAsyTask extends AsyncTask<Void, String, String> {
		/**
		 * HttpGet does not throw; the catch returns null for any unexpected error.
		 */
		@Override
		protected String doInBackground(Void... arg0) {
			try {
				return HttpConnectionMethod.HttpGet(HostUrl.ad_package);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			ArrayList<String> alPackageName = new ArrayList<String>();
			// Cleared before parsing so ids from an earlier load are never paired with this load's
			// names.
			alPackageId.clear();
			// A null result means no body came back; the spinner is then reset to empty.
			if (result != null) {
				try {
					JSONObject mObj = new JSONObject(result);
					JSONArray mArray = mObj.optJSONArray("response");
					if (mObj.optString("status").equals("true") && mArray != null) {
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject Obj = mArray.getJSONObject(i);
							alPackageId.add(Obj.optString("package_id"));
							// Builds the spinner label; for example package_name Basic and price
							// 99 give "Basic - 99 Rs".
							alPackageName.add(Obj.optString("package_name") + " - " + Obj.optString("price") + " Rs");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Both lists are emptied so a partly parsed reply never leaves ids and labels
					// out of step.
					alPackageId.clear();
					alPackageName.clear();
				}
			}
			// Runs on every outcome, so the spinner rows always match alPackageId index by index.
			setSpinner(publish_package, alPackageName);
		}
	}

	/**
	 * Multipart POST to send_ad_msg_new. The reply's "msg" is shown; "remaining_balance", when
	 * given, is the wallet after the package was paid.
	 */
	class PublishAsyTask extends AsyncTask<Void, String, String> {
		MultipartEntity multipartEntity;
		ProgressDialog pDialog;

		PublishAsyTask(MultipartEntity multipartEntity) {
			this.multipartEntity = multipartEntity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(mContext);
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.setMessage("Please Wait....");
			pDialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			return HttpConnectionMethod.postMultipartEntity(HostUrl.send_ad_msg_new, multipartEntity);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pDialog != null && pDialog.isShowing()) {
				try {
					pDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// No body came back, so only the connection error is shown and the form is left as it
			// was.
			if (!HostUrl.checkNull) {
				AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
				return;
			}
			try {
				JSONObject mObj = new JSONObject(result);
				if (mObj.optString("status").equals("true")) {
					// Only a present, non-null remaining_balance updates the stored balance and
					// the activity's view.
					if (mObj.has("remaining_balance") && !mObj.isNull("remaining_balance")) {
						AddBlanceBean addblance = new AddBlanceBean();
						addblance.setShopkeeper_balance(mObj.optString("remaining_balance"));
						SessionManager.saveBlance(mContext, addblance);
						// A static view on the shopkeeper activity, written directly here on the
						// UI thread.
						JhatpatHomeShopkeeperActivity.shopkeeper_price.setText(addblance.getShopkeeper_balance());
					}
					// The form is cleared only on success, so a failed attempt keeps the message
					// and the image for a retry.
					publish_message.setText("");
					publish_image.setImageDrawable(null);
					fileActualPath = null;
				}
				// The server's msg is shown for success and failure alike; an absent msg passes an
				// empty string.
				AppInfoMessage.ShowToastMessage(mObj.optString("msg"), mContext);
			} catch (JSONException e) {
				e.printStackTrace();
				AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
			}
		}
	}
}
