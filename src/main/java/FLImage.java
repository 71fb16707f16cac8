import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * One entry of the image list: the image with its file name, full path, background colour and the
 * results of the processes run on it. The image itself is not written with the list; an entry read
 * back from a .fli file has none until FLim reads it from disk.
 */
public class FLImage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String imagename;
	private transient BufferedImage image;
	private boolean dummy = false;
	private int[] backgroundColor = new int[4];
	private String[] enhanceParameters = null;
	private String[] intensityParameters = null;
	private int[] avgMaxIntensity = new int[4];
	private int[][] maxIntensityPixels = null;
	
	public FLImage(String name, String imagename, BufferedImage image){
		this.name = name;
		this.imagename = imagename;
		this.image = image;
	}
	
	public BufferedImage getImage(){
		return image;
	}
	
	public void setImage(BufferedImage image){
		this.image = image;
	}
	
	public String getImageName(){
		return imagename;
	}
	
	public void setImageName(String imagename){
		this.imagename = imagename;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setDummy(boolean dummy){
		this.dummy = dummy;
	}
	
	public int[] getBackgroundColor(){
		return backgroundColor;
	}
	
	public void setBackgroundColor(int[] backgroundColor){
		this.backgroundColor = backgroundColor;
	}
	
	public String[] getEnhanceParameters(){
		return enhanceParameters;
	}
	
	public void setEnhanceParameters(String[] enhanceParameters){
		this.enhanceParameters = enhanceParameters;
	}
	
	public String[] getIntensityParameters(){
		return intensityParameters;
	}
	
	public void setIntensityParameters(String[] intensityParameters){
		this.intensityParameters = intensityParameters;
	}
	
	public int[] getAvgMaxIntensity(){
		return avgMaxIntensity;
	}
	
	public void setAvgMaxIntensity(int[] avgMaxIntensity){
		this.avgMaxIntensity = avgMaxIntensity;
	}
	
	public int[][] getMaxIntensityPixels(){
		return maxIntensityPixels;
	}
	
	public void setMaxIntensityPixels(int[][] maxIntensityPixels){
		this.maxIntensityPixels = maxIntensityPixels;
	}
	
	//file name, shown in the window and used to find the file in the list's folder
	public String toString(){
		return name;
	}
}
