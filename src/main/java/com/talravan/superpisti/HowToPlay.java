/*
 * Shows the game rules as a bundled HTML page in a WebView: the Turkish page when the device
 * language is "tr", the English page otherwise. onCreate reads the stored level from the
 * SuperPistiNewDB preferences and applies a theme overlay before inflating the layout.
 * onConfigurationChanged rebuilds the layout and reloads the page that was showing, and the back
 * key returns to Room. OpenHttpConnection is a separate helper that performs a GET and returns the
 * body stream or null.
 */
package com.talravan.superpisti;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class HowToPlay extends AppCompatActivity{

	WebView webView1;
	/**
	 * Returns a buffered body stream only when the server answers 200. Any other status, a connect
	 * or read timeout after 20 seconds, a malformed URL, or a non-HTTP URL whose cast fails all
	 * give null.
	 */
	public InputStream OpenHttpConnection(String urlString) {
		InputStream in = null;
    	try {
    		URL url = new URL(urlString);
    		URLConnection conn = url.openConnection();
    		conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
    		((HttpURLConnection)conn).setRequestMethod("GET");
    		if (((HttpURLConnection)conn).getResponseCode() == HttpURLConnection.HTTP_OK)
    		{
    			in = conn.getInputStream();
    			in=new BufferedInputStream(in);	
    		}
	     }
	     catch (Exception e1)
		 {
	    	 in = null;
		 }
    	 return in;
	}
      
    @Override  
	    public void onConfigurationChanged(Configuration newConfig) {  
	     super.onConfigurationChanged(newConfig);  
	     // The URL is read before setContentView replaces the WebView, so the new view reopens the
	     // page that was showing instead of the default one.
	     String url = webView1.getUrl();
	     setContentView(R.layout.activity_howtoplay);
	     webView1 = (WebView) findViewById(R.id.webView1);
	     webView1.loadUrl(url);
	} 
    
	int level=1;
  	
	FirebaseAnalytics analytics;
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState); 
 		level=Integer.parseInt(getSharedPreferences("SuperPistiNewDB",MODE_PRIVATE).getString("Seviyem","1"));
		// Bronze is always applied first, and levels 2 to 5 force a second overlay on top; any
		// other value keeps bronze. This must come before setContentView, or the inflated views
		// would not use the overlay.
		getTheme().applyStyle(R.style.OverlayBronze, true);
		if (level==2)
			getTheme().applyStyle(R.style.OverlaySilver, true);
		else
			if (level==3)
				getTheme().applyStyle(R.style.OverlayGold, true);
			else
				if (level==4)
					getTheme().applyStyle(R.style.OverlayPlatinum, true);
				else
					if (level==5)
						getTheme().applyStyle(R.style.OverlayBlack, true);
 	    setContentView(R.layout.activity_howtoplay);
		analytics = FirebaseAnalytics.getInstance(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		webView1 = (WebView) findViewById(R.id.webView1); 
        if (Locale.getDefault().getLanguage().toString().equals("tr"))
		    webView1.loadUrl("file:///android_asset/oyunkurallari_tr.html");
        else
            webView1.loadUrl("file:///android_asset/oyunkurallari_en.html");
        
        
	}
 
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true; 
    } 
    
    
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
		return false;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	
		if (keyCode== KeyEvent.KEYCODE_BACK) 
		{   
			Intent i=new Intent(HowToPlay.this,Room.class);
			// Room receives IlkGiris as 0 when opened from here.
			i.putExtra("IlkGiris",0);
			startActivity(i);  
			finish();
		}
		return super.onKeyDown(keyCode, event);
    }
  	  
    @Override
    public void onStart() 
    {
    	super.onStart();
    }
    
    @Override
    public void onStop() 
    {
    	super.onStop();
    	
    }
    
}
