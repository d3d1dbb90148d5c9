/*
 * Shows the shopkeeper FAQ page bundled in the app assets inside a WebView, with JavaScript,
 * built-in zoom and automatic image loading turned on. A WebChromeClient drives a progress bar
 * from the load progress and hides it at 100. MyBrowser loads tapped links in the same WebView.
 * getInstance shares one fragment instance through a static field.
 */
package com.jalrerex.jhatpat.ShopkeeperFragment;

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

import com.jalrerex.jhatpat.Activity.R;

public class ShopkeeperFAQFragment extends Fragment {
	static FragmentManager mFragmentManager;
	static Context mContext;
	static Fragment mFragment;
	WebView faq;
	ProgressBar progressbar;

	public static Fragment getInstance(FragmentManager fragmentManager) {
		if (mFragment == null) {
			mFragment = new ShopkeeperFAQFragment();
		}
		mFragmentManager = fragmentManager;
		return mFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.faq_xml, container, false);

		mContext = getActivity();
		faq = (WebView) view.findViewById(R.id.faq);
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);

		faq.setWebViewClient( new MyBrowser());

		faq.getSettings().setLoadsImagesAutomatically(true);
		faq.getSettings().setJavaScriptEnabled(true);
		faq.getSettings().setBuiltInZoomControls(true);
		faq.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		String sAssets = "file:///android_asset/shopkeeper_faq.html";

		faq.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {

				// If a new load starts while the bar is hidden, the bar is shown again. For
				// example, tapping a link reports progress below 100 and the bar returns.
				if (progress < 100
						&& progressbar.getVisibility() == ProgressBar.GONE) {
					progressbar.setVisibility(ProgressBar.VISIBLE);
					faq.setVisibility(view.VISIBLE);
				}

				progressbar.setProgress(progress);
				// At 100 the bar is hidden and the WebView is left visible.
				if (progress == 100) {
					progressbar.setVisibility(ProgressBar.GONE);
					faq.setVisibility(view.VISIBLE);

				}
			}
		});
		faq.loadUrl(sAssets);

		return view;
	}
	/**
	 * Loading the URL in the same view and returning true keeps every tapped link inside this
	 * WebView.
	 */
	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);
			return true;
		}
	}
}
