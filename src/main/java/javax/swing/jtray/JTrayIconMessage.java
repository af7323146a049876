/*
 * Shows a small popup notification near the top right of the screen, drawn by hand rather than
 * with Swing layout. The constructor builds an undecorated, unfocusable dialog whose only
 * component hands painting to paint. Calling show makes the dialog visible, gives it rounded
 * corners, and starts a thread that updates the opacity from the pointer position every 5 ms until
 * the duration has elapsed, then disposes the dialog.
 */
package javax.swing.jtray;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JDialog;

public class JTrayIconMessage {

	private Image img;
	private String title;
	private String[] content;

	private JDialog dialog = new JDialog();

	/** Create a message to show with JTrayIcon */
	public JTrayIconMessage(Image img, String title, String content) {
		this.img = img;
		this.title = title;
		// Each newline-separated piece is painted on its own row by paint.
		this.content = content.split("\n");

		dialog.setModal(false);
		dialog.setUndecorated(true);
		dialog.setPreferredSize(new Dimension(280, 80));
		// With the 280-pixel width, x = screen width - 330 leaves a 50-pixel right margin,
		// matching the 50-pixel top offset.
		dialog.setLocation(Toolkit.getDefaultToolkit().getScreenSize().width-330, 50);
		dialog.setFocusable(false);
		dialog.setTitle(title);
		dialog.setIconImage(img);

		JComponent component = new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				JTrayIconMessage.this.paint(g);
			}
		};
		dialog.add(component);

		dialog.pack();
	}

	protected void paint(Graphics gg) {
		Graphics2D g	= (Graphics2D) gg;
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, dialog.getWidth(), dialog.getHeight());
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// The image is scaled to the dialog height minus a 20-pixel margin, keeping its aspect
		// ratio. For example, an 80-high dialog and a 32x32 icon give 60x60. A null image gives 0,
		// so text starts at x=20.
		int imgH = img==null ? 0 : dialog.getHeight()-20;
		int imgW = img==null ? 0 : (int) (img.getWidth(null)*((float)imgH/img.getHeight(null)));
		g.drawImage(img, 10, 10, imgW, imgH, null);

		g.setColor(Color.WHITE);
		// Content rows start at y=54 and step 14 pixels, below the title at y=25.
		for (int i=0; i<content.length; i++)
			g.drawString(content[i], 20+imgW, 40+(i+1)*14);
		
		// The bold font is set after the content is drawn, so only the title is bold.
		g.setFont(g.getFont().deriveFont(Font.BOLD));
		g.drawString(title, 20+imgW, 25);
	}

	/** Show the message */
	public void show(long duration) {
		dialog.setVisible(true);
		AWTUtilitiesWrapper.setWindowShape(dialog, 
				new RoundRectangle2D.Float(0.0f, 0.0f, dialog.getWidth(), dialog.getHeight(), 15.0f, 15.0f));

		Thread t = new Thread() {
			@Override
			public void run() {

				// Counts the duration in 5 ms sleeps. A zero or negative duration skips the loop,
				// so the message is disposed at once.
				for (long i=0; i<duration; i+=5) {
					try { Thread.sleep(5); }
					catch (Exception e) {}
					setOpacity();

				}
				dialog.setVisible(false);
				dialog.dispose();
			}
		};
		t.start();
	}

	/** Fades the message out as the mouse pointer gets closer to its center. */
	public void setOpacity() {
		Point p = MouseInfo.getPointerInfo().getLocation();
		Point dialogPoint = dialog.getLocation();
		dialogPoint.x += dialog.getWidth()/2;
		dialogPoint.y += dialog.getHeight()/2;
		double dist = p.distance(dialogPoint);
		// The distance is scaled so that 200 pixels or more gives full opacity. For example, a
		// pointer 100 pixels from the center gives 0.5.
		double alpha = dist/200;
		if (alpha<=0)
			AWTUtilitiesWrapper.setWindowOpacity(dialog, 0);
		else if (alpha>=1)
			AWTUtilitiesWrapper.setWindowOpacity(dialog, 1);
		else
			AWTUtilitiesWrapper.setWindowOpacity(dialog, (float) alpha);

	}
}
