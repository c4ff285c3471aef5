/*
 * Drives GaldaVio's Bluetooth connect flow by clicking the connect menu item, then sending the
 * platform broadcasts for adapter state, discovery and bonding by hand. After each broadcast the
 * main looper is idled so the receivers have run before the asserts. The connect helper walks the
 * whole path from scan to connected socket and returns the platform socket, which it reaches by
 * reflection. Other tests build on that helper to check the configured channel, reconnection, the
 * bytes that touches write, and closing on exit. The rest cover a radio that is off, a timeout, an
 * empty scan, an unnamed device and Bluetooth being unsupported.
 */
package com.galdavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

//connect, play to the socket, exit closes it; the radio and the computer are Robolectric's stand-ins
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest
{
	static final String ADDRESS = "00:11:22:33:44:55";

	static BluetoothAdapter radio( boolean on )
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf( adapter ).setEnabled( on );
		return adapter;
	}

	static void broadcast( Intent intent )
	{
		RuntimeEnvironment.getApplication().sendBroadcast( intent );
		// Idling delivers the broadcast to the registered receivers now; without it the asserts
		// that follow would run before any listener was called.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	static Intent about( String action, BluetoothDevice device )
	{
		// Found, pairing and bond broadcasts all carry the device under EXTRA_DEVICE, which is how
		// the app's receiver tells which device an event is about.
		return new Intent( action ).putExtra( BluetoothDevice.EXTRA_DEVICE, device );
	}

	//connects app to the computer the way a user does, up to the opened socket
	static android.bluetooth.BluetoothSocket connect( GaldaVio app )
	{
		BluetoothDevice computer = radio( true ).getRemoteDevice( ADDRESS );
		shadowOf( computer ).setName( "Studio PC" );
		shadowOf( app ).clickMenuItem( R.id.itemBtConnect );
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog must be up once connect is clicked, and must be closed once
		// ACTION_DISCOVERY_FINISHED has been handled.
		assertTrue( progress instanceof ProgressDialog && progress.isShowing() );
		broadcast( new Intent( BluetoothAdapter.ACTION_DISCOVERY_STARTED ) );
		broadcast( about( BluetoothDevice.ACTION_FOUND, computer ) );
		broadcast( new Intent( BluetoothAdapter.ACTION_DISCOVERY_FINISHED ) );
		assertFalse( progress.isShowing() );

		// The newest alert dialog is now the device list, with exactly one row for the one
		// ACTION_FOUND sent.
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( "Studio PC", shadowOf( list ).getItems()[0].toString() );
		assertEquals( 1, shadowOf( list ).getItems().length );
		// Choosing the row leads to a pairing request, answered by a "Bluetooth pairing" dialog,
		// and then to BOND_BONDED, answered by a toast; after that the socket must be connected.
		shadowOf( list ).clickOnItem( 0 );
		broadcast( about( BluetoothDevice.ACTION_PAIRING_REQUEST, computer ) );
		assertEquals( "Bluetooth pairing", shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getTitle().toString() );
		broadcast( about( BluetoothDevice.ACTION_BOND_STATE_CHANGED, computer ).putExtra( BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED ) );
		assertEquals( "bluetooth device paired", ShadowToast.getTextOfLatestToast() );
		// socketOut holds a wrapper whose field named socket is the platform socket.
		android.bluetooth.BluetoothSocket socket = ReflectionHelpers.getField( app.socketOut, "socket" );
		assertTrue( socket.isConnected() );
		return socket;
	}

	@Test
	public void radioOffIsEnabledOrTimesOut()
	{
		BluetoothAdapter adapter = radio( false );
		GaldaVio app = GaldaVioTest.start();
		shadowOf( app ).clickMenuItem( R.id.itemBtConnect );
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue( progress.isShowing() );
		// Clicking connect with the radio off is expected to switch it on, while the progress
		// dialog stays up until ACTION_STATE_CHANGED arrives with STATE_ON.
		assertTrue( adapter.isEnabled() );
		broadcast( new Intent( BluetoothAdapter.ACTION_STATE_CHANGED ).putExtra( BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON ) );
		assertFalse( progress.isShowing() );
		assertEquals( "Bluetooth has been enabled", ShadowToast.getTextOfLatestToast() );
		// ProgressDialog is an AlertDialog, so a progress dialog still being the newest alert
		// dialog after eleven seconds means no problem dialog appeared.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 11 ) );
		assertTrue( ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog );

		// Second round: the radio is off again and no STATE_ON is sent, so after eleven seconds
		// the progress dialog must be gone and "Bluetooth problem" shown.
		radio( false );
		shadowOf( app ).clickMenuItem( R.id.itemBtConnect );
		progress = ShadowDialog.getLatestDialog();
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 11 ) );
		assertFalse( progress.isShowing() );
		assertEquals( "Bluetooth problem", shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getTitle().toString() );
	}

	@Test
	public void scanPairsAndOpensTheSocketOnTheConfiguredPort()
	{
		GaldaVio app = GaldaVioTest.start();
		// The port is not the default of 1, so the mPort check below proves the socket was opened
		// on serverPort.
		app.serverPort = 7;
		android.bluetooth.BluetoothSocket socket = connect( app );
		assertEquals( ADDRESS, socket.getRemoteDevice().getAddress() );
		assertEquals( 7, (int) ReflectionHelpers.getField( socket, "mPort" ) );
	}

	@Test
	public void noDeviceFoundNoNameOrNoBluetoothIsSaid()
	{
		BluetoothAdapter adapter = radio( true );
		GaldaVio app = GaldaVioTest.start();
		shadowOf( app ).clickMenuItem( R.id.itemBtConnect );
		broadcast( new Intent( BluetoothAdapter.ACTION_DISCOVERY_STARTED ) );
		// Discovery ends with no ACTION_FOUND in between, so a toast is expected and no device
		// list; the newest alert dialog is still a progress dialog.
		broadcast( new Intent( BluetoothAdapter.ACTION_DISCOVERY_FINISHED ) );
		assertEquals( "No bluetooth devices found", ShadowToast.getTextOfLatestToast() );
		assertTrue( ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog );

		//a device without a name is listed by its address
		shadowOf( app ).clickMenuItem( R.id.itemBtConnect );
		broadcast( new Intent( BluetoothAdapter.ACTION_DISCOVERY_STARTED ) );
		// This device never got a name, so its row must show its address.
		broadcast( about( BluetoothDevice.ACTION_FOUND, adapter.getRemoteDevice( ADDRESS ) ) );
		broadcast( new Intent( BluetoothAdapter.ACTION_DISCOVERY_FINISHED ) );
		assertEquals( ADDRESS, shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getItems()[0].toString() );

		// With Bluetooth reported as unsupported, the connect click is expected to end in this
		// toast.
		ShadowBluetoothAdapter.setIsBluetoothSupported( false );
		shadowOf( app ).clickMenuItem( R.id.itemBtConnect );
		assertEquals( "Could not initialize bluetooth device", ShadowToast.getTextOfLatestToast() );
	}

	@Test
	public void touchesAfterConnectingAreWrittenToTheSocketAndExitClosesIt() throws Exception
	{
		InterfaceTest.write( new File( Environment.getExternalStorageDirectory(), "live.xml" ), InterfaceTest.INTERFACE );
		GaldaVio app = GaldaVioTest.start();
		android.bluetooth.BluetoothSocket first = connect( app );
		//connecting again closes the first socket, and the bytes go to the new one
		android.bluetooth.BluetoothSocket socket = connect( app );
		assertFalse( first.isConnected() );
		InterfaceTest.open( app, "live.xml" );
		// Indices follow the file with KNOB left out, so index 3 is the BUTTON T toggle.
		InterfaceTest.touch( app.controllers.get( 0 ), MotionEvent.ACTION_DOWN, 100, 50 );
		InterfaceTest.touch( app.controllers.get( 1 ), MotionEvent.ACTION_MOVE, 127, 20 );
		InterfaceTest.touch( app.controllers.get( 3 ), MotionEvent.ACTION_DOWN, 5, 5 );
		assertEquals( R.drawable.button_on, shadowOf( app.controllers.get( 3 ).getBackground() ).getCreatedFromResId() );

		// Triples of status byte, data1 byte and value: the pad sends both messages, with x=100 of
		// 200 wide as 63 and y=50 of 100 high as 64; the horizontal fader at x=127 of 254 sends
		// 63; the toggle press sends 127.
		int[] expected = { 176, 1, 63, 176, 2, 64, 177, 3, 63, 178, 5, 127 };
		InputStream computer = shadowOf( socket ).getOutputStreamSink();
		// An available() count equal to the length shows that no other bytes reached this socket.
		assertEquals( expected.length, computer.available() );
		for ( int i = 0; i < expected.length; i++ )
			assertEquals( "byte " + i, expected[i], computer.read() );

		// Exit must close the socket as well as finish the activity.
		shadowOf( app ).clickMenuItem( R.id.itemExit );
		assertFalse( socket.isConnected() );
		assertTrue( app.isFinishing() );
	}
}
