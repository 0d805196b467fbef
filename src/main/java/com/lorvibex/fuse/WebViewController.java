/*
 * Framed web view that either lets the WebView load a URL itself or fetches the page over
 * HttpURLConnection and feeds the returned HTML into the WebView. createRequest handles GET by
 * clearing all cookies and calling loadUrl. For other methods it opens a connection; for POST it
 * sends a multipart body from generatePostBody and optional cookies, then reads the UTF-8
 * response, stores Set-Cookie headers and loads the text with a base URL built from the host.
 * WebViewClientImpl shows a progress spinner while pages load and intercepts fbconnect URLs,
 * writing the outcome into shared request params and calling dismiss, which finishes the hosting
 * activity.
 */
package com.lorvibex.fuse;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class WebViewController extends FrameLayout
{
	
	private final static String			LOG_TAG					= "Fuse_WebView";
	/**
	 * Separates the multipart parts built by generatePostBody, so it must not occur inside any
	 * posted value.
	 */
	private static final String			kStringBoundary			= "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";

	private static final int			kBorderWidth			= 5;
	private static final int			kInsetWidth				= 10;
	private static final int			kBorderColor			= 0xD06080C0;						
	
	protected Activity					m_Context;

	private URL							m_LoadingURL			= null;
	protected WebView					m_WebView				= null;
	private LinearLayout				m_Content;
	private ProgressDialog 				m_Spinner				= null;
	
	boolean								m_bIsSpinnerVisible		= false;
	boolean								m_bIsLoadingPage		= false;
			
	
	public WebViewController( Activity context)
	{
		super( context);		

		m_Context			= context;
		m_Spinner			= null;
		m_bIsSpinnerVisible = false;
		m_bIsLoadingPage	= false;
		m_WebView			= null;
		m_LoadingURL		= null;
		
		// onDraw paints the rounded border
		setWillNotDraw( false);	
		// Pads each side by 15 px (5 border plus 10 inset); onDraw insets the fill by only 5,
		// leaving a 10 px painted band around the content.
		setPadding( kBorderWidth + kInsetWidth, kBorderWidth + kInsetWidth, kBorderWidth + kInsetWidth, kBorderWidth + kInsetWidth);

		// This will hold all of the visible content (the webview)
		m_Content = new LinearLayout( context);
		m_Content.setOrientation( LinearLayout.VERTICAL);
		m_Content.setBackgroundColor( Color.WHITE);
		m_Content.setLayoutParams(new FrameLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// WebView is the heart of the matter
		m_WebView = new WebView( context);
		m_WebView.setLayoutParams( new FrameLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		m_WebView.setWebViewClient( new WebViewClientImpl());

		WebSettings webSettings = m_WebView.getSettings();
		webSettings.setJavaScriptEnabled( true);
		webSettings.setDefaultTextEncodingName( "UTF-8");
		
		m_Content.addView(m_WebView);

		// Add the whole shebang to our own view
		addView(m_Content);

		// Add the loading spinner as a progress dialog...
		m_Spinner = new ProgressDialog( getContext());
		m_Spinner.requestWindowFeature( Window.FEATURE_NO_TITLE);
		m_Spinner.setMessage( "Loading. Please wait...");		
	}

	public boolean createRequest( String szUrl, String szUrlParams,
			              		  String szMethod, Map<String, String> postParams,
			              		  boolean bSendCookies)
	throws MalformedURLException
	{
		boolean bRet = true;

		// Creates the sync manager so that sync() can later flush cookies taken from response
		// headers.
		CookieSyncManager cookieSyncMngr =  CookieSyncManager.createInstance( m_Context);
		CookieManager cookieMan = CookieManager.getInstance();		
		cookieMan.setAcceptCookie( true);		
				
		// Construct Request
		StringBuffer szFullUrl = new StringBuffer( szUrl + szUrlParams);			        
		// szUrlParams is appended unchanged, so it must already hold any '?' and encoding; a bad
		// result throws MalformedURLException to the caller.
		m_LoadingURL = new URL(szFullUrl.toString());
						
		// A null method falls to the else branch, where the null check below skips setting the
		// method, connecting and reading.
		if( "GET".equals( szMethod))
		{
			// Every stored cookie is dropped before a GET, so the page loads without earlier
			// session cookies.
			cookieMan.removeAllCookie();
			cookieMan.removeSessionCookie();
			
			m_WebView.loadUrl( szFullUrl.toString());
		}
		else
		{
			HttpURLConnection conn		= null;
			OutputStream	  out		= null;
			InputStream		  in		= null;				
		
			try
			{
				conn = (HttpURLConnection) m_LoadingURL.openConnection();					
				// Output is enabled for every non-GET method, but a body is written only for POST.
				conn.setDoOutput( true);
				conn.setDoInput( true);
				
				if( szMethod != null)
				{
					conn.setRequestMethod( szMethod);				
						
					if( "POST".equals( szMethod))
					{
						String contentType = "multipart/form-data; boundary=" + kStringBoundary;
						conn.setRequestProperty( "Content-Type", contentType);
						if( bSendCookies)
							conn.setRequestProperty( "Cookie", cookieMan.getCookie( szUrl));
					}
					
					conn.connect();
					
					// Body
					out = conn.getOutputStream();						
					if( "POST".equals( szMethod))
					{
						String postBody = generatePostBody( postParams);
						
						if( postBody != null)
							out.write( postBody.getBytes( "UTF-8"));
					}
										
					// Response
					in = conn.getInputStream();						
					String szData = connGetResponse( in).toString();
									
					if( szData.length() != 0)
					{
						// Walks header indexes until both key and value are null; the status line
						// usually has a null key and is skipped by the key check, while each
						// set-cookie value is stored for szUrl.
						for( int i=0; ; i++)
						{
							String key = conn.getHeaderFieldKey( i);
							String val = conn.getHeaderField( i);
														
							if (key == null && val == null)
								break;
							else if( key != null && key.equalsIgnoreCase( "set-cookie"))
								cookieMan.setCookie( szUrl, val);
						}							
												
						cookieSyncMngr.sync();
							
						// The base URL uses only the host, so relative links in the loaded HTML
						// resolve against that host's root.
						String szBaseUrl = "http://0.0.0.0/" + m_LoadingURL.getHost();
						m_WebView.loadDataWithBaseURL( szBaseUrl, szData, "text/html", "UTF-8", szBaseUrl);
					}
					else if( bSendCookies)
					{
						// An empty response after sending cookies is retried once without them;
						// the retry passes false, so it cannot recurse again.
						createRequest( szUrl, szUrlParams, szMethod, postParams, false);
					}
				}						
			}
			catch( IOException e)
			{
				// I/O failures are logged here and not rethrown.
				Log.e( LOG_TAG, "Error while opening page", e);
			}
			finally
			{
				// Closes the input, then the output, then disconnects, each only if it was opened.
				try{
					if( in != null)
						in.close();
		
					if( out != null)
						out.close();
					
					if( conn != null)
						conn.disconnect();						
				}
				catch( IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
					
		return bRet;	
	}

	/**
	 * Example with params {a="x y"} and boundary B: "--B\r\nContent-Disposition: form-data;
	 * name=\"a\"\r\n\r\nx+y\r\n--B\r\n", then the insert below turns the final line into
	 * "--B--\r\n". An empty map gives "--B--\r\n"; params must be non-null.
	 */
	private String generatePostBody( Map<String, String> params)
	{
		final StringBuffer postBody = new StringBuffer();
		// Each part ends with CRLF and the next boundary line; the last one is closed with "--".
		final StringBuilder endLine = new StringBuilder("\r\n--")
			.append( kStringBoundary )
			.append( "\r\n");
		
		postBody.append( "--").append( kStringBoundary).append("\r\n");
		
		for( Map.Entry<String, String> entry : params.entrySet()){
			postBody.append( "Content-Disposition: form-data; name=\"").append( entry.getKey()).append( "\"\r\n\r\n");
						
			String value = entry.getValue();
			if( value != null)
			{
				// These two keys are sent raw; every other value is URL-encoded, so spaces become
				// '+'.
				if( "user_message_prompt".equals( entry.getKey()) ||
					"message".equals( entry.getKey()))
					postBody.append( value);
				else
					postBody.append( utfEncode( value));				
			}
			
			postBody.append( endLine);
		}
		postBody.insert( postBody.length() - 2, "--");

		return postBody.toString();
	}

	/**
	 * Reads the data from the input stream and decodes it as UTF-8 into a string
	 * 
	 * @return a string containing the data from the connection
	 */	
	private static StringBuilder connGetResponse( InputStream data)
	throws IOException
	{
		// Decodes as UTF-8 whatever charset the response declares.
		Reader in = new BufferedReader( new InputStreamReader( data, "UTF-8"));
		
		StringBuilder buffer = new StringBuilder();
		// Reads 1000 chars at a time until read returns -1.
		char[] b = new char[1000];
		for( int n; (n = in.read( b)) >= 0;)
		{
            buffer.append( b, 0, n);
        }
		
		return buffer;
	}
	
	private static String utfEncode(String szParam)
	{
		try
		{
			// On an unsupported encoding the original string is returned unencoded.
			szParam = URLEncoder.encode(szParam, "UTF8");
		}
		catch (UnsupportedEncodingException ex)
		{
			ex.printStackTrace();
		}		
		
		return szParam;
	}

	/**
	 * Dismisses a visible spinner, clears the loading state and finishes the hosting activity
	 * 
	 * @param animated
	 * 				currently unused
	 */
	private void dismiss( boolean animated)
	{
		// The spinner is dismissed only when flagged visible.
		if( m_bIsSpinnerVisible)
			m_Spinner.dismiss();
		
		m_LoadingURL	= null;
		m_Spinner		= null;
		m_bIsSpinnerVisible = false;
		m_WebView		= null;
						
		// Finishing the hosting activity closes the whole web screen; the fields are cleared
		// first.
		m_Context.finish();
	}

	@Override
	protected void onDraw( Canvas canvas)
	{
		super.onDraw( canvas);
		
		// Clip bounds inset by 5 px on each side, filled with corner radius 8.
		Rect borderRect 		= canvas.getClipBounds();

		borderRect.inset(kBorderWidth, kBorderWidth);
		
		drawRect( canvas, borderRect, kBorderColor, 8);		
	}
	
	private void drawRect( Canvas context, Rect rect, int color, float radius)
	{			
		Paint paint = new Paint();
	
		paint.setStyle( Paint.Style.FILL);
		paint.setColor( color);
		paint.setAntiAlias( true);

		// A radius of zero or less draws a plain rectangle.
		if( radius > 0)
			context.drawRoundRect( new RectF( rect), radius, radius, paint);
		else
			context.drawRect( rect, paint);
	}

	private final class WebViewClientImpl extends WebViewClient
	{
		private Dialog dialog = null;
		
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url)
		{		
			boolean bRet = true;
			
			try
			{
				URI uri = new URI( url);
				
				// Relative URLs are only logged and still go through the checks below.
				if( !uri.isAbsolute())
				{
					Log.d( LOG_TAG, "shouldOverrideUrlLoading: BAAD ERRROR!");
				}
				
				String szUrl = Uri.decode( url);			
	
				// For the fbconnect scheme the raw URL is stored as the result, with status -1 if
				// the decoded URL contains either cancel form and 1 otherwise; returning true
				// keeps the WebView from loading it.
				if( uri.getScheme() != null && uri.getScheme().equals( "fbconnect"))
				{				
					FaceBook.RequestParams parms = FaceBook.getRequestParams();
					
					parms.szResult = url;
					
					if( szUrl.contains( "fbconnect://cancel") || szUrl.contains( "fbconnect:cancel"))
						parms.iStatus = -1; // CANCEL
					else
						parms.iStatus = 1; // SUCCESS
					
					dismiss( false);
				}
				else if( !m_LoadingURL.toExternalForm().equals(url))
				{
					bRet = false;
				}
				else
				{
					bRet = false;					
				}
	
				return bRet;
			} catch (URISyntaxException e)
			{
				e.printStackTrace();
			}			
						
			// A URI syntax error also lets the WebView load the URL.
			return false;
		}
		
		@Override
		public void onPageStarted( WebView view, String url, Bitmap favicon) 
		{
			super.onPageStarted(view, url, favicon);
						
			// The flag keeps redirects that start several pages in a row from calling show again.
			if( !m_bIsSpinnerVisible)
				m_Spinner.show();
			
			m_bIsSpinnerVisible = true;
		}
	
		@Override
		public void onPageFinished( WebView view, String url)
		{
			// The null check covers the state left by dismiss, which clears m_Spinner.
			if( m_Spinner != null && m_bIsSpinnerVisible)
			{
				m_Spinner.dismiss();
				m_bIsSpinnerVisible = false;
			}
		}		
	}	
}
