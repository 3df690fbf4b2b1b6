/*
 * Shows either the terms and conditions or the privacy policy from the app's bundled HTML assets
 * in a WebView under the shared custom title bar. The page is chosen by the data URI the activity
 * was started with.
 */
package com.obromex.tagmap.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.obromex.tagmap.utils.TMCommonUtility;

import tagmap.me.R;

public class TermsActivity extends Activity{

	private WebView webTerms;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
	
		// The intent's data URI picks the page; it is printed for debugging and tested only by its
		// text.
		Uri data = getIntent().getData();
		
		TMCommonUtility.printStatement("TermsActivity", "data = "+data);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.layout_title_bar);
        TextView title = (TextView)findViewById(R.id.title_bar_textViewTitle);
        
        webTerms = (WebView)findViewById(R.id.terms_webView1);
		
        WebSettings webSettings = webTerms.getSettings();
        // Wide viewport together with overview mode fits the page to the screen width on load, and
        // built-in zoom lets the user enlarge it.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webTerms.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
        // Any URI whose text contains "terms", such as one ending in /terms, loads the terms page;
        // every other URI loads the privacy page.
        if(data.toString().contains("terms")){
        	title.setText("Terms and Conditions");
        	webTerms.loadUrl("file:///android_asset/www/terms.html");
        }else{
        	title.setText("Privacy Policy");
        	 webTerms.loadUrl("file:///android_asset/www/privacy.html");
        }
	}

}
