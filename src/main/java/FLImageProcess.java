/*
 * Runs one image task on its own thread and reports back to the main application. The constructor
 * fixes the task name, a setParameters overload must then supply that task's inputs, and run picks
 * the matching routine. The "bgsub" task needs image and bgRGB; "enhance" also needs color, range
 * and SF; "intensity" needs image, color, sample_size and range. Each routine reports per-row
 * progress to flim and ends by storing its result in flim.currentImage and calling back into flim.
 */
import java.awt.image.BufferedImage;

// Thread class for processing of images
public class FLImageProcess extends Thread {

	// reference to main application
	private FLim flim = null;

	// required parameters
	// task to run
	private String task = "";
	/**
	 * Source image, read through FLImageUtil.fetchPixels as packed ints in row order, so pixel
	 * (row i, column j) sits at i*width + j.
	 */
	private BufferedImage image = null;
	/**
	 * Background level per channel, indexed 0 red, 1 green, 2 blue.
	 */
	private int[] bgRGB = null;

	// optional parameters
	private String color = null;
	/**
	 * Inclusive low and high limits on the chosen channel, in indexes 0 and 1.
	 */
	private int[] range = null;
	/**
	 * Scale factor that enhanceImage multiplies all three channels by.
	 */
	private float SF = 1f;
	/**
	 * Number of brightest-pixel slots that calculateIntensity fills and averages over.
	 */
	private int sample_size = 1;
	
	// constructor
	public FLImageProcess(FLim flim, String task) {
		
		this.flim = flim;
		this.task = task;
	}
	
	// set required parameters
	public void setParameters(BufferedImage image, int[] bgRGB) {
		
		this.image = image;
		this.bgRGB = bgRGB;
	}

	// set optional parameters
	public void setParameters(BufferedImage image, int[] bgRGB, String color, int[] range, float SF) {
		
		this.image = image;
		this.bgRGB = bgRGB;
		this.color = color;
		this.range = range;
		this.SF = SF;
	}
	
