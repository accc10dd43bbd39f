import java.awt.Dimension;

import javax.swing.JFrame;

public class Soku extends JFrame 
{
	private static final long serialVersionUID = 1L;

	public Soku() 
	{
        // Board takes its play area from these dimensions, which match the frame's content area.
        add(new Board(600, 400));

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        getContentPane().setPreferredSize(new Dimension(600, 400));
        pack();
        setLocationRelativeTo(null);
        setTitle("Soku");
        // Board keeps the size from construction, so the window must not change.
        setResizable(false);
        setVisible(true);
    }
	
	public static void main(String[] args) {
		new Soku();
	}
}
