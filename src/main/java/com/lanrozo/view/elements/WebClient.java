package com.lanrozo.view.elements;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URL;

public class WebClient extends WebViewClient {

	private URL url;
	
	public WebClient(URL u)
	{
		url = u;
	}
	  @Override         
	  public void onReceivedHttpAuthRequest(WebView view,
                              HttpAuthHandler handler,
                              String host,
                              String realm) {
		  
		    // Credentials go only to the URL's own host, compared case-insensitively. Requests
		    // from other hosts are cancelled.
		    if(url != null && host != null && host.equalsIgnoreCase(url.getHost()))
		    {
			  String userAndPassString = url.getUserInfo();
			  if(url.getUserInfo() != null)
			  {
				  
				  // Expects "user:password". Only the first ':' separates the user from the
				  // password.
				  String[] userAndPassArray = userAndPassString.split(":", 2);
				  // For example, "bob:a:b" gives the user "bob" and the password "a:b", while
				  // "bob" alone splits into one part and falls through to cancel.
				  if(userAndPassArray.length == 2)
				  {
				      handler.proceed(userAndPassArray[0], userAndPassArray[1]);    
				      return;
				  }
			  }
		    }
		    // Every request that could not be answered with credentials is cancelled, so the load
		    // does not wait on the prompt.
		    handler.cancel();
        
	  }
}
