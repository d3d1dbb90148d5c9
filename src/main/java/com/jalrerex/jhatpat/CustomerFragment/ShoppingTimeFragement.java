/*
 * Runs a customer form for sending a shopping request. The user picks a category, then a
 * subcategory fetched from the server, then a city, and choosing the city fetches shopkeepers to
 * select from; the user may also record a voice note. Choices live in fields (cat_id, sub_cat_id,
 * audioFile) and in AvailableShopkeeperAdapter.checkShopkeeperList, a static list this fragment
 * shares with that adapter. Server tasks report back through the inner listener classes, whose
 * methods open the next dialog or update the form. Submit checks the form, packs it into a
 * multipart entity and sends it; success returns to the customer home fragment.
 */
package com.jalrerex.jhatpat.CustomerFragment;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.ConnectionDetector;
import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Adapter.AvailableShopkeeperAdapter;
import com.jalrerex.jhatpat.Adapter.CityAdapter;
import com.jalrerex.jhatpat.Adapter.SelectedShopkeeperAdapter;
import com.jalrerex.jhatpat.Adapter.ShoppingCategoryAdapter;
import com.jalrerex.jhatpat.Adapter.SubCategoryAdapter;
import com.jalrerex.jhatpat.AsyTask.AvailableShopkeeperAsyTask;
import com.jalrerex.jhatpat.AsyTask.CustomerAddShopRequestAsyTask;
import com.jalrerex.jhatpat.AsyTask.SubCategoryAsyTask;
import com.jalrerex.jhatpat.Bean.AvailableShopkeeperBean;
import com.jalrerex.jhatpat.Bean.CategoryBean;
import com.jalrerex.jhatpat.Bean.CityBean;
import com.jalrerex.jhatpat.Bean.SubCategoryBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.Data.FileDir;
import com.jalrerex.jhatpat.Data.SessionManager;
import com.jalrerex.jhatpat.Manager.CategoryManager;
import com.jalrerex.jhatpat.Manager.CityManager;
import com.jalrerex.jhatpat.ServerUtility.Helper;

import java.io.File;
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

public class ShoppingTimeFragement extends Fragment {
	/**
	 * One instance is shared by every getInstance call. The manager passed most recently is kept
	 * in the static field below and used after a successful submit to switch screens.
	 */
	static Fragment mFragment;
	static FragmentManager mFragmentManager;

	Context mContext;
	CategoryManager cm;
	ArrayList<CategoryBean> alCategory;
	/**
	 * Last subcategory list the server returned. It is kept so the subcategory field can reopen
	 * the picker without another fetch.
	 */
	ArrayList<SubCategoryBean> alsub1;
	ArrayList<CityBean> alCity;
	CityManager cityMng;
	EditText shoppingtime_category, shoppingtime_subcategory, shoppingtime_city, shoppingtime_additionalnfo,shoppingtime_availableshop;
	Button signup_submit;
	/**
	 * Selected category id. 0 means none is chosen, which blocks the shopkeeper fetch.
	 */
	int cat_id = 0;
	/**
	 * Selected subcategory id. 0 means none is chosen, and then cat_id is sent as sh_sub_c_id
	 * instead.
	 */
	int sub_cat_id = 0;
	ConnectionDetector cd;
	TextView shoppingtime_filename;
	ImageButton shoppingtime_speak;
	ListView shoppingtime_availableshoplist;
	private String fileActualPath;
	private MediaRecorder recorder = null;
	/**
	 * Index into output_formats. It stays 0 in this code, so recordings use MPEG_4.
	 */
	private int currentFormat = 0;
	private int[] output_formats = { MediaRecorder.OutputFormat.MPEG_4,
			MediaRecorder.OutputFormat.THREE_GPP };
	/**
	 * Absolute path of the current voice note. getFilename sets it before recording starts, and it
	 * becomes null when a recording fails or is cancelled. Submit attaches it only when it is
	 * non-null.
	 */
	String audioFile;
	
