/*
 * Replacement for the it.gerdavax.android.bluetooth library, which no registry serves: a connected
 * RFCOMM socket of android.bluetooth.
 */
package it.gerdavax.android.bluetooth;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class BluetoothSocket
{
	protected final android.bluetooth.BluetoothSocket socket;

	BluetoothSocket( android.bluetooth.BluetoothSocket socket )
	{
		this.socket = socket;
	}

	public OutputStream getOutputStream() throws IOException
	{
		return socket.getOutputStream();
	}

	public void closeSocket()
	{
		try
		{
			socket.close();
		}
		catch ( IOException e )
		{
			Log.w( "BluetoothSocket", "could not close the socket", e );
		}
	}
}
