package com.lorvibex.fuse;

/**
 * Stand-in for the game's engine, a native library that this project does not hold. It keeps the
 * values it is handed and renders nothing.
 */
public class FuseLib
{
	static String	m_szPackagePath	= null;
	static int		m_iOrientation	= 0;
	static boolean	m_bRunning		= false;
	static boolean	m_bPaused		= false;
	static boolean	m_bPauseFlag	= false;
	static int		m_iVideoHandle	= -1;

	public static void start( String szPackagePath, int iOrientation)
	{
		m_szPackagePath	= szPackagePath;
		m_iOrientation	= iOrientation;
		m_bRunning		= true;
		m_bPaused		= false;
	}

	public static void pause( boolean bFlag)
	{
		m_bPaused		= true;
		m_bPauseFlag	= bFlag;
	}

	public static void resume()
	{
		m_bPaused		= false;
	}

	public static void leave()
	{
		m_bRunning		= false;
	}

	public static void setOrientation( int iOrientation)
	{
		m_iOrientation	= iOrientation;
	}

	public static void videoCompleted( int iVideoHandle)
	{
		m_iVideoHandle	= iVideoHandle;
	}
}
