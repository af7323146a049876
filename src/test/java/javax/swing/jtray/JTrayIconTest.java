/*
 * Integration tests drive JTrayIcon against the real AWT SystemTray. Each test starts from exactly
 * one icon installed by addTray, which is removed again in deleteTray, so awtTrayIcon can always
 * take index 0. Clicks are simulated by calling the AWT icon's mouse listeners directly on the
 * event thread. Message windows are found by title among the live dialogs. Time-dependent checks
 * poll with sleeps instead of waiting on events.
 */
package javax.swing.jtray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs on a desktop with a system tray, a window manager and a compositor (see .ci/run). */
public class JTrayIconTest {

	/**
	 * JUnit builds a new instance for every test method, so these fields start fresh each time.
	 */
	private final BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
	private final JPopupMenu menu = new JPopupMenu();
	private JTrayIcon tray;

	@Before
	public void addTray() throws Exception {
		menu.add("Item");
		JTrayIcon.initSystemTray();
		tray = new JTrayIcon(image, "Tooltip", menu);
	}

	@After
	public void deleteTray() {
		// constructorAddsTheIconAndDeleteTrayRemovesIt already calls deleteTray, so this second
		// call must tolerate an icon that is already removed.
		tray.deleteTray();
	}

	private static TrayIcon awtTrayIcon() {
		// Index 0 is right only while the icon added in addTray is the only one in the tray.
		return SystemTray.getSystemTray().getTrayIcons()[0];
	}

	/** Sends a click to the TrayIcon's listeners, as the tray does. */
	private static void click(int button, int x, int y) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The source is a throwaway JLabel. The x and y values serve as both component and
			// screen coordinates, so the menu position can be checked against the screen point.
			// The click count is 1 and this is not a popup trigger.
			MouseEvent e = new MouseEvent(new JLabel(), MouseEvent.MOUSE_CLICKED, 0, 0, x, y, x, y, 1, false, button);
			for (MouseListener l : awtTrayIcon().getMouseListeners())
				l.mouseClicked(e);
		});
	}

	/** The dialog with this title that isn't disposed. */
	private static Dialog dialog(String title) {
		// Window.getWindows can still list disposed windows, so isDisplayable filters them out.
		// Null means no live dialog has that title.
		for (Window w : Window.getWindows())
			if (w.isDisplayable() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
				return (Dialog) w;
		return null;
	}

	@Test
	public void constructorAddsTheIconAndDeleteTrayRemovesIt() {
		assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length);
		assertEquals("Tooltip", awtTrayIcon().getToolTip());
		// The AWT icon holds a different image object from the one passed in, but of the same 16
		// by 16 size.
		assertNotSame(image, awtTrayIcon().getImage());
		assertEquals(16, awtTrayIcon().getImage().getWidth(null));
		assertEquals(16, awtTrayIcon().getImage().getHeight(null));
		tray.deleteTray();
		assertEquals(0, SystemTray.getSystemTray().getTrayIcons().length);
	}

	@Test
	public void rightClickShowsTheMenuAtTheClickPoint() throws Exception {
		List<MouseEvent> heard = new ArrayList<>();
		tray.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				heard.add(e);
			}
		});
		// A left click must not open the menu, yet both clicks reach listeners added through
		// JTrayIcon, which gives 2 events.
		click(MouseEvent.BUTTON1, 500, 300);
		assertFalse(menu.isVisible());
		click(MouseEvent.BUTTON3, 500, 300);
		assertTrue(menu.isShowing());
		assertEquals(new Point(500, 300), menu.getLocationOnScreen());
		assertEquals(2, heard.size());

		// The menu's invoker sits in a helper window that must exist while the menu is open and be
		// disposed once it is hidden.
		Window helper = SwingUtilities.getWindowAncestor(menu.getInvoker());
		assertTrue(helper.isDisplayable());
		SwingUtilities.invokeAndWait(() -> menu.setVisible(false));
		assertFalse(helper.isDisplayable());
	}

	@Test
	public void setIconAndSetTooltipTextReachTheTray() {
		BufferedImage other = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
		tray.setIcon(other);
		tray.setTooltipText("Other");
		assertSame(other, tray.getIcon());
		// getIcon returns the very image passed in, while the AWT icon only has to report the new
		// 24 pixel width.
		assertEquals(24, awtTrayIcon().getImage().getWidth(null));
		assertEquals("Other", awtTrayIcon().getToolTip());
	}

	@Test
	public void setJPopupMenuHidesTheOpenMenu() throws Exception {
		click(MouseEvent.BUTTON3, 500, 300);
		JPopupMenu other = new JPopupMenu();
		other.add("Other");
		SwingUtilities.invokeAndWait(() -> tray.setJPopupMenu(other));
		assertFalse(menu.isVisible());
		assertSame(other, tray.getJPopupMenu());
		click(MouseEvent.BUTTON3, 500, 300);
		assertTrue(other.isShowing());
		SwingUtilities.invokeAndWait(() -> other.setVisible(false));
	}

	@Test
	public void displayMessageShowsTheMessageForItsDuration() throws Exception {
		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		for (Image img : new Image[] { image, null }) {
			tray.displayMessage(img, "Title", "line one\nline two", 500);
			Dialog message = dialog("Title");
			// the window manager may report other bounds while it maps the window
			Thread.sleep(300);
			assertTrue(message.isShowing());
			// The 280 by 80 window sits 50 pixels from the right edge (330 = 280 + 50) and 50 from
			// the top, both with an image and with null.
			assertEquals(new Rectangle(screenWidth - 330, 50, 280, 80), message.getBounds());
			// Polls up to 50 times at 100 ms, about 5 seconds, for the 500 ms message to close
			// itself.
			for (int i = 0; i < 50 && message.isDisplayable(); i++)
				Thread.sleep(100);
			assertFalse(message.isDisplayable());
		}
	}

	@Test
	public void setOpacityFollowsThePointerDistance() throws Exception {
		JTrayIconMessage message = new JTrayIconMessage(null, "Opacity", "text");
		Dialog dialog = dialog("Opacity");
		Point center = dialog.getLocation();
		// Adding (140, 40), half of the 280 by 80 message size, turns the top-left corner into the
		// center.
		center.translate(140, 40);
		Robot robot = new Robot();
		// With the pointer 0, 100, 200 and 300 pixels below the center, the opacity is 0, then
		// 0.5, then fully opaque from 200 on.
		float[] expected = { 0f, 0.5f, 1f, 1f };
		for (int i = 0; i < expected.length; i++) {
			robot.mouseMove(center.x, center.y + 100 * i);
			robot.waitForIdle();
			// Called directly at each pointer position, so the assertion reads the opacity
			// computed for exactly that position.
			message.setOpacity();
			assertEquals(expected[i], dialog.getOpacity(), 0.01f);
		}
		dialog.dispose();
	}
}
