/*
 * Replacement for the it.gerdavax.android.bluetooth library, which no registry serves: only the
 * members that GaldaVio calls, handing the work on to android.bluetooth.
 */
package it.gerdavax.android.bluetooth;

public class BluetoothException extends Exception
{
	public BluetoothException( String message )
	{
		super( message );
	}

	public BluetoothException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
