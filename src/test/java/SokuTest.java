/*
 * JUnit tests that drive a Board directly, with no window, by calling its mouse handlers, cycle()
 * and paint() onto an offscreen image, then checking its stop flag, balls list, player position
 * and score label. Helpers build synthetic mouse events, step the game and read a sprite's
 * top-left pixel so painted pixels can be matched against it. A click must come before cycles for
 * a run to start, and the tests read the score label only after a paint. One test also runs
 * cycle() on its own thread while the test thread keeps clicking.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;

public class SokuTest
{
	static final int W = 600;
	static final int H = 400;

	static MouseEvent mouse(Board board, int id, int x, int y)
	{
		// The arguments are: no timestamp, no modifiers, the pointer position, one click and no
		// popup trigger.
		return new MouseEvent(board, id, 0, 0, x, y, 1, false);
	}

	static void click(Board board)
	{
		// The position is (0, 0) because the tests use clicks only to start or restart a run.
		board.mouseClicked(mouse(board, MouseEvent.MOUSE_CLICKED, 0, 0));
	}

	/** Points the mouse at (x, y) and gives the player 200 ticks to get there. */
	static void steer(Board board, int x, int y)
	{
		board.mouseMoved(mouse(board, MouseEvent.MOUSE_MOVED, x, y));
		for(int i = 0; i < 200; i++)
		{
			// no ball may end the run on the way
			board.balls.clear();
			board.cycle();
		}
	}

	static BufferedImage paint(Board board)
	{
		BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		board.paint(image.createGraphics());
		return image;
	}

	static int sprite(String name) throws Exception
	{
		// The sprite's top-left pixel colour stands for the whole sprite when painted pixels are
		// compared.
		return ImageIO.read(SokuTest.class.getResource(name)).getRGB(0, 0);
	}

	@Test
	public void startOpensTheWindowAndIdlesAtTheCentre() throws Exception
	{
		Soku frame = new Soku();
		try
		{
			assertTrue(frame.isVisible());
			assertEquals("Soku", frame.getTitle());
			assertFalse(frame.isResizable());
			// the play area inside the window's borders, once a window manager has drawn them
			Component board = frame.getContentPane().getComponent(0);
			assertTrue(board instanceof Board);
			// Polls up to 50 times, 40 ms apart, so the window has about two seconds to get its
			// final size.
			for(int i = 0; i < 50 && (board.getWidth() != W || board.getHeight() != H); i++)
			{
				Thread.sleep(40);
			}
			assertEquals(W, board.getWidth());
			assertEquals(H, board.getHeight());
		}
		finally
		{
			frame.dispose();
		}

		Board board = new Board(W, H);
		int player1 = sprite("player1.png");
		int player2 = sprite("player2.png");
		boolean seen1 = false;
		boolean seen2 = false;
		// Across 300 idle cycles the centre pixel must show each of the two player sprites at
		// least once, and no score is shown.
		for(int i = 0; i < 300; i++)
		{
			board.cycle();
			int centre = paint(board).getRGB(W / 2, H / 2);
			seen1 |= centre == player1;
			seen2 |= centre == player2;
		}
		assertTrue(seen1 && seen2);
		assertEquals("", board.score.getText());
	}

	@Test
	public void clickStartsARunAndTheScoreRises() throws Exception
	{
		Board board = new Board(W, H);
		click(board);
		assertFalse(board.stop);
		assertTrue(board.balls.isEmpty());
		// The first 99 cycles of a run spawn no ball, and the 100th spawns exactly one, after
		// which the score reads 10.
		for(int i = 0; i < 99; i++)
		{
			board.cycle();
		}
		assertTrue(board.balls.isEmpty());
		board.cycle();
		assertEquals(1, board.balls.size());
		paint(board);
		assertEquals("Score: 10", board.score.getText());

		// clicks while the loop runs over the balls must not break it
		Throwable[] failure = new Throwable[1];
		Thread loop = new Thread(() -> {
			try
			{
				while(!Thread.interrupted())
				{
					board.cycle();
				}
			}
			catch(Throwable e)
			{
				failure[0] = e;
			}
		});
		loop.start();
		// Before each click it waits until there are at least three balls, the run has stopped or
		// the loop has died, so clicks land while cycle() walks a list that is not empty.
		for(int i = 0; i < 200 && loop.isAlive(); i++)
		{
			while(loop.isAlive() && board.balls.size() < 3 && !board.stop)
			{
				Thread.sleep(1);
			}
			click(board);
		}
		loop.interrupt();
		loop.join();
		assertNull(failure[0]);
	}

	@Test
	public void playerSteersTowardTheMouseWithinTheArea()
	{
		Board board = new Board(W, H);
		click(board);
		double x = board.playerX;
		double y = board.playerY;
		// a gap of 10 moves 30% of it
		board.mouseMoved(mouse(board, MouseEvent.MOUSE_MOVED, (int) x + 14 + 10, (int) y + 22));
		board.cycle();
		assertEquals(x + 0.3 * (10 - (x - (int) x)), board.playerX, 1e-9);
		assertEquals(y + 0.3 * (0 - (y - (int) y)), board.playerY, 1e-9);

		// a far pointer moves at most 15 in total
		x = board.playerX;
		y = board.playerY;
		board.mouseMoved(mouse(board, MouseEvent.MOUSE_MOVED, 500, 300));
		board.cycle();
		assertTrue(board.playerX > x && board.playerY > y);
		assertEquals(15, board.playerX - x + board.playerY - y, 1e-9);

		// Far pointers pin the player to the clamps: x runs from 0 to W - 20 and y from 20 to H -
		// 20.
		steer(board, -1000, 1000);
		assertEquals(0, board.playerX, 0);
		assertEquals(H - 20, board.playerY, 0);
		steer(board, 2000, -2000);
		assertEquals(W - 20, board.playerX, 0);
		assertEquals(20, board.playerY, 0);
	}

	@Test
	public void ballsSpawnJustOutsideOneEdgeWithSpeedFive()
	{
		Random rand = new Random(7);
		for(int i = 0; i < 500; i++)
		{
			Ball b = new Ball(rand, W, H);
			// A ball spawns just beyond one edge, at x -41 or W + 20 or at y -42 or H + 20, with
			// its other coordinate inside the area, and exactly one of the two cases holds.
			boolean side = (b.x == -41 || b.x == W + 20) && b.y >= 0 && b.y < H;
			boolean topOrBottom = (b.y == -42 || b.y == H + 20) && b.x >= 0 && b.x < W;
			assertTrue(b.x + "," + b.y, side != topOrBottom);
			assertEquals(5, Math.abs(b.dx) + Math.abs(b.dy), 1e-9);
		}
	}

	@Test
	public void ballsPastAnEdgeTurnBackIn()
	{
		Board board = new Board(W, H);
		click(board);
		// Each row is x, y, dx, dy for a ball heading out past the left, right, top and bottom
		// edge in turn, and one cycle must reverse that component.
		double[][] outward = { { -5, 200, -3, 1 }, { W - 10, 200, 3, 1 }, { 300, 10, 1, -3 }, { 300, H - 10, 1, 3 } };
		for(double[] o : outward)
		{
			Ball b = new Ball(board.rand, W, H);
			b.x = o[0];
			b.y = o[1];
			b.dx = o[2];
			b.dy = o[3];
			board.balls.add(b);
		}
		board.cycle();
		assertTrue(board.balls.get(0).dx > 0);
		assertTrue(board.balls.get(1).dx < 0);
		assertTrue(board.balls.get(2).dy > 0);
		assertTrue(board.balls.get(3).dy < 0);
		assertFalse(board.stop);
	}

	@Test
	public void contactEndsTheRunAndAClickRestarts() throws Exception
	{
		Board board = new Board(W, H);
		click(board);
		// the player settles in the top-left corner, centre (9.5, 29.5), and stays there
		steer(board, 0, 0);
		// (14, 42) is the settled corner (0, 20) plus (14, 22), so the target equals the current
		// position and the player stays still.
		board.mouseMoved(mouse(board, MouseEvent.MOUSE_MOVED, 14, 42));
		// a ball 20 px right of the player, centre to centre, closing by 0.5 a tick
		Ball hit = new Ball(board.rand, W, H);
		hit.x = 19;
		hit.y = 18.5;
		hit.dx = -0.5;
		hit.dy = 0;
		board.balls.add(hit);
		// The first cycle leaves the run going and the score at 20, and the second stops it.
		board.cycle();
		assertFalse(board.stop);
		paint(board);
		assertEquals("Score: 20", board.score.getText());
		board.cycle();
		assertTrue(board.stop);
		BufferedImage image = paint(board);
		// (9, 29) is the player's centre, which shows the third sprite once the run has stopped.
		assertEquals(sprite("player3.png"), image.getRGB(9, 29));
		double ballX = hit.x;
		// While stopped, 50 cycles neither move the ball nor raise the score.
		for(int i = 0; i < 50; i++)
		{
			board.cycle();
		}
		paint(board);
		assertEquals(ballX, hit.x, 0);
		assertEquals("Score: 20", board.score.getText());

		// The restart click clears the balls, and the next paint shows a score of 0.
		click(board);
		assertFalse(board.stop);
		assertTrue(board.balls.isEmpty());
		paint(board);
		assertEquals("Score: 0", board.score.getText());
	}
}
