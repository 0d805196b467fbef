/*
 * Starts the Fuse activity under Robolectric and checks its content: an AbsoluteLayout whose first
 * child is the game's SurfaceView, with video and web views added above it, each filling the
 * layout from its top-left corner. What reaches the engine is read from the static fields FuseLib
 * sets on each call, so that state is shared across tests.
 */
package com.lorvibex.fuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FuseTest
{
	private static AbsoluteLayout layoutOf( Fuse fuse)
	{
		// android.R.id.content holds what the activity set as its content; its first child is the
		// layout the views are added to.
		ViewGroup content = fuse.findViewById( android.R.id.content);
		return (AbsoluteLayout) content.getChildAt( 0);
	}

	private static void assertFillsAtOrigin( View view)
	{
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		assertEquals( 0, params.x);
		assertEquals( 0, params.y);
		assertEquals( ViewGroup.LayoutParams.FILL_PARENT, params.width);
		assertEquals( ViewGroup.LayoutParams.FILL_PARENT, params.height);
	}

	@Test
	public void startsTheGame()
	{
		// Cleared first so the assertion below cannot pass on a value left by an earlier test.
		FuseLib.m_bRunning = false;
		Fuse fuse = Robolectric.setupActivity( Fuse.class);

		assertEquals( "com.lorvibex.fuse", fuse.getPackageName());
		View game = layoutOf( fuse).getChildAt( 0);
		assertTrue( game instanceof SurfaceView);
		assertFillsAtOrigin( game);
		assertTrue( FuseLib.m_bRunning);
		assertEquals( fuse.getPackageCodePath(), FuseLib.m_szPackagePath);
	}

	@Test
	public void lifecycleReachesTheEngine()
	{
		ActivityController<Fuse> controller = Robolectric.buildActivity( Fuse.class).setup();
		Fuse fuse = controller.get();

		controller.pause();
		assertTrue( FuseLib.m_bPaused);
		assertTrue( FuseLib.m_bPauseFlag);
		controller.resume();
		assertFalse( FuseLib.m_bPaused);

		Configuration landscape = new Configuration( fuse.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange( landscape);
		// Getting the same instance back shows the activity handled the change itself rather than
		// being recreated, which is how the new orientation reached FuseLib.setOrientation.
		assertSame( fuse, controller.get());
		assertEquals( Configuration.ORIENTATION_LANDSCAPE, FuseLib.m_iOrientation);

		// A new MainTask calls FuseLib.start, setting m_bRunning true again, so the false that
		// follows comes from onLeave alone.
		new MainTask( fuse, fuse.getPackageCodePath(), landscape).onLeave();
		assertFalse( FuseLib.m_bRunning);
	}

	@Test
	public void videoPlaysOverTheGameUntilItCompletes()
	{
		Fuse fuse = Robolectric.setupActivity( Fuse.class);
		AbsoluteLayout layout = layoutOf( fuse);

		VideoPlayer video = fuse.createVideoPlayer( 7);
		// An index above zero means the view was added after the game view and so draws over it.
		assertTrue( layout.indexOfChild( video) > 0);
		assertFillsAtOrigin( video);

		shadowOf( video).getOnCompletionListener().onCompletion( null);
		assertEquals( -1, layout.indexOfChild( video));
		assertEquals( 7, FuseLib.m_iVideoHandle);
	}

	@Test
	public void webViewLiesOverTheGame()
	{
		Fuse fuse = Robolectric.setupActivity( Fuse.class);

		FuseWebView web = fuse.createWebView();
		assertTrue( layoutOf( fuse).indexOfChild( web) > 0);
		assertFillsAtOrigin( web);
	}
}
