/*
 * Filter for file choosers that shows folders and files ending, in any letter case, with .jpg,
 * .png, .gif or the list extension .fli.
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

// file chooser filter: folders, images and image lists

public class ImageFilter extends FileFilter {
	
	public boolean accept(File file){
		String lcn = file.getName().toLowerCase();
		return file.isDirectory() || lcn.endsWith(".jpg") || lcn.endsWith(".png") ||
				lcn.endsWith(".gif") || lcn.endsWith(".fli");
	}
	
	public String getDescription(){
		return "Images and Image Lists (.jpg, .png, .gif, .fli)";
	}
}