	// set optional parameters
	public void setParameters(BufferedImage image, String color, int sample_size, int[] range) {
		
		this.image = image;
		this.color = color;
		this.sample_size = sample_size;
		this.range = range;
	}
	

	
	/**
	 * Does nothing if the task is not one of the three names.
	 */
	public void run() {
		
		if (task.equals("bgsub")) subtractBackground();
		else if (task.equals("enhance")) enhanceImage();
		else if (task.equals("intensity")) calculateIntensity();
	}
	
	
	private void subtractBackground() {
		
		int[] pixels = FLImageUtil.fetchPixels(image);
		int width = image.getWidth();
		int height = image.getHeight();
		
		// check all pixels
		int rgb,r,g,b,alpha;
		int newColor;

		for (int i=0; i<height; i++) {
			for (int j=0; j<width; j++) {
				
				rgb = pixels[i*width + j];

				r = (rgb >> 16) & 0xFF;
				g = (rgb >> 8) & 0xFF;
				b =  rgb & 0xFF;
				alpha = (rgb & 0xFF) >> 24;
				
				// subtract background from pixel value
				r = r - bgRGB[0];
				g = g - bgRGB[1];
				b = b - bgRGB[2];
				// Clamps at zero, so a red of 30 minus a background of 50 becomes 0, not -20.
				if (r < 0) r = 0;
				if (g < 0) g = 0;
				if (b < 0) b = 0;
				
				newColor = alpha << 24 | r << 16 | g << 8 | b;
				pixels[i*width + j] = newColor;
			}
			
			// update progress
			flim.updateProgress(i);
		}

		// TYPE_INT_RGB has no alpha channel, so any alpha bits in the packed ints are dropped.
		BufferedImage newimage = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
		newimage.setRGB(0,0,width,height,pixels,0,width);

		flim.currentImage.setImage(newimage);

		flim.setImage();
	}
	
	
	private void enhanceImage() {
		
		int[] pixels = FLImageUtil.fetchPixels(image);
		int width = image.getWidth();
		int height = image.getHeight();
		
		int rgb,r,g,b,alpha;
		int newColor;
		
		// subtract background RGB from color ranges
		if (color.equals("R")) {
			// The range is moved down by the background so that it is compared with
			// background-subtracted values. This writes into the array passed to setParameters.
			// Example: range [100,200] with background 20 becomes [80,180].
			range[0] = range[0]-bgRGB[0];
			range[1] = range[1]-bgRGB[0];
		}
		else if (color.equals("G")) {
			range[0] = range[0]-bgRGB[1];
			range[1] = range[1]-bgRGB[1];
		}
		else {
			range[0] = range[0]-bgRGB[2];
			range[1] = range[1]-bgRGB[2];
		}
		
		// check all pixels
		for (int i=0; i<height; i++) {
			for (int j=0; j<width; j++) {
						
				rgb = pixels[i*width + j];
				
				r = (rgb >> 16) & 0xFF;
				g = (rgb >> 8) & 0xFF;
				b =  rgb & 0xFF;
				alpha = (rgb & 0xFF) >> 24;
				
				// subtract background from pixel value
				r = r - bgRGB[0];
				g = g - bgRGB[1];
				b = b - bgRGB[2];
				if (r < 0) r = 0;
				if (g < 0) g = 0;
				if (b < 0) b = 0;
				
				// enhance pixel within color range
				if (color.equals("R")) {
					if (r>=range[0] && r<=range[1]) {
						// All three channels scale together, so the hue is kept. Example: with SF
						// 1.5, a green pixel of 130 after subtraction and the range [80,180]
						// becomes 195.
						r = Math.round(r*SF);
						g = Math.round(g*SF);
						b = Math.round(b*SF);
					}
				}
				else if (color.equals("G")) {
					if (g>=range[0] && g<=range[1]) {
						r = Math.round(r*SF);
						g = Math.round(g*SF);
						b = Math.round(b*SF);
					}
				}
				else {
					if (b>=range[0] && b<=range[1]) {
						r = Math.round(r*SF);
						g = Math.round(g*SF);
						b = Math.round(b*SF);
					}
				}

				// Clamps scaled values back into the 0–255 range of one channel byte.
				if (r > 255) r = 255;
				if (g > 255) g = 255;
				if (b > 255) b = 255;
			
				newColor = alpha << 24 | r << 16 | g << 8 | b;			// direct pixel color
				pixels[i*width + j] = newColor;
			}
			
			// update progress
			flim.updateProgress(i);
		}

		BufferedImage newimage = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
		newimage.setRGB(0,0,width,height,pixels,0,width);

		flim.currentImage.setImage(newimage);
    	
		flim.setImage();
	}
	

