/*
 * Opens images and .fli lists through FLim's choosers, saves images and lists, and answers its
 * option panes. Each test then checks the title, labels, list contents and saved flag, or pixels
 * before and after undo.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

// jobs 1, 2, 3, 4, 5, 7 and 16: start, open, save, lists and undo
public class ImageListJobsTest extends FLimTestBase {
	
	@Test public void startShowsEmptyWindow() {
		assertEquals("FLim v-1.0 (12-21-05)", flim.getTitle());
		assertEquals("No Image Loaded", ((JLabel)center()).getText());
	}
	
	@Test public void openOneImageThenSeveral() throws Exception {
		open(image("a.png", 4, 3));
		assertEquals("a.png", text("nameLB"));
		assertEquals(4, find(flim, ImagePanel.class).getPreferredSize().width);
		// Opening more images appends them to the list but keeps the entry already shown.
		open(image("b.jpg", 2, 2), image("c.gif", 2, 2));
		assertEquals(3, flim.imageList.size());
		assertEquals("c.gif", flim.imageList.lastElement().toString());
		assertEquals("a.png", text("nameLB"));
		assertFalse(flim.imageList.isSaved());
	}
	
	@Test public void saveImageAsJpeg() throws Exception {
		// JPEG can't hold alpha: nothing is written and the entry keeps its name
		File alpha = new File(folder.getRoot(), "alpha.png");
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", alpha);
		open(alpha, image("a.png", 4, 3));
		pressLater("save");
		choose(new File(folder.getRoot(), "alpha"));
		assertFalse(new File(folder.getRoot(), "alpha.jpg").exists());
		assertEquals("alpha.png", flim.currentImage.toString());
		
		// This shows the second entry, a.png, which has no alpha. The save is therefore written as
		// out.jpg, and the entry takes the new name and full path.
		SwingUtilities.invokeAndWait(() -> flim.setImage(1));
		pressLater("save");
		choose(new File(folder.getRoot(), "out"));
		File out = new File(folder.getRoot(), "out.jpg");
		assertEquals(4, ImageIO.read(out).getWidth());
		assertEquals("out.jpg", flim.currentImage.toString());
		assertEquals(out.toString(), flim.currentImage.getImageName());
	}
	
	@Test public void saveListThenOpenItAgain() throws Exception {
		open(image("a.png", 4, 3));
		// With no region picked, bgcolor stores the chooser fields as the current entry's
		// background, here red 7.
		type("ccRTF", "7");
		press("bgcolor");
		pressLater("savelist");
		choose(new File(folder.getRoot(), "list"));
		File fli = new File(folder.getRoot(), "list.fli");
		assertTrue(flim.imageList.isSaved());
		// the second time it writes without asking
		type("ccRTF", "9");
		press("bgcolor");
		// The flag is forced back to unsaved so the second savelist must write again. Because the
		// list already has its file, no chooser appears, which is why press is used rather than
		// pressLater.
		flim.imageList.setSaved(false);
		press("savelist");
		assertTrue(flim.imageList.isSaved());
		
		FLImageList read = (FLImageList)BinaryFileManager.getObjectFromFile(fli);
		assertTrue(read.isSaved());
		assertEquals("a.png", read.firstElement().toString());
		// The value 9 proves the second save overwrote the file.
		assertEquals(9, read.firstElement().getBackgroundColor()[0]);
		assertNull(read.firstElement().getImage());
		
		open(image("b.png", 2, 2));
		// Opening b.png made the list unsaved, so opening the .fli asks first. After YES, the list
		// read from the file replaces it and its entry's image is loaded from disk again.
		open(fli);
		answer(JOptionPane.YES_OPTION);
		assertEquals(1, flim.imageList.size());
		assertTrue(flim.imageList.isSaved());
		assertEquals("a.png", text("nameLB"));
		assertEquals("9", text("bgRTF"));
		assertEquals(4, flim.currentImage.getImage().getWidth());
	}
	
	@Test public void openListFindsImageByNameElseShowsDummy() throws Exception {
		File moved = image("moved.png", 3, 3);
		FLImageList list = new FLImageList();
		// The stored full path points nowhere, so the image can only be found by the entry's name
		// next to the .fli file.
		list.add(new FLImage("moved.png", "/nowhere/moved.png", null));
		BinaryFileManager.saveObjectToFile(list, new File(folder.getRoot(), "moved.fli"));
		list.firstElement().setName("gone.png");
		BinaryFileManager.saveObjectToFile(list, new File(folder.getRoot(), "gone.fli"));
		
		open(new File(folder.getRoot(), "moved.fli"));
		assertEquals(3, flim.currentImage.getImage().getWidth());
		moved.delete();
		open(new File(folder.getRoot(), "gone.fli"));
		// When neither the path nor the name is found, FLim shows a message, and after OK the
		// entry holds a dummy image whose first pixel is pure red.
		answer(JOptionPane.OK_OPTION);
		assertEquals(0xFF0000, flim.currentImage.getImage().getRGB(0, 0) & 0xFFFFFF);
	}
	
	@Test public void clearListAsksWhenUnsaved() throws Exception {
		open(image("a.png", 4, 3));
		pressLater("clearlist");
		answer(JOptionPane.NO_OPTION);
		assertEquals(1, flim.imageList.size());
		pressLater("clearlist");
		answer(JOptionPane.YES_OPTION);
		assertEquals(0, flim.imageList.size());
		assertEquals("No Image Loaded", ((JLabel)center()).getText());
	}
	
	@Test public void undoRestoresImageBeforeProcess() throws Exception {
		open(image("a.png", 4, 3));
		int before = flim.currentImage.getImage().getRGB(3, 2);
		type("ccRTF", "30");
		// A background is set and subtracted so the pixel at (3, 2) changes. Undo must bring back
		// the image from before bgsub.
		press("bgcolor");
		press("bgsub");
		assertNotEquals(before, flim.currentImage.getImage().getRGB(3, 2));
		press("undo");
		assertEquals(before, flim.currentImage.getImage().getRGB(3, 2));
	}
}
