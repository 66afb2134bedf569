/*
 * Custom view that draws a fill from the bottom edge up to the fraction persentagem of its height,
 * with a wavy surface on top. Accelerometer events update tiltX and request a redraw. onDraw walks
 * every pixel column and draws a vertical line from the surface height given by computeWaveY down
 * to the bottom. setPersentagem jumps to a level, and each setAnimatePersentagem overload reaches
 * the four-argument one, which animates the level over one second.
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
public class WaveView extends View implements SensorEventListener
{
	/**
	 * In dp; at density 2, 30 dp gives (int)(60.5) = 60 px, and waveLength then becomes 60/4 = 15.
	 */
	private float waveHeight = 30;
	/**
	 * Filled fraction of the height, 0.5 meaning half; it is not clamped to 0..1.
	 */
	private float persentagem = 0.5f;

	Paint paint = new Paint();

	public WaveView(Context context) {
		super(context);
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WaveView(Context context, AttributeSet attrs, int defStyle) {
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

			// postInvalidate may be called from any thread, which lets the sensor callback request
			// the redraw.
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

			float width = getWidth()/2.f;
			float height = waveHeightInPixels/2f; // usaremos da metade
			float waveLength = waveHeightInPixels/4;

			float level = (getHeight() * persentagem)/10;

			// Tilt divided by 20: about ±9.8 keeps tiltFactor between about 0 and 1.
			float seno = (tiltX/20);

			float tiltFactor = seno+0.5f;

			float a = height/8, b = 5*height/8;

			// Varies between b - a and b + a, half to three quarters of height; with 60 px, height
			// is 30, so 15 to 22.5 px depending on the fill level.
			float amplitude = (float) (a*Math.sin(level/(waveHeightInPixels/28f)) + b);

			// Shift between 0 and waveLength taken from the fill level, plus the tilt term seno,
			// moving the crests as level or tilt change.
			float phaseOffset = (float) (waveLength*Math.abs(Math.cos((getHeight()*Math.PI*persentagem)/(1 * (2*waveLength))))) + (tiltFactor - .5f);
			// Goes linearly from tiltFactor at the left edge to 0.5 at x = width, skewing by tilt.
			float skew = (  .5f - tiltFactor  ) / width * x + tiltFactor;

			// A crest every 2π·width/7 pixels, about 449 px for a 1000 px view, where width is
			// 500. height then lifts the surface above the fill line, and skew adds a small tilt
			// offset.
			waveY = (float) ((skew+1) * amplitude * Math.sin((x + phaseOffset)/(width/7)));

			waveY += height;
			waveY += skew;
		}
		catch (Exception e){}

		// An exception anywhere above leaves waveY at 0, so that column ends at the flat fill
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

		paint.setColor(getResources().getColor(R.color.azulBarraEscuro));

		// Flat fill top: height 800 at persentagem 0.5 gives 400, and each column's line starts
		// computeWaveY above it.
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
	 * Animates from the current persentagem; the nulls pick the overload with an update listener
	 * and an animator listener.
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

		// The animator sets "persentagem" by reflection via setPersentagem, so that setter must
		// keep its name; its postInvalidate call redraws every frame.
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
	 * Stored only; used from the next draw on.
	 */
	public void setWaveHeight(float height)
	{
		waveHeight = height;
	}
}
