/*
 * Shows a web page in a dialog without a title bar, with JavaScript on and links kept inside the
 * WebView, and sends the page's file picker through the owner activity. onShowFileChooser keeps
 * the page's callback in mFilePathCallback and starts the picker under REQUEST_FILE_CHOOSER. The
 * owner activity must forward its onActivityResult here, which answers that callback once and then
 * clears it.
 */
package com.qualerex.CloudMeeting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualerex.CREDUMeeting.R;

/**
 * Dialog without title that shows a web page for the engine. A file that the page asks for is
 * picked through the owner activity, which hands the result back in onActivityResult.
 */
public class WebDialog extends Dialog {
	private static final int REQUEST_FILE_CHOOSER = 1201;
	private WebView mWebView;
	private ValueCallback<Uri[]> mFilePathCallback = null;

	public WebDialog(Context context, String url) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_webpage);
		mWebView = (WebView) findViewById(R.id.wv_web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// A chooser that is still pending gets null first, so the page's earlier request
				// is settled before the new callback replaces it.
				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
				}
				mFilePathCallback = filePathCallback;
				try {
					// A missing owner activity, or an intent nothing can start, lands in the
					// catch. The callback is dropped there, and false tells the WebView that no
					// chooser was opened.
					getOwnerActivity().startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE_CHOOSER);
				} catch (Exception e) {
					mFilePathCallback = null;
					return false;
				}
				return true;
			}
		});
		findViewById(R.id.iv_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mWebView.loadUrl(url);
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes, and results that arrive when no chooser is pending,
		// are ignored, so the owner can forward every result here.
		if (requestCode != REQUEST_FILE_CHOOSER || mFilePathCallback == null) {
			return;
		}
		Uri[] result = null;
		// A cancelled pick, or one without a data URI, answers null; only the single URI in
		// getData is ever passed on.
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			result = new Uri[]{data.getData()};
		}
		mFilePathCallback.onReceiveValue(result);
		mFilePathCallback = null;
	}
}
