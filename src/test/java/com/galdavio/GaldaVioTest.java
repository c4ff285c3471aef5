/*
 * Checks GaldaVio's activity apart from Bluetooth: the port restored at start, the welcome text,
 * the options menu, the Config round trip, the about dialog and exit. The start helper is also
 * used by the other test classes to launch the activity. openConfig opens Config with the same
 * intent GaldaVio started it with.
 */
package com.galdavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.util.Linkify;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

//start, menu, config, about, exit without a connection
@RunWith(RobolectricTestRunner.class)
public class GaldaVioTest
{
	/**
	 * setup runs create, start, resume and visible, so the menu, the views and the restored port
	 * are ready when this returns.
	 */
	static GaldaVio start()
	{
		return Robolectric.buildActivity( GaldaVio.class ).setup().get();
	}

	static int savedPort()
	{
		// Reads the saved port with the same default of 1 that a fresh start shows.
		return RuntimeEnvironment.getApplication().getSharedPreferences( Config.PREFS_NAME, Context.MODE_PRIVATE ).getInt( Config.PORT_CFG, 1 );
	}

	@Test
	public void startShowsWelcomeAndRestoresSavedPort()
	{
		// With nothing saved the port is 1; once 5 is committed, a newly started activity must
		// restore 5.
		assertEquals( 1, start().serverPort );
		RuntimeEnvironment.getApplication().getSharedPreferences( Config.PREFS_NAME, Context.MODE_PRIVATE ).edit().putInt( Config.PORT_CFG, 5 ).commit();
		GaldaVio app = start();
		assertEquals( 5, app.serverPort );
		// The welcome text is expected as the first child of the content view, with its web links
		// made clickable.
		TextView welcome = (TextView) ((ViewGroup) app.findViewById( android.R.id.content )).getChildAt( 0 );
		assertEquals( app.getString( R.string.welcome ), welcome.getText().toString() );
		assertEquals( Linkify.WEB_URLS, welcome.getAutoLinkMask() );
		assertTrue( welcome.getUrls().length > 0 );
	}

	@Test
	public void menuHasItsFiveItems()
	{
		GaldaVio app = start();
		RoboMenu menu = new RoboMenu( app );
		assertTrue( app.onCreateOptionsMenu( menu ) );
		int[] ids = { R.id.itemBtConnect, R.id.itemOpen, R.id.itemConfig, R.id.itemAbout, R.id.itemExit };
		// The menu must hold exactly these five ids, in this order, with connect first.
		assertEquals( ids.length, menu.size() );
		for ( int i = 0; i < ids.length; i++ )
			assertEquals( ids[i], menu.getItem( i ).getItemId() );
		assertEquals( "Connect (Bluetooth)", menu.getItem( 0 ).getTitle().toString() );
	}

	//opens Config from the menu and returns it, started with the intent GaldaVio gave
	static Config openConfig( GaldaVio app )
	{
		shadowOf( app ).clickMenuItem( R.id.itemConfig );
		ShadowActivity.IntentForResult started = shadowOf( app ).getNextStartedActivityForResult();
		// Building Config with the intent GaldaVio started gives it whatever GaldaVio put in that
		// intent.
		assertEquals( GaldaVio.REQUEST_CONFIG, started.requestCode );
		return Robolectric.buildActivity( Config.class, started.intent ).setup().get();
	}

	@Test
	public void configOkSavesThePortAndCancelChangesNothing()
	{
		GaldaVio app = start();
		Config config = openConfig( app );
		EditText port = config.findViewById( R.id.EditTextPort );
		assertEquals( "1", port.getText().toString() );
		// An empty port must keep Config open; OK with 7 must finish it with RESULT_OK.
		port.setText( "" );
		config.findViewById( R.id.ButtonConfigOK ).performClick();
		assertFalse( config.isFinishing() );
		port.setText( "7" );
		config.findViewById( R.id.ButtonConfigOK ).performClick();
		assertTrue( config.isFinishing() );
		assertEquals( Activity.RESULT_OK, shadowOf( config ).getResultCode() );
		// receiveResult hands Config's result to GaldaVio as the system would; the port must then
		// be 7 both in the activity and in the saved preferences.
		shadowOf( app ).receiveResult( new Intent( app, Config.class ), shadowOf( config ).getResultCode(), shadowOf( config ).getResultIntent() );
		assertEquals( 7, app.serverPort );
		assertEquals( 7, savedPort() );

		config = openConfig( app );
		port = config.findViewById( R.id.EditTextPort );
		// The field shows 7 the next time; Cancel after typing 9 must give RESULT_CANCELED and
		// leave both ports at 7.
		assertEquals( "7", port.getText().toString() );
		port.setText( "9" );
		config.findViewById( R.id.ButtonConfigCancel ).performClick();
		assertEquals( Activity.RESULT_CANCELED, shadowOf( config ).getResultCode() );
		shadowOf( app ).receiveResult( new Intent( app, Config.class ), Activity.RESULT_CANCELED, null );
		assertEquals( 7, app.serverPort );
		assertEquals( 7, savedPort() );
	}

	@Test
	public void aboutShowsItsTextAndIcon()
	{
		GaldaVio app = start();
		shadowOf( app ).clickMenuItem( R.id.itemAbout );
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue( about.isShowing() );
		assertEquals( app.getString( R.string.about_content ), shadowOf( about ).getMessage().toString() );
		// The about dialog must show the about_content text and an icon drawable.
		assertNotNull( ((ImageView) about.findViewById( android.R.id.icon )).getDrawable() );
	}

	@Test
	public void exitFinishes()
	{
		GaldaVio app = start();
		shadowOf( app ).clickMenuItem( R.id.itemExit );
		// Even with no connection, exit must finish the activity.
		assertTrue( app.isFinishing() );
	}
}
