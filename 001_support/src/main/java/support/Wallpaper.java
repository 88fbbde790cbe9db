/*
 * Shows a main image in a centred label and can paint a tiled background image beneath it,
 * resizing the main image by a positioning mode. Every constructor chains to the four-argument
 * one, which sets type and source before loading the image, because setImage reads source to
 * decide how to resolve the file name. Both loaders block on a MediaTracker so that image sizes
 * are known when painting. paintComponent rebuilds the label icon only when the panel size changed
 * or a setter raised newImageOrType.
 */
package support;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import shared.SystemUtil;

/**
 * Bean used as the wallpaper
 */
public class Wallpaper extends JPanel
{
	private static final long serialVersionUID = 1L;
	
    // Allowable image positioning
    public static int SCALE			= 0;
    /**
     * The switch in paintComponent matches the literals 0 to 4, so these values must stay in step
     * with it; any other type falls to the default case and shows the image unchanged.
     */
    public static int STRETCH		= 1;
    public static int CENTER		= 2;
    public static int TILE			= 3;
    public static int CHECKER		= 4;

    //Allowable image Sources
    public static int INTERNAL		= 0;
    /**
     * setBackground uses its own literals 2048 and 1536 rather than reading these two fields.
     */
    public static int BGWIDTH		= 2048;
    public static int BGHEIGHT		= 1536;
    public static String EMPTY		= "";
    
    private String filename;
    private int type = SCALE;
    private int source = INTERNAL;
    
    private JLabel imageLabel;
    private Image image;
    private int width = 0;
    private int height = 0;
    /**
     * Raised by setImage, setType and setSource and cleared at the end of paintComponent; it
     * forces the icon to be rebuilt even when the panel size is unchanged.
     */
    private boolean newImageOrType;
    
    /**
     * Stays null when the background file is not found or has no size; otherwise paintComponent
     * draws it at the top-left corner.
     */
    public Image background;
	static Logger logger = Logger.getLogger(Wallpaper.class);	
        
    /*
     *  Use the internal file as the default image
     */
    public Wallpaper(String filename)
    {
        this(filename, SCALE);
    }

    public Wallpaper(String filename, int type)
    {
        this(filename, type, null);
    }
    
    public Wallpaper(String filename, int type, String bgfilename)
    {
    	this(filename, type, INTERNAL, bgfilename);
    }
    public Wallpaper(String filename, int type, int source, String bgfilename)
    {
    	// Source must be set before setImage runs, or the file name would be resolved with the
    	// default INTERNAL source.
    	setType(type);
    	setSource(source);
    	setBackground(bgfilename);
        setImage(filename);
        setLayout( new BorderLayout(2, 15) );
        
        // paintComponent later sets this label's icon; setImage never touches the label, so
        // building it after loading is fine.
        imageLabel = new JLabel();
        imageLabel.setHorizontalAlignment(JLabel.CENTER);
        
        add(imageLabel, BorderLayout.CENTER);
    }
    
    public Image getImage()
    {
        return this.image;
    }
    /*
     *  For use when creating the image from a URL
     */
    public void setImage(String filename)
    {
        // The name is stored even when no URL is found, in which case image keeps its earlier
        // value, which is null on the first call.
        this.filename = filename;
        URL imageURL = null;
        // INTERNAL names go through SystemUtil.getFileURL; any other source value treats the name
        // as a path and uses it only if it is an existing regular file.
        if (source == INTERNAL)
        	imageURL = SystemUtil.getFileURL(filename);
        else {
        	File file = new File(filename);
        	if ( file.exists() && file.isFile() ) {
        		try {
        			//read the file and store the image file URI as URL
        			imageURL = file.toURI().toURL();
        		} catch(IOException e){
        			System.out.println("ERROR:" + e.getMessage());
        		}
        	}
        }
        // This return leaves newImageOrType unchanged, so a failed load does not by itself trigger
        // a rebuild.
        if (imageURL == null) return; // no file found!
        image = Toolkit.getDefaultToolkit().getImage(imageURL);
        
        // waitForID blocks until loading finishes or fails, so getWidth and getHeight in
        // paintComponent see real sizes; an interrupt is only logged and loading goes on.
        MediaTracker tracker = new MediaTracker( new Container() );
        tracker.addImage(image, 0);
        
        try {
            tracker.waitForID(0);
        } catch (InterruptedException ie) {
			logger.error("MediaTracker: "+ie.getMessage());
        }
        newImageOrType = true;
    }
    
    /*
     *  Allow image sizing properties to change
     */
    public int getType() { return this.type; }
    public void setType( int type )
    {
        this.type = type;
        newImageOrType = true;
    }
    public int getSource() { return this.source; }
    public void setSource( int source )
    {
        this.source = source;
        newImageOrType = true;
    }
    
