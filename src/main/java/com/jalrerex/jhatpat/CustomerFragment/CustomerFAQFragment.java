/*
 * Shows a customer FAQ page, bundled in the app's assets, inside a WebView, with a progress bar
 * that follows the page load. getInstance hands out one fragment object that is kept in a static
 * field. onCreateView sets up the WebView, attaches a client so that tapped links open in the same
 * view, and starts loading the asset page.
 */
package com.jalrerex.jhatpat.CustomerFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalrerex.jhatpat.Activity.JhatpatHomeCustomerActivity;
import com.jalrerex.jhatpat.Activity.R;

public class CustomerFAQFragment extends Fragment {

	static Fragment mFragment;
	static Context mContext;
	static FragmentManager mFragmentManager;
	WebView faq;
	ProgressBar progressbar;
	/**
	 * Only the first call creates the fragment. Every later call returns that same object and just
	 * replaces the stored FragmentManager.
	 */
	public static Fragment getInstance(FragmentManager fm) {
		if (mFragment == null) {
			mFragment = new CustomerFAQFragment();
		}
		mFragmentManager = fm;
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.faq_xml, container, false);
		mContext = getActivity();
		JhatpatHomeCustomerActivity.updateTitle("FAQ");
		faq=(WebView)view.findViewById(R.id.faq);
		progressbar=(ProgressBar)view.findViewById(R.id.progressbar);
		
		faq.setWebViewClient(new MyBrowser());
		faq.getSettings().setLoadsImagesAutomatically(true);
		faq.getSettings().setJavaScriptEnabled(true);
		faq.getSettings().setBuiltInZoomControls(true);
		faq.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		String sAssets = "file:///android_asset/customer.html";
		
		 // While progress is below 100 and the bar is hidden, the bar is shown, and every update
		 // sets its value. For example, 40 shows the bar at 40, and 100 hides it again.
		 faq.setWebChromeClient(new WebChromeClient (){
			 public void onProgressChanged(WebView view, int progress){
			      if (progress < 100 && progressbar.getVisibility() == ProgressBar.GONE) {                
			    	  progressbar.setVisibility(ProgressBar.VISIBLE);
			    	   faq.setVisibility(ProgressBar.VISIBLE);
			    }
			    progressbar.setProgress(progress);
			    if (progress == 100) {               
			    	progressbar.setVisibility(ProgressBar.GONE);
			    	  faq.setVisibility(ProgressBar.VISIBLE);            
			    }
			 }
		 });
		 faq.loadUrl(sAssets);
		 return view;
	}

	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation inside this WebView
			// instead of handing the URL to another app.
			view.loadUrl(url);
			return true;
		}
	}
	
}
