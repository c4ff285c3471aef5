/*
 * Writes an interface file to external storage and opens it through FileBrowser, the way a user
 * does from the Open menu item. It then checks the controllers GaldaVio builds from that file:
 * their classes, order, parent and places, and the bytes they write when touched. BluetoothTest
 * reuses the helpers write, open and touch, together with INTERFACE, and reads the bytes from its
 * socket. handBack gives the browser's result to the activity and idles the main looper, so work
 * posted while handling it has run before any assert.
 */
package com.galdavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.galdavio.controls.Button;
import com.galdavio.controls.Fader;
import com.galdavio.controls.MidiController;
import com.galdavio.controls.Pad;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

//browse for an interface file and show its controllers; the reading and playing rules it rests on
@RunWith(RobolectricTestRunner.class)
public class InterfaceTest
{
	//five controls, and one of a type that none has (KNOB), which is left out
	static final String INTERFACE = "<controllers>"
		+ "<controller type=\"PAD\" x=\"10\" y=\"20\" width=\"200\" height=\"100\"><midiMessages>"
		+ "<midiMessage statusByte=\"176\" data1Byte=\"1\"/><midiMessage statusByte=\"176\" data1Byte=\"2\"/></midiMessages></controller>"
		+ "<controller type=\"FADER H\" x=\"10\" y=\"130\" width=\"254\" height=\"40\"><midiMessages><midiMessage statusByte=\"177\" data1Byte=\"3\"/></midiMessages></controller>"
		+ "<controller type=\"FADER V\" x=\"220\" y=\"20\" width=\"40\" height=\"100\"><midiMessages><midiMessage statusByte=\"177\" data1Byte=\"4\"/></midiMessages></controller>"
		+ "<controller type=\"KNOB\" x=\"0\" y=\"0\" width=\"10\" height=\"10\"/>"
		+ "<controller type=\"BUTTON T\" x=\"10\" y=\"180\" width=\"80\" height=\"40\"><midiMessages><midiMessage statusByte=\"178\" data1Byte=\"5\"/></midiMessages></controller>"
		+ "<controller type=\"BUTTON M\" x=\"100\" y=\"180\" width=\"80\" height=\"40\"><midiMessages><midiMessage statusByte=\"144\" data1Byte=\"60\"/></midiMessages></controller>"
		+ "</controllers>";

	static File write( File file, String text ) throws IOException
	{
		// try-with-resources closes the writer so the text is on disk before it is listed or read;
		// a file that already exists is overwritten.
		try ( FileWriter out = new FileWriter( file ) ) { out.write( text ); }
		return file;
	}

	//starts the browser from app's Open menu item, with the intent that app gave
	static FileBrowser browse( GaldaVio app )
	{
		shadowOf( app ).clickMenuItem( R.id.itemOpen );
		ShadowActivity.IntentForResult started = shadowOf( app ).getNextStartedActivityForResult();
		// The Open item must start FileBrowser for a result; built with that intent, the browser
		// lists the external storage root in onCreate.
		assertEquals( FileBrowser.class.getName(), started.intent.getComponent().getClassName() );
		return Robolectric.buildActivity( FileBrowser.class, started.intent ).setup().get();
	}

	//hands the browser's result back to app, as the system does when the browser finishes
	static void handBack( GaldaVio app, FileBrowser browser )
	{
		shadowOf( app ).receiveResult( browser.getIntent(), shadowOf( browser ).getResultCode(), shadowOf( browser ).getResultIntent() );
		shadowOf( Looper.getMainLooper() ).idle();
	}

	//the interface file is chosen in the browser and handed back to app, as from the menu
	static void open( GaldaVio app, String fileName )
	{
		FileBrowser browser = browse( app );
		ListAdapter rows = browser.getListAdapter();
		// Rows are matched by their text, and folders carry a trailing slash, so only a file can
		// match a plain name; with no match nothing is clicked and no file path is handed back.
		for ( int i = 0; i < rows.getCount(); i++ )
			if ( rows.getItem( i ).equals( fileName ) )
				browser.getListView().performItemClick( null, i, i );
		handBack( app, browser );
	}

	static void touch( MidiController c, int action, float x, float y )
	{
		// Coordinates are relative to the controller and go straight to dispatchTouchEvent, so no
		// layout pass is needed first.
		c.dispatchTouchEvent( MotionEvent.obtain( 0, 0, action, x, y, 0 ) );
	}

