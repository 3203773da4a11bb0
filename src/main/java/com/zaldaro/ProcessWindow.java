package com.zaldaro;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Using Jframes <br>
 * A progress window with a stop button, a progress label and a log that can be saved.
 */
class ProcessWindow
{

	public JFrame        aFrame;
	public ActionListener stopListener;
	public ActionListener saveListener;
	public JButton       jStop;
	public JButton       jSave;
	public JLabel        jPercent = null;
	public JLabel        jMessage = null;
	public JTextArea     jLog = null;
	public JScrollPane   jScrollPane;
	/**
	 * Cleared on the event thread by the stop button and read by the worker thread in setState and
	 * the wait loops, so it is volatile.
	 */
	public volatile boolean bState = true;




	/**
	 * Called from the worker loop. It returns false once stop has been pressed or the window is
	 * closed, and the caller should then end its work. Each call sleeps about 20 ms in total.
	 */
	public boolean setState(final int iCount, final int iP, final String sMes, final String sAppend)
	{

		Thread.yield();
		try { Thread.sleep(10); } catch (Exception ignored) {}

		if (!bState)
		{
			return false;
		}

		if (aFrame == null)
		{
			return false;
		}
		// update the components on the event dispatch thread
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run() 
			{
				// An iCount of zero or less leaves the progress label unchanged. With iP 25 and
				// iCount 200 the label reads "25/200 - 12%", because integer division drops the
				// fraction. When iP equals iCount, only "# 25" is shown.
				if (iCount > 0)
				{
					if (iCount == iP)
					{
						jPercent.setText("# " + iP);
					} else
					{
						jPercent.setText("" + iP + "/" + iCount + " - " + iP * 100 / iCount + "%");
					}
				}

				if (sMes != null)
				{
					jMessage.setText(sMes);
				}

				if (sAppend != null && jLog != null)
				{
					jLog.append(sAppend);
					// Selecting all leaves the caret at the end of the text.
					jLog.selectAll();
				}

			}
		});
		aFrame.repaint();

		Thread.yield();// give the thread cycles to display this string
		try { Thread.sleep(10); } catch (Exception ignored) {}

		return true;
	}
	/**
	 * close is to finish with thread (stop the process!)
	 *
	 * @param iCount seconds to wait before the window is disposed, unless stop is pressed
	 * @param sButton text for the stop button
	 *
	 */
	public void close(int iCount, String sButton)
	{
		if(aFrame == null || jStop == null)
		{
			aFrame = null;
			return;
		}

		jStop.setText(sButton);

	    // Waits up to iCount seconds in one-second steps and ends early once stop clears bState.
	    // With an iCount of zero the window is disposed at once.
	    for (int i=0; i < iCount && bState; i++)
	    {
	    	Thread.yield();// give the thread cycles to display this string
	    	try { Thread.sleep(1000); } catch (Exception ignored) {}
	    }
		aFrame.dispose();
		// From here on, setState returns false and show does nothing, so this instance cannot be
		// shown again.
		aFrame = null;
	}

	/**
	 * show is to start a new thread
	 *
	 * @param sButton text for the stop button
	 * @param sTitle window title
	 *
	 */
	public void show(String sTitle, String sButton)
	{
		if (aFrame == null)
		{
			return;
		}
		// Resets the stop flag so that a window stopped earlier counts as running again.
		bState = true;

		aFrame.setTitle(sTitle);
		jStop.setText(sButton);

		jPercent.setText("0000/0000 - 000%");
		jMessage.setText(".");

	    aFrame.setVisible(true);
	}

	/**
	 * hide is not to close the window; it waits and leaves the window shown
	 *
	 * @param iCount seconds to wait, unless stop is pressed
	 * @param sButton text for the stop button
	 *
	 */
	public void hide(int iCount, String sButton)
	{
		if(aFrame == null || jStop == null)
		{
			return;
		}

		jStop.setText(sButton);

	    // The same wait as in close, but the window stays up afterwards.
	    for (int i=0; i < iCount && bState; i++)
	    {
	    	Thread.yield();// give the thread cycles to display this string
	    	try { Thread.sleep(1000); } catch (Exception ignored) {}
	    }
		aFrame.setVisible(true);
	}

	public class StopListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			stopActionPerformed(e, false);
		}
	}

// The popUp Save dialog box:
	public JFileChooser          aFC = new JFileChooser();
	public class	SaveListener implements ActionListener {
	  public void actionPerformed(ActionEvent e) {
	    int returnVal = aFC.showSaveDialog(null);

	    if (returnVal == JFileChooser.APPROVE_OPTION)
		{
		      try
			  {
				  // An existing file is deleted and created anew, so the log replaces its contents
				  // rather than being added to them.
				  if (aFC.getSelectedFile().exists() )
					{
							aFC.getSelectedFile().delete();
					}
					aFC.getSelectedFile().createNewFile();

					// FileWriter writes with the platform default charset.
					try (FileWriter aOut = new FileWriter( aFC.getSelectedFile() )) {
						jLog.write(aOut);
						aOut.flush();
					}
				} catch(Exception ee)
			  {
				JOptionPane.showMessageDialog(null,"ERROR saving file:" + ee.toString());
			  }

	    } else
		{
			JOptionPane.showMessageDialog(null,"No file selected");
	    }

	  }
	}

	/**
	 * ProcessWindow is a window with a STOP button to control another thread.
	 * Pressing the stop button clears bState, which setState reports back to the looping thread.
	 *
	 * @param sTitle window title
	 * @param iWidth window width
	 * @param iHeight window height
	 * @param sStopButton text for the stop button
	 * @param bShow whether the window is shown at once
	 */

	public ProcessWindow(String sTitle, int iWidth, int iHeight, String sStopButton, boolean bShow)
	{
		bState = true;

		// create a new empty frame
		aFrame = new JFrame(sTitle);
		aFrame.setSize(iWidth, iHeight);
		// The title bar close button is ignored; the window goes away only through close.
		aFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE); // or just do nothing!



	// define the main panel:
		JPanel paFrame = new JPanel();
		paFrame.setBorder(BorderFactory.createEmptyBorder(5, 15, 15, 15));
		paFrame.setLayout(new BorderLayout());


//button: to stop the process
		jStop          = new JButton(sStopButton);
		stopListener   = new StopListener();
		jStop.addActionListener(stopListener);

//button: to allow saving of the log
		jSave          = new JButton("Save");
		saveListener   = new SaveListener();
		jSave.addActionListener(saveListener);



		jPercent = new JLabel("0000/0000 - 000%");
		jMessage = new JLabel(".");
		JLabel aLabel = new JLabel();
		aLabel.setText(".");

// List our components:
		JPanel aPanel = new JPanel();
		JPanel bPanel = new JPanel();
		JPanel cPanel = new JPanel();
		aPanel.setLayout(new BorderLayout());
		bPanel.add(jStop);
		bPanel.add(jSave);
		aPanel.add(bPanel,"West");
		cPanel.add(aLabel);
		cPanel.add(jPercent);
		cPanel.add(jMessage);
		aPanel.add(cPanel,"East");

		paFrame.add(aPanel, "North");

		jLog = new JTextArea(".");
		jLog.setLineWrap(true);
		jLog.setWrapStyleWord(true);
		jScrollPane = new JScrollPane(jLog);

		paFrame.add(jScrollPane, "Center");


	    aFrame.getContentPane().add(paFrame);

	    aFrame.setVisible(bShow);
	}

	public void stopActionPerformed(ActionEvent e, boolean bForce)
	{
		bState = false;
	}






} // class ProcessWindow