	// collect the brightest pixels of the chosen color within range and average them
	private void calculateIntensity() {

		int[] pixels = FLImageUtil.fetchPixels(image);
		int width = image.getWidth();
		int height = image.getHeight();
		
		// check all pixels
		int rgb,r,g,b;
		// Each slot holds the integer mean of r, g and b, then r, g, b, the column and the row.
		// All slots start at zero.
		int[][] maxIP = new int[sample_size][6];
		int[] avgMax = new int[4];
		
		// breakpoints used to skip ahead in the sample list, kept so that the slot just past each
		// one exists
		int bp1 = Math.min(Math.round(0.25f*sample_size), sample_size-2);
		int bp2 = Math.min(Math.round(0.5f*sample_size), sample_size-2);
		int bp3 = Math.min(Math.round(0.75f*sample_size), sample_size-2);
		
		// With sample_size 10 the breakpoints are 3, 5 and 8.
		for (int i=0; i<height; i++) {
			for (int j=0; j<width; j++) {
		
				rgb = pixels[i*width + j];

				r = (rgb >> 16) & 0xFF;
				g = (rgb >> 8) & 0xFF;
				b =  rgb & 0xFF;
				
				if (color.equals("R")) {
					if (r>=range[0] && r<=range[1]) {
						
						// The pixel goes into the first slot whose stored channel value is lower,
						// overwriting that slot without shifting the others.
						for (int k=0; k<sample_size; k++) {	
							
							// When the value is no higher than the slot at a breakpoint, the
							// search jumps to the slot just after that breakpoint.
							if (k < bp3 && r <= maxIP[bp3][1]) k = bp3+1;
							else if (k < bp2 && r <= maxIP[bp2][1]) k = bp2+1;
							else if (k < bp1 && r <= maxIP[bp1][1]) k = bp1+1;
							
							if (r > maxIP[k][1]) {
								maxIP[k][0] = Math.round((r+g+b)/3);
								maxIP[k][1] = r;
								maxIP[k][2] = g;
								maxIP[k][3] = b;
								maxIP[k][4] = j;
								maxIP[k][5] = i;
								break;
							}
						}
					}
				}
				else if (color.equals("G")) {
					if (g>=range[0] && g<=range[1]) {
						
						for (int k=0; k<sample_size; k++) {	
							
							if (k < bp3 && g <= maxIP[bp3][2]) k = bp3+1;
							else if (k < bp2 && g <= maxIP[bp2][2]) k = bp2+1;
							else if (k < bp1 && g <= maxIP[bp1][2]) k = bp1+1;
						
							if (g > maxIP[k][2]) {
								maxIP[k][0] = Math.round((r+g+b)/3);
								maxIP[k][1] = r;
								maxIP[k][2] = g;
								maxIP[k][3] = b;
								maxIP[k][4] = j;
								maxIP[k][5] = i;
								break;
							}
						}
					}
				}
				else {
					if (b>=range[0] && b<=range[1]) {
						
						for (int k=0; k<sample_size; k++) {		
							
							if (k < bp3 && b <= maxIP[bp3][3]) k = bp3+1;
							else if (k < bp2 && b <= maxIP[bp2][3]) k = bp2+1;
							else if (k < bp1 && b <= maxIP[bp1][3]) k = bp1+1;
							
							if (b > maxIP[k][3]) {
								maxIP[k][0] = Math.round((r+g+b)/3);
								maxIP[k][1] = r;
								maxIP[k][2] = g;
								maxIP[k][3] = b;
								maxIP[k][4] = j;
								maxIP[k][5] = i;
								break;
							}
						}
					}
				}
			}
			
			// update progress
			flim.updateProgress(i);
		}
		
		int rsum = 0;
		int gsum = 0;
		int bsum = 0;
		int zcount = 0;
		
		for (int k=0; k<sample_size; k++) {	
			rsum += maxIP[k][1];
			gsum += maxIP[k][2];
			bsum += maxIP[k][3];
			// Counts slots still empty in the chosen channel. A color other than "R", "G" or "B"
			// never counts here.
			if (color.equals("R") && maxIP[k][1] == 0) zcount++; 
			else if (color.equals("G") && maxIP[k][2] == 0) zcount++; 
			else if (color.equals("B") && maxIP[k][3] == 0) zcount++; 
		}
		
		// Integer division over all slots, including empty ones.
		r = rsum/sample_size;
		g = gsum/sample_size;
		b = bsum/sample_size;
		avgMax[0] = Math.round((r+g+b)/3);
		avgMax[1] = r;
		avgMax[2] = g;
		avgMax[3] = b;
		
		flim.currentImage.setMaxIntensityPixels(maxIP);
		flim.currentImage.setAvgMaxIntensity(avgMax);

		String error = "none";
		// Reports how many slots were filled. Example: 10 slots with 3 empty gives "under sample
		// (7)".
		if (zcount>0) error = "under sample ("+(sample_size-zcount)+")";

		flim.setIntensity(error);
	}
}
