/*
 * Opens dialogs from FLim's buttons, clicks their own buttons on the event thread, and checks the
 * lists, labels, written files and saved flag that result.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

// jobs 6, 14 and 17: the image list, distribution and about dialogs
public class DialogJobsTest extends FLimTestBase {
	
	/**
	 * Clicks a dialog button by its action command and waits only for the event thread, not for
	 * running processes.
	 */
	private void press(FLImageDialog dialog, String cmd) throws Exception {
		SwingUtilities.invokeAndWait(() -> button(dialog, cmd).doClick());
	}
	
	@Test public void imageListShowsSavesInfoAndRemoves() throws Exception {
		File a = image("a.png", 4, 3);
		open(a, image("b.png", 2, 2));
		pressLater("imagelist");
		FLImageDialog dialog = showing(FLImageDialog.class);
		JList list = find(dialog, JList.class);
		assertEquals(2, list.getModel().getSize());
		list.setSelectedIndex(1);
		press(dialog, "show");
		assertEquals("b.png", text("nameLB"));
		
		// Save Info opens a modal chooser, so the click is queued with invokeLater and choose
		// answers it. The name info, given without an extension, is written as info.txt.
		SwingUtilities.invokeLater(() -> button(dialog, "saveinfo").doClick());
		choose(new File(folder.getRoot(), "info"));
		String info = new String(Files.readAllBytes(new File(folder.getRoot(), "info.txt").toPath()));
		assertTrue(info.contains("Image Name : " + a + "\r\nBackground : R = 0, G = 0, B = 0"));
		SwingUtilities.invokeLater(() -> button(dialog, "saveinfo").doClick());
		// The path lies inside a folder that doesn't exist, so nothing is written and no folder is
		// created.
		choose(new File(folder.getRoot(), "none/info"));
		assertFalse(new File(folder.getRoot(), "none").exists());
		
		// The flag is set first so the check below proves that Remove clears it.
		flim.imageList.setSaved(true);
		press(dialog, "remove");
		// Index 1 is still selected and is the entry being shown, so removing it replaces FLim's
		// centre with the Image Removed label.
		assertEquals("Image Removed", ((JLabel)center()).getText());
		assertFalse(flim.imageList.isSaved());
		// removing an entry that is not shown, while none is
		list.setSelectedIndex(0);
		press(dialog, "remove");
		assertEquals(0, flim.imageList.size());
		assertEquals(0, list.getModel().getSize());
	}
	
	@Test public void distributionCountsEachSampledValue() throws Exception {
		BufferedImage image = new BufferedImage(4, 1, BufferedImage.TYPE_INT_RGB);
		int[] red = {200, 150, 150, 100};
		// Red values are 200, 150, 150 and 100 across the four pixels, with blue 50 and no green.
		for (int x = 0; x < 4; x++) image.setRGB(x, 0, red[x] << 16 | 50);
		File file = new File(folder.getRoot(), "d.png");
		ImageIO.write(image, "png", file);
		open(file);
		type("iTF1", "7");
		type("iTF2", "100-200");
		press("intensity");
		press("distribution");
		ListModel model = find(showing(DistributionDialog.class), JList.class).getModel();
		assertEquals(4, model.getSize());
		// Element 0 is the header. Values follow in increasing order, and the two pixels with red
		// 150 share one row.
		assertEquals("100 : 1", model.getElementAt(1));
		assertEquals("150 : 2", model.getElementAt(2));
		assertEquals("200 : 1", model.getElementAt(3));
	}
	
	@Test public void aboutShowsLinesAndOkCloses() throws Exception {
		pressLater("about");
		AboutDialog about = showing(AboutDialog.class);
		boolean version = false;
		// All the labels sit in one panel, so the check scans every sibling of the first label for
		// the version line.
		for (java.awt.Component c : ((java.awt.Container)find(about, JLabel.class).getParent()).getComponents())
			version |= ((JLabel)c).getText().equals("Version 1.0 (12-21-05)");
		assertTrue(version);
		JButton ok = find(about, JButton.class);
		SwingUtilities.invokeAndWait(ok::doClick);
		assertFalse(about.isShowing());
	}
}
