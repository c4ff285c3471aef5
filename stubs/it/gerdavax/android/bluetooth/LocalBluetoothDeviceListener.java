/*
 * Replacement for the it.gerdavax.android.bluetooth library, which no registry serves: the events
 * of the local adapter, as GaldaVio receives them.
 */
package it.gerdavax.android.bluetooth;

import java.util.ArrayList;

public interface LocalBluetoothDeviceListener
{
	void scanStarted();

	/** @param devices the addresses of the devices found during the scan */
	void scanCompleted( ArrayList<String> devices );

	void deviceFound( String deviceAddress );

	void bluetoothEnabled();

	void bluetoothDisabled();
}
