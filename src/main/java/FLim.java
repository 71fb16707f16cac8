/*
 * Builds a Swing window for loading images into a list, picking a colour and a rectangular region
 * of interest (ROI), and running background subtraction, enhancement and intensity measurement on
 * the current image. Every button and the checkbox report to actionPerformed, which dispatches on
 * the action command to private handlers. The handlers read the text fields, pass the image and
 * parameters to an FLImageProcess and record those parameters on the current FLImage. setImage()
 * is the shared refresh path: it loads pixels if needed, rebuilds the image panel and copies
 * stored parameters and results back into the fields. The handlers read the shared state
 * currentImage, width, height, pixMap and undoImage, and most do nothing until an image has been
 * set.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class FLim extends JFrame implements ActionListener {
	  /**
	   * Shown in the title bar and in the About dialog.
	   */
	  private static String VERSION_DATE = "1.0 (12-21-05)";
	    /**
	     * Created the first time the image list is shown, then reused; clearList pushes the new
	     * empty list to it when it exists.
	     */
	    private FLImageDialog imageDialog = null;
		/**
		 * Packed RGB pixels of the current image in row-major order, read as pixMap[y*width + x];
		 * stays null until setImage has run.
		 */
		private int[] pixMap = null;
		/**
		 * Rebuilt by every setImage call, so a reference held elsewhere can go stale after an
		 * image change.
		 */
		private ImagePanel imagePanel = null;
		private JProgressBar progressBar = null;
		/**
		 * Replaced by a new instance on each Run, so only the most recent processing job is
		 * referenced here.
		 */
		private FLImageProcess imageProcess = null;
		private JLabel nameLB = null;
		/**
		 * Fills the centre area whenever no image panel is shown; it is set to null while an image
		 * is displayed.
		 */
		private JLabel nimLB = null; //No Image Loaded label
		
		//Color Chooser stuff
		private JTextField ccTF, ccRTF, ccGTF, ccBTF;
		/**
		 * Read-only display of the current image's stored background colour, refreshed by setImage
		 * and setBackgroundColor.
		 */
		private JTextField bgRTF, bgGTF, bgBTF;
		/**
		 * Corner coordinates of the ROI as plain text; they are parsed only when a rectangle or a
		 * background average is needed, and bad text is ignored there.
		 */
		private JTextField xminTF, xmaxTF, yminTF, ymaxTF;
		
		//Enhance stuff
		private JTextField eTF1, eTF2;
		/**
		 * Channel choices R, G and B for enhancement; setColorRange reads the selection to decide
		 * which channel's range to propose.
		 */
		private JComboBox eCB = null;
		
		private JLabel xposLB, yposLB;
		/**
		 * Shows roisize, the area in pixels of the last ROI reported by the image panel.
		 */
		private JLabel roisizeLB = null;
				
		//Pixel Intensity stuff
		private JTextField iTF1, iTF2;
		/**
		 * Channel whose intensity is tracked; it shares the R, G, B option array with eCB.
		 */
		private JComboBox iCB = null;
		private JCheckBox iChB = null; //displays pixels to image panel
		private JLabel errorLB = null;
		private JLabel iaLB = null; //average intensity
		private JLabel irLB = null; //red
		private JLabel igLB = null; //Green
		private JLabel ibLB = null; //Blue
		/**
		 * Wraps imagePanel in the centre area; setImage, removeImage and clearList remove it
		 * before a new panel or label goes in.
		 */
		private JScrollPane sp = null;
		private final JFileChooser fc = new JFileChooser();
		/**
		 * Set only when a saved .fli list is opened, and used by setImage as a fallback folder for
		 * images whose stored path no longer exists.
		 */
		private File currentDirectory = null;    
		/**
		 * Colour picked from the image or set by default; only slots 0 to 2 (R, G, B) are read,
		 * and updateROI replaces the whole array.
		 */
		private int[] ccolor = new int[4]; //used for color selection defined by color chooser
		/**
		 * Defaults of 640 by 480 hold until an image is set; they seed the X and Y range fields
		 * and the progress bar maximum.
		 */
		private int width = 640;
		private int height = 480;
		
		//FLImage stuff 
		public FLImageList imageList = new FLImageList();
		/**
		 * Image the controls act on; handlers return early while it is null.
		 */
		public FLImage currentImage = null;
		/**
		 * Single-level undo: holds the image as it was before the last background subtraction or
		 * enhancement, or as it was when the image was set.
		 */
		BufferedImage undoImage = null;
		private String name = "No Image";
		private String imagename = null;
		/**
		 * Pixel helper used to read files, unpack colours, average a region and supply a
		 * placeholder image.
		 */
		private FLImageUtil imageUtil = null;
		
		/**
		 * Top-left corner of the last ROI from updateROI; the X Range and Y Range buttons copy it
		 * into the range fields.
		 */
		private int xpos = 0;
		private int ypos = 0;
		private int oldx = 0;
		private int oldy = 0;
		/**
		 * ROI area as width times height; zero means no ROI, and setBackgroundColor then uses the
		 * chooser colour instead of a region average.
		 */
		int roisize = 0;
		
		/**
		 * Mirrors the Display checkbox and starts true, matching the box's initial checked state.
		 */
		public boolean display_pixels = true;
		
		/**
		 * Builds the whole window: a placeholder label in the centre, a control column on the east
		 * side and a button bar with a progress bar along the south edge. Each button gets an
		 * action command that actionPerformed dispatches on.
		 */
		public FLim(){
		    super("FLim v-"+VERSION_DATE);
		    // Closing the window calls exit(), which ends the whole JVM and not just this frame.
		    this.addWindowListener(new WindowAdapter(){
		      public void windowClosing(WindowEvent we){ exit(); }
		    });
		    
		    // Default chooser colour is light grey. Slot 3 is left at 0.
		    ccolor[0] = 200;
		    ccolor[1] = 200;
		    ccolor[2] = 200;
		    
		    // Stays in the centre until setImage swaps it for the scrolling image panel.
		    nimLB = new JLabel("No Image Loaded");
		    nimLB.setHorizontalAlignment(JLabel.CENTER);
		    this.getContentPane().add(nimLB,"Center");
		    
		    JPanel csPanel = new JPanel();
		    csPanel.setLayout(new BoxLayout(csPanel,BoxLayout.Y_AXIS));
		    
		    JPanel namePanel = new JPanel();
		    namePanel.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));
		    JLabel label = new JLabel("Image Name : ");
		    namePanel.add(label);
		    nameLB = new JLabel(name);
		    nameLB.setForeground(Color.blue);
		    namePanel.add(nameLB);
		    csPanel.add(namePanel);
		    
		    JPanel csA = new JPanel();
		        // Three rows of four cells, filled row by row: the header labels, then the colour
		        // swatch and the editable R, G and B fields, then the BG Color button and the
		        // read-only background values.
		        csA.setLayout(new GridLayout(3,4));
		        TitledBorder tborder = 
		            BorderFactory.createTitledBorder("Color Chooser");
		        csA.setBorder(tborder);
		            label = new JLabel("");
		            csA.add(label);
		            label = new JLabel("R");
		            csA.add(label);
		            label = new JLabel("G");
		            csA.add(label);
		            label = new JLabel("B");
		            csA.add(label);
		            ccTF = new JTextField("",3);
		            ccTF.setEditable(false);
		            // The swatch cannot be edited; it only shows the chooser colour as a
		            // background, and updateROI repaints it.
		            ccTF.setBackground(new Color(ccolor[0],ccolor[1],ccolor[2]));
		            csA.add(ccTF);
		            ccRTF = new JTextField(""+ccolor[0]);
		            csA.add(ccRTF);
		            ccGTF = new JTextField(""+ccolor[1]);
		            csA.add(ccGTF);
		            ccBTF = new JTextField(""+ccolor[2]);
		            csA.add(ccBTF);
		            JButton button = new JButton("BG Color");
		            button.setMargin(new Insets(2,2,2,2));
		            button.setActionCommand("bgcolor");
		            button.addActionListener(this);
		            csA.add(button);
		            
		            // These show ccolor's default at startup even though they display the
		            // background; setImage overwrites them with the image's own background colour.
		            bgRTF = new JTextField(""+ccolor[0]);
		            bgRTF.setEditable(false);
		            bgRTF.setBackground(Color.white);
		            csA.add(bgRTF);
		            bgGTF = new JTextField(""+ccolor[1]);
		            bgGTF.setEditable(false);
		            bgGTF.setBackground(Color.white);
		            csA.add(bgGTF);
		            bgBTF = new JTextField(""+ccolor[2]);
		            bgBTF.setEditable(false);
		            bgBTF.setBackground(Color.white);
		            csA.add(bgBTF);
		           
		    csPanel.add(csA);

		    JPanel csB = new JPanel();
		        csB.setLayout(new GridLayout(0,1));
		        tborder = 
		            BorderFactory.createTitledBorder("ROI Range");
		        csB.setBorder(tborder);
		            JPanel csB1 = new JPanel();
		            csB1.setLayout(new BoxLayout(csB1,BoxLayout.X_AXIS));
		            label = new JLabel(" X Position : ");
		            csB1.add(label);
		            xposLB = new JLabel("0000");
		            xposLB.setForeground(Color.blue);
		            csB1.add(xposLB);
		            csB1.add(Box.createHorizontalGlue());
		            label = new JLabel(" Y Position : ");
		            csB1.add(label);
		            yposLB = new JLabel("0000");
		            yposLB.setForeground(Color.blue);
		            csB1.add(yposLB);
		            csB1.add(Box.createRigidArea(new Dimension(5,0)));
		        csB.add(csB1);
		        
		            JPanel csB2 = new JPanel();
		            csB2.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));
		            button = new JButton("X Range");
		            button.setMargin(new Insets(0,5,0,5));
		            button.setActionCommand("xrange");
		            button.addActionListener(this);
		            csB2.add(button);
		            xminTF = new JTextField("0",6);
		            csB2.add(xminTF);
		            label = new JLabel(" To ");
		            csB2.add(label);
		            // Starts at the default width of 640 until an image sets the real width.
		            xmaxTF = new JTextField(""+width,6);
		            csB2.add(xmaxTF);
		            button = new JButton(">>");
		            button.setMargin(new Insets(0,2,0,2));
		            button.setActionCommand("xmax");
		            button.addActionListener(this);
		            csB2.add(button);
		        csB.add(csB2);
		            
		            JPanel csB3 = new JPanel();
		            csB3.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));
		            button = new JButton("Y Range");
		            button.setMargin(new Insets(0,5,0,5));
		            button.setActionCommand("yrange");
		            button.addActionListener(this);
		            csB3.add(button);
		            yminTF = new JTextField("0",6);
		            csB3.add(yminTF);
		            label = new JLabel(" To ");
		            csB3.add(label);
		            ymaxTF = new JTextField(""+height,6);
		            csB3.add(ymaxTF);
		            button = new JButton(">>");
		            button.setMargin(new Insets(0,2,0,2));
		            button.setActionCommand("ymax");
		            button.addActionListener(this);
		            csB3.add(button);
		        csB.add(csB3);
		        
		        JPanel csB4 = new JPanel();
		            csB4.setLayout(new BoxLayout(csB4,BoxLayout.X_AXIS));
		            label = new JLabel(" Region Size (pixels) : ");
		            csB4.add(label);
		            roisizeLB = new JLabel("0000");
		            roisizeLB.setForeground(Color.blue);
		            csB4.add(roisizeLB);
		        csB.add(csB4);           
		           
		           
		    csPanel.add(csB);
		    
		    csPanel.add(Box.createVerticalGlue());
		      
		      JPanel csC = new JPanel();
		        csC.setLayout(new GridLayout(0,1));
		        tborder = 
		            BorderFactory.createTitledBorder("Image Processing");
		        csC.setBorder(tborder);
		        	JPanel csC1 = new JPanel();
			        csC1.setLayout(new BoxLayout(csC1,BoxLayout.X_AXIS));
			        label = new JLabel(" Subtract Background");
			        csC1.add(label);
			        csC1.add(Box.createHorizontalGlue());
			        button = new JButton("Run");
			        button.setActionCommand("bgsub");
			        button.addActionListener(this);
			        csC1.add(button);
			        csC1.add(Box.createRigidArea(new Dimension(2,0)));
			    csC.add(csC1);
				        
				    JPanel csC2 = new JPanel();
			            csC2.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));
				        label = new JLabel(" Enhance ");
				        csC2.add(label);
				        String[] colors = {"R","G","B"};
			            eCB = new JComboBox(colors);
			            csC2.add(eCB);
			            // "0-0" is a placeholder; setColorRange replaces it with a "min-max" range
			            // once an ROI is picked.
			            eTF1 = new JTextField("0-0",5);
			            csC2.add(eTF1);
			            label = new JLabel(" SF ");
			            csC2.add(label);
			            eTF2 = new JTextField("2",2);
			            csC2.add(eTF2);
			            csC2.add(Box.createRigidArea(new Dimension(5,0)));
			            button = new JButton("Run");
			            button.setActionCommand("enhance");
			            button.addActionListener(this);
			            csC2.add(button);
			        csC.add(csC2);
		    csPanel.add(csC);
		    
		    JPanel csD = new JPanel();
		        csD.setLayout(new GridLayout(0,1));
		        tborder = 
		            BorderFactory.createTitledBorder("Relative Intensity*");
		        csD.setBorder(tborder);
		            JPanel csD1 = new JPanel();
				    csD1.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));
				    label = new JLabel(" Pixels to Sample ");
				    csD1.add(label);
				    // Number of pixels to sample, parsed as an int when the intensity job starts.
				    iTF1 = new JTextField("10000",10);
				    csD1.add(iTF1);
				csD.add(csD1);
				
				JPanel csD2 = new JPanel();
		            csD2.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));
			        label = new JLabel(" Color to Track ");
			        csD2.add(label);
		            iCB = new JComboBox(colors);
		            csD2.add(iCB);
		            iTF2 = new JTextField("0-0",5);
		            csD2.add(iTF2);
		            csD2.add(Box.createRigidArea(new Dimension(18,0)));
		            button = new JButton("Run");
		            button.setActionCommand("intensity");
		            button.addActionListener(this);
		            csD2.add(button);
		        csD.add(csD2);
		        
		        JPanel csD3 = new JPanel();
		            csD3.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));
		            iChB = new JCheckBox("Display");
		            // Checked at start to agree with display_pixels being true.
		            iChB.setSelected(true);
		            iChB.setActionCommand("displaypixels");
		            iChB.addActionListener(this);
		            csD3.add(iChB);
		            csD3.add(Box.createRigidArea(new Dimension(5,0)));
		            label = new JLabel("Error : ");
		            csD3.add(label);
		            errorLB = new JLabel("none");
		            errorLB.setForeground(Color.red);
		            csD3.add(errorLB);
		        csD.add(csD3);
		        
		        JPanel csD4 = new JPanel();
	                csD4.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));
	                label = new JLabel(" Average Intensity (0-255) : ");
	                csD4.add(label);
	                iaLB = new JLabel("0");
		        	iaLB.setForeground(Color.magenta);
	                csD4.add(iaLB);
	            csD.add(csD4);
		        
	            JPanel csD5 = new JPanel();
	                csD5.setLayout(new FlowLayout(FlowLayout.LEFT,2,2));
			        label = new JLabel(" Red : ");
			        csD5.add(label);
				    irLB = new JLabel("0");
				    irLB.setForeground(Color.red);
				    csD5.add(irLB);
				    csD5.add(Box.createRigidArea(new Dimension(10,0)));
				    label = new JLabel(" Green : ");
				    csD5.add(label);
				    igLB = new JLabel("0");
				    igLB.setForeground(Color.green);
				    csD5.add(igLB);
				    csD5.add(Box.createRigidArea(new Dimension(10,0)));
				    label = new JLabel(" Blue : ");
				    csD5.add(label);
				    ibLB = new JLabel("0");
				    ibLB.setForeground(Color.blue);
				    csD5.add(ibLB);
	            csD.add(csD5);
	        csPanel.add(csD); 
	            
	            JPanel csD6 = new JPanel();
	                csD6.setLayout(new BoxLayout(csD6,BoxLayout.X_AXIS));
	                button = new JButton("Distribution");
	                button.setActionCommand("distribution");
	                button.addActionListener(this);
	                csD6.add(button);
	                csD6.add(Box.createHorizontalGlue());
	                button = new JButton("Clear");
	                button.setActionCommand("clearintensity");
	                button.addActionListener(this);
	                csD6.add(button);
	            csD.add(csD6);
	        getContentPane().add(csPanel,"East");
	        
	         
		    
		    JPanel buttonPanel = new JPanel();
		        buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
		        button = new JButton("Open");
		        button.setMargin(new Insets(2,5,2,5));
		        button.setActionCommand("open");
		        button.addActionListener(this);
		        buttonPanel.add(button);
		        button = new JButton("Save");
		        button.setMargin(new Insets(2,5,2,5));
		        button.setActionCommand("save");
		        button.addActionListener(this);
		        buttonPanel.add(button);
		        button = new JButton("Save List");
		        button.setMargin(new Insets(2,5,2,5));
		        button.setActionCommand("savelist");
		        button.addActionListener(this);
		        buttonPanel.add(button);
		        button = new JButton("Image List");
		        button.setMargin(new Insets(2,5,2,5));
		        button.setActionCommand("imagelist");
		        button.addActionListener(this);
		        buttonPanel.add(button);
		        button = new JButton("Clear List");
		        button.setMargin(new Insets(2,5,2,5));
		        button.setActionCommand("clearlist");
		        button.addActionListener(this);
		        buttonPanel.add(button);
		        button = new JButton("Undo");
		        button.setMargin(new Insets(2,5,2,5));
		        button.setActionCommand("undo");
		        button.addActionListener(this);
		        buttonPanel.add(button);
		        button = new JButton("About");
		        button.setMargin(new Insets(2,5,2,5));
		        button.setActionCommand("about");
		        button.addActionListener(this);
		        buttonPanel.add(button);
		    // The maximum is reset to the image height before each processing job, so progress is
		    // presumably counted in rows; it starts at the default 480.
		    progressBar = new JProgressBar(0,height);
		    progressBar.setValue(0);
		    progressBar.setStringPainted(true);
		    buttonPanel.add(progressBar);
		    this.getContentPane().add(buttonPanel,"South");
		    
		    // Multiple selection lets several images be added at once; only the first file's
		    // extension decides how the whole selection is read.
		    fc.setMultiSelectionEnabled(true);
		    fc.addChoosableFileFilter(new ImageFilter());
		    // Drops the "All Files" choice so the dialog lists only what ImageFilter accepts.
		    fc.setAcceptAllFileFilterUsed(false);
		    
		    imageUtil = new FLImageUtil();
		    
		  } //end constructor
		
		/**
		 * Routes each command string to its handler. For "savelist", the first save of an unbound
		 * list asks for a file, and later saves overwrite the bound file silently. Unknown
		 * commands are only reported on stderr.
		 */
		public void actionPerformed(ActionEvent e){
		    String cmd = e.getActionCommand();
		    if (cmd.equals("open"))
		    	loadImage();
		    else if (cmd.equals("save"))
		    	saveImage();
		    else if (cmd.equals("savelist"))
		    	if (imageList.getFile() == null)
		    		saveImageList(true);
		    	else saveImageList();
		    else if (cmd.equals("undo"))
		    	undo();
		    else if (cmd.equals("bgcolor"))
		        setBackgroundColor();
		    else if (cmd.equals("xrange"))
		        setXYRange(0);
		    else if (cmd.equals("xmax"))
		        setXYRange(5);
		    else if (cmd.equals("yrange"))
		        setXYRange(1);
		    else if (cmd.equals("ymax"))
		        setXYRange(10);
		    else if (cmd.equals("imagelist"))
		    	showImageList();
		    else if (cmd.equals("clearlist"))
		    	clearList();
		    else if (cmd.equals("bgsub"))
		    	subtractBackground();
		    else if (cmd.equals("enhance"))
		    	enhanceImage();
		    else if (cmd.equals("intensity"))
		    	calculateIntensity();
		    else if (cmd.equals("distribution"))
		    	showDistribution();
		    else if (cmd.equals("clearintensity"))
		    	clearIntensity();
		    else if (cmd.equals("displaypixels")){
		    	// Stores the checkbox state, then repaints so the panel can redraw with or without
		    	// the sampled pixels.
		    	display_pixels = iChB.isSelected();
		    	repaint();
		    }
		    else if (cmd.equals("about"))
				showAboutDialog();
		    else System.err.println("Command not handeled in class FLim..."+
		    					"\n"+cmd);
		}
		
		/**
		 * Called with the rectangle the user drew. It takes the colour of the rectangle's top-left
		 * pixel as the chooser colour, proposes colour ranges from it, and fills the range fields
		 * with x to x+w and y to y+h. It then clears the drawn outline and stores the corner and
		 * the area. Example: a rectangle at (10,20) of size 30 by 40 gives ranges 10-40 and 20-60
		 * and a region size of 1200. It does nothing until an image has been set.
		 */
		public void updateROI(Rectangle rectangle){
			int x = rectangle.x;
			int y = rectangle.y;
			int w = rectangle.width;
			int h = rectangle.height;
			if (pixMap != null){
				// Row-major index into pixMap; for example x=10, y=20 on a 640-wide image reads
				// pixMap[12810].
				ccolor = imageUtil.getRGB(pixMap[(y*width)+x]);
		    	ccTF.setBackground(new Color(ccolor[0],ccolor[1],ccolor[2]));
		    	ccRTF.setText(""+ccolor[0]);
		    	ccGTF.setText(""+ccolor[1]);
		    	ccBTF.setText(""+ccolor[2]);
		    	setColorRange();

		    	xminTF.setText(""+x);
		    	xmaxTF.setText(""+(x+w));
		    	yminTF.setText(""+y);
		    	ymaxTF.setText(""+(y+h));
		    	// Passing null removes the outline; the ranges now live only in the text fields.
		    	imagePanel.drawROI(null);
		    	xpos = x;
		    	ypos = y;
		    	roisize = w*h;
		    	xposLB.setText(""+x);
		    	yposLB.setText(""+y);
		    	roisizeLB.setText(""+roisize);
			}
		}
		
		/**
		 * Proposes "min-max" ranges of plus or minus half the chosen channel's value for the
		 * enhance and intensity fields, clamped to 0-255. The enhance minimum is additionally
		 * capped at 5. Example with a channel value of 200: rf=100, enhance gives "5-255", because
		 * 100 is capped to 5 and 300 is clamped to 255, while intensity gives "100-255".
		 */
		private void setColorRange(){
	    	String range = "";
	    	String color = "";
	    	int min = 0;
	    	int max = 0;
	    	
	    	color = (String)eCB.getSelectedItem();
	    	int rf = 1;
	    	// Half-width of the range as a fraction of the channel value; Math.round of a float
	    	// gives an int, so a value of 3 yields rf=2 and the range 1-5.
	    	float percent = 0.5f;
	    	if (color.equals("R")){
	    		rf = Math.round(percent*ccolor[0]);
	    		min = ccolor[0]-rf;
	    		max = ccolor[0]+rf;
	    		// Lowers the enhance minimum to at most 5, so the enhance range starts near black
	    		// whatever colour was picked.
	    		if (min > 5)
	    			min = 5;
	    	} else if (color.equals("G")){
	    		rf = Math.round(percent*ccolor[1]);
	    		min = ccolor[1]-rf;
	    		max = ccolor[1]+rf;
	    		if (min > 5)
	    			min = 5;
	    	} else{
	    		rf = Math.round(percent*ccolor[2]);
	    		min = ccolor[2]-rf;
	    		max = ccolor[2]+rf;
	    		if (min > 5)
	    			min = 5;
	    	}
	    	// Clamps to the 0-255 channel range before formatting as "min-max".
	    	if (min < 0)
	    		min = 0;
    		if (max > 255)
    			max = 255;
    		range = ""+min+"-"+max;
	    	eTF1.setText(range);
	    	
	    	// Same calculation for the intensity range, without the cap of 5 on the minimum.
	    	color = (String)iCB.getSelectedItem();
	    	if (color.equals("R")){
	    		rf = Math.round(percent*ccolor[0]);
	    		min = ccolor[0]-rf;
	    		max = ccolor[0]+rf;
	    	} else if (color.equals("G")){
	    		rf = Math.round(percent*ccolor[1]);
	    		min = ccolor[1]-rf;
	    		max = ccolor[1]+rf;
	    	} else{
	    		rf = Math.round(percent*ccolor[2]);
	    		min = ccolor[2]-rf;
	    		max = ccolor[2]+rf;
	    	}
	    	if (min < 0)
	    		min = 0;
    		if (max > 255)
    			max = 255;
    		range = ""+min+"-"+max;
	    	iTF2.setText(range);
		}

		/**
		 * Sets the bar's value directly; the maximum must already be set by the handler that
		 * started the job.
		 */
		public void updateProgress(int progress){
			progressBar.setValue(progress);
		}
		
		//loads the selected images or a saved image list
		private void loadImage(){
		    // Images named .jpg, .png or .gif are all appended to the current list. A .fli file
		    // replaces the whole list after checkSaved confirms that unsaved changes may be lost.
		    // Any other extension is only reported on stderr.
		    int returnVal = fc.showOpenDialog(this);
		    if (returnVal == JFileChooser.APPROVE_OPTION){
		        File[] files = fc.getSelectedFiles();      
		        // Only the first selected file is checked for existence and for its extension, and
		        // that extension decides how every selected file is read.
		        if (files[0].exists()){
		        	FLImage fim = null;
		        	BufferedImage image = null;
		            name = files[0].getName();
		            String lcn = name.toLowerCase();
		            if (lcn.endsWith(".jpg") || lcn.endsWith(".png") ||
		            					lcn.endsWith(".gif")){
		            	for (int i = 0; i < files.length; i++){
		            		name = files[i].getName(); //just to make sure
		            		imagename = files[i].toString();
		            		image = imageUtil.readBufferedImage(files[i]);
		            		fim = new FLImage(name,imagename,image);
		            		imageList.add(fim);
		            	}
		            	// Marks the list as changed so that clearList and opening another list
		            	// will ask for confirmation.
		            	imageList.setSaved(false);
		            	// With one file the image just added is shown; with several, the list's
		            	// first entry is shown, which is an earlier image if the list already had
		            	// some.
		            	if (files.length == 1)
		            		fim = imageList.lastElement();
		            	else fim = imageList.firstElement();
		            	setImage(fim);
		            } else if (lcn.endsWith(".fli")){
		            	if (checkSaved()){
		            		// The deserialized list takes the place of the old one; the file is
		            		// bound so that a later Save List writes back to it.
		            		imageList = (FLImageList)BinaryFileManager.getObjectFromFile
		            							(files[0]);
		            		imageList.setFile(files[0]);
		            		fim = imageList.elementAt(0);
		            		// Remembered so setImage can look for images in this folder when their
		            		// stored path is missing.
		            		currentDirectory = fc.getCurrentDirectory();
		            		if (fim != null)
		            			setImage(fim);
		            	}
		            } else{
		            	System.err.println("Unable to read file, "+
		            						"Unkown file format...");
		            }
		        }
		    }
		}

		/**
		 * Writes the current image as JPEG, adding ".jpg" unless the name already ends with it in
		 * any letter case. On success the image entry is renamed to the new file and the list is
		 * marked unsaved, because the stored name changed. Failures are only reported on stderr,
		 * and the entry keeps its old name.
		 */
		private void saveImage(){
			if (currentImage == null) return;
		    int returnVal = fc.showSaveDialog(this);
		    if (returnVal == JFileChooser.APPROVE_OPTION){
		    	File file = fc.getSelectedFile();
		        String fn = file.toString();
		        String lcn = fn.toLowerCase();
		        // The comparison is case-insensitive, so "Photo.JPG" is kept as chosen.
		        if (!lcn.endsWith(".jpg")){
		        	fn = fn +".jpg";
		        	file = new File(fn);
		        }
		        try{
		        	BufferedImage image = currentImage.getImage();
		            // JPEG holds no alpha, so ImageIO finds no writer for an image that has one.
		            if (!ImageIO.write(image,"jpg",file)) throw new IOException();
		            // These updates run only after a successful write, because a false result
		            // throws first.
		            nameLB.setText(file.getName()); //update filename
		            currentImage.setName(file.getName());
		            currentImage.setImageName(file.toString());
		            imageList.setSaved(false);
		        } catch(IOException ioe){
		        	System.err.println("Error saving image...");
		        }
		    }
		}
		
		/**
		 * Asks for a target file, adds ".fli" unless the name already ends with it in any letter
		 * case, binds that file to the list and saves. It returns at once when no image is
		 * current.
		 */
		private void saveImageList(boolean chooseFile){
			if (currentImage == null) return;
			int returnVal = fc.showSaveDialog(this);
		    if (returnVal == JFileChooser.APPROVE_OPTION){
		    	File file = fc.getSelectedFile();
		        String fn = file.toString();
		        String lcn = fn.toLowerCase();
		        if (!lcn.endsWith(".fli")){
		        	fn = fn +".fli";	
		        }
		        // Rebuilt unconditionally; when no extension was added, this is the same path as
		        // the selected file.
		        file = new File(fn);
		        imageList.setFile(file);
		        saveImageList();
		    }
		}
			
		/**
		 * Marks the list as saved before writing, so it counts as saved even if the write fails.
		 * The list must already have a file bound.
		 */
		private void saveImageList(){
			imageList.setSaved(true);
			BinaryFileManager.saveObjectToFile(imageList,imageList.getFile());
		}
			
		/**
		 * Writes a CRLF text report of every image in the list. Each entry gives the path, the
		 * background RGB, the average intensity followed by R, G and B, and the enhance and
		 * intensity parameter lines, or a note when none are stored. ".txt" is added unless
		 * already present.
		 */
		public void saveImageListInfo(){
			int returnVal = fc.showSaveDialog(this);
		    if (returnVal == JFileChooser.APPROVE_OPTION){
		    	File file = fc.getSelectedFile();
		        String fn = file.toString();
		        String lcn = fn.toLowerCase();
		        if (!lcn.endsWith(".txt")){
		        	fn = fn +".txt";	
		        	file = new File(fn);
		        }
		        StringBuffer sb = new StringBuffer();
		        sb.append("<< FLim Image Information >>\r\n\r\n");
		        Enumeration<FLImage> e = imageList.elements();
		        while (e.hasMoreElements()){
		        	FLImage fim = e.nextElement();
		        	sb.append("Image Name : ").append(fim.getImageName())
		        				.append("\r\n");
		        	int[] bgRGB = fim.getBackgroundColor();
		        	sb.append("Background : ").append("R = ").append(bgRGB[0])
		        				.append(", G = ").append(bgRGB[1]).append(", B = ")
		        				.append(bgRGB[2]).append("\r\n\r\n");
		        	
		        	// Index 0 holds the average intensity and indexes 1 to 3 hold the red, green
		        	// and blue values, the same layout setIntensity displays.
		        	int[] avgRGB = fim.getAvgMaxIntensity();
		        	sb.append("Intensity Information >>\r\n")
		        				.append("Average Intensity : ").append(avgRGB[0])
		        				.append("\r\n")
		        				.append("R = ").append(avgRGB[1])
		        				.append(", G = ").append(avgRGB[2]).append(", B = ")
		        				.append(avgRGB[3]).append("\r\n\r\n");
		        	
		        	String[] params = fim.getEnhanceParameters();
		        	if (params != null){
		        		sb.append("Enhancement Parameters >>\r\n");
		        		for (int i = 0;i < params.length; i++)
		        			sb.append(params[i]).append("\r\n");
		        		sb.append("\r\n");
		        	} else sb.append("Image is not enhanced...\r\n\r\n");
		        	
		        	params = fim.getIntensityParameters();
		        	if (params != null){
		        		sb.append("Intensity Parameters >>\r\n");
		        		for (int i = 0;i < params.length; i++)
		        			sb.append(params[i]).append("\r\n");
		        		sb.append("\r\n");
		        	} else sb.append("Intensity not calulated...\r\n\r\n");
		        }
		        // Written in one piece after the whole report has been built.
		        TextOutputFile output = new TextOutputFile(file);
		        output.print(sb.toString());
		        output.close();
		    }
		}
		
		/**
		 * Shows currentImage and refreshes the panel and fields from it; currentImage must be
		 * non-null. Pixels missing from the entry are read from its stored path, then from
		 * currentDirectory plus its name. Failing both, a placeholder image is shown, the entry is
		 * marked dummy and an error dialog appears. width, height and pixMap are reset from
		 * whichever image ends up shown.
		 */
		public void setImage(){
			BufferedImage image = currentImage.getImage();
	        if (image == null){
	        	File file = new File(currentImage.getImageName());
	        	if (!file.exists())
	        		file = new File(currentDirectory,currentImage.toString());
	        	if (file.exists()){
		        	image = imageUtil.readBufferedImage(file);
		        } else{
		        	image = imageUtil.getDummyImage();
		        	currentImage.setDummy(true);
		        	final String title = "Image File Error";
		        	final String message = "Can't load image from disk.\n"+
		        		"Make sure the image is in the current directory...";
		        	JOptionPane.showMessageDialog(this,message,
		        					title,JOptionPane.ERROR_MESSAGE);
		        }
	        	// The loaded or placeholder image is cached on the entry, so later calls skip the
	        	// disk lookup.
	        	currentImage.setImage(image);
	        }
	        width = image.getWidth();
	        height = image.getHeight();
	        pixMap = imageUtil.fetchPixels(image);
		    // The placeholder label is removed only once; later calls find it null and remove the
		    // previous scroll pane instead.
		    if (nimLB != null){
	        	this.getContentPane().remove(nimLB);
	        	nimLB = null;
	        }
	        if (sp != null)this.getContentPane().remove(sp);
	        // A new panel for each call, so any ROI drawn on the old panel is lost.
	        imagePanel = new ImagePanel(this,image,width,height);
	        sp = new JScrollPane(imagePanel);
	        // Keeps the scroll pane at least as tall as the image, so short images are not
	        // squeezed.
	        sp.setMinimumSize(new Dimension(600,height));
	        this.getContentPane().add(sp,"Center");
	        nameLB.setText(currentImage.toString()); //update filename
	        progressBar.setValue(0);
	        int[] bgRGB = currentImage.getBackgroundColor();
	        bgRTF.setText(""+bgRGB[0]);
	        bgGTF.setText(""+bgRGB[1]);
	        bgBTF.setText(""+bgRGB[2]);
	        
	        // Stored lines have the form "Label : value" in the order colour, range and scale
	        // factor, as written by enhanceImage; element 1 of the split is the value. A line
	        // without " : " would make sa[1] throw.
	        String[] params = currentImage.getEnhanceParameters();
	        if (params != null){
	        	String[] sa = params[0].split(" : ");
	        	eCB.setSelectedItem(sa[1]);
	        	sa = params[1].split(" : ");
	        	eTF1.setText(sa[1]);
	        	sa = params[2].split(" : ");
	        	eTF2.setText(sa[1]);
	        }
	        
	        // Same "Label : value" parsing for colour, sample count and range, in the order
	        // written by calculateIntensity.
	        params = currentImage.getIntensityParameters();
	        if (params != null){
	        	String[] sa = params[0].split(" : ");
	        	iCB.setSelectedItem(sa[1]);
	        	sa = params[1].split(" : ");
	        	iTF1.setText(sa[1]);
	        	sa = params[2].split(" : ");
	        	iTF2.setText(sa[1]);
	        	
	        	int[] avgMax = currentImage.getAvgMaxIntensity();
	        	iaLB.setText(""+avgMax[0]);
	        	irLB.setText(""+avgMax[1]);
	        	igLB.setText(""+avgMax[2]);
	        	ibLB.setText(""+avgMax[3]);
	        }
	        // Needed after adding and removing components so the layout places the new scroll
	        // pane.
	        validate();
	        repaint();
		}
		
		//sets current image
		public void setImage(FLImage fim){
			currentImage = fim;
	        undoImage = currentImage.getImage();
			setImage();
		}
		
		/**
		 * Same as setImage(FLImage) but selects the entry by its position in the list; the index
		 * must be in range.
		 */
		public void setImage(int index){
			currentImage = imageList.elementAt(index);
			undoImage = currentImage.getImage();
			setImage();
		}
		
		/**
		 * Clears the display only when the removed entry is the one shown; other entries leave the
		 * window untouched. The list itself is not changed here.
		 */
		public void removeImage(FLImage fim){
			if (fim.equals(currentImage)){
				currentImage = null;
				undoImage = null;
				this.getContentPane().remove(sp);
				nimLB = new JLabel("Image Removed");
			    nimLB.setHorizontalAlignment(JLabel.CENTER);
			    this.getContentPane().add(nimLB,"Center");
			    validate();
			    repaint();
			}
		}
		
		/**
		 * Shows a finished intensity result: the error text, the average and the red, green and
		 * blue values stored on currentImage. It then resets the progress bar and calls setImage
		 * so the panel is rebuilt with the new data.
		 */
		public void setIntensity(String error){
			int[] avgMax = currentImage.getAvgMaxIntensity();
			errorLB.setText(error);
			iaLB.setText(""+avgMax[0]);
			irLB.setText(""+avgMax[1]);
			igLB.setText(""+avgMax[2]);
			ibLB.setText(""+avgMax[3]);
			progressBar.setValue(0);
			setImage();
		}
		
		/**
		 * Codes: 0 copies the last ROI corner into both minimum fields, and 1 copies it into both
		 * maximum fields; 5 resets X to 0 through width and 10 resets Y to 0 through height, each
		 * returning before any drawing. After 0 or 1 the fields are parsed into a rectangle and
		 * drawn; unparsable text skips the drawing.
		 */
		private void setXYRange(int xy){
			if (xy == 0){ //set xmin yMin
				xminTF.setText(""+xpos);
				yminTF.setText(""+ypos);
			} else if (xy == 1){//set xmax ymax
				xmaxTF.setText(""+xpos);
				ymaxTF.setText(""+ypos);
			} else if (xy == 5){//reset x range to full width
				xminTF.setText(""+0);
				xmaxTF.setText(""+width);
				return;
			} else if (xy == 10){//reset y range to full height
				yminTF.setText(""+0);
				ymaxTF.setText(""+height);
				return;
			}
			//make rect...
			try{
				int x = Integer.parseInt(xminTF.getText());
				int y = Integer.parseInt(yminTF.getText());
				// Width and height come from max minus min; for example 10 to 40 gives a width of
				// 30, and a max below the min gives a negative size.
				int w = Integer.parseInt(xmaxTF.getText()) - x;
				int h = Integer.parseInt(ymaxTF.getText()) - y;
				Rectangle r = new Rectangle(x,y,w,h);
				if (imagePanel != null) imagePanel.drawROI(r);
			} catch(NumberFormatException nfe){}
		}
		
		/**
		 * Drops every image and returns to the "No Image Loaded" label, but only after checkSaved
		 * allows losing unsaved list changes. An open list dialog is handed the new empty list so
		 * it stops showing old entries.
		 */
		private void clearList(){
			if (checkSaved()){
				imageList = new FLImageList();
		    	currentImage = null;
		    	undoImage = null;
		    	if (imageDialog != null)
		    		imageDialog.updateImageList(imageList);
		    	if (nimLB != null) this.getContentPane().remove(nimLB);
		    	if (sp != null) this.getContentPane().remove(sp);
				nimLB = new JLabel("No Image Loaded");
			    nimLB.setHorizontalAlignment(JLabel.CENTER);
			    this.getContentPane().add(nimLB,"Center");
			    validate();
			    repaint();
			}
		}
		
		/**
		 * Does nothing for an empty list; otherwise the single dialog is built once, refreshed and
		 * shown.
		 */
		private void showImageList(){
			if (imageList.size() > 0){
				if (imageDialog == null){
					imageDialog = new FLImageDialog(this);
					imageDialog.pack();
				}
				imageDialog.refreshInfo();
				imageDialog.setVisible(true);
			}
		}
		
		/**
		 * Reads the chooser's R, G and B fields into slots 0 to 2. Parsing stops at the first bad
		 * field, leaving it and the remaining slots at 0; slot 3 is always 0.
		 */
		private int[] getCurrentColor(){
			int[] rgb = new int[4];
			try{
				rgb[0] = Integer.parseInt(ccRTF.getText());
				rgb[1] = Integer.parseInt(ccGTF.getText());
				rgb[2] = Integer.parseInt(ccBTF.getText());
			} catch(NumberFormatException nfe){}
			return rgb;
		}
		
		//Sets the background color of the FLImage according to an average of rgb
		//color of pixels associated with current ROI. If no ROI, the color 
		//in the color chooser is used.
		private void setBackgroundColor(){
			// Any unparsable field leaves the background unchanged, because the exception skips
			// the store.
			if (currentImage != null){
				try{
					int[] rgb = new int[4];
					if (roisize <= 0){
						rgb[0] = Integer.parseInt(ccRTF.getText());
						rgb[1] = Integer.parseInt(ccGTF.getText());
						rgb[2] = Integer.parseInt(ccBTF.getText());
					} else{
						// Packed as xmin, ymin, xmax, ymax, which differs from the order the
						// fields are read in.
						int[] limits = new int[4];
						limits[0] = Integer.parseInt(xminTF.getText());
						limits[2] = Integer.parseInt(xmaxTF.getText());
						limits[1] = Integer.parseInt(yminTF.getText());
						limits[3] = Integer.parseInt(ymaxTF.getText());
						// Averages over the ROI using roisize as the pixel count; roisize comes
						// from the last drawn ROI even if the fields were edited since.
						rgb = imageUtil.getAvgRGB(currentImage.getImage(),
															  roisize,limits);
					}
					currentImage.setBackgroundColor(rgb);
					bgRTF.setText(""+rgb[0]);
			        bgGTF.setText(""+rgb[1]);
			        bgBTF.setText(""+rgb[2]);
				} catch (NumberFormatException nfe){}
			}
		}
		
		/**
		 * Runs background subtraction with the stored background colour, so BG Color should be set
		 * first. The image is saved for undo before the job starts.
		 */
		private void subtractBackground(){
			if (currentImage != null){
				BufferedImage image = currentImage.getImage();
				int[] bgRGB = currentImage.getBackgroundColor();
		        undoImage = image;
		        progressBar.setMaximum(height);
		        imageProcess = new FLImageProcess(this,"bgsub");
		        imageProcess.setParameters(image,bgRGB);
		        imageProcess.start();
			}
		}
		
		/**
		 * Starts enhancement on the current image and records its colour, range and scale factor
		 * on the entry in the "Label : value" form setImage parses. The parameters are stored as
		 * soon as the job starts, not when it finishes.
		 */
		private void enhanceImage(){
			if (currentImage != null){
				try{
					BufferedImage image = currentImage.getImage();
			        int[] bgRGB = currentImage.getBackgroundColor();
			        String color = (String)eCB.getSelectedItem();
			        undoImage = image;
			        int[] range = new int[2];
			        // Expects "min-max", as written by setColorRange. Non-numeric parts or a missing
			        // dash leave the image unprocessed.
			        String[] r = eTF1.getText().split("-");
			        // For "5-255" this gives range 5 to 255; any text after a second dash is
			        // ignored.
			        range[0] = Integer.parseInt(r[0]);
			        range[1] = Integer.parseInt(r[1]);
			        // A scale factor that fails to parse aborts before the job starts, so
			        // undoImage has already moved but the image is not changed.
			        float SF = Float.parseFloat(eTF2.getText());
			        progressBar.setMaximum(height);
			        imageProcess = new FLImageProcess(this,"enhance");
			        imageProcess.setParameters(image,bgRGB,color,range,SF);
			        imageProcess.start();
			        String[] param = {"Color : "+color,"Range : "+eTF1.getText(),
			        								"Scale Factor : "+SF};
			        currentImage.setEnhanceParameters(param);
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e){}
			}
		}
		
		/**
		 * Starts intensity sampling of the chosen channel and stores colour, sample count and
		 * range on the entry in the order setImage expects. The results are displayed later
		 * through setIntensity.
		 */
		private void calculateIntensity(){
			if (currentImage != null){
				try{
					BufferedImage image = currentImage.getImage();
					String color = (String)iCB.getSelectedItem();
					// Parsed before the range, so a bad count aborts before the job starts.
					int sample_size = Integer.parseInt(iTF1.getText());
					int[] range = new int[2];
			        String[] r = iTF2.getText().split("-");
			        range[0] = Integer.parseInt(r[0]);
			        range[1] = Integer.parseInt(r[1]);
			        progressBar.setMaximum(height);
			        imageProcess = new FLImageProcess(this,"intensity");
			        imageProcess.setParameters(image,color,sample_size,range);
			        imageProcess.start();
			        String[] param = {"Color : "+color,
			        		"Sample Count : "+iTF1.getText(),
							"Range : "+iTF2.getText()};
			        currentImage.setIntensityParameters(param);
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e){}
			}
		}
		
		/**
		 * Resets the displayed and stored intensity results to zero and clears the stored
		 * max-intensity pixels. Because those pixels become null, Distribution does nothing until
		 * intensity is run again.
		 */
		private void clearIntensity(){
			if (currentImage != null){
				errorLB.setText("none");
				iaLB.setText("0");
				irLB.setText("0");
				igLB.setText("0");
				ibLB.setText("0");
				int[] avgMax = new int[4];
				currentImage.setAvgMaxIntensity(avgMax);
				currentImage.setMaxIntensityPixels(null);
				setImage();
			}
		}
		
		/**
		 * Opens only once an intensity run has stored max-intensity pixels on the current image; a
		 * new dialog is built for each click.
		 */
		private void showDistribution(){
			if (currentImage != null && 
					currentImage.getMaxIntensityPixels() != null){
				String title = "Intensity Distribution";
				DistributionDialog distributionDialog = new DistributionDialog(
																title,currentImage);
				distributionDialog.pack();
				distributionDialog.setVisible(true);
			}
		}
		
		/**
		 * Restores the snapshot in undoImage. The snapshot is not cleared, so repeated clicks
		 * restore the same image, and an image set without any processing simply reverts to
		 * itself.
		 */
		private void undo(){
			if (currentImage != null && undoImage != null){
				currentImage.setImage(undoImage);
				setImage();
			}
		}
		
		private void showAboutDialog(){
			String[] message ={" ","Version "+VERSION_DATE,"By","Alex Sample",
								"author@mail.example"," ",
								"This program is distributed",
								"under the GNU GPL license",
								"and comes with no warranty",
								"or implied warranty","Use at your own risk"," "};
			new AboutDialog(this,message);
		}
		
		/**
		 * Formats the current moment with medium-length date and time in the default locale.
		 */
		private String getDateAndTime(){
		    Date today = new Date();
		    DateFormat dateFormatter = DateFormat.getDateTimeInstance(
		        DateFormat.MEDIUM,
		        DateFormat.MEDIUM);
		    String dateOut = dateFormatter.format(today);
		    return dateOut;
		}
		
		/**
		 * Returns true when the list is saved or the user answers Yes; No or closing the dialog
		 * returns false, so the caller keeps the current list.
		 */
		private boolean checkSaved(){
			if (!imageList.isSaved()){
				int n = JOptionPane.showConfirmDialog(this,
						"Image List Info not saved ("+imageList.toString()+
						"). Continue anyway?",
			    	       	"UnSaved Image List",
			    	       	JOptionPane.YES_NO_OPTION);
				if (n == JOptionPane.YES_OPTION)
					return true;
				else return false;
			}
			return true;
		}
		
		/**
		 * Hides and disposes the frame, then System.exit ends the JVM, so nothing runs after this
		 * call.
		 */
		final void exit(){
			 this.setVisible(false);
		     this.dispose();
		     System.exit(0);
		}
		
		/**
		 * Builds the window and shows it at 700 by 600; the layout then follows whatever image is
		 * loaded.
		 */
		public static void main(String[] args){
			FLim flim = new FLim();
			flim.setSize(700,600);
			flim.setVisible(true);
		}
} //end FLim
