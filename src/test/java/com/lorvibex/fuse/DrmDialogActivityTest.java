/*
 * Checks under Robolectric that DrmDialogActivity shows an alert built from the static parameters
 * set before launch, and that every button ends the activity. The start helper sets those
 * parameters and runs the activity through its full start. The click helper presses a button and
 * then drains the main looper before the test asserts. Both DIALOG_MARKET_ID and DIALOG_MSG_ID are
 * covered, plus a type that produces no dialog.
 */
package com.lorvibex.fuse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrmDialogActivityTest
{
	private static DrmDialogActivity start( int iType)
	{
		// setParams must come before setupActivity, because the dialog is built from these values
		// while the activity starts.
		DrmDialogActivity.setParams( iType, "Title", "Message", "Buy", "Quit");
		return Robolectric.setupActivity( DrmDialogActivity.class);
	}

	private static void click( AlertDialog dialog, int iWhich)
	{
		dialog.getButton( iWhich).performClick();
		// AlertDialog delivers button clicks through a handler message, so without idling the main
		// looper the click's effects would not yet be visible.
		shadowOf( Looper.getMainLooper()).idle();
	}

	@Test
	public void marketDialogBuyOpensThisPackagesMarketPage()
	{
		DrmDialogActivity activity = start( DrmDialogActivity.DIALOG_MARKET_ID);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		assertTrue( dialog.isShowing());
		assertEquals( "Title", shadowOf( dialog).getTitle().toString());
		assertEquals( "Message", shadowOf( dialog).getMessage().toString());
		assertEquals( "Buy", dialog.getButton( DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals( "Quit", dialog.getButton( DialogInterface.BUTTON_NEGATIVE).getText().toString());

		click( dialog, DialogInterface.BUTTON_POSITIVE);
		Intent market = shadowOf( activity).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, market.getAction());
		// The market link ends with the activity's own package name, the same one FuseTest checks.
		assertTrue( market.getDataString().endsWith( "details?id=com.lorvibex.fuse"));
		assertTrue( activity.isFinishing());
	}

	@Test
	public void marketDialogQuitFinishes()
	{
		DrmDialogActivity activity = start( DrmDialogActivity.DIALOG_MARKET_ID);

		click( ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull( shadowOf( activity).getNextStartedActivity());
		assertTrue( activity.isFinishing());
	}

	@Test
	public void messageDialogHasOneButtonThatFinishes()
	{
		DrmDialogActivity activity = start( DrmDialogActivity.DIALOG_MSG_ID);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		assertEquals( "Message", shadowOf( dialog).getMessage().toString());
		assertEquals( android.view.View.GONE, dialog.getButton( DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// Showing the dialog alone must not finish the activity; only the click does.
		assertFalse( activity.isFinishing());
		click( dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue( activity.isFinishing());
	}

	@Test
	public void unknownTypeShowsNoDialog()
	{
		start( 5);

		assertNull( ShadowDialog.getLatestDialog());
	}
}
