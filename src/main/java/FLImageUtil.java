import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

// utility functions for image processing

public class FLImageUtil
{

  /**
   * Returns null on an IOException, and also when ImageIO finds no reader for the file.
   */
  public static BufferedImage readBufferedImage(File file)
  {
      try
      {
    	  return ImageIO.read(file);
      }
      catch (IOException ioe)
      {
          return null;
      }
  }
  
  // dummy image with red, green and blue bands
  public static BufferedImage getDummyImage() {
	  
	  BufferedImage image = null;
	  
	  // Three horizontal bands of 200 rows each: red, green, blue.
	  int width = 600;
	  int height = 600;
	  int[] pixels = new int[width*height];
	  int rgb = 0x000000;
	  
	  // section boundaries for the color bands
	  int p1 = 200;
	  int p2 = 400;
	  
	  for (int i=0; i<height; i++) {
		  
		  for (int j=0; j<width; j++) {
			  
			  if (i < p1) {
				  rgb = 0xFF0000;		// red
			  }
			  else if (i < p2) {
				  rgb = 0x00FF00;		// green
			  }
			  else {	// i >= p2
				  rgb = 0x0000FF;		// blue
			}
			pixels[i*width+j] = rgb;
		}
	}
	
	image = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
	image.setRGB(0,0,width,height,pixels,0,width);
	
	return image;
  }
  
  /**
   * Only "png" and "jpg" are written; returns false when nothing could be written.
   */
  public static boolean saveBufferedImage(BufferedImage output, File file, String format)
  {
      try
      {
    	  
    	  if (format.equals("png")) {
    		  return ImageIO.write(output, "png", file);
    	  }
    	  else if (format.equals("jpg")) {
    		  return ImageIO.write(output, "jpg", file); 
    	  }
    	  else {
    		  System.err.println("Unkown image type");
    	  }
      }
      catch (IOException ioe)
      {
    	  System.err.println("Error saving image...");
      }
      return false;
  }
  
  // returns int values of R,G,B,A
  public static int[] getRGB(int pixel) {
	  
	  // Order is R, G, B, A, the same order getColor reads.
	  int[] rgb = new int[4];
	  
	  rgb[0] = (pixel >> 16) & 0xFF;
	  rgb[1] = (pixel >> 8) & 0xFF;
	  rgb[2] =  pixel & 0xFF;
	  rgb[3] = (pixel >> 24) & 0xFF;
	  
	  return rgb;
  }
  
  // get RGB pixel value from RGB int array
  public static int getColor(int[] rgb) {
	  
	  return rgb[2] | (rgb[1] << 8) | (rgb[0] << 16) | (rgb[3] << 24);
  }
  
  public static int[] fetchPixels(BufferedImage image) {
	  
	  int width = image.getWidth();
	  int height = image.getHeight();
	  int[] pixMap = new int[width*height];
	  // Default ARGB ints in row-major order, index y*width + x.
	  return image.getRGB(0, 0, width, height, pixMap, 0, width);
  }
  
  // get average color value from region of interest
  public static int[] getAvgRGB(BufferedImage image, int size, int[] limits) {
	  
	  int width = image.getWidth();
	  int[] pixels = fetchPixels(image);
	  int[] avgRGB = new int[4];
	  int rgb,r,g,b;
	  int rsum = 0, gsum = 0, bsum = 0;
	  	  
	  for (int i=limits[1]; i<limits[3]; i++) {
		  
		  for (int j=limits[0]; j<limits[2]; j++) {
			  
			  rgb = pixels[i*width + j];
	  				
	  		  // extract RGB components
	  		  r = (rgb >> 16) & 0xFF;
	  		  g = (rgb >> 8) & 0xFF;
	  		  b =  rgb & 0xFF;
	  				
	  		  rsum += r;
	  		  gsum += g;
	  		  bsum += b;
		  }
	  }		
	  
	  // calculate average RGB
	  avgRGB[0] = rsum/size;
	  avgRGB[1] = gsum/size;
	  avgRGB[2] = bsum/size;
	  
	  return avgRGB;
  }
  
}
