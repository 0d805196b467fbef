/*
 * Drives FuseWebView.createRequest against a local HttpServer that records each request's body and
 * Cookie header and answers with the next string queued in m_Replies, adding a Set-Cookie of its
 * own. The tests cover a GET loaded straight into the WebView with cookies cleared, and a POST
 * sent as a closed multipart body whose reply is loaded as page data. They also cover a single
 * retry without cookies when the first reply is empty, and the WebViewClient's fbconnect handling
 * and loading spinner.
 */
package com.lorvibex.fuse;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest
{
	private HttpServer					m_Server;
	private String						m_szUrl;
	/**
	 * The handler runs on the server's own thread, so the lists it appends to are synchronized;
	 * m_Replies is filled before the request and each request takes one reply, so a test queues
	 * one per request it causes.
	 */
	private final List<String>			m_Bodies	= Collections.synchronizedList( new ArrayList<String>());
	private final List<String>			m_Cookies	= Collections.synchronizedList( new ArrayList<String>());
	private final LinkedList<String>	m_Replies	= new LinkedList<String>();
	private Fuse						m_Fuse;
	private FuseWebView					m_View;
	private CookieManager				m_CookieMan;

	@Before
	public void setUp() throws IOException
	{
		// Port 0 lets the system pick a free port, which is read back to build m_szUrl.
		m_Server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0), 0);
		m_Server.createContext( "/", exchange ->
		{
			m_Bodies.add( new String( exchange.getRequestBody().readAllBytes(), UTF_8));
			m_Cookies.add( exchange.getRequestHeaders().getFirst( "Cookie"));
			byte[] reply = m_Replies.poll().getBytes( UTF_8);
			exchange.getResponseHeaders().add( "Set-Cookie", "reply=1");
			// A length of -1 tells HttpServer the response has no body, which is how an empty
			// queued reply is sent.
			exchange.sendResponseHeaders( 200, reply.length == 0 ? -1 : reply.length);
			exchange.getResponseBody().write( reply);
			exchange.close();
		});
		m_Server.start();
		m_szUrl = "http://127.0.0.1:" + m_Server.getAddress().getPort() + "/form";

		m_Fuse = Robolectric.setupActivity( Fuse.class);
		m_View = m_Fuse.createWebView();
		m_CookieMan = CookieManager.getInstance();
		// Seeding sid=1 lets tests see whether the cookie is sent or cleared.
		m_CookieMan.setCookie( m_szUrl, "sid=1");
	}

	@After
	public void tearDown()
	{
		m_Server.stop( 0);
	}

	private ShadowWebView web()
	{
		return shadowOf( m_View.m_WebView);
	}

	private boolean post( boolean bSendCookies) throws MalformedURLException
	{
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put( "message", "hi there&");
		fields.put( "name", "a b&");
		return m_View.createRequest( m_szUrl, "?x=1", "POST", fields, bSendCookies);
	}

	@Test
	public void getClearsCookiesAndLoadsTheUrl() throws Exception
	{
		m_View.createRequest( m_szUrl, "?a=1", "GET", null, false);

		assertEquals( m_szUrl + "?a=1", web().getLastLoadedUrl());
		assertNull( m_CookieMan.getCookie( m_szUrl));
		assertTrue( m_Bodies.isEmpty());
	}

	@Test
	public void postSendsAClosedMultipartBodyAndShowsTheReply() throws Exception
	{
		m_Replies.add( "<p>ok</p>");

		assertTrue( post( true));

		String body = m_Bodies.get( 0);
		// The body must open with a boundary line and end with the same boundary followed by two
		// dashes and CRLF; the backreference ties the two together.
		assertTrue( body, body.matches( "(?s)--(\\w+)\r\n.*\r\n--\\1--\r\n"));
		assertTrue( body, body.contains( "name=\"message\"\r\n\r\nhi there&\r\n"));
		// The two fields travel differently: message arrives raw, while name arrives form-encoded,
		// the space as + and & as %26.
		assertTrue( body, body.contains( "name=\"name\"\r\n\r\na+b%26\r\n"));
		assertEquals( "sid=1", m_Cookies.get( 0));
		assertEquals( "<p>ok</p>", web().getLastLoadDataWithBaseURL().data);
		assertTrue( m_CookieMan.getCookie( m_szUrl).contains( "reply=1"));
	}

	@Test
	public void emptyReplyAfterCookiesIsAskedOnceMoreWithout() throws Exception
	{
		m_Replies.add( "");
		m_Replies.add( "<p>again</p>");

		post( true);

		// The first request carried sid=1 and the retry carried no Cookie header at all, which the
		// handler records as null.
		assertEquals( Arrays.asList( "sid=1", null), m_Cookies);
		assertEquals( "<p>again</p>", web().getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void malformedUrlThrowsBeforeAnyRequest()
	{
		assertThrows( MalformedURLException.class, () -> m_View.createRequest( "nope", "", "POST", null, true));
		assertTrue( m_Bodies.isEmpty());
	}

	@Test
	public void fbconnectUrlsStoreTheResultAndFinish() throws Exception
	{
		m_View.createRequest( m_szUrl, "", "GET", null, false);
		WebView view = m_View.m_WebView;
		WebViewClient client = web().getWebViewClient();

		assertFalse( client.shouldOverrideUrlLoading( view, "http://127.0.0.1/other"));
		assertFalse( m_Fuse.isFinishing());

		client.onPageStarted( view, m_szUrl, null);
		Dialog spinner = ShadowDialog.getLatestDialog();
		// An fbconnect URL is taken over: the whole URL is stored, status becomes 1 for success
		// and -1 for cancel below, the spinner opened by onPageStarted is hidden and the activity
		// finishes.
		assertTrue( client.shouldOverrideUrlLoading( view, "fbconnect://success?token=t"));
		assertFalse( spinner.isShowing());
		assertEquals( "fbconnect://success?token=t", FaceBook.getRequestParams().szResult);
		assertEquals( 1, FaceBook.getRequestParams().iStatus);
		assertTrue( m_Fuse.isFinishing());

		client.shouldOverrideUrlLoading( view, "fbconnect://cancel");
		assertEquals( -1, FaceBook.getRequestParams().iStatus);
	}

	@Test
	public void spinnerShowsOnceWhilePagesLoad()
	{
		WebViewClient client = web().getWebViewClient();

		client.onPageStarted( m_View.m_WebView, m_szUrl, null);
		client.onPageStarted( m_View.m_WebView, m_szUrl, null);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue( spinner.isShowing());
		// Two page starts show only one dialog, and the first onPageFinished dismisses it.
		assertEquals( 1, ShadowDialog.getShownDialogs().size());

		client.onPageFinished( m_View.m_WebView, m_szUrl);
		assertFalse( spinner.isShowing());
	}
}
