/*
 * Replacement for the it.gerdavax.android.bluetooth library, which no registry serves: a remote
 * device, handed on to android.bluetooth.BluetoothDevice. Its pairing events come from the
 * broadcasts that LocalBluetoothDevice receives.
 */
package it.gerdavax.android.bluetooth;

import android.bluetooth.BluetoothDevice;

public class RemoteBluetoothDevice
{
	protected final BluetoothDevice device;
	protected RemoteBluetoothDeviceListener listener = null;

	RemoteBluetoothDevice( BluetoothDevice device )
	{
		this.device = device;
	}

	public String getName() throws BluetoothException
	{
		String name = device.getName();
		if ( name == null )
			throw new BluetoothException( "no name for " + device.getAddress() );
		return name;
	}

	public void setListener( RemoteBluetoothDeviceListener listener )
	{
		this.listener = listener;
	}

	/** Asks the adapter to bond; paired comes at once when the device is bonded already. */
	public void pair()
	{
		if ( device.getBondState() == BluetoothDevice.BOND_BONDED )
		{
			if ( listener != null )
				listener.paired();
		}
		else
			device.createBond();
	}

	/** Opens and connects an RFCOMM socket on the given channel. */
	public BluetoothSocket openSocket( int port ) throws BluetoothException
	{
		try
		{
			android.bluetooth.BluetoothSocket socket = device.createRfcommSocket( port );
			socket.connect();
			return new BluetoothSocket( socket );
		}
		catch ( Exception e )
		{
			throw new BluetoothException( "could not open a socket on channel " + port, e );
		}
	}
}
