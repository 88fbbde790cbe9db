package support;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

/**
 * Utility methods.
 */
public class GuiUtilities {
	
	private static final String JAVALAF = UIManager.getCrossPlatformLookAndFeelClassName();  
	/**
	 * Captured once at class load. setFrameSize and getSize do not see later resolution changes,
	 * while centerOnScreen reads the screen size fresh.
	 */
	private static final Dimension SCREEN = Toolkit.getDefaultToolkit().getScreenSize();   
    
    /**
     * Sets the percentage of screen size that the  the JFrame, Dialog, or Panel should have
     * @param JInternalFrame, or Panel
     * @param percentage of width of however wide screen the frame should be : 50% would be half the screen
     * @param percentage of height of however wide screen the frame should be : 50% would be half the screen
     */
    public static void setFrameSize( Component component , int widthPercentage, int heightPercentage ) {    
        // Multiplying before dividing keeps integer precision: a 1280-pixel-wide screen at 75
        // gives 960. Percentages above 100 give sizes larger than the screen.
        component.setSize( 
            (SCREEN.width * widthPercentage) / 100, 
            (SCREEN.height * heightPercentage) / 100
        );

    }

 /**
     * Gets the  Dimension size of application based on screen size.
     * @return a Dimension size of approate size.
     * @param percentage of width of however wide screen the frame should be : 50% would be half the screen
     * @param percentage of height of however wide screen the frame should be : 50% would be half the screen
     */
    public static Dimension getSize(int widthPercentage, int heightPercentage) {
        return  getSize( null  , widthPercentage,heightPercentage);
    }
    
    /**
     * Gets the  Dimension size of application based on screen size.
     * @return a Dimension size of approate size.
     * @param Component
     * @param percentage of width of however wide screen the frame should be : 50% would be half the screen
     * @param percentage of height of however wide screen the frame should be : 50% would be half the screen
     */
    public static Dimension getSize(Component c, int widthPercentage, int heightPercentage) {
    	// Null means the screen. Otherwise the component's current size is used, which is 0x0
    	// before the component has been sized.
    	Dimension size = (c == null) ? SCREEN : c.getSize() ;
    	int width = (size.width* widthPercentage)/100;
    	int height = (size.height* heightPercentage)/100;
    	Dimension dim = new Dimension(width, height);
        return  dim;
    }
    
    /**
     * Set java swing component in the center of the screen based on the height 
     * and with set by the component and the screen size.
     * @param JInternalFrame, or Panel
     */
    public static void centerOnScreen( Component component ) {
        // Size the component first, or its top-left corner lands on the screen center. Example: a
        // 1280x1024 screen and an 800x600 frame give (240, 212). A component larger than the
        // screen gets negative coordinates.
        Dimension screenSize =  Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize =  component.getSize();
        int screenCenterX = screenSize.width / 2;
        int screenCenterY = screenSize.height / 2;
        //Move the window
        component.setLocation(  screenCenterX - frameSize.width / 2,  screenCenterY - frameSize.height / 2 );
    }
    
    /**
     * Set java swing component at top left position 
     * @param JInternalFrame, or Panel
     */
    public static void topLeftScreen( Component component ) {
        component.setLocation( 0, 0 );
    }
   
    /** Set java swing Look and  Feel to  a string value
     *  eg lookAndfeel =  "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
     */
    public static void setLAF( String lookAndFeel ) {
        try {
            // On failure the message goes to standard output and the current look and feel stays
            // in place.
            UIManager.setLookAndFeel( lookAndFeel );
        } catch( Exception e ) {
        	 System.out.println("Failed in loading look and feel: " + lookAndFeel);
             System.out.println(e);
        }
    }

    public static void switchLAF( JFrame frame, String lookAndFeel, JSplitPane split ) {
        setLAF( lookAndFeel  );
        JRootPane rootPane =  frame.getRootPane();
        // Only this frame's component tree is updated. Other open windows keep their old UI
        // delegates.
        SwingUtilities.updateComponentTreeUI( rootPane );
        // Set again after the UI update so the divider keeps 8 pixels under every look and feel.
        split.setDividerSize( 8 );
        rootPane.invalidate();
        rootPane.validate();
        rootPane.repaint();
    }

    public static void switchTheme( JFrame frame, MetalTheme theme, JSplitPane split ) {
        // The theme must be set before the look and feel is reinstalled, or it does not take
        // effect.
        MetalLookAndFeel.setCurrentTheme( theme );
        // JAVALAF is the cross-platform look and feel. The theme shows only when that look and
        // feel is Metal.
        switchLAF( frame, JAVALAF, split );
    }
}
