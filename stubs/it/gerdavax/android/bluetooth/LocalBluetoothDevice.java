/*
 * Replacement for the it.gerdavax.android.bluetooth library, which no registry serves: the local
 * adapter, handed on to android.bluetooth.BluetoothAdapter. Its listeners hear of the adapter's
 * state, discovery and pairing through the platform's broadcasts.
 */
package it.gerdavax.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One receiver, registered on the application context when an instance is built, turns adapter
 * broadcasts into listener calls; initLocalDevice closes the previous instance first, so only the
 * latest one keeps listening. Found addresses collect without duplicates from discovery start to
 * finish, and scanCompleted gets a copy of them. Pairing and bond events reach only remotes
 * fetched earlier through getRemoteBluetoothDevice, which caches one per address, and only when
 * that remote has a listener.
 */
public class LocalBluetoothDevice
{
	/** The device of the last initLocalDevice, closed by the next one so receivers don't stack up. */
	protected static LocalBluetoothDevice current = null;

	protected final Context context;
	protected final BluetoothAdapter adapter;
	protected LocalBluetoothDeviceListener listener = null;
	protected final ArrayList<String> found = new ArrayList<String>();
	protected final HashMap<String, RemoteBluetoothDevice> remotes = new HashMap<String, RemoteBluetoothDevice>();
	protected boolean listening = false;

	protected final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			String action = intent.getAction();
			BluetoothDevice device = intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
			if ( BluetoothAdapter.ACTION_STATE_CHANGED.equals( action ) )
			{
				int state = intent.getIntExtra( BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR );
				if ( listener != null && state == BluetoothAdapter.STATE_ON )
					listener.bluetoothEnabled();
				else if ( listener != null && state == BluetoothAdapter.STATE_OFF )
					listener.bluetoothDisabled();
			}
			else if ( BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals( action ) )
			{
				found.clear();
				if ( listener != null )
					listener.scanStarted();
			}
			else if ( BluetoothDevice.ACTION_FOUND.equals( action ) && device != null )
			{
				if ( !found.contains( device.getAddress() ) )
					found.add( device.getAddress() );
				if ( listener != null )
					listener.deviceFound( device.getAddress() );
			}
			else if ( BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals( action ) )
			{
				if ( listener != null )
					listener.scanCompleted( new ArrayList<String>( found ) );
			}
			else if ( device != null && remotes.containsKey( device.getAddress() ) )
			{
				RemoteBluetoothDeviceListener remoteListener = remotes.get( device.getAddress() ).listener;
				if ( remoteListener == null )
					return;
				if ( BluetoothDevice.ACTION_PAIRING_REQUEST.equals( action ) )
					remoteListener.pinRequested();
				else if ( BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals( action )
						&& intent.getIntExtra( BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR ) == BluetoothDevice.BOND_BONDED )
					remoteListener.paired();
			}
		}
	};

	protected LocalBluetoothDevice( Context context, BluetoothAdapter adapter )
	{
		this.context = context;
		this.adapter = adapter;
		IntentFilter filter = new IntentFilter( BluetoothAdapter.ACTION_STATE_CHANGED );
		filter.addAction( BluetoothAdapter.ACTION_DISCOVERY_STARTED );
		filter.addAction( BluetoothAdapter.ACTION_DISCOVERY_FINISHED );
		filter.addAction( BluetoothDevice.ACTION_FOUND );
		filter.addAction( BluetoothDevice.ACTION_PAIRING_REQUEST );
		filter.addAction( BluetoothDevice.ACTION_BOND_STATE_CHANGED );
		context.registerReceiver( receiver, filter );
		listening = true;
	}

	public static LocalBluetoothDevice initLocalDevice( Context context ) throws BluetoothException
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if ( adapter == null )
			throw new BluetoothException( "this device has no Bluetooth adapter" );
		if ( current != null )
			current.close();
		current = new LocalBluetoothDevice( context.getApplicationContext(), adapter );
		return current;
	}

	public void setListener( LocalBluetoothDeviceListener listener )
	{
		this.listener = listener;
	}

	public boolean isEnabled()
	{
		return adapter.isEnabled();
	}

	/** The change is reported later, through bluetoothEnabled or bluetoothDisabled. */
	public void setEnabled( boolean enabled )
	{
		if ( enabled )
			adapter.enable();
		else
			adapter.disable();
	}

	/** Starts discovery; its outcome comes through scanStarted, deviceFound and scanCompleted. */
	public void scan()
	{
		adapter.startDiscovery();
	}

	public RemoteBluetoothDevice getRemoteBluetoothDevice( String address )
	{
		RemoteBluetoothDevice remote = remotes.get( address );
		if ( remote == null )
		{
			remote = new RemoteBluetoothDevice( adapter.getRemoteDevice( address ) );
			remotes.put( address, remote );
		}
		return remote;
	}

	/** Stops discovery and stops listening to the adapter. */
	public void close()
	{
		adapter.cancelDiscovery();
		if ( listening )
		{
			listening = false;
			try
			{
				context.unregisterReceiver( receiver );
			}
			catch ( IllegalArgumentException e )
			{
				// the context that registered it is gone already
			}
		}
	}
}
