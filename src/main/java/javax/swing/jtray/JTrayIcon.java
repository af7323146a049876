package javax.swing.jtray;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/** 
 * Java implementation on a system tray.
 * For managing the Java tray you have to call {@link #initSystemTray()} before any other operation.
 */
public class JTrayIcon {

	/**
	 * Shared by every JTrayIcon. It is set once by initSystemTray and never reset.
	 */
	private static SystemTray awtSystemTray;
	private TrayIcon awtTrayIcon;

	private BufferedImage editedIcon;
	private Image originalIcon;
	private JPopupMenu menu;

	/**
	 * TrayIcon is not a Swing component, so this zero-size undecorated dialog and its label act as
	 * the invoker that JPopupMenu.show needs.
	 */
	private final JDialog dialog = new JDialog();
	private final JLabel invoker = new JLabel();

	/** 
	 * Initialize JTrayIcon for System Tray use.
	 * @throws UnsupportedOperationException if the system tray isn't supported by the current platform.
	 * */
	public static void initSystemTray() {
		if (awtSystemTray==null) {
			if (!SystemTray.isSupported())
				throw new UnsupportedOperationException("System Tray isn't supported");
			awtSystemTray = SystemTray.getSystemTray();
		}
	}

	/** Create an JTrayIcon.<br>
	 * The JTrayIcon is initialized and placed on the taskbar after the creation. 
	 * @param icon the image for the trayIcon.
	 * Pre-multiplied ARGB recommended.
	 * @param tooltip the tooltip for the trayIcon.
	 * @param menu the JPopupMenu for the TrayIcon.
	 * @throws AWTException if the tray icon can't be added to the system tray.
	 * */
	public JTrayIcon(Image icon, String tooltip, JPopupMenu menu) throws AWTException {

		this.originalIcon = icon;
		// The tray gets the composited copy, while originalIcon keeps the caller's image for
		// getIcon and the helper dialog.
		this.editedIcon = createIcon(icon);

		awtTrayIcon = new TrayIcon(editedIcon, tooltip);
		setJPopupMenu(menu);

		if (awtSystemTray==null)
			initSystemTray();
		// Throws AWTException if the platform refuses the icon. The click listener and the helper
		// dialog below are then never set up.
		awtSystemTray.add(awtTrayIcon);

		awtTrayIcon.addMouseListener(new JTrayIconListener());
		
		dialog.setUndecorated(true);
		dialog.add(invoker);
		dialog.setPreferredSize(new Dimension(0, 0));
		dialog.setModal(false);
		dialog.pack();

	}

	/**
	 * Delete the tray icon from the taskbar.
	 * */
	public void deleteTray() {
		awtSystemTray.remove(awtTrayIcon);
	}

	/** 
	 * Set the icon for the JTrayIcon
	 * @param icon the image shown on the trayIcon.
	 * */
	public void setIcon(Image icon) {
		this.originalIcon = icon;
		this.editedIcon = createIcon(icon);
		awtTrayIcon.setImage(editedIcon);
	}

	/** Set the tooltip of the {@link JTrayIcon}. */
	public void setTooltipText(String tooltip) {
		awtTrayIcon.setToolTip(tooltip);
	}

