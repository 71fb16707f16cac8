import java.io.File;
import java.util.Vector;

/**
 * The list of loaded images, written to and read from a .fli file. A new list counts as saved.
 */
public class FLImageList extends Vector<FLImage> {
	private static final long serialVersionUID = 1L;
	private boolean saved = true;
	private File file = null;
	
	public boolean isSaved(){
		return saved;
	}
	
	public void setSaved(boolean saved){
		this.saved = saved;
	}
	
	public File getFile(){
		return file;
	}
	
	public void setFile(File file){
		this.file = file;
	}
}
