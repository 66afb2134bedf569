/*
 * Paints a water layer in wave_secondary_blue whose surface follows a sine wave. percentage sets
 * the base level and is changed directly by setPercentage or over one second by
 * setAnimatePercentage. Accelerometer x values stored in sensorX tilt the wave's amplitude across
 * the width. On each draw, computeWaveY supplies the height above the fill line for every pixel
 * column, and a vertical line is painted from that point to the bottom.
 */
package com.pelsavik.beberagua.screens.drinkWater;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

import com.pelsavik.beberagua.R;

public class SecondaryWaveView2 extends View implements SensorEventListener {

    /**
     * Default wave height in dp, later scaled by display density, so 45 at density 2 gives 90 px.
     */
    private float waveHeight = 45;
    /**
     * Share of the height filled with water, from 0 (empty) to 1 (full). The view starts at one
     * half.
     */
    private float percentage = .5f;
    Paint paint = new Paint();

    public SecondaryWaveView2(Context context) {
        super(context);
    }

    public SecondaryWaveView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SecondaryWaveView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Gives the wave height above the fill line at column x. With density 2, width 1000 and
     * sensorX 0: sine_height 90, waveBase 45, waveLength 22, sine_width 500, waveFrequency about
     * 71.4, wRight 0.5, wLeft 0. waveCenter ranges over 22.5 to 33.75, y1 is 1.5 times waveCenter
     * times sin(phase), and y is 45.5 plus y1, about -5 to 96.
     */
    private float computeWaveY(final float x) {
        float y;
        try {
            // dimensions
            Resources r = this.getContext().getResources();
            float dpi = r.getDisplayMetrics().density;
            int sine_height = (int) (this.getWaveHeight() * dpi + 0.5f);
            float sine_width = this.getWidth() / 2.0f;

            float waveFrequency = sine_width / 7.0f;
            float waveHeightF = sine_height;
            float waveBase = waveHeightF / 2f;
            int waveLength = (int) (waveHeightF / 4);
            float h = this.getHeight() * this.getPercentage() / 10;

            //parameters to generate a variable waveform
            float wRight = (0.5f + sensorX / 20f);
            float wLeft = .5f - wRight;

            // The level-dependent sine keeps the amplitude between half and three quarters of
            // waveBase. h is one tenth of the filled height in px.
            final float waveCenter = (float) (5 * waveBase / 8 + (waveBase / 8) * Math.sin(h / (waveHeightF / 28)));

            // phase depends on the fill level and on the sideways tilt
            float phase = (x + ((float) (waveLength * Math.abs(Math.cos(Math.PI * this.getHeight() * this.getPercentage() / (2 * waveLength)))) - wLeft)) / waveFrequency;
            float y1 = (float) ((1 + (wLeft / sine_width * x + wRight)) * waveCenter * Math.sin(phase));

            y = waveBase + y1 + (wLeft / sine_width * x + wRight);

            return y;

        } catch (Exception ex) {
            // An exception makes the column flat at the fill line.
            return 0;
        }

    }

    public float getPercentage() {
        return percentage;
    }

    public float getWaveHeight() {
        return this.waveHeight;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw the water
        paint.setColor(this.getResources().getColor(R.color.wave_secondary_blue));
        // startHeight is measured from the top, so a larger computeWaveY draws the surface higher.
        // For example, an 800 px view at 0.25 has its line at 600.
        float startHeight = this.getHeight() * (1 - percentage);
        // Draws one line per pixel column from the surface to the bottom edge, which covers the
        // water area.
        for (int i = 0; i < this.getWidth(); i++) {
            float xVector = i;
            canvas.drawLine(xVector, startHeight - computeWaveY(xVector), xVector, this.getHeight(), paint);
        }
    }

    /**
     * Last accelerometer x reading. It is 0 until the first event arrives.
     */
    float sensorX = 0;

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Ignores every sensor type except the accelerometer, and uses only its x axis.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float valueX = event.values[0]; //tilt left and right
            this.sensorX = valueX;

            // Schedules a redraw so the new tilt shows on the next frame.
            this.postInvalidate();
            this.requestLayout();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.postInvalidate();
    }

    public void setAnimatePercentage(final float percentage) {
        this.setAnimatePercentage(percentage, null, null);
    }

    public void setAnimatePercentage(final float startPercentage, final float percentage) {
        this.setAnimatePercentage(startPercentage, percentage, null, null);
    }

    public void setAnimatePercentage(final float startPercentage, final float percentage, final android.animation.Animator.AnimatorListener listener) {
        this.setAnimatePercentage(startPercentage, percentage, null, listener);
    }

    public void setAnimatePercentage(final float startPercentage, final float percentage, final ValueAnimator.AnimatorUpdateListener updateListener) {
        this.setAnimatePercentage(startPercentage, percentage, updateListener, null);
    }

    public void setAnimatePercentage(final float startPercentage, final float percentage, final ValueAnimator.AnimatorUpdateListener updateListener, final android.animation.Animator.AnimatorListener listener) {
        // The animator finds setPercentage by the property name "percentage", so that setter's
        // name and float parameter must stay as they are. Each call starts a new one-second
        // accelerate-decelerate animation, and the optional listeners are attached only when they
        // are non-null.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(this, "percentage", startPercentage, percentage);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        if (updateListener != null) {
            animator.addUpdateListener(updateListener);
        }
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public void setAnimatePercentage(final float percentage, final android.animation.Animator.AnimatorListener listener) {
        // These single-target overloads start from the present percentage.
        setAnimatePercentage(this.percentage, percentage, listener);
    }

    public void setAnimatePercentage(final float percentage, final ValueAnimator.AnimatorUpdateListener updateListener) {
        setAnimatePercentage(this.percentage, percentage, updateListener);
    }

    public void setAnimatePercentage(final float percentage, final ValueAnimator.AnimatorUpdateListener updateListener, final android.animation.Animator.AnimatorListener listener) {
        setAnimatePercentage(this.percentage, percentage, updateListener, listener);
    }

    public void setPercentage(final float percentage) {
        // The value is stored without a range check and a redraw is posted. Values below 0 push
        // the fill line under the bottom edge.
        this.percentage = percentage;
        this.postInvalidate();
        this.requestLayout();
    }

    public void setWaveHeight(float waveHeight) {
        // Takes effect only at the next redraw, because no invalidate happens here.
        this.waveHeight = waveHeight;
    }

}
