/*
 * Accelerometer listener that samples at most once every 100 ms. It calls onShake when the change
 * in the summed axes since the last sample, divided by the elapsed time, is large enough.
 */
package list;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeDetector implements SensorEventListener {

	ShakeDetector.ShakeListener listener;

	public ShakeDetector(ShakeDetector.ShakeListener shakeListener)
	{
		this.listener = shakeListener;
	}

	private long lastUpdate;

	private float lastX;
	private float lastY;
	private float lastZ;
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	@Override
    public void onSensorChanged(SensorEvent event)
	{

    	if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
    	{

    		float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			long currentTime = System.currentTimeMillis();

            // On the first event lastUpdate is 0, so the time gap is huge, the speed is near zero,
            // and the event only records a baseline.
            if ((currentTime - lastUpdate) > 100)
            {

				long diffTime = (currentTime - lastUpdate);
				lastUpdate = currentTime;

                // Example: the axis sum goes from 9.8 to 29.8 over 150 ms, giving 20/150*10000 ≈
                // 1333, which is above 1000, so it counts as a shake. Because the axes are summed,
                // opposite changes can cancel out.
                float speed = Math.abs(x+y+z - lastX - lastY - lastZ)/ diffTime * 10000;

                if (speed > 1000)
                {
                    this.listener.onShake();
                }
                
				// The baseline updates only on samples that pass the 100 ms gate.
				lastX = x;
				lastY = y;
				lastZ = z;            	
            }            
    	}
    }

    /**
     * Interface for shake gesture.
     */
    public interface ShakeListener
    {

		/**
         * Called when shake gesture is detected.
         */
        void onShake();
    }

}
