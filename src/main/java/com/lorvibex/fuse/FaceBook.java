package com.lorvibex.fuse;

/**
 * Holds the result of the last Facebook-connect page.
 */
public class FaceBook
{
	public static class RequestParams
	{
		public String	szResult	= null;
		public int		iStatus		= 0;
	}

	private static final RequestParams	m_RequestParams	= new RequestParams();

	public static RequestParams getRequestParams()
	{
		return m_RequestParams;
	}
}
