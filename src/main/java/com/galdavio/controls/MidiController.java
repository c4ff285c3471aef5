/*
 * Base view for each on-screen MIDI control: it keeps raw touch positions in values and scaled
 * MIDI numbers in midiValues, and sizes itself from the width and height given at construction.
 * Subclasses fill both arrays in updateValues. sendMidi then copies the values into the message
 * array and writes the whole array to an optional writer.
 */
package com.galdavio.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.OutputStreamWriter;

public abstract class MidiController extends View{
	
	public int[] values;
	public int[] midiValues;
	protected int[] midiMessages;
	public String name = null;
	protected OutputStreamWriter osw = null;	
	
	public static final int MAX_MIDI_MSG_VAL = 127;
	
	public int x, y, width, height;
	
	public MidiController(Context context, int nbValues, String name, int x, int y, int width, int height, int[] midiMessages) {
		super(context);
		this.name  = name;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));		
		values = new int[nbValues];
		midiValues = new int[nbValues];
		for(int i=0; i<nbValues; i++){
			values[i] = 0;
			midiValues[i] = 0;
		}
		this.midiMessages = midiMessages;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	
	public void setOutputStreamWriter(OutputStreamWriter osw){
		this.osw = osw;
	}
	
	public synchronized void sendMidi(){
		// Without a writer set, the call does nothing.
		if(osw != null){
			try {			
				// the third byte of each 3-byte message carries the current value
				for(int i=2, j=0; i < midiMessages.length; i+=3, j++){
					midiMessages[i] = midiValues[j];					
				}
				for(int i = 0; i < midiMessages.length; i++){
					osw.write(midiMessages[i]);
				}
				osw.flush();
			} catch (IOException ioe) { ioe.printStackTrace(); }
		}
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		setMeasuredDimension(width, height);
	}

	protected abstract void onDraw(Canvas canvas);
	
	public abstract void updateValues(int x, int y, MotionEvent me);
}
