/*
 * Spawns a ball just outside a random edge of the play area with a random heading.
 */
import java.util.Random;

public class Ball
{
	public double x;
	public double y;
	public double angle;
	public double dx;
	public double dy;
	
	Ball(Random rand, int width, int height)
	{
		if(rand.nextBoolean())
		{
			if(rand.nextBoolean())
			{
				x = -41;
				y = rand.nextInt(height);
			}
			else
			{
				x = width + 20;
				y = rand.nextInt(height);
			}
		}
		else
		{
			if(rand.nextBoolean())
			{
				y = -42;
				x = rand.nextInt(width);
			}
			else
			{
				y = height + 20;
				x = rand.nextInt(width);
			}
		}
		// Components start in [-1, 1); e.g. 0.2 and -0.6 scale by 5/0.8 to 1.25 and -3.75.
		dx = 2 * rand.nextDouble() - 1;
		dy = 2 * rand.nextDouble() - 1;
		
		// scale the direction so that |dx| + |dy| == 5
		double total = Math.abs(dx) + Math.abs(dy);
		total = 5 / total;
		dx *= total;
		dy *= total;
	}
}
