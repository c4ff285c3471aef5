/*
 * Full-screen container that places each MidiController at its own x and y and handles touches for
 * it. onTouch casts the touched view to MidiController and clamps the position into its bounds. It
 * then updates the controller's values, sends MIDI and redraws, in that order.
 */
package com.galdavio.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galdavio.controls.MidiController;

import java.util.ArrayList;

public class ControllersLayout extends ViewGroup implements View.OnTouchListener{
	
	protected static final String TAG = "CLAYOUT";
	
	protected ArrayList<MidiController> controllers = null;
	
	public ControllersLayout(Context context, ArrayList<MidiController> controllers) {
		super(context);
		this.controllers = controllers;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setKeepScreenOn(true);
	}
	
	public boolean onTouch(View v, MotionEvent me) {
		super.onTouchEvent(me);
		MidiController mctrl = (MidiController)v;
		int x = (int)me.getX(), y = (int)me.getY();
		// Clamping keeps positions in 0..width and 0..height, so the subclasses' scaling stays
		// within 0..127 even when a drag leaves the control.
		if(x > mctrl.width){x=mctrl.width;}
		if(y > mctrl.height){y=mctrl.height;}
		if(x < 0){x=0;}
		if(y < 0){y=0;}
		mctrl.updateValues(x, y, me);
		mctrl.sendMidi();
		mctrl.invalidate();
		// Returning true consumes the down event, so the same view keeps receiving the move, up
		// and cancel events that buttons and faders rely on.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int len = controllers.size();
        for(int i=0; i<len; i++) {
        	controllers.get(i).draw(canvas);
        }
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);        
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only exact sizes are accepted; any other mode throws IllegalStateException.
        if ((widthMode != MeasureSpec.EXACTLY) ||
            (heightMode != MeasureSpec.EXACTLY)) {
            throw new IllegalStateException("ApplicationsStackLayout can only be used with measure spec mode=EXACTLY");
        } 
        setMeasuredDimension(widthSize, heightSize);
        Log.d(TAG, "Set measured dimension to:"+widthSize+"/"+heightSize);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for(int i=0; i < controllers.size(); i++){
			MidiController c = controllers.get(i);
			ViewGroup.LayoutParams lp = c.getLayoutParams();
			int widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			// MidiController.onMeasure ignores the specs and reports its own width and height, so
			// those are the sizes used here.
			c.measure(widthSpec, heightSpec);
			int width = c.getMeasuredWidth();
			int height = c.getMeasuredHeight();
			// A later layout pass finds the controller added already.
			if(c.getParent() == null){addViewInLayout(c, -1, lp);}
			// The position comes from the controller's own x and y, relative to this layout.
			c.layout(c.x, c.y, c.x + width, c.y + height);
		}
	}
}
