/*
 * Square controller drawn as two circles with lines to the lower corners. updateValues logs the
 * touch, stores the y coordinate in values[0] and sets the MIDI value to 0, so the red label shows
 * 0.
 */
package com.galdavio.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.galdavio.R;

public class Knob extends MidiController{
	
	public Knob(Context context, int x, int y, int size, int[] midiMessages) {
		super(context, 1, "KNOB", x, y, size, size, midiMessages);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.back_slider_9p));
	}
	
	
	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.WHITE);
		// The inner radius is one third of half the width and the outer one is five sixths;
		// integer division truncates, so width 60 gives radii 10 and 25.
		canvas.drawCircle(width/2, height/2, width/2/3, p);
		canvas.drawCircle(width/2, height/2, width/2*5/6, p);
		canvas.drawLine(width/2, height/2, 0, height, p);
		canvas.drawLine(width/2, height/2, width, height, p);
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.RED);
		canvas.drawText(Integer.toString(midiValues[0]), width/2, height/2, p);
	}

	public void updateValues(int x, int y, MotionEvent me) {
		Log.d("KNOB", "x:"+x+" y:"+y+" width:"+width);
		values[0] = y;
		midiValues[0] = 0;
	}

}
