package com.dm.llbx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.llbx.common.App;

/**
 * Shows one web page under a title bar; Back goes back in the page while it can.
 */
public class BaseWebViewFragment extends Fragment implements
		EntranceActivity.OnKeyDown, View.OnClickListener {
	private String title;
	private String url;
	private ImageView img_back;
	private WebView webView;

	public BaseWebViewFragment() {
	}

	/**
	 * The title and URL are kept as the arguments, so that a page that the system makes anew with
	 * the constructor above has them too.
	 */
	public BaseWebViewFragment(String title, String url) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("url", url);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		title = getArguments().getString("title");
		url = getArguments().getString("url");
		View view = inflater.inflate(App.getIdByName(getActivity(), "layout",
				"dm_basewebview"), container, false);
		img_back = (ImageView) view.findViewById(App.getIdByName(getActivity(),
				"id", "dm_basewebview_img_back"));
		TextView tv_title = (TextView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_basewebview_tv_title"));
		webView = (WebView) view.findViewById(App.getIdByName(getActivity(),
				"id", "dm_basewebview_webview"));
		img_back.setOnClickListener(this);
		tv_title.setText(title);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == img_back && getActivity() instanceof EntranceActivity) {
			((EntranceActivity) getActivity()).backFragment();
		}
	}
}
