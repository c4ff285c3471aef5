/*
 * Single-value slider that maps the touch position along one axis to 0..MAX_MIDI_MSG_VAL. It
 * paints the filled part in white with the current value in red.
 */
package com.galdavio.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.galdavio.R;

public class Fader extends MidiController{
	
	protected TYPES type;
	
	public static enum TYPES{
		HORIZONTAL,
		VERTICAL
	}
	
	
	public Fader(Context context, int x, int y, int width, int height, int[] midiMessages, TYPES type){
		super(context, 1, "Fader", x, y, width, height, midiMessages);
		this.type = type;
		if(type == TYPES.VERTICAL){
			setBackgroundDrawable(getResources().getDrawable(R.drawable.back_slider_9p));
		}else{
			setBackgroundDrawable(getResources().getDrawable(R.drawable.back_sliderh_9p));
		}
		if(type == TYPES.VERTICAL){
			// The vertical fill runs from values[0] down to the bottom, so starting at height
			// draws an empty bar that matches the initial MIDI value of 0.
			values[0] = height;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.WHITE);
		if(type == TYPES.VERTICAL){
			canvas.drawRect(0, values[0], width, height, p);
		}else{
			canvas.drawRect(0, 0, values[0], height, p);
		}
		p.setColor(Color.RED);
		canvas.drawText(Integer.toString(midiValues[0]), width/2, height/2, p);
	}

	public void updateValues(int x, int y, MotionEvent me) {
		switch(type){
			case HORIZONTAL:
				values[0] = x;
				midiValues[0] = (values[0]*MAX_MIDI_MSG_VAL)/width;
				break;
			case VERTICAL:
				values[0] = y;
				// The top is the maximum: with height 200 and y 50, 127 - 6350/200 = 127 - 31 =
				// 96, and any y in 0..height keeps the result in 0..127.
				midiValues[0] = MAX_MIDI_MSG_VAL - (values[0]*MAX_MIDI_MSG_VAL)/height;
				break;
		}
	}

}
