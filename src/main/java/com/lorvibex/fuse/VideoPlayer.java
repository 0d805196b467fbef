package com.lorvibex.fuse;

import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.VideoView;

/**
 * Video view laid over the game view; when its video completes it leaves the layout and tells the
 * engine its handle.
 */
public class VideoPlayer extends VideoView implements MediaPlayer.OnCompletionListener
{
	private ViewGroup	m_Layout;
	private int			m_iVideoHandle;

	public VideoPlayer( Fuse activity, ViewGroup layout, int videoHandle)
	{
		super( activity);

		m_Layout		= layout;
		m_iVideoHandle	= videoHandle;

		setOnCompletionListener( this);
		m_Layout.addView( this, new AbsoluteLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0, 0));
	}

	public void onCompletion( MediaPlayer mp)
	{
		m_Layout.removeView( this);
		FuseLib.videoCompleted( m_iVideoHandle);
	}
}
