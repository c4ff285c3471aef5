package com.galdavio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

//this activity lets the user edit the bluetooth port used to reach the server and saves it to the preferences
public class Config extends Activity implements View.OnClickListener
{
	//the preferences are static so the saved port is shared with the rest of the app
	protected static SharedPreferences prefs = null;
	/**
	 * PREFS_NAME and PORT_CFG are also read by GaldaVio, so renaming either one changes which
	 * stored port both activities see.
	 */
	protected static final String PREFS_NAME = "GaldaVioPrefs";
	protected static final String PORT_CFG = "PORT_CFG";
	protected static int serverPort;
	protected EditText serverPortEdit = null;
	
    //called when the activity starts. setContentView() takes a view and uses that as the UI
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		//now we can inflate the buttons and the text field
		this.setContentView( R.layout.config );
		
		//set the listener onClick for the buttons
		Button mButtonToSaveConfig = findViewById( R.id.ButtonConfigOK );
		mButtonToSaveConfig.setOnClickListener( this );		
		
		Button mButtonToCancelConfig = findViewById( R.id.ButtonConfigCancel );
		mButtonToCancelConfig.setOnClickListener( this );
		
	    // Restore preferences
	    prefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    // Port 1 is the default when nothing has been saved yet. GaldaVio.onCreate uses the same
	    // default, so the two must stay equal.
	    serverPort = prefs.getInt(PORT_CFG, 1);
	    
	    serverPortEdit = findViewById( R.id.EditTextPort);
	    serverPortEdit.setText(Integer.toString(serverPort));
    }
    

    

    //the only listener we defined is onClick so we don't need to check the type of action
	@Override
	public void onClick(View view) 
	{		
	      if( view.getId() == R.id.ButtonConfigOK )
	      {
	    	  //read the port and save it to the preferences; without a number the activity stays open
	    	  try { serverPort = Integer.parseInt(serverPortEdit.getText().toString()); }
	    	  catch (NumberFormatException e) { return; }
	    	  SharedPreferences.Editor editor = prefs.edit();
	    	  editor.putInt(PORT_CFG, serverPort);
	    	  // commit() writes synchronously, so the port is already stored when GaldaVio receives
	    	  // the result below.
	    	  editor.commit();
	    	  
	  			//send the port back to the calling activity:
				Bundle extras = new Bundle();
				// The extra uses the same PORT_CFG key, because GaldaVio.onActivityResult reads it
				// back with Config.PORT_CFG.
				extras.putInt(PORT_CFG, serverPort );		
				Intent mIntent = new Intent();
				mIntent.putExtras(extras);
				this.setResult( Activity.RESULT_OK, mIntent);
	      	      	  
	    	  //stop this activity
	    	  this.finish();
	      }
	      
	      else if( view.getId() == R.id.ButtonConfigCancel )
	      {
	  		// No intent is attached here. GaldaVio only logs a cancel, so its current port stays
	  		// unchanged.
	  		this.setResult(Activity.RESULT_CANCELED);
	    	  this.finish();
	      }

	}

}
