package com.galdavio;

import android.content.Context;
import android.view.View;

import com.galdavio.controls.Button;
import com.galdavio.controls.Fader;
import com.galdavio.controls.MidiController;
import com.galdavio.controls.Pad;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomInterfaceReader
{    
	//tags
	final static String CONTROLLERS = "controllers";	
	final static String CONTROLLER = "controller";
	final static String MIDI_MESSAGES = "midiMessages";
	final static String MIDI_MESSAGE = "midiMessage";
	
	

    /**
     * Appends one MidiController to mcs for each controller element. Each one needs type, x, y,
     * width and height attributes and a child element holding midiMessage elements. Nothing is
     * removed from mcs first, so the caller clears it.
     */
    public static void parse( 	
    		String filePath, 
    		Context context, 
    		ArrayList<MidiController> mcs, 
    		View.OnTouchListener listener )
    {
        //Create java file object for the XML file
        URI uri = URI.create( "file://"+filePath );
        File xmlfile = new File( uri );
  
        //Get the factory instance
        DocumentBuilderFactory dbf =
             DocumentBuilderFactory.newInstance();
        
        //don't resolve external entities
        try {
        	// External entities are switched off so the interface file cannot pull in other files.
        	// If the parser rejects a feature, parsing still goes on with its defaults.
        	dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        	dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        } catch ( ParserConfigurationException ex ) {
        	//the parser doesn't support these features
        }
   
        try{
	        //Get the document builder
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        //Get the document from the XML file, closing the file once it is read
	        Document doc;
	        try ( FileInputStream in = new FileInputStream( xmlfile ) ) { doc = db.parse( in ); }
	        
	        //Normalize root element
	        Element root = doc.getDocumentElement();
	        // normalize() merges adjacent text nodes, so the element walks below see one text node
	        // where there could have been several.
	        root.normalize();
	        
	        //Fetch all the controller nodes
	        NodeList controllersItems = root.getElementsByTagName( CONTROLLER );
	        
	        //loop through the controller nodes
	        for ( int i=0;  i<controllersItems.getLength(); i++ )
	        {
	        	// getElementsByTagName matches controller elements at any depth, in document
	        	// order. That order is the order in which controllers are added to mcs.
	        	Node controllerItem = controllersItems.item(i);
	       
	        	//if it is a valid controller node
	        	if ( controllerItem.getNodeType() == Node.ELEMENT_NODE )
	        	{	   
	        		MidiController mc = null;
	        		
	        		//extract the attributes of the controller
	            	NamedNodeMap attributes = controllerItem.getAttributes();
	            	// A missing attribute or a non-integer value throws here and aborts the whole
	            	// parse. Controllers added before that point stay in mcs.
	            	String type = attributes.getNamedItem( "type" ).getNodeValue();       
	            	int x = Integer.parseInt( attributes.getNamedItem( "x" ).getNodeValue() );       
	            	int y = Integer.parseInt( attributes.getNamedItem( "y" ).getNodeValue() );        
	            	int width = Integer.parseInt( attributes.getNamedItem( "width" ).getNodeValue() );        
	            	int height = Integer.parseInt( attributes.getNamedItem( "height" ).getNodeValue() );      
	            
	            	//Now that we have extracted the main data from the node, we will extract all the midimessages for this node
	            	NodeList midiMessagesNodes = controllerItem.getChildNodes();
	            	//take the children of the first element node (which should normally be the midiMessages tag only)
	            	for (int j = 0; j < midiMessagesNodes.getLength(); j++) 
	                {
	                    Node possibleNode = midiMessagesNodes.item(j);
	                    if (possibleNode.getNodeType() == Node.ELEMENT_NODE) 
	                    {
	                    	// The list being scanned is swapped for the children of the first
	                    	// element child, and the loop stops. If the controller has no element
	                    	// child, the passes below find no elements and the array has length 0.
	                    	midiMessagesNodes = possibleNode.getChildNodes();
	                        break;
	                    }
	                }
	            	
	            	//iterate through the midi messages nodes in order to find their number (will allow us to allocate our array afterwards)
	            	int nbMidiMessages = 0;
	            	// The first pass only counts elements, so the array below can be sized exactly
	            	// before it is filled.
	            	for ( int j=0;  j<midiMessagesNodes.getLength(); j++ )
	            	{
			        	Node midiMessageNode = midiMessagesNodes.item(j);
			        	//if it is a valid midi message node
			        	if ( midiMessageNode.getNodeType() == Node.ELEMENT_NODE )
			        	{       
			        		nbMidiMessages++;
			        	}
	            	}
	            	               	
	            	//initialize our array for this controller
	            	int[] midiMessages = new int[3*nbMidiMessages]; //3 because each time we have a new MIDI message it has 3 bytes: statusByte, data1Byte, data2Byte
	            	// mm is the next free slot and ends at 3*nbMidiMessages. With two messages the
	            	// array is {s0, d0, 0, s1, d1, 0}.
	            	int mm = 0;	            	
	            	
	            	//reiterate through the midi messages nodes and this time, feed the array with all the information of the nodes
	            	for ( int j=0;  j<midiMessagesNodes.getLength(); j++ )
	            	{
			        	Node midiMessageNode = midiMessagesNodes.item(j);
			        	//if it is a valid midi message node
			        	if ( midiMessageNode.getNodeType() == Node.ELEMENT_NODE )
			        	{
			        		// Integer.parseInt takes decimal text only, so a value written as
			        		// "0x90" fails and aborts the parse.
			        		midiMessages[mm++] = Integer.parseInt( midiMessageNode.getAttributes().getNamedItem( "statusByte" ).getNodeValue() );
			        		midiMessages[mm++] = Integer.parseInt( midiMessageNode.getAttributes().getNamedItem( "data1Byte" ).getNodeValue() );
			        		midiMessages[mm++] = 0; //data2Byte always starts at 0
			        	}
	            	}
	            	
	            	//define the controller to be used for this controller node            	
	            	if ( type.equalsIgnoreCase( "PAD" ) ) 
	            	{
	            		mc = new Pad( context, x, y, width, height, midiMessages );
	            	}
	            	else if ( type.equalsIgnoreCase( "FADER H" ) )
	            	{
	            		mc = new Fader( context, x, y, width, height, midiMessages, Fader.TYPES.HORIZONTAL );
	            	}
	            	else if ( type.equalsIgnoreCase( "FADER V" ) )
	            	{
	            		mc = new Fader( context, x, y, width, height, midiMessages, Fader.TYPES.VERTICAL );
	            	}
	            	else if( type.equalsIgnoreCase( "BUTTON T" ) )
	            	{
	            		mc = new Button(context, x, y, width, height, midiMessages, Button.TYPES.TOGGLE);
	            	}
	            	else if( type.equalsIgnoreCase( "BUTTON M" ) )
	            	{
	            		mc = new Button(context, x, y, width, height, midiMessages, Button.TYPES.MOMENTARY);
	            	}
	            	//a type that none of the above names has no control, so the element is left out
	            	if ( mc == null )
	            		continue;

	            	//associate our layout touch event listener
	            	mc.setOnTouchListener( listener );
	            	
	            	//finally add this controller to the list
	            	mcs.add( mc );
	            }
	        }   
        } catch ( Exception ex ){
              // Any parse, I/O or format error is rethrown unchecked to the caller. mcs keeps
              // whatever was added before the error.
              throw new RuntimeException( ex );
        }
  }

}
