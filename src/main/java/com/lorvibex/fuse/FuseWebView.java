package com.lorvibex.fuse;

import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

/**
 * Web view controller laid over the game view.
 */
public class FuseWebView extends WebViewController
{
	public FuseWebView( Fuse activity, ViewGroup layout)
	{
		super( activity);

		layout.addView( this, new AbsoluteLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0, 0));
	}
}