	/**
	 * Built at submit time as a comma-joined list of ids. It is reset whenever the selection is
	 * cleared.
	 */
	String shopkeeper_id="";

	/**
	 * Creates the fragment on first use and returns that same object on every later call. It
	 * records fm for the navigation that follows a successful submit.
	 */
	public static Fragment getInstance(FragmentManager fm) {
		if (mFragment == null) {
			mFragment = new ShoppingTimeFragement();
		}
		mFragmentManager = fm;
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.customer_shoppingtime_xml,
				container, false);
		mContext = getActivity();
		cd = new ConnectionDetector(mContext);
		JhatpatHomeCustomerActivity.updateTitle("Shopping Time");
		cm = new CategoryManager(mContext);
		alCategory = new ArrayList<CategoryBean>();
		alsub1 = new ArrayList<SubCategoryBean>();

		cityMng = new CityManager(mContext);
		alCity = new ArrayList<CityBean>();
		shoppingtime_category = (EditText) v.findViewById(R.id.shoppingtime_category);
		shoppingtime_subcategory = (EditText) v.findViewById(R.id.shoppingtime_subcategory);
		shoppingtime_city = (EditText) v.findViewById(R.id.shoppingtime_city);
		shoppingtime_additionalnfo = (EditText) v.findViewById(R.id.shoppingtime_additionalnfo);
		signup_submit = (Button) v.findViewById(R.id.signup_submit);
		shoppingtime_filename = (TextView) v.findViewById(R.id.shoppingtime_filename);
		shoppingtime_speak = (ImageButton) v.findViewById(R.id.shoppingtime_speak);
		shoppingtime_availableshop=(EditText)v.findViewById(R.id.shoppingtime_availableshop);
		shoppingtime_availableshoplist=(ListView)v.findViewById(R.id.shoppingtime_availableshoplist);
		shoppingtime_category.setOnClickListener(addCategory);
		shoppingtime_subcategory.setOnClickListener(addSubCategory);
		shoppingtime_city.setOnClickListener(addCity);
		signup_submit.setOnClickListener(addsubmit);
		shoppingtime_speak.setOnClickListener(addshoppingtime_speak);
		shoppingtime_availableshop.setOnClickListener(addShopkeeper);
		// Each new view starts with an empty form and an empty shared shopkeeper selection.
		onStartClearEditText();
		return v;
	}

	View.OnClickListener addCategory = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showCategory();
		}
	};

	private void showCategory() {

		// Categories are reloaded from CategoryManager each time the dialog opens. When none come
		// back, a toast shows and the list and OK button are hidden, which leaves an empty dialog.
		alCategory = cm.showCategory();
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.create();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The same category_xml layout also serves the subcategory picker.
		View category_view = inflater.inflate(R.layout.category_xml, null);
		ListView category_lv = (ListView) category_view
				.findViewById(R.id.category_lv);
		Button category_ok = (Button) category_view
				.findViewById(R.id.category_ok);
		category_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		if (alCategory.size() > 0) {
			category_lv.setAdapter(new ShoppingCategoryAdapter(mContext,
					alCategory));
		} else {
			AppInfoMessage.ShowToastMessage("No Record Found!",
					mContext);
			category_lv.setVisibility(View.GONE);
			category_ok.setVisibility(View.GONE);
		}

		category_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions map straight into alCategory because the adapter was built on that
				// same list.
				shoppingtime_category.setText(alCategory.get(position)
						.getName());
				cat_id = alCategory.get(position).getId();
				sub_cat_id = 0;

				alertDialog.dismiss();
				// Choosing a category drops the earlier subcategory and starts the subcategory fetch
				// at once. Its result opens the subcategory dialog.
				showSubcategory(alCategory.get(position).getId());
			}
		});
		alertDialog.setView(category_view);
		alertDialog.show();
	}

	/**
	 * Sends category_id to SubCategoryAsyTask. The result arrives later in SubCategoryListener,
	 * not in this method.
	 */
	private void showSubcategory(int category_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("category_id", category_id + ""));
		new SubCategoryAsyTask(mContext, params, new SubCategoryListener())
				.execute();
	}

	/**
	 * Callbacks called by the subcategory task. Success stores the list in alsub1 and opens the
	 * picker. Either failure clears the field and alsub1, so the subcategory field stops reopening
	 * old rows.
	 */
	public class SubCategoryListener {
		public void onSucess(ArrayList<SubCategoryBean> alsub) {
			alsub1=alsub;
			setSubCategoryAdapter(alsub);
		}

		public void noRecordFound(String message) {
			AppInfoMessage.ShowToastMessage("Please Select City", mContext);
			shoppingtime_subcategory.setText("");
			alsub1.clear();
		}

		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
			shoppingtime_subcategory.setText("");
			alsub1.clear();
		}
	}

	/**
	 * Opens the subcategory picker for the given list. It runs both after a fetch and when the
	 * subcategory field is tapped.
	 */
	public void setSubCategoryAdapter(final ArrayList<SubCategoryBean> alsub) {
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.create();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View category_view = inflater.inflate(R.layout.category_xml,
				null);
		ListView category_lv = (ListView) category_view
				.findViewById(R.id.category_lv);
		Button category_ok = (Button) category_view
				.findViewById(R.id.category_ok);
		// The field is pre-filled with the first subcategory, name and id; a tapped row replaces
		// both. Without subcategories the submit sends cat_id.
		if (alsub.size() > 0) {
			shoppingtime_subcategory.setText(alsub.get(0)
					.getSub_cat_name());
			sub_cat_id = alsub.get(0).getSub_cat_id();
			category_lv.setAdapter(new SubCategoryAdapter(mContext,
					alsub));
		} else {
			AppInfoMessage.ShowToastMessage(AppInfoMessage.noRecordFound,
					mContext);
			category_lv.setVisibility(View.GONE);
			category_ok.setVisibility(View.GONE);
		}
		category_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		category_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				shoppingtime_subcategory
						.setText(alsub.get(position).getSub_cat_name());
				sub_cat_id = alsub.get(position).getSub_cat_id();
				alertDialog.dismiss();				
			}
		});
		alertDialog.setView(category_view);
		alertDialog.show();
	}

	/**
	 * With no stored subcategories a tap does nothing. alsub1 only fills after a category is
	 * chosen and the fetch succeeds.
	 */
	View.OnClickListener addSubCategory = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(alsub1.size()>0){
				setSubCategoryAdapter(alsub1);
			}
			
		}
	};

	View.OnClickListener addCity = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showCity();

		}
	};

	/**
	 * Opens a searchable city picker. Choosing a city fills the field and immediately fetches
	 * shopkeepers for it.
	 */
	private void showCity() {
		alCity = cityMng.getCity();
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.create();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View stateview = inflater.inflate(R.layout.state_xml, null);
		final ListView state_lv = (ListView) stateview
				.findViewById(R.id.state_lv);
		EditText state_search = (EditText) stateview
				.findViewById(R.id.state_search);
		if (alCity.size() > 0) {
			state_lv.setAdapter(new CityAdapter(mContext, alCity));
		} else {
			AppInfoMessage.ShowToastMessage(AppInfoMessage.noRecordFound,
					mContext);
			state_lv.setVisibility(View.GONE);
		}
		state_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					// alCity is replaced, not just the adapter, so the click handler's position
					// indexes the list on screen. For example, after filtering, row 0 is the first
					// match rather than the first city overall.
					alCity = cityMng.getCity(s.toString());
					state_lv.setAdapter(new CityAdapter(mContext, alCity));
				} else {
					// An empty query restores the full city list.
					alCity = cityMng.getCity();
					state_lv.setAdapter(new CityAdapter(mContext, alCity));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		state_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				shoppingtime_city.setText(alCity.get(position).getCity_name());
				alertDialog.dismiss();
				// The city name, not an id, is passed on here and is sent as city_id.
				showAvailableShopkeeper(alCity.get(position).getCity_name());
			}
		});
		alertDialog.setView(stateview);
		alertDialog.show();
	}

	/**
	 * Builds the shopkeeper query from the city text and the narrowest chosen category. With
	 * cat_id 4 and sub_cat_id 0 it sends sh_sub_c_id 4; with sub_cat_id 9 it sends 9. With no
	 * category at all it stops with a toast, and without a connection it shows a toast and sends
	 * nothing.
	 */
	private void showAvailableShopkeeper(String city_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("city_id", city_id));
		if (sub_cat_id == 0) {
			if (cat_id == 0) {
				AppInfoMessage.ShowToastMessage("Please Select Category",mContext);
				return;
			}
			params.add(new BasicNameValuePair("sh_sub_c_id", cat_id + ""));
		} else {
			params.add(new BasicNameValuePair("sh_sub_c_id", sub_cat_id + ""));
		}
		if (!cd.isConnectingToInternet()) {
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error,
					mContext);
		} else {
			new AvailableShopkeeperAsyTask(mContext, params,
					new AvailableShopkeeperListener()).execute();
		}

	}

	/**
	 * Callbacks called by the shopkeeper task. Each result or error first clears the shared
	 * selection and the selected list on screen, so a selection does not carry over to the next
	 * fetch.
	 */
	public class AvailableShopkeeperListener {
		public void onSucess(final ArrayList<AvailableShopkeeperBean> alasb) {
			shopkeeper_id="";	
			if(AvailableShopkeeperAdapter.checkShopkeeperList!=null&&AvailableShopkeeperAdapter.checkShopkeeperList.size() > 0){
				AvailableShopkeeperAdapter.checkShopkeeperList.clear();
				shoppingtime_availableshoplist.setAdapter(new SelectedShopkeeperAdapter(mContext,
						AvailableShopkeeperAdapter.checkShopkeeperList));
				Helper.getListViewSize(shoppingtime_availableshoplist);
			}
			AppInfoMessage.hideKeyboard(mContext, shoppingtime_city);
			// An empty result shows no dialog and leaves the selection empty.
			if (alasb.size() > 0) {
			final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
						.create();
			LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View stateview = inflater.inflate(R.layout.avail_shop_lv, null);
			RadioButton avail_allshopkeeper = (RadioButton) stateview
						.findViewById(R.id.avail_allshopkeeper);
			ListView avail_shopkeeper = (ListView) stateview
						.findViewById(R.id.avail_shopkeeper);
			Button avail_ok=(Button)stateview.findViewById(R.id.avail_ok);
					// OK below reads checkShopkeeperList, the static list owned by this adapter's
					// class, to show what was chosen.
					avail_shopkeeper.setAdapter(new AvailableShopkeeperAdapter(
						mContext, alasb));
			
			avail_ok.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
								// The selected list is shown only when something was chosen. With
								// nothing chosen, OK just closes the dialog.
								if(AvailableShopkeeperAdapter.checkShopkeeperList.size()>0){
									shoppingtime_availableshoplist.setAdapter(new SelectedShopkeeperAdapter(mContext,
											AvailableShopkeeperAdapter.checkShopkeeperList));
									Helper.getListViewSize(shoppingtime_availableshoplist);
									shoppingtime_availableshoplist.setVisibility(View.VISIBLE);
								}
							}
						});
			
			// Tapping a selected shopkeeper removes it from the selection
			shoppingtime_availableshoplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {	
					// After each removal the adapter is rebuilt on the shortened list, so later
					// tap positions line up with the list again.
					if(AvailableShopkeeperAdapter.checkShopkeeperList.size()>0){
						AvailableShopkeeperAdapter.checkShopkeeperList.remove(AvailableShopkeeperAdapter.checkShopkeeperList.get(position));
						shoppingtime_availableshoplist.setAdapter(new SelectedShopkeeperAdapter(mContext,
								AvailableShopkeeperAdapter.checkShopkeeperList));
						Helper.getListViewSize(shoppingtime_availableshoplist);
					}
				}
			});
			
			// Selecting all appends every returned shopkeeper to the shared list and closes the
			// dialog at once.
			avail_allshopkeeper.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
								for(AvailableShopkeeperBean asbean:alasb){
									AvailableShopkeeperAdapter.checkShopkeeperList.add(asbean);
								}
								if(AvailableShopkeeperAdapter.checkShopkeeperList.size()>0){
									shoppingtime_availableshoplist.setAdapter(new SelectedShopkeeperAdapter(mContext,
											AvailableShopkeeperAdapter.checkShopkeeperList));
									Helper.getListViewSize(shoppingtime_availableshoplist);
									shoppingtime_availableshoplist.setVisibility(View.VISIBLE);
								}
							}
			});
					alertDialog.setView(stateview);
					alertDialog.show();				
			
			}
		}

		/**
		 * A failed fetch also drops any earlier selection, so shopkeepers from the previous query
		 * cannot be submitted.
		 */
		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
			shopkeeper_id="";
			if(AvailableShopkeeperAdapter.checkShopkeeperList!=null&&AvailableShopkeeperAdapter.checkShopkeeperList.size() > 0){
				AvailableShopkeeperAdapter.checkShopkeeperList.clear();
				shoppingtime_availableshoplist.setAdapter(new SelectedShopkeeperAdapter(mContext,
						AvailableShopkeeperAdapter.checkShopkeeperList));
				Helper.getListViewSize(shoppingtime_availableshoplist);
			}
		}
	}

	View.OnClickListener addsubmit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AppInfoMessage.hideKeyboard(mContext, shoppingtime_additionalnfo);
			addShopingTime();
		}
	};

	/**
	 * Checks the message, then the category, then the city, and stops at the first empty one with
	 * a toast. Otherwise it fills a UTF-8 multipart entity, requires at least one selected
	 * shopkeeper, and sends only when a connection is present. Each early return leaves the form
	 * unchanged.
	 */
	private void addShopingTime() {
		if (shoppingtime_additionalnfo.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage(
					"Please Select Message For Shopping Request", mContext);
		} else if (shoppingtime_category.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage("Please Select Category", mContext);
		} else if (shoppingtime_city.getText().toString().equals("")) {
			AppInfoMessage.ShowToastMessage("Please Select City", mContext);
		} else {
			MultipartEntity multiPartEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null,
					Charset.forName("UTF-8"));
			if (fileActualPath != null) {
				File file = new File(fileActualPath);
				// Converts bytes to megabytes. 9,437,184 bytes is 9.0 MB and is refused; 8,388,608
				// bytes is exactly 8.0 and passes.
				double file_size = ((double) file.length() / 1024.0 / 1024.0);
				if (file_size > 8) {
					AppInfoMessage.ShowToastMessage(
							"File size more than 8 MB", mContext);
					return;
				}
				FileBody fb = new FileBody(file, file.getName());
				multiPartEntity.addPart("attachment", fb);
			}
			// The voice note goes under the same part name as a picked file.
			if (audioFile != null) {
				File file = new File(audioFile);
				FileBody fb = new FileBody(file, file.getName());
				multiPartEntity.addPart("attachment", fb);
			}
			try {
				// The customer id comes from the signed-in session.
				multiPartEntity.addPart("sh_customer_id", new StringBody(
						SessionManager.getSignIn(mContext).getId() + ""));
				multiPartEntity.addPart("city_id", new StringBody(
						shoppingtime_city.getText().toString(), Charset.forName("UTF-8")));
				if (sub_cat_id == 0) {
					multiPartEntity.addPart("sh_sub_c_id",
							new StringBody(cat_id + ""));
				} else {
					multiPartEntity.addPart("sh_sub_c_id",
							new StringBody(sub_cat_id + ""));
				}
				multiPartEntity.addPart("description", new StringBody(
						shoppingtime_additionalnfo.getText().toString(),
						Charset.forName("UTF-8")));
				multiPartEntity.addPart("cat_name", new StringBody(shoppingtime_category.getText().toString(), Charset.forName("UTF-8")));
				multiPartEntity.addPart("sub_name", new StringBody(shoppingtime_subcategory.getText().toString(), Charset.forName("UTF-8")));
							
				// Comma-separated ids of the selected shopkeepers
				shopkeeper_id="";
				// Each id is followed by a comma, so ids 12 and 7 give "12,7," before trimming.
				for(int i=0;i<AvailableShopkeeperAdapter.checkShopkeeperList.size();i++){
					shopkeeper_id=shopkeeper_id+AvailableShopkeeperAdapter.checkShopkeeperList.get(i).getShopkeeper_id()+",";
				}
				try {
					// Dropping the last character removes the trailing comma, giving "12,7". With
					// no selection the string is empty and substring(0, -1) throws. The handlers
					// below then show a toast and return without sending.
					String shopkeeper_id1=shopkeeper_id.substring(0, shopkeeper_id.length()-1);
					multiPartEntity.addPart("sh_ids", new StringBody(shopkeeper_id1));
				}catch(ArrayIndexOutOfBoundsException e){
					e.printStackTrace();
					AppInfoMessage.ShowToastMessage("Please Select Shopkeeper",
							mContext);
					return;
				}catch(Exception e){
					e.printStackTrace();
					AppInfoMessage.ShowToastMessage("Please Select Shopkeeper",
							mContext);
					return;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Connectivity is checked only after the entity is built, so form errors are reported
			// before connection errors.
			if (!cd.isConnectingToInternet()) {
				AppInfoMessage.ShowToastMessage(
						"Please Check Internet Connection", mContext);
			} else {
				new CustomerAddShopRequestAsyTask(mContext, multiPartEntity,
						new AddShopTimeListener()).execute();
			}
		}
	}

	/**
	 * Both outcomes clear the form and the shared selection. Only success replaces the screen with
	 * the home fragment, using the stored manager and adding a back stack entry.
	 */
	public class AddShopTimeListener {
		public void onSucess(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
			clearEditText();
			onStartClearEditText();
			Fragment fragment = CustomerHomeFragment
					.getInstance(mFragmentManager);
			mFragmentManager.beginTransaction()
					.replace(R.id.content_frame, fragment).addToBackStack(null)
					.commit();
		}

		public void onError(String message) {
			AppInfoMessage.ShowToastMessage(message, mContext);
			clearEditText();
			onStartClearEditText();
		}
	}

	/**
	 * Clears only the message and the file name. onStartClearEditText covers these fields and the
	 * rest, and the listener calls both.
	 */
	private void clearEditText() {
		shoppingtime_additionalnfo.setText("");
		shoppingtime_filename.setText("");
	}

	/**
	 * Resets every choice: the shared selection, both ids, the text fields and the recording path.
	 * The list on screen is rebuilt only when the selection had items. It runs on view creation,
	 * start, view destruction and detach, so coming back to the fragment shows a blank form.
	 */
	private void onStartClearEditText() {
		if(AvailableShopkeeperAdapter.checkShopkeeperList!=null&&AvailableShopkeeperAdapter.checkShopkeeperList.size()>0){
			AvailableShopkeeperAdapter.checkShopkeeperList.clear();	
			shoppingtime_availableshoplist.setAdapter(new SelectedShopkeeperAdapter(mContext, AvailableShopkeeperAdapter.checkShopkeeperList));
			Helper.getListViewSize(shoppingtime_availableshoplist);
		}
		cat_id = 0;
		sub_cat_id = 0;
		shopkeeper_id = "";
		shoppingtime_category.setText("");
		shoppingtime_subcategory.setText("");
		shoppingtime_city.setText("");
		shoppingtime_additionalnfo.setText("");
		shoppingtime_filename.setText("");
		audioFile = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		onStartClearEditText();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		onStartClearEditText();
	}

	@Override
	public void onStart() {
		super.onStart();
		onStartClearEditText();
	}

	View.OnClickListener addshoppingtime_speak = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pickAudioRecording();
		}
	};

	/**
	 * Shows the recorder dialog with Stop disabled until Start is pressed, so stopping is only
	 * reachable after a start.
	 */
	private void pickAudioRecording() {
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.create();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vv = inflater.inflate(R.layout.shopkeeper_audiorecorder_xml,null);
		final Button btnStart = (Button) vv.findViewById(R.id.btnStart);
		final Button btnStop = (Button) vv.findViewById(R.id.btnStop);
		Button btnCancel = (Button) vv.findViewById(R.id.btnCancel);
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
				// Stop keeps the recording; Cancel stops it too but drops it.
				alertDialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no active recorder, Cancel keeps any earlier recording and just closes the
				// dialog.
				if (null != recorder) {
					stopRecording();
					audioFile = null;
					shoppingtime_filename.setText("");
				}
				alertDialog.dismiss();
			}
		});
		alertDialog.setView(vv);
		alertDialog.show();
	}

	/**
	 * Stops, resets and releases the recorder, then shows the recording's path, or nothing if the
	 * recording was dropped. Setting recorder to null makes a second call do nothing.
	 */
	private void stopRecording() {
		if (null != recorder) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// Nothing was recorded yet (a stop right after start), so the file is dropped.
				audioFile = null;
			}

			// reset and release run whether or not stop threw, so the recorder's resources are
			// released either way.
			recorder.reset();
			recorder.release();
			recorder = null;
			shoppingtime_filename.setText(audioFile);
		}
	}

	private void startRecording() {

		// The setup follows MediaRecorder's required order: audio source, output format, encoder,
		// output file, then prepare and start.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(output_formats[currentFormat]);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// getFilename also stores the new path in audioFile, which stopRecording and submit read.
		recorder.setOutputFile(getFilename());
		recorder.setOnErrorListener(errorListener);
		recorder.setOnInfoListener(infoListener);
		// A failure in prepare or start releases the recorder and drops the file, so Stop does
		// nothing and no recording is attached.
		try {
			recorder.prepare();
			recorder.start();

		} catch (RuntimeException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			audioFile = null;
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			audioFile = null;
		}
	}

	/**
	 * Both listeners are registered but ignore every event.
	 */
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
	 * Builds a unique path in the app's audio directory from the current time in milliseconds, in
	 * the form dir/<millis>-jhatpat-.mp3. As a side effect it stores the path in audioFile.
	 */
	private String getFilename() {
		File fileSD = FileDir.createSDCardDir(mContext);
		File addFile = FileDir.createAudioSubDir(mContext, fileSD);
		audioFile = addFile.getAbsolutePath() + "/"
				+ System.currentTimeMillis() + "-jhatpat-" + ".mp3";
		return (audioFile);
	}
	

	/**
	 * Refetches shopkeepers for the city already in the field. The fetch's result or error also
	 * clears the current selection through the listener.
	 */
	View.OnClickListener addShopkeeper = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(!shoppingtime_city.getText().toString().equals("")){
				showAvailableShopkeeper(shoppingtime_city.getText().toString());
			}else{
				AppInfoMessage.ShowToastMessage("Please Select City", mContext);
			}					
		}
	};
}
