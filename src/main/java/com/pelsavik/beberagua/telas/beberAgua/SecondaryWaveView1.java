/*
 * Custom view that paints a filled area rising from the bottom to the fraction persentagem of its
 * height, topped by a wavy surface. Accelerometer events store the X reading in tiltX and queue a
 * redraw. onDraw then draws one vertical line per pixel column, with its top from computeWaveY.
 * The level is set directly with setPersentagem or animated over one second by the
 * setAnimatePersentagem overloads, all of which funnel into the four-argument one.
 */
package com.pelsavik.beberagua.telas.beberAgua;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.pelsavik.beberagua.R;

/**
 * Fills the view from the bottom up to the current percentage, drawing a wave
 * surface whose shape follows the accelerometer's X reading.
 */
public class SecondaryWaveView1 extends View implements SensorEventListener
{
	/**
	 * In dp; computeWaveY converts it with the display density, e.g. 35 dp at density 2 gives
	 * (int)(70.5) = 70 px, and waveLength then becomes 70/4 = 17 by integer division.
	 */
	private float waveHeight = 35;
	/**
	 * Fraction of the view height that is filled, 0.5 meaning half; nothing clamps it to 0..1.
	 */
	private float persentagem = 0.5f;

	Paint paint = new Paint();

	public SecondaryWaveView1(Context context) {
		super(context);
	}

	public SecondaryWaveView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SecondaryWaveView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	float tiltX = 0;

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		Sensor mySensor = event.sensor;

		if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			tiltX = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			// postInvalidate may be called from any thread, so the sensor callback can request the
			// redraw directly.
			postInvalidate();
			requestLayout();

			Log.v("event", "x = "+tiltX+" y = "+y+" z = "+z);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i)
	{

	}

	// Height of the wave surface above the fill level at column x
	private float computeWaveY(float x)
	{
		float waveY = 0;

		try
		{
			float scale = getContext().getResources().getDisplayMetrics().density;

			int waveHeightInPixels = (int) (scale * getWaveHeight() + 0.5f); // from dp to pixels

			float width = getWidth()/2.5f;
			float height = waveHeightInPixels/2f; // usaremos da metade
			float waveLength = waveHeightInPixels/4;

			float level = (getHeight() * persentagem)/10;

			// Tilt divided by 20: about 9.8 at full sideways tilt gives roughly 0.49, so tiltFactor
			// falls between about 0 and 1.
			float seno = (tiltX/20);

			float tiltFactor = seno+0.5f;

			float a = height/8, b = 5*height/8;

			// amplitude swings between b - a and b + a, that is half to three quarters of height;
			// with 70 px, height is 35, so 17.5 to 26.25 px, varying with the fill level.
			float amplitude = (float) (a*Math.sin(level/(waveHeightInPixels/28f)) + b);

			// Shift between 0 and waveLength that depends on the fill level, plus the tilt term
			// seno, so the surface slides sideways as the level or tilt changes.
			float phaseOffset = (float) (waveLength*Math.abs(Math.cos((getHeight()*Math.PI*persentagem)/(1 * (2*waveLength))))) + (tiltFactor - .5f);
			// Goes linearly from tiltFactor at x = 0 to 0.5 at x = width, so tilt skews the amplitude
			// across the view.
			float skew = (  .5f - tiltFactor  ) / width * x + tiltFactor;

			// One crest every 2π·width/7 pixels: a 1000 px view gives width 400 and a period of
			// about 359 px. Adding height then lifts the surface above the fill line.
			waveY = (float) ((skew+0.85) * amplitude * Math.cos((x + phaseOffset)/(width/7)));

			waveY += height;
		}
		catch (Exception e){}

		// Any exception in the block leaves waveY at 0, so that column ends exactly at the fill
		// line.
		return waveY;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		paint.setColor(getResources().getColor(R.color.azulOndaPrincipal));

		// Top of the flat fill: with height 800 and persentagem 0.5 it is 400, and each column's
		// line starts computeWaveY pixels above it.
		float initialY = getHeight() * (1f - persentagem);

		for (int width = 0; width < getWidth(); width ++)
		{
			canvas.drawLine(width,
					initialY - computeWaveY(width),
					width, getHeight(), paint);
		}
	}

	public float getPersentagem() {
		return persentagem;
	}
	public float getWaveHeight() {
		return waveHeight;
	}

	/**
	 * Starts from the current persentagem; the nulls resolve to the overload taking an update
	 * listener and an animator listener.
	 */
	public void setAnimatePersentagem(float persentage) {
		setAnimatePersentagem(persentage, null, null);
	};
	public void setAnimatePersentagem(float persentage, Animator.AnimatorListener animatorAdapter) {
		setAnimatePersentagem(this.persentagem, persentage, animatorAdapter);
	};
	public void setAnimatePersentagem(float persentage, ValueAnimator.AnimatorUpdateListener animUpdate) {
		setAnimatePersentagem(this.persentagem, persentage, animUpdate);
	};
	public void setAnimatePersentagem(float persentage, ValueAnimator.AnimatorUpdateListener animUpdate, Animator.AnimatorListener listener)
	{
		setAnimatePersentagem(this.persentagem, persentage, animUpdate, listener);
	};

	public void setAnimatePersentagem(float from, float persentage) {
		setAnimatePersentagem(from, persentage, null, null);
	}
	public void setAnimatePersentagem(float from, float persentage, Animator.AnimatorListener animatorAdapter) {
		setAnimatePersentagem(from, persentage, null, animatorAdapter);
	};
	public void setAnimatePersentagem(float from, float persentage, ValueAnimator.AnimatorUpdateListener animUpdate) {
		setAnimatePersentagem(from, persentage, animUpdate, null);
	};
	public void setAnimatePersentagem(float from, float persentage,
	                                  ValueAnimator.AnimatorUpdateListener animUpdate, Animator.AnimatorListener listener)
	{
		Log.v("animate", from+" "+persentage);

		// ObjectAnimator sets the "persentagem" property by reflection through setPersentagem, so
		// renaming that setter stops the animation; each frame's setter call triggers the redraw.
		ObjectAnimator anim = ObjectAnimator.ofFloat(this, "persentagem", from, persentage);
		anim.setDuration(1000);
		anim.setInterpolator(new AccelerateDecelerateInterpolator());

		if (animUpdate != null)
			anim.addUpdateListener(animUpdate);

		if (listener != null)
			anim.addListener(listener);

		anim.start();
	};

	public void setPersentagem(float persentagem)
	{
		this.persentagem = persentagem;

		postInvalidate();
		requestLayout();
	}

	/**
	 * Only stores the value, which is used on the next draw.
	 */
	public void setWaveHeight(float height)
	{
		waveHeight = height;
	}
}
