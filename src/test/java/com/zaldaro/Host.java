package com.zaldaro;

import com.canto.cumulus.Pack;
import com.canto.cumulus.Server;
import com.canto.cumulus.ejp.EJP;
import com.canto.cumulus.modules.RegistryManager;
import com.canto.cumulus.ui.Application;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The tests' hands on the host: opens a server folder in the stand-in host, loads the plug-in
 * as the host does, and answers the dialogs a person would, from the test's own thread.
 */
final class Host {

	/**
	 * Milliseconds that every wait for a window or a dialog may last.
	 */
	private static final long TIMEOUT = 30000;

	/** The plug-in as the host loaded it. */
	static EJP ejp = null;

	/** A catalog folder "Photos" under a new server folder, with a JPEG of each size given (w, h, ...). */
	static File server(File dir, int... sizes) throws Exception {
		File folder = new File(dir, "Photos");
		folder.mkdirs();
		// Sizes come as width and height pairs; an odd count throws
		// ArrayIndexOutOfBoundsException. Files are named img1.jpg, img2.jpg and so on.
		for (int i = 0; i < sizes.length; i += 2) {
			image(new File(folder, "img" + (i / 2 + 1) + ".jpg"), sizes[i], sizes[i + 1]);
		}
		return dir;
	}

	static File image(File f, int iW, int iH) throws Exception {
		f.getParentFile().mkdirs();
		BufferedImage bi = new BufferedImage(iW, iH, BufferedImage.TYPE_INT_RGB);
		// An all-white picture makes red or dark pixels that the tests count come only from drawn
		// marks.
		for (int x = 0; x < iW; x++) for (int y = 0; y < iH; y++) bi.setRGB(x, y, 0xFFFFFF);
		ImageIO.write(bi, "jpeg", f);
		return f;
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Opens the server folder as the host's current collection, with the plug-in loaded. */
	static Application open(File serverFolder) throws Exception {
		Application app = Application.getInstance();
		app.open(new Server(serverFolder));
		// The plug-in is loaded once per test run; later opens keep the same instance.
		if (ejp == null) ejp = app.loadEJP("com.zaldaro.QuickExportejp");
		// With no rows this clears the selection, so every test starts with none.
		select();
		return app;
	}

	/** Stores that one template as the plug-in's templates (null: none stored). */
	static void store(String sElement) {
		Pack pack = new Pack();
		pack.putString(1, "<QUICKEXPORT>\r<ELEMENT>\r" + sElement + "\r</ELEMENT>\r</QUICKEXPORT>\r");
		// A null pack takes the stored templates away, and the built-in ones are offered again.
		RegistryManager.getInstance().getGeneralEJPRegistry().storePreferences(null, "com.zaldaro.QuickExport", sElement == null ? null : pack);
	}

	static JFrame window() {
		for (Frame f : Frame.getFrames()) {
			if ("Cumulus".equals(f.getTitle())) return (JFrame) f;
		}
		return null;
	}

	/** The last menu item of the host window with that text, or null. */
	static JMenuItem menuItem(String sText) {
		List<JMenuItem> items = new ArrayList<JMenuItem>();
		if (window() != null) {
			for (int i = 0; i < window().getJMenuBar().getMenuCount(); i++) items(window().getJMenuBar().getMenu(i), items);
		}
		JMenuItem found = null;
		// The last match wins, so with a repeated text the item latest in the menus, searched
		// depth first, is pressed.
		for (JMenuItem item : items) if (sText.equals(item.getText())) found = item;
		return found;
	}

	static void items(JMenu menu, List<JMenuItem> items) {
		for (Component c : menu.getMenuComponents()) {
			items.add((JMenuItem) c);
			if (c instanceof JMenu) items((JMenu) c, items);
		}
	}

	static void clickMenu(String sText) throws Exception {
		press(menuItem(sText));
	}

	/** Clicks the button as a person would; a dialog it opens stays open. */
	static void press(AbstractButton b) throws Exception {
		// invokeLater, because doClick can open a modal dialog that blocks until it is answered;
		// the empty invokeAndWait comes back once the click has started, since a modal dialog
		// keeps handling events.
		SwingUtilities.invokeLater(() -> b.doClick());
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Selects these rows of the window's record list (none: no selection). */
	static void select(int... rows) throws Exception {
		JList<?> list = search(window(), JList.class, l -> true);
		SwingUtilities.invokeAndWait(() -> list.setSelectedIndices(rows));
	}

	/** Waits for a showing window holding a component of that type that the test accepts. */
	static <T> T find(Class<T> type, Predicate<T> test) throws Exception {
		// Polls every 50 ms until TIMEOUT, then fails with an AssertionError.
		long lEnd = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < lEnd) {
			for (Window w : Window.getWindows()) {
				T c = w.isShowing() ? search(w, type, test) : null;
				if (c != null) {
					// a dialog takes its answer once its showing has been handled
					Thread.sleep(100);
					SwingUtilities.invokeAndWait(() -> { });
					return c;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	static <T> T search(Component c, Class<T> type, Predicate<T> test) {
		// Depth first, so the first match in component order is returned.
		if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = search(child, type, test);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void click(String sText) throws Exception {
		// Only showing buttons count, so a button with that text on a hidden window is never
		// pressed.
		press(find(AbstractButton.class, x -> sText.equals(x.getText()) && x.isShowing()));
	}

	/** Closes the progress window, when done, with that button, and waits until it is gone. */
	static void close(String sText) throws Exception {
		AbstractButton b = find(AbstractButton.class, x -> sText.equals(x.getText()) && x.isShowing());
		press(b);
		long lEnd = System.currentTimeMillis() + TIMEOUT;
		while (SwingUtilities.getWindowAncestor(b).isShowing() && System.currentTimeMillis() < lEnd) Thread.sleep(50);
	}

	/** The text of the message shown, answered with OK. */
	static String message() throws Exception {
		JOptionPane pane = find(JOptionPane.class, p -> p.getMessage() instanceof String);
		String s = (String) pane.getMessage();
		click("OK");
		return s;
	}

	/** Picks the item in the chooser shown and answers OK; gives the items it offered. */
	static List<Object> choose(Object item) throws Exception {
		// Only a combo box inside an option pane counts, so combo boxes of other windows are
		// passed over.
		JComboBox<?> box = find(JComboBox.class, b -> SwingUtilities.getAncestorOfClass(JOptionPane.class, b) != null);
		List<Object> offered = new ArrayList<Object>();
		for (int i = 0; i < box.getItemCount(); i++) offered.add(box.getItemAt(i));
		SwingUtilities.invokeAndWait(() -> box.setSelectedItem(item));
		click("OK");
		return offered;
	}

	/** Picks the file or folder in the file chooser shown. */
	static void chooseFile(File f) throws Exception {
		JFileChooser chooser = find(JFileChooser.class, c -> true);
		// Selecting and approving in one task on the event thread keeps the chooser from changing
		// in between.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
	}
}
