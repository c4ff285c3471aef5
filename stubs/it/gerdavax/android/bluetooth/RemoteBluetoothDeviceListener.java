/*
 * Replacement for the it.gerdavax.android.bluetooth library, which no registry serves: the events
 * of one remote device, as GaldaVio receives them.
 */
package it.gerdavax.android.bluetooth;

public interface RemoteBluetoothDeviceListener
{
	void serviceChannelNotAvailable( int serviceID );

	void pinRequested();

	void paired();

	void gotServiceChannel( int serviceID, int channel );
}
