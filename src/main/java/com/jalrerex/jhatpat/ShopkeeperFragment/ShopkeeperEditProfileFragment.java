/*
 * Lets a shopkeeper view and edit their profile. When the view is created and a connection exists,
 * ShopKeeperGetProfileAsynTask loads the profile by customer id, and
 * ShopkeeperProfileListner.OnSuccess fills in the name, mobile number and image. Tapping the image
 * offers the camera or the gallery, and onActivityResult records the chosen image's path in
 * fileActualPath and previews it clipped to a circle. Tapping the category field opens a checklist
 * backed by CategoryManager; confirming it lists the checked categories below the field, where a
 * tap unchecks one. Submit validates the three text fields and sends them through
 * UpdateShopkeeperProfileAsyTask as a multipart request, adding the image only when a path was
 * set, and reuses the same listener.
 */
package com.jalrerex.jhatpat.ShopkeeperFragment;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.jhatpat.utilities.CircularImageLoader;
import com.jalrerex.jhatpat.Activity.ConnectionDetector;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Adapter.CategoryAdapter;
import com.jalrerex.jhatpat.AsyTask.ShopKeeperGetProfileAsynTask;
import com.jalrerex.jhatpat.AsyTask.UpdateShopkeeperProfileAsyTask;
import com.jalrerex.jhatpat.Bean.CategoryBean;
import com.jalrerex.jhatpat.Bean.GetEditProfileBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.FileDir;
import com.jalrerex.jhatpat.Data.RoundedImage;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.Manager.CategoryManager;
import com.jalrerex.jhatpat.ServerUtility.Helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class ShopkeeperEditProfileFragment extends Fragment {
	
	static Context mContext;
	static Fragment mFragment;
	static FragmentManager mFragmentManager;
	
	ImageView profile_img;
	EditText fname,lname,mobileno,category;
	Button submit;
	ListView category_listview;
	
	ConnectionDetector cd;
	CategoryManager cm;
	/**
	 * Holds every category returned by the latest showCategory call, and backs the checklist
	 * dialog's adapter.
	 */
	ArrayList<CategoryBean> alcategory;
	/**
	 * Ids of the categories listed under the field, index-aligned with alcategoryName. Both lists
	 * are rebuilt together in show_selectedCategory and shrink together when a row is tapped.
	 */
	ArrayList<Integer> alcategoryId;
	ArrayList<String> alcategoryName;
	
	/**
	 * Path of the image to upload. It stays null until the camera result is written or the gallery
	 * query returns a path, and submit attaches an image only when it is not null.
	 */
	String fileActualPath = null;
	/**
	 * The file the camera result is written to. It is set when "Take Photo" is chosen, and submit
	 * reassigns it to the file at fileActualPath.
	 */
	File f = null;
	String fileName;
	
	/**
	 * Every call after the first returns the same fragment and only replaces the stored fragment
	 * manager.
	 */
	public static Fragment getInstance(FragmentManager fragmentManager) {
		if (mFragment == null) {
			mFragment = new ShopkeeperEditProfileFragment();
		}
		mFragmentManager = fragmentManager;
		return mFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater,container, savedInstanceState);
		
		mContext = getActivity();
		cd = new ConnectionDetector(mContext);
		cm = new CategoryManager(mContext);
		
		alcategory = new ArrayList<CategoryBean>();
		alcategoryId = new ArrayList<Integer>();

		View v = inflater.inflate(R.layout.shopkeeper_editprofile,container, false);
		
		fname = (EditText) v.findViewById(R.id.shopedit_firstname);
		lname = (EditText) v.findViewById(R.id.shopedit_lastname);
		mobileno = (EditText) v.findViewById(R.id.shopedit_mobilenumber);
		category = (EditText) v.findViewById(R.id.shopedit_category);
		
		profile_img = (ImageView) v.findViewById(R.id.profile_img);
		submit = (Button) v.findViewById(R.id.shopedit_submit);
		
		category_listview = (ListView) v.findViewById(R.id.shopedit_selectedCategory);
		
		// Loading the profile needs a connection. Without one, the fields stay empty until the
		// user types into them.
		if (!cd.isConnectingToInternet())
			AppInfoMessage.ShowToastMessage("Please Check Internet Connection",mContext);
		else{
			List<NameValuePair> prof = new ArrayList<NameValuePair>();
			
			// The signed-in user's numeric id is turned into a string by concatenating it with an
			// empty string.
			prof.add(new BasicNameValuePair("customer_id", ""+SessionManager.getSignIn(mContext).getId()));
			
			new ShopKeeperGetProfileAsynTask(mContext,prof,new ShopkeeperProfileListner()).execute();			
		}
		
		profile_img.setOnClickListener(addProfilepicture);
		category.setOnClickListener(addCategory);
		submit.setOnClickListener(submit_btn);
		
		return v;
	}
	
	View.OnClickListener addProfilepicture = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The choices below are matched by their text, so any change to a label here needs the
			// same change in those comparisons.
			final CharSequence[] options = { "Take Photo", "Choose from Gallery", "Cancel" };
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Add Photo!");
			builder.setItems(options, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int item) {
					
					if (options[item].equals("Take Photo")) 
					{
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The name comes from the current time in milliseconds, so a value of
						// 12345 gives "12345-jhatpat-.jpg". onActivityResult stores the path for
						// submit once it has written this file.
						fileName = System.currentTimeMillis() +  "-jhatpat-" +".jpg";
						File file = FileDir.createSDCardDir(mContext);
						File subf = FileDir.createImageSubDir(mContext, file);
						
						f = new File(subf, fileName);
						
						// Request code 1 is started on the fragment itself. onActivityResult reads
						// the photo from the "data" extra and writes it to f.
						startActivityForResult(intent, 1);
					} 
					else if (options[item].equals("Choose from Gallery"))
					{
						// onActivityResult handles request code 2 by querying the returned content
						// URI for the image's file path.
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						
						((Activity) mContext).startActivityForResult(intent, 2);
					}
					else if (options[item].equals("Cancel")) 
					{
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

		// A cancelled or failed pick changes nothing, so any earlier fileActualPath is kept.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == 1)
			{
				// The camera returns a bitmap in the "data" extra. It is compressed to JPEG at
				// quality 100 in memory, then written to f in a single write.
				Bitmap image = (Bitmap) data.getExtras().get("data");
				
				try 
				{
					FileOutputStream fo = new FileOutputStream(f);
					try
					{
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

						fo.write(bytes.toByteArray());
					}
					finally
					{
						// The stream is closed even if the write throws. That exception reaches
						// the outer catch, which only prints it, so fileActualPath keeps its
						// previous value.
						fo.close();
					}
					// Only a written file replaces the path that submit uploads.
					fileActualPath = f.getAbsolutePath();
					
					profile_img.setImageBitmap(RoundedImage.GetBitmapClippedCircle(image));

				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (requestCode == 2)
			{
				// The content URI is queried for the MediaStore DATA column, and the first row's
				// value becomes the upload path.
				Uri selectedImage = data.getData();
				String[] filePath = { MediaStore.Images.Media.DATA };
				Cursor c = mContext.getContentResolver().query(selectedImage,filePath, null, null, null);
				try
				{
					c.moveToFirst();

					int columnIndex = c.getColumnIndex(filePath[0]);

					fileActualPath = c.getString(columnIndex); // get path of Image
				}
				finally
				{
					c.close();
				}
                
				// The preview is decoded from that same path, so the image shown is the one submit
				// will attach.
				Bitmap thumbnail = BitmapFactory.decodeFile(fileActualPath);
				profile_img.setImageBitmap(RoundedImage.GetBitmapClippedCircle(thumbnail));
				
			}
		}
	}

	View.OnClickListener addCategory = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showCategory();
		}
	};
	
	private void showCategory() {
		// Categories are reloaded on every open, so the check states reflect earlier changes made
		// through cm.updateCategory.
		alcategory = cm.showCategory();

		final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View category_view = inflater.inflate(R.layout.category_xml, null);
		ListView category_lv = (ListView) category_view.findViewById(R.id.category_lv);
		Button category_ok = (Button) category_view.findViewById(R.id.category_ok);
		
		category_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// OK only closes the dialog and then rebuilds the list from cm.getCheckedCategory.
				// The checked set is read back from CategoryManager, not from the adapter.
				alertDialog.dismiss();
				show_selectedCategory();
			}
		});

		category_lv.setAdapter(new CategoryAdapter(mContext, alcategory));
		alertDialog.setView(category_view);
		alertDialog.show();
	}
	
	private void show_selectedCategory() {
		// Both lists start fresh so the display matches the current checked set. For example, two
		// checked categories give two rows, with their ids at the same indexes.
		alcategoryName = new ArrayList<String>();
		alcategoryId = new ArrayList<Integer>();
		ArrayList<CategoryBean> al_checkedCategory = cm.getCheckedCategory();
		for (CategoryBean categoryBean : al_checkedCategory) {
			alcategoryName.add(categoryBean.getName());
			alcategoryId.add(categoryBean.getId());
		}
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext,android.R.layout.simple_list_item_checked,alcategoryName);
		category_listview.setVisibility(View.VISIBLE);
		category_listview.setAdapter(arrayAdapter);
		// Helper.getListViewSize is called after every change to the list's contents, both here
		// and after each removal.
		Helper.getListViewSize(category_listview);
		// tapping a selected category unchecks it and removes it from the list
		category_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, final long id) {
				// The bean carries only the id and a check status of 0, which is what
				// cm.updateCategory receives to uncheck that category.
				CategoryBean cb = new CategoryBean();
				cb.setId(alcategoryId.get(position));
				cb.setCheckStatus(0);
				cm.updateCategory(cb);

				try {
					
					// The name and the id are removed at the same position to keep the two lists
					// aligned. An IndexOutOfBoundsException is caught and ignored, so the adapter
					// is still refreshed.
					alcategoryName.remove(position);
					
					alcategoryId.remove(position);
					
				} catch (IndexOutOfBoundsException e) {

				}
				arrayAdapter.notifyDataSetChanged();
				Helper.getListViewSize(category_listview);

				// Once the last row is removed the list is hidden, and it reappears the next time
				// OK is pressed in the dialog.
				if (alcategoryName.size() == 0)
					category_listview.setVisibility(View.GONE);
			}
		});
	}
	
	View.OnClickListener submit_btn = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String firstname = fname.getText().toString();
			String lasttname = lname.getText().toString();
			String mobile = mobileno.getText().toString();
			
			// The first, last and mobile fields are checked in that order. The first empty one
			// shows its string resource as a toast, and nothing is sent.
			if(firstname.equals(""))
			{
				AppInfoMessage.ShowToastMessage(getResources().
				getString(R.string.first_name_blank_error),mContext);
			}
			else if(lasttname.equals(""))
			{
				AppInfoMessage.ShowToastMessage(getResources().
						getString(R.string.last_name_blank_error),mContext);
			}
			else if(mobile.equals(""))
			{
				AppInfoMessage.ShowToastMessage(getResources().
						getString(R.string.mob_no_error),mContext);
			}
			else
			{
				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				
				// The image goes in as the "attachment" part only when a path exists, and f is
				// reassigned to that path's file.
				if (fileActualPath != null) 
				{
					f = new File(fileActualPath);
					FileBody filebody = new FileBody(f, "image/jpeg");
					reqEntity.addPart("attachment", filebody);
				}
				try 
				{
					// send_user_type is always "2". The StringBody constructor here declares an
					// encoding exception, which is why the parts are added inside the try.
					reqEntity.addPart("customer_id",new StringBody(""+SessionManager.getSignIn(mContext).getId()));
					reqEntity.addPart("send_user_type",new StringBody("2"));
					reqEntity.addPart("customer_firstname", new StringBody(firstname));
					reqEntity.addPart("customer_lastname", new StringBody(lasttname));
					reqEntity.addPart("customer_mobile", new StringBody(mobile));
					
					// The connection is checked only after the entity is built. With no connection
					// a toast is shown and nothing is sent.
					if (!cd.isConnectingToInternet())
						AppInfoMessage.ShowToastMessage("Please Check Internet Connection",mContext);
					else{
						new UpdateShopkeeperProfileAsyTask(mContext, reqEntity,new ShopkeeperProfileListner()).execute();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Shared by the get and update tasks. OnSuccess fills the fields for a non-null profile and
	 * ignores null, onUpdateProfile confirms the update, and onError shows the given message.
	 */
	public class ShopkeeperProfileListner {
		
		public void OnSuccess(GetEditProfileBean myprofle) {
		
			if (myprofle != null) 
			{
				fname.setText(myprofle.getFirstName());
				lname.setText(myprofle.getLastName());
				mobileno.setText(myprofle.getMobileno());
				
				// A new CircularImageLoader is created on each success and displays the profile's
				// image URL in profile_img.
				CircularImageLoader circle_imgloader = new CircularImageLoader(mContext);
				circle_imgloader.DisplayImage(myprofle.getImgUrl(),profile_img);
				
			}
		}
		
		public void onUpdateProfile()
		{
			Toast.makeText(mContext, "Profile update successfully", Toast.LENGTH_SHORT).show();
		}

		public void onError(String msg) {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

}