	/** Set the {@link TrayIcon} context menu. */
	public void setJPopupMenu(JPopupMenu menu) {

		// A null menu hides and drops the old one, then throws NullPointerException at
		// addPopupMenuListener.
		if (this.menu!=null && this.menu.isVisible())
			this.menu.setVisible(false);
		this.menu = menu;

		this.menu.addPopupMenuListener(new PopupMenuListener() {			
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// Every way the menu can close disposes the helper dialog, so it does not stay
				// open as an invisible window.
				dialog.dispose();
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				dialog.dispose();
			}
		});
		this.menu.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				dialog.dispose();
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});
	}

	/**
	 * Get the JPopupMenu of the JTrayIcon.
	 * @see {@link JPopupMenu}.
	 * */
	public JPopupMenu getJPopupMenu() {
		return menu;
	}
	
	/**
	 * Get the tooltip used for the trayIcon.
	 * @return the tooltip for the trayIcon.
	 * */
	public String getTooltipText() {
		return awtTrayIcon.getToolTip();
	}

	/**
	 * Get the image used for the trayIcon.
	 * @return the image for the trayIcon.
	 * */
	public Image getIcon() {
		return originalIcon;
	}

	/** 
	 * Display a message on the taskbar.
	 * @param img The image shown. Work only on linux.
	 * @param title The title of the message. Work only on linux.
	 * @param content The text of the message.
	 * @param duration The duration in milliseconds of the message. Work only on linux. 
	 * */
	public void displayMessage(Image img, String title, String content, long duration) {		
		// "nux" and "nix" match Linux and Unix os.name values. Elsewhere img and duration are
		// ignored and the native message is used.
		if (System.getProperty("os.name").contains("nux") || System.getProperty("os.name").contains("nix")) {
			JTrayIconMessage mess = new JTrayIconMessage(img,title,content);
			mess.show(duration);
		} else
			awtTrayIcon.displayMessage(title, content, TrayIcon.MessageType.NONE);
	}	
	
	/** Create the icon for the TrayIcon*/
	private BufferedImage createIcon(Image icon) {
		// The image must already be loaded. An unknown size is reported as -1, which BufferedImage
		// rejects.
		BufferedImage bi = new BufferedImage(icon.getWidth(null), icon.getHeight(null), BufferedImage.TYPE_4BYTE_ABGR_PRE);

		Graphics2D g = bi.createGraphics();
		if (System.getProperty("os.name").contains("nux") || System.getProperty("os.name").contains("nix")) {
			// paint a strip of the screen behind the icon before drawing it
			try {
				Robot r = new Robot();
				BufferedImage img = r.createScreenCapture(new Rectangle(0, 0, 1, 100));
				// The 1x100 capture is stretched to the icon width and 100 pixels high. If Robot
				// fails, the icon is drawn over a transparent background.
				g.drawImage(img, 0, 0, bi.getWidth(), 100, null);
			} catch (Exception exc) {}
			g.drawImage(icon, 0, 0, null);
		} else 
			g.drawImage(icon, 0, 0, null);
		g.dispose();

		return bi;
	}

	/** Shows the JPopupMenu for the trayIcon from a mouse listener. */ 
	private void showJPopupMenu(int x, int y) {
		dialog.setTitle(getTooltipText());
		dialog.setIconImage(originalIcon);
		// The dialog is asked to sit 10 pixels left of the screen edge, but the window manager may
		// place it elsewhere. Menu coordinates are relative to its label, so the label's screen
		// origin is taken off the click point.
		dialog.setLocation(-10, 0);
		dialog.setVisible(true);		
		dialog.requestFocus();
		Point origin = invoker.getLocationOnScreen();
		menu.show(invoker, x-origin.x, y-origin.y);
		menu.requestFocus();
	}
	
	/** Add an {@link MouseListener}. */
	public void addMouseListener(MouseListener l) {
		awtTrayIcon.addMouseListener(l);
	}

	/** Add an {@link MouseMotionListener}. */
	public void addMouseMotionListener(MouseMotionListener l) {
		awtTrayIcon.addMouseMotionListener(l);
	}

	/** Add an {@link ActionListener}. */
	public void addActionListener (ActionListener l) {
		awtTrayIcon.addActionListener(l);
	}
	
	
	private class JTrayIconListener implements MouseListener {
		@Override
		public void mouseClicked(MouseEvent e) {
			// Only a right click opens the menu. Listeners added through addMouseListener still
			// receive every event.
			if (e.getButton()==MouseEvent.BUTTON3)
				showJPopupMenu(e.getXOnScreen(),e.getYOnScreen());
		}
		@Override
		public void mousePressed(MouseEvent e) {
		}
		@Override
		public void mouseReleased(MouseEvent e) {
		}
		@Override
		public void mouseEntered(MouseEvent e) {
		}
		@Override
		public void mouseExited(MouseEvent e) {
		}
	}

	

}
