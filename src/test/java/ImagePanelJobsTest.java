/*
 * Tests the image panel and FLim's processes on one 10x10 image. They send mouse events straight
 * to the panel, type into FLim's fields, then compare field texts, pixels of the current image,
 * and the panel painted into an offscreen image.
 */
import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

// jobs 8 to 13 and 15 on a 10x10 image whose pixel (x, y) is (20x, 20y, 50)
public class ImagePanelJobsTest extends FLimTestBase {
	
	@Before public void openImage() throws Exception {
		open(image("a.png", 10, 10));
	}
	
	private void mouse(int id, int x, int y) throws Exception {
		ImagePanel panel = find(flim, ImagePanel.class);
		// The event is dispatched on the event thread, so the panel's mouse listener runs as it
		// would for a real press, drag or release.
		SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(
				new MouseEvent(panel, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}
	
	private void drag(int x1, int y1, int x2, int y2) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1);
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2);
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2);
	}
	
	private int rendered(int x, int y) throws Exception {
		ImagePanel panel = find(flim, ImagePanel.class);
		BufferedImage out = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
		// Painting into an offscreen image shows the drawn rectangle and pixel marks. The alpha
		// byte is masked off.
		SwingUtilities.invokeAndWait(() -> panel.paint(out.getGraphics()));
		return out.getRGB(x, y) & 0xFFFFFF;
	}
	
	private String ranges() throws Exception {
		return text("xminTF") + "-" + text("xmaxTF") + " " + text("yminTF") + "-" + text("ymaxTF");
	}
	
	private int pixel(int x, int y) {
		return flim.currentImage.getImage().getRGB(x, y) & 0xFFFFFF;
	}
	
	private void select(String combo, String item) throws Exception {
		JComboBox box = (JComboBox)field(combo);
		SwingUtilities.invokeAndWait(() -> box.setSelectedItem(item));
	}
	
	private void runIntensity() throws Exception {
		type("iTF1", "20");
		type("iTF2", "180-180");
		press("intensity");
	}
	
	@Test public void pickByDragAndByClick() throws Exception {
		// a drag backwards from outside the image keeps inside it
		drag(50, 50, 2, 3);
		// The press at (50, 50) is clamped to (9, 9) and the release is at (2, 3), giving x 2, y
		// 3, width 7 and height 6. The chooser fields hold pixel (2, 3), which is (40, 60, 50).
		assertEquals("40 60 50", text("ccRTF") + " " + text("ccGTF") + " " + text("ccBTF"));
		assertEquals("2-9 3-9", ranges());
		// The size is width times height, 7 × 6 = 42. A click gives a zero-size rectangle, hence 0
		// below.
		assertEquals("42", text("roisizeLB"));
		assertEquals("5-60", text("eTF1"));
		assertEquals("20-60", text("iTF2"));
		drag(4, 5, 4, 5);
		assertEquals("0", text("roisizeLB"));
		assertEquals("4", text("xposLB"));
	}
	
	@Test public void rangeButtonsDrawRectangleAndReset() throws Exception {
		drag(4, 5, 4, 5);
		type("xmaxTF", "7");
		type("ymaxTF", "8");
		press("xrange");
		assertEquals("4-7 5-8", ranges());
		// With ranges 4-7 and 5-8, the white top edge runs along y 5. The inside point (5, 6)
		// shows its image colour, (100, 120, 50).
		assertEquals(0xFFFFFF, rendered(6, 5));
		assertEquals(100 << 16 | 120 << 8 | 50, rendered(5, 6));
		press("yrange");
		assertEquals("4-4 5-5", ranges());
		press("xmax");
		press("ymax");
		assertEquals("0-10 0-10", ranges());
	}
	
	@Test public void backgroundFromChooserOrRegionAverage() throws Exception {
		type("ccRTF", "1");
		type("ccGTF", "2");
		type("ccBTF", "3");
		press("bgcolor");
		assertEquals(3, flim.currentImage.getBackgroundColor()[2]);
		drag(0, 0, 2, 2);
		press("bgcolor");
		// The average 10 matches only the pixels with x and y at 0 and 1: (0 + 20) / 2 = 10 for
		// both red and green.
		assertEquals("10 10 50", text("bgRTF") + " " + text("bgGTF") + " " + text("bgBTF"));
	}
	
	@Test public void subtractBackgroundClampsAtZero() throws Exception {
		type("ccRTF", "30");
		type("ccGTF", "30");
		type("ccBTF", "30");
		press("bgcolor");
		press("bgsub");
		assertEquals(20, pixel(0, 0));
		// Pixel (5, 2) is (100, 40, 50) and becomes (70, 10, 20). At (0, 0), red and green clamp
		// at 0 and leave blue at 20.
		assertEquals(70 << 16 | 10 << 8 | 20, pixel(5, 2));
	}
	
	@Test public void enhanceInclusiveRangeClampsAt255AndKeepsParameters() throws Exception {
		select("eCB", "G");
		type("eTF1", "40-100");
		type("eTF2", "2");
		press("enhance");
		// Pixels whose green lies in 40-100, ends included, get all channels doubled. (0, 2) goes
		// from (0, 40, 50) to (0, 80, 100), and (7, 5) has red 280 clamped to 255. Green values
		// 120 and 20 are left unchanged.
		assertEquals(80 << 8 | 100, pixel(0, 2));
		assertEquals(255 << 16 | 200 << 8 | 100, pixel(7, 5));
		assertEquals(140 << 16 | 120 << 8 | 50, pixel(7, 6));
		assertEquals(20 << 8 | 50, pixel(0, 1));
		select("eCB", "R");
		type("eTF1", "0-0");
		// Showing the entry again refills the enhance fields from its stored parameters, replacing
		// the values just typed.
		SwingUtilities.invokeAndWait(() -> flim.setImage(0));
		assertEquals("G 40-100 2.0", ((JComboBox)field("eCB")).getSelectedItem() + " " + text("eTF1") + " " + text("eTF2"));
	}
	
	@Test public void intensityUnderSampleAndDisplay() throws Exception {
		runIntensity();
		// ten pixels have R = 180; the ten unfilled slots pull the averages down
		assertEquals("under sample (10)", text("errorLB"));
		assertEquals("53 90 45 25", text("iaLB") + " " + text("irLB") + " " + text("igLB") + " " + text("ibLB"));
		// Pixel (9, 0), with red 180, is marked yellow, while (8, 0), with red 160, keeps its
		// colour. Pressing displaypixels then removes the mark.
		assertEquals(0xFFFF00, rendered(9, 0));
		assertEquals(160 << 16 | 50, rendered(8, 0));
		press("displaypixels");
		assertEquals(180 << 16 | 50, rendered(9, 0));
		// a small sample fills every slot, skipping past the full breakpoint slots
		type("iTF1", "4");
		press("intensity");
		assertEquals("none 86 180 30 50", text("errorLB") + " " + text("iaLB") + " " + text("irLB") + " " + text("igLB") + " " + text("ibLB"));
	}
	
	@Test public void clearDropsIntensityResults() throws Exception {
		runIntensity();
		press("clearintensity");
		assertEquals("none 0 0", text("errorLB") + " " + text("iaLB") + " " + text("irLB"));
		assertNull(flim.currentImage.getMaxIntensityPixels());
	}
}
