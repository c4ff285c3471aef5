/*
 * Touch-driven on/off controller: updateValues sets the single MIDI value to 0 or MAX_MIDI_MSG_VAL
 * and swaps the background. sendMidi forwards the value only when updateValues has raised
 * needToFireMidi, so the caller can call sendMidi after every touch event without repeating
 * output.
 */
package com.galdavio.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.galdavio.R;

public class Button extends MidiController{
	
	protected boolean isToggled = false;
	/**
	 * Set by updateValues when the value changed, and cleared by sendMidi once it has written.
	 */
	protected boolean needToFireMidi = false;
	
	protected TYPES type;
	
	public static enum TYPES{
		TOGGLE,
		MOMENTARY
	}
	
	public Button(Context context, int x, int y, int width, int height, int[] midiMessages, TYPES type){
		super(context, 1, "BUTTON", x, y, width, height, midiMessages);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
		
		this.type = type;
	}
	
	public void sendMidi(){
		if(needToFireMidi){
			super.sendMidi();
			needToFireMidi = false;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	}

	@Override
	public void updateValues(int x, int y, MotionEvent me) {
		switch(type){
			case TOGGLE:
				// Only presses flip the state; move and up events leave the flag unset, so nothing
				// is sent for them.
				if(me.getAction() == MotionEvent.ACTION_DOWN){
					if(isToggled){
						setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
						midiValues[0] = 0;
						needToFireMidi = true;
						isToggled = false;
					}else{
						setBackgroundDrawable(getResources().getDrawable(R.drawable.button_on));
						midiValues[0] = MAX_MIDI_MSG_VAL;
						isToggled = true;
						needToFireMidi = true;
					}
				}
				break;
			case MOMENTARY:
				// A press sends 127 and a release or cancel sends 0; moves in between send
				// nothing.
				if(me.getAction() == MotionEvent.ACTION_DOWN){
					setBackgroundDrawable(getResources().getDrawable(R.drawable.button_on));
					midiValues[0] = MAX_MIDI_MSG_VAL;
					needToFireMidi = true;
				}else if(me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL){
					setBackgroundDrawable(getResources().getDrawable(R.drawable.button));
					midiValues[0] = 0;
					needToFireMidi = true;
				}
				break;
		}
	}
}
