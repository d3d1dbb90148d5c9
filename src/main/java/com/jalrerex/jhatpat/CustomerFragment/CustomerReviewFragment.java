/*
 * Shows the reviews of one shop. getInstance stores the shop id in a static field, and
 * onCreateView inflates the list, sets the activity title and, when online, starts ReviewAsyTask.
 * The task posts that id to get_review off the main thread and turns each object of the reply into
 * a ReviewBean. It then hands the list to showReview, which shows either the list or the empty
 * message. getInstance must be called first, because the task reads sh_id when it runs.
 */
package com.jalrerex.jhatpat.CustomerFragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrerex.jhatpat.Activity.ConnectionDetector;
import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.R;
import com.jalrerex.jhatpat.Adapter.ReviewAdapter;
import com.jalrerex.jhatpat.Bean.ReviewBean;
import com.jalrerex.jhatpat.Data.AppInfoMessage;
import com.jalrerex.jhatpat.ServerUtility.HostUrl;
import com.jalrerex.jhatpat.ServerUtility.HttpConnectionMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the reviews customers left for one shop, opened from the "check review" button of a home
 * row.
 */
public class CustomerReviewFragment extends Fragment {
	/**
	 * Static, so every caller gets the same fragment object and its fields outlive one visit.
	 */
	static Fragment mFragment;
	static FragmentManager mFragmentManager;
	/**
	 * Read by the background task at request time, not captured when the fragment is made, so the
	 * latest getInstance call decides which shop is queried.
	 */
	static String sh_id;
	Context mContext;
	ConnectionDetector cd;
	ListView review_lv;
	TextView review_norecordfound;

	/**
	 * One shared instance; each call replaces the stored manager and the shop whose reviews are
	 * shown.
	 */
	public static Fragment getInstance(FragmentManager fm, String shId) {
		if (mFragment == null) {
			mFragment = new CustomerReviewFragment();
		}
		mFragmentManager = fm;
		sh_id = shId;
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.review_xml, container, false);
		mContext = getActivity();
		cd = new ConnectionDetector(mContext);
		JhatpatHomeCustomerActivity.updateTitle("Reviews");
		review_lv = (ListView) view.findViewById(R.id.review_lv);
		review_norecordfound = (TextView) view.findViewById(R.id.review_norecordfound);
		// When offline only a toast is shown; the list and the empty text keep their layout
		// defaults.
		if (!cd.isConnectingToInternet()) {
			AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
		} else {
			new ReviewAsyTask().execute();
		}
		return view;
	}

	/**
	 * Zero reviews hides the list and shows the empty message. The adapter is set either way, so
	 * an empty adapter replaces any earlier one.
	 */
	private void showReview(ArrayList<ReviewBean> alrv) {
		boolean empty = alrv.size() == 0;
		review_lv.setVisibility(empty ? View.GONE : View.VISIBLE);
		review_norecordfound.setVisibility(empty ? View.VISIBLE : View.GONE);
		review_lv.setAdapter(new ReviewAdapter(mContext, alrv));
	}

	/**
	 * POST sh_id to get_review; the reply's "response" array holds one object per review.
	 */
	class ReviewAsyTask extends AsyncTask<Void, String, String> {
		ProgressDialog pDialog;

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
			// Built on the worker thread from the current static sh_id.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sh_id", sh_id));
			return HttpConnectionMethod.post(HostUrl.get_review, params);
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
			// No body came back, so it shows a toast and returns without calling showReview,
			// leaving the views as they were.
			if (!HostUrl.checkNull) {
				AppInfoMessage.ShowToastMessage(AppInfoMessage.internet_error, mContext);
				return;
			}
			ArrayList<ReviewBean> alrv = new ArrayList<ReviewBean>();
			try {
				JSONObject mObj = new JSONObject(result);
				JSONArray mArray = mObj.optJSONArray("response");
				// A status other than "true" or a missing response array leaves the list empty,
				// which showReview turns into the no-record message.
				if (mObj.optString("status").equals("true") && mArray != null) {
					for (int i = 0; i < mArray.length(); i++) {
						// getJSONObject throws on an entry that is not an object and abandons the
						// rest of the loop; rows read before it are still shown.
						JSONObject Obj = mArray.getJSONObject(i);
						ReviewBean rb = new ReviewBean();
						rb.setSh_id(Obj.optString("sh_id"));
						rb.setCustomer_id(Obj.optString("customer_id"));
						// optDouble falls back to 0 when rating is missing or not numeric; for
						// example "4.5" gives 4.5f.
						rb.setRating((float) Obj.optDouble("rating", 0));
						rb.setReview(Obj.optString("review"));
						rb.setDate(Obj.optString("date"));
						rb.setSh_r_id(Obj.optString("sh_r_id"));
						rb.setCustomer_name(Obj.optString("customer_name"));
						rb.setProfile_image(Obj.optString("profile_image"));
						alrv.add(rb);
					}
				}
			} catch (JSONException e) {
				// A malformed body is only logged; the empty or partial list is still passed to
				// showReview.
				e.printStackTrace();
			}
			showReview(alrv);
		}
	}
}
