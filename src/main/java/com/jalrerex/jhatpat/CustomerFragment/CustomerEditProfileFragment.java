/*
 * Edit-profile screen for the signed-in customer. On open, it requests the profile through
 * CustomerGetProfileAsynTask and ProfileListner fills the fields and the round photo. The photo
 * can be replaced from the camera or the gallery. onActivityResult records the new image's file
 * path in fileActualPath, which the submit handler reads to decide whether to attach a file. The
 * city comes from a searchable dialog backed by CityManager. Submit checks the required fields and
 * then posts a multipart form through UpdateCustomerProfileAsyTask, and ProfileListner reports the
 * outcome.
 */
package com.jalrerex.jhatpat.CustomerFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jhatpat.utilities.CircularImageLoader;
import com.jalrerex.jhatpat.Activity.ConnectionDetector;
import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Adapter.CityAdapter;
import com.jalrerex.jhatpat.AsyTask.CustomerGetProfileAsynTask;
import com.jalrerex.jhatpat.AsyTask.UpdateCustomerProfileAsyTask;
import com.jalrerex.jhatpat.Bean.CityBean;
import com.jalrerex.jhatpat.Bean.GetEditProfileBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.FileDir;
import com.jalrerex.jhatpat.Data.RoundedImage;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.Manager.CityManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class CustomerEditProfileFragment extends Fragment {

	static Fragment mFragment;
	static FragmentManager mFragmentManager;
	EditText lname, mobileno, fname, city;
	/**
	 * File path of a newly picked photo. Null means no new photo, so submit sends no attachment
	 * part.
	 */
	String fileActualPath = null;
	Context mcontext;
	ImageView profile_img;
	ConnectionDetector cd;
	GetEditProfileBean bean;
	ArrayList<CityBean> alst = new ArrayList<CityBean>();
	CityManager citymng;
	Button submit;
	/**
	 * Target file for a camera shot, created before the camera opens and written in
	 * onActivityResult. Submit later reassigns it to the upload file.
	 */
	File f = null;
	String fileName;

	/**
	 * Returns one shared fragment and records the latest manager. The manager is never used in
	 * this class.
	 */
	public static Fragment getInstance(FragmentManager fm) {
		if (mFragment == null) {
			mFragment = new CustomerEditProfileFragment();
		}
		mFragmentManager = fm;
		return mFragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mcontext = getActivity();
		// The screen shows the stored photo again, so a photo picked on an earlier visit and not
		// saved is not uploaded now.
		fileActualPath = null;
		citymng = new CityManager(mcontext);
		cd = new ConnectionDetector(mcontext);
		setHasOptionsMenu(true);
		JhatpatHomeCustomerActivity.updateTitle("Edit Profile");
		View view = inflater.inflate(R.layout.customer_editprofile, container,
				false);
		fname = (EditText) view.findViewById(R.id.edit_firstname);
		lname = (EditText) view.findViewById(R.id.edit_lastname);
		mobileno = (EditText) view.findViewById(R.id.edit_mobilenumber);
		city = (EditText) view.findViewById(R.id.edit_city);
		submit = (Button) view.findViewById(R.id.edit_submit);
		profile_img = (ImageView) view.findViewById(R.id.profile_img);
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("customer_id",""+SessionManager.getSignIn(mcontext).getId()));
		// When offline, the profile is not fetched and the fields stay as the layout inflates
		// them.
		if (!cd.isConnectingToInternet()) {
			AppInfoMessage
					.ShowToastMessage(AppInfoMessage.internet_error, mcontext);
		} else {
			new CustomerGetProfileAsynTask(mcontext, params,
					new ProfileListner()).execute();
		}
		profile_img.setOnClickListener(addProfilepicture);
		city.setOnClickListener(addCity);
		submit.setOnClickListener(submit_btn);
		return view;
	}
	
	View.OnClickListener addProfilepicture = new View.OnClickListener() {
		public void onClick(View v) {
			final CharSequence[] options = { "Take Photo",
					"Choose from Gallery", "Cancel" };
			AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
			builder.setTitle("Add Photo!");
			builder.setItems(options, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Choices are matched by their label text, so renaming an entry in options
					// also needs its comparison changed.
					if (options[item].equals("Take Photo")) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The name is built from the current time in milliseconds, so a clock
						// value of 1234 gives "1234-jhatpat-.jpg".
						fileName = System.currentTimeMillis() + "-" + "jhatpat-"
								+ ".jpg";
						File dirPath = FileDir.createSDCardDir(mcontext);
						File imageDir = FileDir.createImageSubDir(mcontext,
								dirPath);
						// The photo goes to f; the upload path is set only once it is saved there.
						f = new File(imageDir, fileName);
						// Started from the fragment with request code 1, which onActivityResult
						// treats as a camera shot.
						startActivityForResult(intent, 1);
					} else if (options[item].equals("Choose from Gallery")) {
						// Started on the hosting activity instead of the fragment, with request
						// code 2, the code that onActivityResult below treats as a gallery pick.
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						((Activity) mcontext).startActivityForResult(intent, 2);
					} else if (options[item].equals("Cancel")) {
						dialog.dismiss();
					}
				}
			});
			builder.show();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves both the stored path and the shown image unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				// With no output file given to the camera intent, the shot arrives as a bitmap in
				// the "data" extra. It is written to f as a JPEG at quality 100.
				Bitmap image = (Bitmap) data.getExtras().get("data");
				try {
					FileOutputStream fo = new FileOutputStream(f);
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

					fo.write(bytes.toByteArray());
					fo.close();
					// The path is recorded only after the write finishes. If writing throws, the
					// previous path and preview are kept, and the stack trace is printed.
					fileActualPath = f.getAbsolutePath();
					profile_img
							.setImageBitmap(RoundedImage.GetBitmapClippedCircle(image));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 2) {
				Uri selectedImage = data.getData();
				// The MediaStore DATA column holds the picked image's file path, which is read
				// from the first result row.
				String[] filePath = { MediaStore.Images.Media.DATA };
				Cursor c = mcontext.getContentResolver().query(selectedImage,
						filePath, null, null, null);
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePath[0]);
				fileActualPath = c.getString(columnIndex);
				c.close();
				// The whole file is decoded just for the round preview. The upload uses the file
				// path, not this bitmap.
				Bitmap thumbnail = BitmapFactory.decodeFile(fileActualPath);
				profile_img
						.setImageBitmap(RoundedImage.GetBitmapClippedCircle(thumbnail));
			}

		}
	}
	
	View.OnClickListener addCity = new View.OnClickListener() {
		public void onClick(View v) {
			showCity();
		}
	};
	
	private void showCity() {
		// The dialog opens with the full city list, and typing in the search box narrows it.
		alst = citymng.getCity();
		final AlertDialog alertDialog = new AlertDialog.Builder(mcontext)
				.create();
		LayoutInflater inflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View stateview = inflater.inflate(R.layout.state_xml, null);
		final ListView state_lv = (ListView) stateview
				.findViewById(R.id.state_lv);
		final EditText state_search = (EditText) stateview
				.findViewById(R.id.state_search);
		state_lv.setAdapter(new CityAdapter(mcontext, alst));
		state_search.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text asks CityManager for matching cities, and clearing the box
				// restores the full list. alst is replaced each time, so the click handler below
				// reads the same list the adapter shows.
				if (s.length() > 0) {
					alst = citymng.getCity(s.toString());
					state_lv.setAdapter(new CityAdapter(mcontext, alst));
				} else {
					alst = citymng.getCity();
					state_lv.setAdapter(new CityAdapter(mcontext, alst));
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		state_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is resolved against alst at click time, so a tapped row after
				// filtering yields the filtered city.
				city.setText(alst.get(position).getCity_name());
				alertDialog.dismiss();
			}
		});
		alertDialog.setView(stateview);
		alertDialog.show();
	}

	/**
	 * Serves both tasks: OnSuccess fills the form after the load, onUpdateProfile confirms a save,
	 * and onError shows any failure message.
	 */
	public class ProfileListner {
		public void OnSuccess(GetEditProfileBean bean) {
			// A null bean leaves the fields untouched, with no message.
			if (bean != null) {
				fname.setText(bean.getFirstName());
				lname.setText(bean.getLastName());
				mobileno.setText(bean.getMobileno());
				city.setText(bean.getCity());
				CircularImageLoader circle_imgloader = new CircularImageLoader(
						mcontext);
				circle_imgloader.DisplayImage(bean.getImgUrl(), profile_img);
			}
		}

		public void onUpdateProfile() {
			AppInfoMessage.ShowToastMessage("Profile updated sucessfully", mcontext);
		}

		public void onError(String msg) {
			AppInfoMessage.ShowToastMessage(msg, mcontext);
		}
	}

	View.OnClickListener submit_btn = new View.OnClickListener() {
		public void onClick(View arg0) {
			String firstname = fname.getText().toString();
			String lasttname = lname.getText().toString();
			String mobile = mobileno.getText().toString();
			String City = city.getText().toString();
			// The first empty field among first name, last name and mobile stops submission with a
			// toast. City is not checked and may be sent empty.
			if (firstname.equals("")) {
				AppInfoMessage.ShowToastMessage(getResources().getString(R.string.first_name_blank_error),mcontext);
			} else if (lasttname.equals("")) {
				AppInfoMessage.ShowToastMessage(getResources().getString(R.string.last_name_blank_error),mcontext);
			} else if (mobile.equals("")) {
				AppInfoMessage.ShowToastMessage(getResources().getString(R.string.mob_no_error),mcontext);
			}
			else {
				MultipartEntity multipartEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				// A file part is attached only when a new photo was picked on this visit, and
				// onCreateView resets the path.
				if (fileActualPath != null) {
					// f is rebuilt from the stored path, so a gallery pick and a camera shot are
					// uploaded the same way.
					f = new File(fileActualPath);
					FileBody filebody = new FileBody(f, "image/jpeg");
					multipartEntity.addPart("attachment", filebody);
				}
				try {
					// The id, user type and mobile parts are built without a charset argument. The
					// names and city are encoded as UTF-8.
					multipartEntity.addPart("customer_id", new StringBody(""+SessionManager.getSignIn(mcontext).getId()));
					multipartEntity.addPart("send_user_type", new StringBody("1"));
					multipartEntity.addPart("customer_firstname", new StringBody(firstname, Charset.forName("UTF-8")));
					multipartEntity.addPart("customer_lastname", new StringBody(lasttname, Charset.forName("UTF-8")));
					multipartEntity.addPart("customer_mobile", new StringBody(mobile));
					multipartEntity.addPart("customer_city", new StringBody(City, Charset.forName("UTF-8")));
					// The task gets a fresh ProfileListner, whose onUpdateProfile or onError
					// reports back. If building any part throws, the exception is only printed and
					// no request is sent.
					new UpdateCustomerProfileAsyTask(mcontext,multipartEntity, new ProfileListner()).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
}
