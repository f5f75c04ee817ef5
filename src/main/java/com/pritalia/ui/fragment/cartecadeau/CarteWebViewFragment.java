/*
 * Shows the gift-card purchase web page in a WebView. It reads a quantity and a price from the
 * fragment arguments and asks the URL builder for a page address built from them and a menu label.
 * It then loads that page with JavaScript on and a custom user agent, and reports loading progress
 * to the hosting activity.
 */
package com.pritalia.ui.fragment.cartecadeau;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritalia.R;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.webservice.WebserviceUrlBuilder;

public class CarteWebViewFragment extends URContainerFragment {

	private WebView webview = null ;
	
	@Override
	protected String getAnalyticsActivityName() {
		return "Gift Card Webview";
	}
	
	@Override
	protected void afterSetContentView() {
		webview = (WebView) findViewById(R.id.carte_webview);
		
		Bundle args = getArguments();
		// Both values are read as strings and passed unchanged to the URL builder; a missing key
		// gives null.
		String quantite = args.getString("QUANTITY_KEY") ;
		String montant  = args.getString("PRICE_KEY") ;
		
		WebserviceUrlBuilder.getInstance(getActivity()).getCarteCadeauBaseUrl() ;
		String path = WebserviceUrlBuilder.getInstance(getActivity()).getCarteCadeauWebviewUrl(quantite, montant, getString(R.string.menu_giftCard)) ;
		
		webview.getSettings().setUserAgentString("Mozilla/5.0 (Android CarteCadeauApp CarteCadeauCentre)");
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setBackgroundColor(Color.BLACK);
		
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the requested address here keeps followed links inside this WebView.
				view.loadUrl(url);
				return false;
			}
		});
		
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				getActivity().setProgress(progress * 1000);
			}
		});
		
		webview.loadUrl(path);
	}

	@Override
	public int getMainLayoutId() {
		return R.layout.fragment_carte_webview;
	}
}
