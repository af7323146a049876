/*
 * Draws a 16 by 16 orange circle as the icon, places it in the system tray with a popup menu, and
 * wires one item to show a three-second message and another to remove the icon and exit. All setup
 * runs on the event dispatch thread. Any failure prints the trace and exits with status 1.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.jtray.JTrayIcon;

/**
 * Puts an icon on the system tray, with a menu to show a message and to quit.
 * Run it after the build with: java -cp target/classes example/TrayExample.java
 */
public class TrayExample {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			BufferedImage icon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = icon.createGraphics();
			g.setColor(Color.ORANGE);
			g.fillOval(1, 1, 14, 14);
			g.dispose();

			try {
				// initSystemTray is called before any JTrayIcon is built, in the same order the
				// tests use.
				JTrayIcon.initSystemTray();
				JPopupMenu menu = new JPopupMenu();
				JTrayIcon tray = new JTrayIcon(icon, "Tray example", menu);
				JMenuItem show = new JMenuItem("Show message");
				show.addActionListener(e -> tray.displayMessage(icon, "Tray example", "A message from the tray.\nIt closes in 3 seconds.", 3000));
				JMenuItem quit = new JMenuItem("Quit");
				quit.addActionListener(e -> {
					tray.deleteTray();
					System.exit(0);
				});
				menu.add(show);
				menu.add(quit);
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}
		});
	}
}