    public void setBackground(String background) {
    	// The background is always resolved through SystemUtil, whatever source is set.
    	URL bgURL = SystemUtil.getFileURL(background);
    	if (bgURL == null) return; // no file found!
    	Image chequerbg = Toolkit.getDefaultToolkit().getImage(bgURL);
        MediaTracker tracker = new MediaTracker( new Container() );
        tracker.addImage(chequerbg, 0);
        try {
            tracker.waitForID(0);
        } catch (InterruptedException ie) {
			logger.error("MediaTracker: "+ie.getMessage());
        }
        // hard coded background size
        int width = 2048;
        int height = 1536;
    	// bgURL ==> do tiling!
	   	this.background = tile(chequerbg, width, height);
	   	// A non-opaque panel lets super.paintComponent leave the background that was drawn just
	   	// before it.
	   	setOpaque(false);
    }
    /*
     *  Override standard paint method to custom paint the image
     */
	@Override
    public void paintComponent(Graphics g)
    {
    	/*
    	 *  Always paint the background of the panel
    	 */
        if (background != null) {
     	   // The background must be drawn before super.paintComponent so that the children,
     	   // including the image label, are painted over it.
     	   g.drawImage(background, 0, 0 , this);
        }
        super.paintComponent( g );
        if(image == null) return;
        // calculate the panel width and height and the image width and height
        int panelWidth = this.getWidth();
        int panelHeight = this.getHeight();
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        // if no image ==> return
        if (imageWidth <= 0 || imageHeight <= 0) {
			logger.warn("image: either width or height is empty");
        	return;
        }

        // The cached width and height let repaints of the same size skip the costly rescaling.
        if (this.width != panelWidth || this.height != panelHeight || newImageOrType) {
     
	        Image scaled;
	
	        switch (type)
	        {
	        // Scale the image to the panel, preserving the aspect ratio of the original image
	
	            case 0 : // SCALE
	
	                // For example, a panel of 800x400 (ratio 2.0) and an image of 1000x1000 (ratio
	                // 1.0): panelRatio is not smaller, so the width becomes 400*1.0, giving a
	                // 400x400 icon.
	                double panelRatio = ((double)panelWidth) / panelHeight;
	                double imageRatio = ((double)imageWidth) / imageHeight;
	
	                if (panelRatio < imageRatio)
	                {
	                    panelHeight = (int)((double)panelWidth / imageRatio);
	                }
	                else
	                {
	                    panelWidth = (int)(((double)panelHeight) * imageRatio);
	                }
	
	                scaled = image.getScaledInstance(panelWidth, panelHeight, Image.SCALE_DEFAULT);
	                break;
	
	        // Stretch the image to the panel size
	
	            case 1 : // STRETCH
	
	                scaled = image.getScaledInstance(panelWidth, panelHeight, Image.SCALE_DEFAULT);
	                break;
	
	        // Paint the image in its original size.
	
	            case 2 : // CENTER
	
	                scaled = image;
	                break;
	
	        // Tile the image over the panel.
	
	            case 3 : // TILE
	
	                scaled = tile(image, panelWidth, panelHeight);
	                break;
	
	            case 4 : // CHECKER
	
	                scaled = checkerBoard(image, panelWidth, panelHeight);
	                break;
	
	            default :
	                scaled = image;
	        }
	        // Set the "scaled" (changed according to the type) image as the label's image
	        imageLabel.setIcon( new ImageIcon(scaled) );
	        // The real panel size is stored, because SCALE may have changed panelWidth or
	        // panelHeight.
	        this.width = getWidth();
	        this.height = getHeight();
        }
        newImageOrType = false;
    }
    
    /*
     *  Tile the image starting at the top-left in the same size.
     */
    private Image tile(Image image, int width, int height)
    {
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        if (imageWidth <= 0 || imageHeight <= 0) {
			logger.warn("image: either width or height is empty");
        	return null;
        }

        BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics g = bi.createGraphics();

        // The image is first stacked down the left column, and that strip is then copied across;
        // for width 100, height 50 and a 30x20 image, the rows start at 0, 20 and 40 and the strip
        // is copied to x 30, 60 and 90.
        for(int y = 0; y < height; y += imageHeight )
        {
            g.drawImage(image, 0, y, this);
        }

        // Clamping keeps getSubimage inside bi when the image is wider than the target.
        imageWidth = imageWidth > width ? width : imageWidth;
        BufferedImage bisz = bi.getSubimage(0, 0, imageWidth, height);

        for (int x = imageWidth; x < width; x += imageWidth )
        {
            g.drawImage(bisz, x, 0, this);
        }
        return bi;
    }

    /*
     *  Create a checkerboard effect by copying image columns
     */
    private Image checkerBoard(Image image, int width, int height)
    {
        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        if (imageWidth <= 0 || imageHeight <= 0) {
			logger.warn("image: either width or height is empty");
        	return null;
        }
        // The extra imageHeight rows let the offset strip that starts at imageHeight still be
        // height rows tall.
        BufferedImage bi = new BufferedImage(width, height + imageHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics g = bi.createGraphics();

        // Copies go only on every second row slot, leaving one image height empty between them.
        for(int y = 0; y < height + imageHeight; y += 2 * imageHeight )
        {
            g.drawImage(image, 0, y, this);
        }

        imageWidth = imageWidth > width ? width : imageWidth;
        BufferedImage bisz1 = bi.getSubimage(0, 0, imageWidth, height);
        // bisz2 is the same column shifted up by one image height, so its copies fill the gaps
        // that bisz1 leaves.
        BufferedImage bisz2 = bi.getSubimage(0, imageHeight, imageWidth, height);

        // Odd columns get the shifted strip and even columns the plain one, which gives the
        // checkerboard pattern.
        for (int x = imageWidth; x < width; x += 2 * imageWidth )
        {
            g.drawImage(bisz2, x, 0, this);
        }

        for (int x = 2 * imageWidth; x < width; x += 2 * imageWidth )
        {
            g.drawImage(bisz1, x, 0, this);
        }

        // Cropping drops the extra rows that were added for the shifted strip.
        return bi.getSubimage(0, 0, width, height);
    }
}
