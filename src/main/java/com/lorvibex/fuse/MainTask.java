package com.lorvibex.fuse;

import android.content.res.Configuration;
import android.view.SurfaceView;
import android.view.View;

/**
 * Owns the view the game draws into and hands the activity's lifecycle on to the engine.
 */
public class MainTask
{
	private SurfaceView		m_View;

	public MainTask( Fuse activity, String szPackagePath, Configuration config)
	{
		m_View = new SurfaceView( activity);

		// The engine reads its data from the package file.
		FuseLib.start( szPackagePath, config.orientation);
	}

	public View GetView()
	{
		return m_View;
	}

	public void onPause( boolean bFlag)
	{
		FuseLib.pause( bFlag);
	}

	public void onResume()
	{
		FuseLib.resume();
	}

	public void onLeave()
	{
		FuseLib.leave();
	}

	public void onConfigurationChanged( Configuration newConfig)
	{
		FuseLib.setOrientation( newConfig.orientation);
	}
}
