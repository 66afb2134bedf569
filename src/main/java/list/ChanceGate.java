/*
 * roll returns true when a uniform float in [0, 1) is at most the threshold, or on the third call
 * counted across all instances, since count is static.
 */
package list;

import java.util.Random;

public class ChanceGate {

	private static int count = 0;
	
	private Random random = new Random();
	
	private float threshold = 0;

	public boolean roll()
	{
		float value = random.nextFloat();
		count++;
		
		if (value <= threshold || count == 3)
		{
			return true;
		}
		
		return false;
	}
	
	public ChanceGate(float threshold)
	{
		this.threshold = threshold;
	}
	
}