	@Test
	public void browseAndOpenShowsTheControllersInPlace() throws IOException
	{
		File root = Environment.getExternalStorageDirectory();
		File sub = new File( root, "sub" );
		sub.mkdirs();
		write( new File( sub, "inner.xml" ), INTERFACE );
		File file = write( new File( root, "live.xml" ), INTERFACE );

		GaldaVio app = GaldaVioTest.start();
		FileBrowser browser = browse( app );
		assertEquals( browser.getString( R.string.current_dir, root.getAbsolutePath() ), browser.getTitle().toString() );
		ListAdapter rows = browser.getListAdapter();
		// Three rows: the up row, then the entries sorted by path, so "live.xml" comes before the
		// folder "sub/".
		assertEquals( 3, rows.getCount() );
		assertEquals( browser.getString( R.string.up_one_level ), rows.getItem( 0 ) );
		assertEquals( "live.xml", rows.getItem( 1 ) );
		assertEquals( "sub/", rows.getItem( 2 ) );

		// Row 2 enters sub, and that folder's row 0 goes back to the root through getParentFile;
		// neither click finishes the browser.
		browser.getListView().performItemClick( null, 2, 2 );
		assertEquals( browser.getString( R.string.current_dir, sub.getAbsolutePath() ), browser.getTitle().toString() );
		assertEquals( "inner.xml", browser.getListAdapter().getItem( 1 ) );
		browser.getListView().performItemClick( null, 0, 0 );
		assertEquals( browser.getString( R.string.current_dir, root.getAbsolutePath() ), browser.getTitle().toString() );
		assertFalse( browser.isFinishing() );

		// Row 1 is a file, so the browser must finish with RESULT_OK and the file's absolute path
		// under FILE_PATH.
		browser.getListView().performItemClick( null, 1, 1 );
		assertTrue( browser.isFinishing() );
		assertEquals( Activity.RESULT_OK, shadowOf( browser ).getResultCode() );
		assertEquals( file.getAbsolutePath(), shadowOf( browser ).getResultIntent().getStringExtra( "FILE_PATH" ) );

		handBack( app, browser );
		// Five controllers for six entries: KNOB is left out and the rest keep file order, both
		// faders as Fader and both buttons as Button.
		Class<?>[] classes = { Pad.class, Fader.class, Fader.class, Button.class, Button.class };
		int[][] places = { { 10, 20, 200, 100 }, { 10, 130, 254, 40 }, { 220, 20, 40, 100 }, { 10, 180, 80, 40 }, { 100, 180, 80, 40 } };
		// A layout pass is run so that left, top, width and height give the x, y, width and height
		// from the file.
		app.layout.requestLayout();
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( 5, app.layout.getChildCount() );
		for ( int i = 0; i < classes.length; i++ )
		{
			MidiController c = app.controllers.get( i );
			assertSame( classes[i], c.getClass() );
			assertSame( app.layout, c.getParent() );
			assertArrayEquals( places[i], new int[] { c.getLeft(), c.getTop(), c.getWidth(), c.getHeight() } );
		}
	}

	@Test
	public void touchesAreClampedAndEachControlMapsItsValue() throws IOException
	{
		write( new File( Environment.getExternalStorageDirectory(), "live.xml" ), INTERFACE );
		GaldaVio app = GaldaVioTest.start();
		open( app, "live.xml" );
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		// ISO-8859-1 writes each char from 0 to 255 as one byte of the same value, so the bytes
		// compare directly with the message values.
		OutputStreamWriter writer = new OutputStreamWriter( sent, "ISO-8859-1" );
		for ( MidiController c : app.controllers )
			c.setOutputStreamWriter( writer );
		MidiController pad = app.controllers.get( 0 ), faderV = app.controllers.get( 2 );
		MidiController toggle = app.controllers.get( 3 ), momentary = app.controllers.get( 4 );

		// x=500 beyond a 200-wide pad and y=-10 above it are expected to clamp, both giving 127;
		// on the vertical fader, y=100 (the bottom) gives 0 and y=0 gives 127.
		touch( pad, MotionEvent.ACTION_MOVE, 500, -10 );
		touch( faderV, MotionEvent.ACTION_MOVE, 20, 100 );
		touch( faderV, MotionEvent.ACTION_MOVE, 20, 0 );
		touch( momentary, MotionEvent.ACTION_DOWN, 5, 5 );
		touch( momentary, MotionEvent.ACTION_UP, 5, 5 );
		// The toggle sends 127 on the first press, nothing on release and 0 on the second press,
		// after which it shows the plain button drawable again; the momentary button sends 127 on
		// press and 0 on release.
		touch( toggle, MotionEvent.ACTION_DOWN, 5, 5 );
		touch( toggle, MotionEvent.ACTION_UP, 5, 5 );
		touch( toggle, MotionEvent.ACTION_DOWN, 5, 5 );
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( R.drawable.button, shadowOf( toggle.getBackground() ).getCreatedFromResId() );

		int[] expected = { 176, 1, 127, 176, 2, 127, 177, 4, 0, 177, 4, 127, 144, 60, 127, 144, 60, 0, 178, 5, 127, 178, 5, 0 };
		byte[] bytes = sent.toByteArray();
		assertEquals( expected.length, bytes.length );
		// Java bytes are signed, so & 0xff turns a status byte such as 176, stored as -80, back
		// into 176 for the comparison.
		for ( int i = 0; i < expected.length; i++ )
			assertEquals( "byte " + i, expected[i], bytes[i] & 0xff );
	}
}
