package com.galdavio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavio.controls.MidiController;
import com.galdavio.layout.ControllersLayout;

import it.gerdavax.android.bluetooth.BluetoothException;
import it.gerdavax.android.bluetooth.BluetoothSocket;
import it.gerdavax.android.bluetooth.LocalBluetoothDevice;
import it.gerdavax.android.bluetooth.LocalBluetoothDeviceListener;
import it.gerdavax.android.bluetooth.RemoteBluetoothDevice;
import it.gerdavax.android.bluetooth.RemoteBluetoothDeviceListener;
import it.gerdavax.android.bluetooth.util.PlatformChecker;

import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class GaldaVio extends Activity
{
	//android and galdavio constants
	public static final String TAG = "GaldaVio";	
	/**
	 * The request codes only need to differ, because onActivityResult uses them to tell the Config
	 * and file browser results apart.
	 */
	protected static final int REQUEST_CONFIG = 10;
	protected static final int REQUEST_OPEN_FILE = 20;

	//other variables
	protected ProgressDialog currentProgressDialog = null;
	protected RemoteBluetoothDevice rbd = null;
	protected LocalBluetoothDevice lbd = null;	
	protected BluetoothSocket socketOut = null;
	protected OutputStreamWriter osw = null;
	
	/**
	 * scanCompleted dismisses the progress dialog that connectBt shows before calling scan().
	 * bluetoothEnabled cancels the one shown while enabling.
	 */
	protected LocalBluetoothDeviceListener listenerLocal = 
		new LocalBluetoothDeviceListener()
		{
			@Override
			public void scanStarted() {
				Log.d("BT L", "Scan started");
			}
			@Override
			public void scanCompleted( final ArrayList<String> devices )
			{	
				Log.d("BT L","Scan completed:");
				//dismiss the progress dialog
				GaldaVio.this.currentProgressDialog.dismiss();
				
				//if at least one device was found
				if(devices.size() != 0) 
				{
				  // devs holds addresses and devsNames holds display names at the same index. The
				  // clicked index is mapped back to an address through devs.
				  CharSequence[] devs = new CharSequence[ devices.size() ];
				  CharSequence[] devsNames = new CharSequence[ devices.size() ];
				  for(int i=0;i<devices.size();i++)
				  {
					  Log.d("BT L","    device: "+devices.get(i));
					  
					  devs[i] = devices.get(i);
					  
					  try 
					  {
						  // If the name lookup fails, devsNames[i] shows the address that devs[i]
						  // holds, so the indexes stay aligned.
						  devsNames[i] = GaldaVio.this.lbd.getRemoteBluetoothDevice(devices.get(i)).getName();
					  } catch (BluetoothException e) {e.printStackTrace(); devsNames[i] = devs[i];} 
				  }

				  // If a device is found, display the list of device names in order to let the user choose the one he wants
				  new AlertDialog.Builder(GaldaVio.this)
				  .setSingleChoiceItems( devsNames, -1, new DialogInterface.OnClickListener()
				  {
		           // When one of the items is clicked: request pairing with this device
	               public void onClick( DialogInterface dlg, int which )
	               {
	            	  Log.d("BT L", "Clicked on an item on the bt addresses list");
	            	  
	            	  //close the dialog
	            	  dlg.dismiss();
	            	  		            	  
		        	  //connect to the chosen device
		        		GaldaVio.this.rbd = GaldaVio.this.lbd.getRemoteBluetoothDevice((String)devs[which]);
			          		
		      		  // Set the listener which will receive bluetooth connection event feedback
		        		GaldaVio.this.rbd.setListener( GaldaVio.this.listenerRemote );
		        		
	                  CharSequence msg = "requesting pair with remote device";
	                  Toast.makeText(GaldaVio.this, msg, Toast.LENGTH_SHORT).show();
		        	  // The outcome of pair() comes through listenerRemote: pinRequested asks the
		        	  // user to confirm, and paired opens the socket.
		        	  GaldaVio.this.rbd.pair();
		          }
				  //show the builder				  
				  }).setTitle("Bluetooth connection").show();
				}
				else
				{
					CharSequence msg = "No bluetooth devices found";
					Toast.makeText(GaldaVio.this, msg, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void deviceFound(String deviceAddress) {
				Log.d("BT L","A device has been found:" + deviceAddress);
			}
			
			@Override
			public void bluetoothEnabled() {
				// No scan starts here. The user has to choose connect again, which then takes the
				// scan branch of connectBt.
				GaldaVio.this.currentProgressDialog.cancel();
		
				CharSequence msg = "Bluetooth has been enabled";	
				Toast.makeText(GaldaVio.this, msg, Toast.LENGTH_SHORT).show();
				
				//bluetooth is enabled, so the timeout is no longer needed
				GaldaVio.this.handler.removeCallbacks( GaldaVio.this.timeoutCallback );
			}
			
			@Override
			public void bluetoothDisabled() {
				Log.d("BT L","bluetooth disabled");				
			}
		};
		
		
		protected RemoteBluetoothDeviceListener listenerRemote = 
			new RemoteBluetoothDeviceListener()
		{
			@Override
			public void serviceChannelNotAvailable(int serviceID) {
				Log.d("R BL","service channel not available:"+serviceID);
			}
			
			@Override
			public void pinRequested() {
				Log.d("R BL","pid requested");
				
				new AlertDialog.Builder(GaldaVio.this)
				.setTitle("Bluetooth pairing")
				.setMessage("A bluetooth pairing request has been received, please see your notification area and pair with the device.")
				.setPositiveButton("OK", null).show();
			}
			
			@Override
			public void paired() {
				Log.d("R BL","paired message received");
				
				CharSequence msg = "bluetooth device paired";	
				Toast.makeText(GaldaVio.this, msg, Toast.LENGTH_SHORT).show();
				
				try 
				{
					// serverPort is read at the time of pairing, so a port saved in Config
					// afterwards only applies to the next pairing.
					// A socket of an earlier pairing is closed, and its writer with it.
					if ( socketOut != null ) { socketOut.closeSocket(); GaldaVio.this.osw = null; }
					socketOut = GaldaVio.this.rbd.openSocket( GaldaVio.this.serverPort );
					Log.d("R BL","opened socket on port "+GaldaVio.this.serverPort);
					
					// Each pairing creates the writer of its own socket.
					if ( GaldaVio.this.osw == null ) //get the output stream ready
					{
						//open the output stream; ISO-8859-1 writes each MIDI value 0..255 as the one byte it is
						GaldaVio.this.osw = new OutputStreamWriter( socketOut.getOutputStream(), "ISO-8859-1" );
						
						//associate this output stream writer with all the controllers that have been created so far
						for ( int i=0; i<GaldaVio.this.controllers.size(); i++ )
						{
							GaldaVio.this.controllers.get(i).setOutputStreamWriter( GaldaVio.this.osw );
						}
						Log.d("R BL","Assigned the output stream writer to all the controllers");
					}
				}
				catch ( BluetoothException e ) 
				{
					Log.e("R BL","could not open socket on port "+GaldaVio.this.serverPort);
					e.printStackTrace();
				}
				catch ( java.lang.Exception e ) 
				{
					Log.e("R BL","could not open the output stream of the socket");
					e.printStackTrace();
				}
			}
			
			@Override
			public void gotServiceChannel(int serviceID, int channel) {
				Log.d("R BL","Got service channel id:"+serviceID+" channel:"+channel);
			}
		};
		
		// Create the Handler object (on the main thread by default)
		protected Handler handler = new Handler();
		
		// Define the code block to be executed
		protected Runnable timeoutCallback = new Runnable()
		{
		    // connectBt posts this ten seconds after enabling starts (uptimeMillis + 10000).
		    // bluetoothEnabled removes it, so it only runs if enabling never reports back.
		    @Override
		    public void run() 
		    {
		    	GaldaVio.this.currentProgressDialog.dismiss();
		    	
		    	CharSequence msg = "Bluetooth could not be enabled on this device, please check that you're not in airplane mode and/or contact the developper about this issue.";	
		    	new AlertDialog.Builder(GaldaVio.this)
				.setTitle("Bluetooth problem")
				.setMessage(msg)
				.setPositiveButton("OK", null).show();
		    }
		};
		
		/**
		 * This is a copy per instance, loaded from preferences in onCreate and updated from the
		 * Config result. It is separate from Config.serverPort.
		 */
		protected int serverPort;

		//main UI components of this app
		protected ArrayList<MidiController> controllers = null;
		protected ControllersLayout layout = null;
		
		/**
		 * Both fields stay null until connectBt or paired sets them, so this can be called before
		 * any connection.
		 */
		protected void disconnectBt()
		{
			// Close the local device
			if (lbd != null) 
				lbd.close();
			if( socketOut != null )
				socketOut.closeSocket();
		}
		
		/**
		 * There are two paths. If Bluetooth is disabled, it is enabled and the method waits for
		 * bluetoothEnabled or the timeout. If it is enabled, a scan starts and its result arrives
		 * in scanCompleted.
		 */
		protected void connectBt()
		{   
			//log a description of the platform
			PlatformChecker.printPlatformDescription();

		  try 
		  {     
			//init local bluetooth device
			this.lbd = LocalBluetoothDevice.initLocalDevice(this);	
			this.lbd.setListener( this.listenerLocal );
			
			//try to enable bluetooth first
			if( this.lbd.isEnabled() == false)
			{ 				
				//Enable the bluetooth   		
				this.lbd.setEnabled(true);
	  			Log.d(TAG,"Enabling Bluetooth");
	  			
				this.lbd.setEnabled(true);
				
				//show a dialog
				this.currentProgressDialog = ProgressDialog.show(this, "", "Enabling Bluetooth. Please wait...", true);
				
				// Handle timeout condition
				this.handler.postAtTime(this.timeoutCallback, SystemClock.uptimeMillis() + 10000 );
			}
			else
			{
				//show a dialog
				this.currentProgressDialog = ProgressDialog.show(this, "Bluetooth", "Looking for bluetooth devices", true);
			
				//scan for devices
				this.lbd.scan();
			}
		  } catch (Exception e) {
			// Any error from device setup ends up here. No dialog is shown unless the error came
			// after ProgressDialog.show.
			e.printStackTrace();
		    CharSequence text = "Could not initialize bluetooth device";
		    Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		    toast.show();
		  }
		}
		///////////////////////////////////////
		
		 
		
		/////////////////////////////////////////////////////
		/*COMPONENTS AND MENUS*/
		/////////////////////////////////////////////////////
		/**
		 * Called to create the options menu
		 * 
		 * @param menu
		 * 		Menu in which the items are placed
		 * 
		 * @return boolean 
		 * 		true so that the menu is displayed
		 * 
		 * */
		@Override
		public boolean onCreateOptionsMenu(Menu menu)
		{
			//this is where we say that we're using the xml for the menu options
		    android.view.MenuInflater inflater = getMenuInflater();

		    // Returning true is what makes the options menu appear.
		    inflater.inflate(R.menu.optionmenu, menu);
		    return true;
		}
		
		@Override
		public boolean onOptionsItemSelected( MenuItem item )
		{
			boolean isSelectionHandled;
			
			switch (item.getItemId()) 
			{
				case R.id.itemConfig:
				{
					Intent i = new Intent(this, Config.class);
					// The chosen port comes back in onActivityResult under REQUEST_CONFIG.
					this.startActivityForResult(i, REQUEST_CONFIG );
					
					isSelectionHandled = true;
				}
				break;
	         
				case R.id.itemAbout:
				{
					 CharSequence msg = getResources().
					 getString(R.string.about_content);
					
					 CharSequence s = "Back";
		    		 new AlertDialog.Builder(this)
					 .setTitle("About this application")
					 .setIcon(R.drawable.icon)
		    		 .setPositiveButton(s, null)
					 .setMessage(msg).show();
		    		 		 
		    		 isSelectionHandled = true;
		         }
		         break;
		    	
		      case R.id.itemBtConnect:
		      {
		    	//browse for devices, choose a device and pair with it
		  		connectBt();

			    isSelectionHandled = true;
		      }
		      break;
		      
		      case R.id.itemOpen:
		      {
		    	  //display the active activity for browsing for an interface file
		    	  Intent intent = new Intent( this, FileBrowser.class );
		    	  this.startActivityForResult(intent, GaldaVio.REQUEST_OPEN_FILE);
		    	  
			      isSelectionHandled = true;
		      }
		      break;
		      
		      //exit
		      case R.id.itemExit:
		      {
		    	  // Bluetooth resources are released before the activity finishes.
		    	  disconnectBt();
				  finish();
				  
			      isSelectionHandled = true;
		      }
		      break;

		      // Returning false lets the system handle items this menu does not know.
		      default: isSelectionHandled = false; break;
		    }
		    
		    return isSelectionHandled;
		}

		
		@Override
		protected void onActivityResult( int requestCode, int resultCode, Intent intent ) 
		{
			String info = "";
			Log.i(info,"an activity has finished");
			Bundle extras = null;
				 
			switch( requestCode )
			{
				case REQUEST_CONFIG:
				{
					if( resultCode == Activity.RESULT_CANCELED )
					{
						Log.d(info,"Canceled the midi config");
					}
					else if( resultCode == Activity.RESULT_OK )
					{
						Log.d(info,"midi configuration saved to preferences file");
						//Get the port chosen in the config activity
						extras = intent.getExtras();
						// Only RESULT_OK carries an intent, so a cancel must never reach this
						// line.
						serverPort = extras.getInt(Config.PORT_CFG);	
						Log.d(info,"serverPort = "+serverPort);
					}
				}
				break;
				
				case REQUEST_OPEN_FILE:
				{
					if( resultCode == Activity.RESULT_CANCELED )
					{
						Log.d(info,"Canceled opening an interface");
					}
					else if( resultCode == Activity.RESULT_OK )
					{
						Log.d(info,"Selected a file");
						//Get the file chosen in the file browser
						extras = intent.getExtras();
						
						//load the chosen interface file
						String filePath = extras.getString( "FILE_PATH" );
						// "FILE_PATH" is the extra key this code expects in the file browser
						// result.
						loadInterface( filePath );
					}
				}
				break;
				
			}
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			//take care of the galdavio controllers
		    this.controllers = new ArrayList<MidiController>();
		    // The layout and the reader share this list object. loadInterface clears and refills
		    // it rather than replacing it.
		    this.layout = new ControllersLayout( this, this.controllers );
			
		    // Restore preferences
		    SharedPreferences prefs = this.getSharedPreferences(Config.PREFS_NAME, MODE_PRIVATE);
		    // The default of 1 matches Config.onCreate.
		    this.serverPort = prefs.getInt(Config.PORT_CFG, 1);
		    
			//display some text to give the user an idea of what he/she should do next
			TextView textWelcome = new TextView( this );
			textWelcome.setAutoLinkMask(android.text.util.Linkify.WEB_URLS);
			textWelcome.setText( getResources().getString( R.string.welcome ) );
			// The welcome text stays until loadInterface replaces the content view with the
			// layout.
			this.setContentView( textWelcome );
		    
		    Log.d(TAG,"onCreate");
		}
		
		/*
		 * loads the interface file and takes care of creating the xml stuff
		 */
		protected void loadInterface( String filepath )
		{
			//clear the layout
			this.layout.removeAllViews();
			
			//clear any controller
			this.controllers.clear();
			
			//read the interface file
			DomInterfaceReader.parse( filepath, this, this.controllers, this.layout );
			
			//controllers created after pairing write to the writer that is already open
			for ( int i=0; i<this.controllers.size(); i++ )
			{
				this.controllers.get(i).setOutputStreamWriter( this.osw );
			}

			//display the layout
			setContentView( this.layout );
			// This forces a layout pass, so the controllers added by parse are measured and
			// placed.
			this.layout.requestLayout();
		}
}
