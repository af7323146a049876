/*
 * Two static helpers guard Window.setShape and Window.setOpacity behind a check on the window's
 * own graphics device. The shape needs PERPIXEL_TRANSPARENT support and the opacity needs
 * TRANSLUCENT support.
 */
package javax.swing.jtray;

import java.awt.GraphicsDevice;
import java.awt.Shape;
import java.awt.Window;

/**
 * Window shape and opacity for {@link JTrayIconMessage}.
 * Each call leaves the window as it is where its screen device doesn't support the effect.
 */
class AWTUtilitiesWrapper {

	/**
	 * Set the shape of the window.
	 * @param w the undecorated window.
	 * @param s the shape, in the window's coordinates.
	 * */
	public static void setWindowShape(Window w, Shape s) {
		// The device comes from the window's current graphics configuration, so a window on
		// another screen is judged by that screen.
		if (w.getGraphicsConfiguration().getDevice().isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSPARENT))
			w.setShape(s);
	}

	/**
	 * Set the opacity of the window.
	 * @param w the undecorated window.
	 * @param opacity from 0 (invisible) to 1 (opaque).
	 * */
	public static void setWindowOpacity(Window w, float opacity) {
		// Window.setOpacity also needs an undecorated window, as the parameter note says. This
		// check covers only device support.
		if (w.getGraphicsConfiguration().getDevice().isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT))
			w.setOpacity(opacity);
	}
}
