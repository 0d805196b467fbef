/*
 * Hosts the program's main task. onCreate first calls show(this) on four imported classes, builds
 * a MainTask from the package code path and current configuration, and places its view full size
 * in an AbsoluteLayout set as the content. Pause, resume, configuration changes and destroy are
 * forwarded to MainTask while it is non-null. The layout is passed to every VideoPlayer and
 * FuseWebView made through the factory methods.
 */
package com.lorvibex.fuse;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import ijmo.dik.nhe.caea;

import mq.vx.ej.izs.rj;

import tm.qek.cr.xtc;

import ysd.lhy.lym.rsqx.gvwu.bhr;

public class Fuse extends Activity
{	
	final static String	LOG_TAG 	 = "Fuse";
	final static boolean mDebug 	 = false;
	
	private MainTask	mMainTask  	 = null;
	private ViewGroup   mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		{
			ijmo.dik.nhe.caea.show(this);

			rj.show( this);
			xtc.show( this);
			
			bhr.show( this);
			
			System.gc();
		}
		
		// MainTask is built only after the four show calls, and its view must exist before it is
		// added to the layout below.
		mMainTask = new MainTask(this, getPackageCodePath(), getResources().getConfiguration());

		// Layout
		mLayout = new AbsoluteLayout(this);
		mLayout.addView( mMainTask.GetView(),
						 new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0, 0));
				
		setContentView( mLayout);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Always passes true to MainTask.onPause.
		if( mMainTask != null)
			mMainTask.onPause(true);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if( mMainTask != null)
			mMainTask.onResume();
		
		System.gc();
	}

	@Override
	protected void onDestroy()
	{			
		super.onDestroy();

		if( mMainTask != null)
			mMainTask.onLeave();
		
		mMainTask = null;
		
		// Ends the whole process after onLeave, so static state such as the values stored by
		// DrmDialogActivity.setParams does not carry into the next launch.
		System.exit( 0);
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		if( mMainTask != null)
			mMainTask.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Reads mLayout, so this and createWebView only hand over a real layout once onCreate has set
	 * it.
	 */
	public VideoPlayer createVideoPlayer( int videoHandle){
		return new VideoPlayer(this,mLayout, videoHandle);
	}
	
	public FuseWebView createWebView(){
		return new FuseWebView(this, mLayout);
	}
	
}
