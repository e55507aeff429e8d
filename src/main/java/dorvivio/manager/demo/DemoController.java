/*
 * A small Swing window with Pause, Play and Step buttons that gates a worker thread. The button
 * listeners run on the event thread and only set two volatile flags, and tryWait, called from the
 * worker, polls them. The window starts paused, so the first tryWait blocks until Play or Step is
 * pressed.
 */
package dorvivio.manager.demo;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

public class DemoController {
	private JFrame controlFrame;
	private JButton pauseButton;
	private JButton playButton;
	private JButton stepButton;
	/**
	 * Starts true so the first tryWait blocks; both flags are volatile because the event thread
	 * writes them and a different thread polls them.
	 */
	private volatile boolean shouldWait = true;
	private volatile boolean shouldStep = false;

	/**
	 * With build false the constructor returns before any frame or button exists, so nothing in
	 * this class can ever change the two flags for that instance.
	 */
	public DemoController(boolean build) {
		if (build == true) {
			controlFrame = new JFrame();
		} else {
			return;
		}

		Container c = controlFrame.getContentPane();
		c.setLayout(new GridLayout(1, 3));

		pauseButton = new JButton("Pause");
		playButton = new JButton("Play");
		stepButton = new JButton("Step");

		c.add(pauseButton);
		c.add(playButton);
		c.add(stepButton);
		
		pauseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				shouldWait = true;
				pauseButton.setEnabled(false);
				stepButton.setEnabled(true);
				playButton.setEnabled(true);
			}
		});
		
		playButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				shouldWait = false;
				pauseButton.setEnabled(true);
				stepButton.setEnabled(false);
				playButton.setEnabled(false);
			}
		});
		
		stepButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				shouldStep = true;
			}
		});
		
		// Pause starts disabled to match the paused starting state; Play and Step start enabled.
		pauseButton.setEnabled(false);
		
		controlFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		controlFrame.setBounds(10, 100, 210, 55);
		controlFrame.setVisible(true);
		controlFrame.setResizable(false);
		controlFrame.setTitle("Demo Controller");
	}
	
	/**
	 * While paused, polls every 500 ms until a Step press breaks the loop; while playing, it
	 * returns at once. The flag is then cleared, so each Step press releases one call: paused, one
	 * press, one return, and the next call waits again.
	 */
	public void tryWait() {
		while(shouldWait) {
			if(!shouldStep) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					System.err.println("Thread sleep interrupted. This should never happen");
					e.printStackTrace();
					System.exit(1);
				}
			} else {
				break;
			}
		}
		if(shouldStep) {
			shouldStep = false;
		}
	}

	/**
	 * Demo loop that prints a counter once a second, with each iteration gated by tryWait.
	 */
	public static void main(String[] args) {
		DemoController d = new DemoController(true);
		int i = 0;
		System.out.println("foo");
		d.tryWait();
		System.out.println("bar");
		for(;;) {
			System.out.println("i = " + i);
			try {
				Thread.sleep(1000);
				
			} catch (InterruptedException e) {
				System.err.println("Thread sleep interrupted. This should never happen");
				e.printStackTrace();
				System.exit(1);
			}
			d.tryWait();
			i++;
		}
	}
	
}
