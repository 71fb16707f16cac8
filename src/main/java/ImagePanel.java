import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Draws the image, picks a rectangle inside it with the mouse and hands it to FLim, draws the
 * region of interest and marks the sampled intensity pixels while FLim displays them.
 */
public class ImagePanel extends JPanel {
	private FLim flim = null;
	private BufferedImage image = null;
	private int width = 0;
	private int height = 0;
	private Point start = null;
	private Rectangle roi = null;
	
	public ImagePanel(FLim flim, BufferedImage image, int width, int height){
		this.flim = flim;
		this.image = image;
		this.width = width;
		this.height = height;
		setPreferredSize(new Dimension(width,height));
		MouseAdapter mouse = new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				start = inside(e.getPoint());
				roi = new Rectangle(start);
				repaint();
			}
			public void mouseDragged(MouseEvent e){
				if (start == null) return;
				roi = new Rectangle(start);
				roi.add(inside(e.getPoint()));
				repaint();
			}
			public void mouseReleased(MouseEvent e){
				if (start == null) return;
				mouseDragged(e);
				start = null;
				ImagePanel.this.flim.updateROI(new Rectangle(roi));
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}
	
	//keeps a point on the image's pixels
	private Point inside(Point p){
		int x = Math.max(0,Math.min(p.x,width-1));
		int y = Math.max(0,Math.min(p.y,height-1));
		return new Point(x,y);
	}
	
	//draws the given rectangle; null keeps the picked one
	public void drawROI(Rectangle rectangle){
		if (rectangle != null)
			roi = rectangle;
		repaint();
	}
	
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		g.drawImage(image,0,0,width,height,this);
		if (flim.display_pixels && flim.currentImage != null){
			int[][] pixels = flim.currentImage.getMaxIntensityPixels();
			if (pixels != null){
				g.setColor(Color.yellow);
				// rows are {average, r, g, b, x, y}; an unfilled row is all 0
				for (int i = 0; i < pixels.length; i++)
					if (pixels[i][1]+pixels[i][2]+pixels[i][3] > 0)
						g.fillRect(pixels[i][4],pixels[i][5],1,1);
			}
		}
		if (roi != null){
			g.setColor(Color.white);
			g.drawRect(roi.x,roi.y,roi.width,roi.height);
		}
	}
}
