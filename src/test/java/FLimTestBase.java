/*
 * Each test starts a fresh FLim window and drives it only through components found by type or by
 * action command. Checks run only after the event queue and every FLImageProcess thread have
 * finished. Modal dialogs are handled by queueing the click with invokeLater and then polling for
 * the window it opens. Private FLim fields are read by reflection to check labels and to fill text
 * fields.
 */
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts FLim as main does and drives it as a user would: presses its buttons, answers its file
 * choosers and option panes, and waits for its processes. Any exception thrown on the event
 * thread or in a process fails the test.
 */
public abstract class FLimTestBase {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	protected FLim flim;
	/**
	 * A synchronized Vector is used because the handler adds from whichever thread died while the
	 * test thread reads the list.
	 */
	private final List<Throwable> errors = new Vector<Throwable>();
	
	@Before public void start() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
		FLim.main(new String[0]);
		// Frame.getFrames also lists disposed frames from earlier tests, so only a showing FLim is
		// taken.
		for (Frame f : Frame.getFrames())
			if (f instanceof FLim && f.isShowing()) flim = (FLim)f;
		idle();
	}
	
	@After public void stop() throws Exception {
		idle();
		// Every window is disposed, including dialogs left open, so that showing() in the next
		// test can't find them.
		for (Window w : Window.getWindows()) w.dispose();
		assertTrue("uncaught: " + errors, errors.isEmpty());
	}
	
	// pixel (x, y) = (20x, 20y, 50)
	protected File image(String name, int w, int h) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) image.setRGB(x, y, (20 * x) << 16 | (20 * y) << 8 | 50);
		File file = new File(folder.getRoot(), name);
		// The format comes from the last three letters of the name, so a.png gives png.
		ImageIO.write(image, name.substring(name.length() - 3), file);
		return file;
	}
	
	protected void open(File... files) throws Exception {
		pressLater("open");
		choose(files);
	}
	
	protected void idle() throws Exception {
		// Every live FLImageProcess thread is joined first. The empty invokeAndWait then returns
		// only after the events those threads queued have been handled.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof FLImageProcess) t.join();
		SwingUtilities.invokeAndWait(() -> {});
	}
	
	protected void press(String cmd) throws Exception {
		SwingUtilities.invokeAndWait(() -> button(flim, cmd).doClick());
		idle();
	}
	
	// for a command that shows a modal dialog
	protected void pressLater(String cmd) {
		// This must not wait, because the click blocks inside the modal dialog until the test
		// answers it with choose or answer.
		SwingUtilities.invokeLater(() -> button(flim, cmd).doClick());
	}
	
	protected void choose(File... files) throws Exception {
		JFileChooser fc = showing(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> { fc.setSelectedFiles(files); fc.approveSelection(); });
		idle();
	}
	
	protected void answer(int option) throws Exception {
		JOptionPane pane = showing(JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> pane.setValue(option));
		idle();
	}
	
	protected <T extends Component> T showing(Class<T> type) throws Exception {
		// Polls every 50 ms for up to 200 tries, about ten seconds, and returns the first match in
		// the first showing window that holds one.
		for (int i = 0; i < 200; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w.isShowing() && find(w, type) != null) return find(w, type);
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}
	
	/**
	 * Depth-first search that returns the first component of the type, counting the starting
	 * component itself.
	 */
	protected static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container)c).getComponents()) {
				T found = find(child, type);
				if (found != null) return found;
			}
		return null;
	}
	
	protected static AbstractButton button(Component c, String cmd) {
		if (c instanceof AbstractButton && cmd.equals(((AbstractButton)c).getActionCommand()))
			return (AbstractButton)c;
		if (c instanceof Container)
			for (Component child : ((Container)c).getComponents()) {
				AbstractButton found = button(child, cmd);
				if (found != null) return found;
			}
		return null;
	}
	
	protected Object field(String name) throws Exception {
		java.lang.reflect.Field f = FLim.class.getDeclaredField(name);
		// getDeclaredField finds non-public fields too, and setAccessible lets them be read.
		f.setAccessible(true);
		return f.get(flim);
	}
	
	protected String text(String name) throws Exception {
		Object c = field(name);
		return c instanceof JLabel ? ((JLabel)c).getText() : ((JTextComponent)c).getText();
	}
	
	protected void type(String name, String value) throws Exception {
		JTextComponent c = (JTextComponent)field(name);
		SwingUtilities.invokeAndWait(() -> c.setText(value));
	}
	
	protected Component center() {
		// Returns the centre component of FLim's content pane. When no image is shown, the tests
		// expect a status label there. The cast requires the pane to use a BorderLayout.
		return ((BorderLayout)flim.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
	}
}
