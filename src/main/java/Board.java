/*
 * Runs a dodge game on a panel. A background thread calls cycle and then repaint about every 30
 * ms. Each cycle moves the player toward the mouse, bounces the balls off the walls and stops the
 * round when a ball touches the player. A click starts a round by clearing the balls and resetting
 * the counters, and a new ball is added every 100 cycles. cycle, paint and mouseClicked share the
 * panel's lock.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Board extends JPanel implements Runnable, MouseListener, MouseMotionListener 
{
	private static final long serialVersionUID = 1L;
	private Image ball;
	private Image player1;
	private Image player2;
	private Image player3;
	
	private Thread animator;
	
	ArrayList<Ball> balls;
	Random rand = new Random();
	int width;
	int height;
	int mouseX;
	int mouseY;
	long cycle = 0;
	long lastCycleChanged = 0;
	boolean lastPlayerImage = true;
	
	double playerX;
	double playerY;
	
	/**
	 * stop halts movement; start stays true until the first click, so player3 is only drawn after
	 * a round has ended.
	 */
	boolean stop = true;
	boolean start = true;
	JLabel score;

	private final int DELAY = 30;

	public Board(int width, int height) 
	{
		score = new JLabel();
		add(score);
		this.width = width;
		this.height = height;
		playerX = width / 2.0 - 9.5;
		playerY = height / 2.0 - 9.5;
		
		setBackground(Color.WHITE);
		setDoubleBuffered(true);

		ImageIcon ii = new ImageIcon(this.getClass().getResource("ball.png"));
		ball = ii.getImage();
		ii = new ImageIcon(this.getClass().getResource("player1.png"));
		player1 = ii.getImage();
		ii = new ImageIcon(this.getClass().getResource("player2.png"));
		player2 = ii.getImage();
		ii = new ImageIcon(this.getClass().getResource("player3.png"));
		player3 = ii.getImage();
		

		
		balls = new ArrayList<Ball>(500);
		balls.add(new Ball(rand, width, height));
		
		addMouseListener(this);
		addMouseMotionListener(this);
		
	}
	
	/**
	 * The game loop thread is started when the panel is attached to its window.
	 */
	@Override
	public void addNotify()
	{
		super.addNotify();
		animator = new Thread(this);
		animator.start();
	}

	@Override
	public synchronized void paint(Graphics g) 
	{
		super.paint(g);
		if(!stop)
		{
			// Score is cycles divided by 10, so it freezes once stop is set.
			score.setText("Score: " + cycle / 10);
		}
		for(Ball b : balls)
		{
			g.drawImage(ball, (int)b.x, (int)b.y, this);
		}
		
		// occasionally switch the player's animation frame
		boolean playerImage = lastPlayerImage;
		// A frame switch needs more than 3 cycles since the last switch plus a 10% chance per
		// paint.
		if(cycle - lastCycleChanged > 3 && rand.nextDouble() < 0.1)
		{
			playerImage = !lastPlayerImage;
		}

		if(stop && !start)
		{
			g.drawImage(player3, (int)playerX, (int)playerY, this);
		}
		else if(playerImage)
		{
			if(lastPlayerImage == false)
			{
				lastCycleChanged = cycle;
			}
			g.drawImage(player1, (int)playerX, (int)playerY, this);
			lastPlayerImage = true;
		}
		else
		{
			if(lastPlayerImage == true)
			{
				lastCycleChanged = cycle;
			}
			g.drawImage(player2, (int)playerX, (int)playerY, this);
			lastPlayerImage = false;
		}

		Toolkit.getDefaultToolkit().sync();
		g.dispose();
	}

	public synchronized void cycle()
	{
		cycle++;
		if(stop)
		{
			return;
		}
		double dx = mouseX - 14 - playerX;
		double dy = mouseY - 22 - playerY;
		
		// Gain is the squared Manhattan distance capped at 0.3: a gap of 0.5 moves 0.125 per
		// cycle, larger gaps move 30% of the way, and the step is capped at 15 pixels.
		double total = Math.abs(dx) + Math.abs(dy);
		total = total * total;
		if(total > 0.3)
		{
			total = 0.3;
		}
		dx *= total;
		dy *= total;
		
		total = Math.abs(dx) + Math.abs(dy);
		if(total > 15)
		{
			total = 15 / total;
			dx *= total;
			dy *= total;
		}
		
		playerX += dx;
		playerY += dy;
		// Clamping keeps the player inside the panel below a 20-pixel top band.
		if(playerX < 0)
		{
			playerX = 0;
		}
		if(playerY < 20)
		{
			playerY = 20;
		}
		if(playerX > width - 20)
		{
			playerX = width - 20;
		}
		if(playerY > height - 20)
		{
			playerY = height - 20;
		}
		
		for(Ball b : balls)
		{
			b.x += b.dx;
			b.y += b.dy;
			// Using abs instead of negating keeps an off-screen ball heading inward until it
			// enters.
			if(b.y < 20)
			{
				b.dy = Math.abs(b.dy);
			}
			if(b.y > height - 22)
			{
				b.dy = 0 - Math.abs(b.dy);
			}
			if(b.x < 0)
			{
				b.dx = Math.abs(b.dx);
			}
			if(b.x > width - 21)
			{
				b.dx = 0 - Math.abs(b.dx);
			}
			
			// distance between the centres of the player and the ball
			double dis = Math.sqrt((playerX + 9.5 - (b.x + 10.5)) * (playerX + 9.5 - (b.x + 10.5)) + (playerY + 9.5 - (b.y + 11.0)) * (playerY + 9.5 - (b.y + 11.0)));
			// 19 is the contact distance between centres; the break leaves the remaining balls
			// unmoved that cycle.
			if(dis <= 19)
			{
				stop = true;
				break;
			}
		}
		
		if(cycle % 100 == 0)
		{
			balls.add(new Ball(rand, width, height));
		}
	}
	
	@Override
	public void run() 
	{
		long beforeTime, timeDiff, sleep;

		beforeTime = System.currentTimeMillis();

		while (true) 
		{
			cycle();
			repaint();
			timeDiff = System.currentTimeMillis() - beforeTime;
			// Sleep for the rest of the 30 ms frame; an overrun still sleeps 2 ms.
			sleep = DELAY - timeDiff;

			if (sleep < 0)
			{
				sleep = 2;
			}
			
			try 
			{
				Thread.sleep(sleep);
			} catch (InterruptedException e) 
			{
				System.out.println("interrupted");
			}

			beforeTime = System.currentTimeMillis();
		}
	}

	@Override
	public synchronized void mouseClicked(MouseEvent e)
	{
		stop = false;
		cycle = 0;
		lastCycleChanged = 0;
		balls.clear();
		start = false;
	}

	@Override
	public void mouseEntered(MouseEvent e) {}
	@Override
	public void mouseExited(MouseEvent e) {}
	@Override
	public void mousePressed(MouseEvent e) {}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseDragged(MouseEvent e) {}

	@Override
	public void mouseMoved(MouseEvent e) 
	{
		mouseX = e.getX();
		mouseY = e.getY();
	}
}
