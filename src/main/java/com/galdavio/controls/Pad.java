/*
 * Two-axis controller: x maps to midiValues[0] and y maps to midiValues[1], inverted so the top is
 * the maximum. It is drawn as crosshair lines at the raw touch point with both values printed in
 * red.
 */
package com.galdavio.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.galdavio.R;

public class Pad extends MidiController{
	
	public Pad(Context context, int x, int y, int width, int height, int[] midiMessages) {
		super(context, 2, "Pad", x, y, width, height, midiMessages);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.back_pad_9p));
	}

	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);	
		p.setColor(Color.WHITE);
		canvas.drawLine(0, values[1], width, values[1], p);
		canvas.drawLine(values[0], 0, values[0], height, p);
		p.setColor(Color.RED);
		canvas.drawText(midiValues[0] + "/" + midiValues[1], width/2, height/2, p);
	}

	public void updateValues(int x, int y, MotionEvent me) {
		values[0] = x;
		values[1] = y;
		// Width 100 and x 50 give 6350/100 = 63; an x equal to the width gives 127.
		midiValues[0] = (values[0]*MAX_MIDI_MSG_VAL)/width; 
		midiValues[1] = MAX_MIDI_MSG_VAL -(values[1]*MAX_MIDI_MSG_VAL)/height;
	}

}
