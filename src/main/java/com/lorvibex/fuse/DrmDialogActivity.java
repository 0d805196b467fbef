/*
 * Shows one license or message dialog over an otherwise empty activity and finishes the activity
 * when a button is pressed. setParams writes the dialog type and texts into static fields shared
 * by every instance, so it must run before the activity starts; otherwise the defaults below are
 * used. onCreate passes the stored type to showDialog, and onCreateDialog builds the matching
 * dialog. The market type has a title, a buy button that opens the store page for this package and
 * a quit button; the other two types show only the message and one button.
 */
package com.lorvibex.fuse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class DrmDialogActivity extends Activity
{
	public static final int	DIALOG_MARKET_ID	= 0;
	public static final int	DIALOG_SKT_ID		= 1;
	public static final int	DIALOG_MSG_ID		= 2;

	private final static String LOG_TAG 		= "Fuse_DRM";
	
	/**
	 * Dialog id handed to showDialog; only 0, 1 and 2 produce a dialog.
	 */
	private static int			m_iType			= 0;
	private static String		m_szTitle		= "Application not licensed";
	private static String		m_szMessage		= "This application is not licensed. Please purchase it from Android Market.";
	private static String		m_szButton1		= "BUY GAME";
	private static String		m_szButton2		= "QUIT";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        showDialog(m_iType);                       
    }

	/**
	 * Replaces all five static values in one call, so a caller changing only the message must
	 * still pass the other four.
	 */
	public static void setParams( int iType, String szTitle, String szMessage, String szButton1, String szButton2)
	{
		m_iType			= iType;
		m_szTitle		= szTitle;
		m_szMessage		= szMessage;
		m_szButton1		= szButton1;
		m_szButton2		= szButton2;
	}
	
	
    @Override
    protected Dialog onCreateDialog( int id) 
    {
    	Dialog dialog = null;
        
    	switch (id) 
        {
			case DIALOG_MARKET_ID:    			
	            
				dialog = new AlertDialog.Builder(this)
        		.setTitle( m_szTitle)
				.setMessage( m_szMessage)
        		.setPositiveButton(m_szButton1, new DialogInterface.OnClickListener() 
        		{
        			// Builds the store details link from this app's own package name, then
        			// finishes so the empty activity does not remain behind it.
        			public void onClick (DialogInterface dialog, int whichButton) 
        			{
        				Intent marketIntent = new Intent(	Intent.ACTION_VIEW, 
        													Uri.parse("http://0.0.0.0/market.android.com/details?id=" + getPackageName()));
        				startActivity(marketIntent);
        				finish();
        			}
        		})
        		.setNegativeButton(m_szButton2, new DialogInterface.OnClickListener() 
        		{
        			public void onClick(DialogInterface dialog, int whichButton) {
        				finish();
        			}
        		})
				.create();
				break;
			// Types 1 and 2 share one untitled dialog with a single button; m_szTitle and
			// m_szButton2 are not used here.
			case DIALOG_SKT_ID:
			case DIALOG_MSG_ID:
	            dialog = new AlertDialog.Builder(this)
	            .setMessage( m_szMessage)
        		.setPositiveButton(m_szButton1, new DialogInterface.OnClickListener()
        		{
        			public void onClick(DialogInterface dialog, int whichButton) {
                       finish();
                    }
        		})        		
				.create();				
				break;
			// Any other id returns null, so no dialog is built; only this log line records it.
			default:
				Log.i( LOG_TAG, "Dialog NULL!");
            	dialog = null;
        }
    	
		return dialog;
    }
}
