/*
 * Builds a panel for changing a case ID. A disabled field shows the current ID, and an editable
 * field takes the new one; a small button beside it fills that field with an ID generated from the
 * case ID format held in the stored auth result. A hosting dialog reads the title and button
 * labels from the getters, uses isChanged to see whether either field differs from its starting
 * value and calls validateEntries before accepting the input. The texts, icon and format come from
 * SystemDataBean when the class loads.
 */
package support;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

import shared.AuthResultBean;
import shared.IDGen;
import shared.InputUtil;

public class CaseChangePanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Separator used to split the stored button label string into the BUTTONS array.
	 */
	private static final String DELIMITER = " |";
	private static final String EMPTY = "";
	
	private static final String KEY_TITLE = "Case.Change.Title";
	private static final String KEY_PROMPT = "Case.Change.Prompt";
	private static final String KEY_BUTTONS = "Case.Change.Buttons";
	private static final String KEY_TOOLTIP = "Case.Change.ToolTip.AutoGen";
	private static final String KEY_ICONAUTOGEN = "Case.Change.AutoGen";
	private static final String KEY_LABEL_IDFROM = "Case.Change.IDFrom";
	private static final String KEY_LABEL_IDTO = "Case.Change.IDTo";
	
	private static final String KEY_AUTHRESULT = "Auth.Result.Bean";
	/**
	 * Read once at class load; the auth result bean must already be stored under Auth.Result.Bean,
	 * or class initialisation fails with a NullPointerException.
	 */
	private static final String CASEIDFORMAT = ((AuthResultBean)SystemDataBean.getAttribute(KEY_AUTHRESULT)).getCaseIDFormat();
	
	private static String TITLE = (String)SystemDataBean.getAttribute(KEY_TITLE);
	private static String PROMPT = (String)SystemDataBean.getAttribute(KEY_PROMPT);
	private static String TOOLTIPAUTOGEN = (String)SystemDataBean.getAttribute(KEY_TOOLTIP);
	private static String [] BUTTONS = InputUtil.parseStringArray((String)SystemDataBean.getAttribute(KEY_BUTTONS),DELIMITER);
	/**
	 * The icon path from SystemDataBean is resolved against this class's resources, relative to
	 * its package unless it starts with a slash.
	 */
	private static ImageIcon AUTOGENICON = new ImageIcon(CaseChangePanel.class.getResource((String)SystemDataBean.getAttribute(KEY_ICONAUTOGEN)));
	private static String LABEL_IDFROM = (String)SystemDataBean.getAttribute(KEY_LABEL_IDFROM);
	private static String LABEL_IDTO = (String)SystemDataBean.getAttribute(KEY_LABEL_IDTO);
	
	//Validation related stuff
	private static final String KEY_VALIDATE_TITLE				= "Case.Change.Validate.Title";
	private static final String KEY_VALIDATE_MESSAGE			= "Case.Change.Validate.Message";
	
	private String VALIDATETITLE = (String)SystemDataBean.getAttribute(KEY_VALIDATE_TITLE);
	
	static Logger logger = Logger.getLogger(CaseChangePanel.class);
	
	private JTextField idFrom, idTo; 
    private JLabel idFromLabel, idToLabel; 
    private String idFromDefault, idToDefault;
    /**
     * Result of the last validateEntries run: 0 for success, otherwise the number of the message
     * to show.
     */
    private int statusCode;

    public CaseChangePanel()
    {
        this(null);
    }
    
    /**
     * idFromDefault may be null, while idToDefault is always the empty string, so the new-ID field
     * starts blank and isChanged has both starting values to compare against.
     */
    public CaseChangePanel(String idFromDefault)
    {
        this.idFromDefault = idFromDefault;
        idToDefault = EMPTY;
        init();
        setIDFrom(this.idFromDefault);
        setIDTo(idToDefault);
    }
   
    private void init()
    {
        idFromLabel = new JLabel(LABEL_IDFROM, SwingConstants.RIGHT);
       	idFrom = new JTextField(null,15);
       	// The current ID is shown but cannot be edited; only idTo takes input.
       	idFrom.setEnabled(false);
    	
        idToLabel = new JLabel(LABEL_IDTO, SwingConstants.RIGHT);
       	idTo = new JTextField(null,15);

        JButton button = new JButton(new AutoGenAction());
        button.setPreferredSize(new Dimension(20,20));
        button.setIcon(AUTOGENICON);
        button.setToolTipText(TOOLTIPAUTOGEN);
        
        JPanel idToPanel = new JPanel(new BorderLayout(2,2));
        idToPanel.add(idTo,BorderLayout.CENTER);
        idToPanel.add(button,BorderLayout.EAST);
       	
        JPanel labelsPanel = new JPanel();
        labelsPanel.setLayout(new GridLayout(0,1,0,13));
        labelsPanel.add(idFromLabel);
        labelsPanel.add(idToLabel);

        JPanel fieldsPanel = new JPanel();
        fieldsPanel.setLayout(new GridLayout(0,1,0,10));
        fieldsPanel.add(idFrom);
        fieldsPanel.add(idToPanel);

        JPanel centerPanel = new JPanel();
        centerPanel.add(labelsPanel);
        centerPanel.add(fieldsPanel);
        
    	setLayout(new BorderLayout(2,15));
    	add(new JLabel(PROMPT),BorderLayout.NORTH);
    	add (centerPanel,BorderLayout.CENTER);
    	add (new JLabel(EMPTY),BorderLayout.SOUTH);
    }
    
    public String getIDFrom()
    {
    	return idFrom.getText();
    }
    
    public void setIDFrom(String idFrom)
    {
    	this.idFrom.setText(idFrom);
    }
    
    public String getIDTo()
    {
    	return idTo.getText();
    }
    
    public void setIDTo(String idTo)
    {
    	this.idTo.setText(idTo);
    }
    
    public String getTitle()
    {
    	return TITLE;
    }
    
    public String[] getButtons()
    {
    	return BUTTONS;
    }
    
    /**
     * A null starting ID leaves the field empty, so it is compared as the empty string. For
     * example, with defaults null and empty, typing "X" into idTo makes this return true, and
     * clearing it again returns false.
     */
    public boolean isChanged()
    {
    	if (idFrom.getText().equals(idFromDefault == null ? EMPTY : idFromDefault) && idTo.getText().equals(idToDefault))
    	{
    		return false;
    	} 
    	else
    	{
    		return true;
    	}
    }
 
    /**
     * Resets statusCode and runs the check. On a nonzero code it shows an information dialog whose
     * text is looked up under the message key plus the code, e.g. code 1 reads
     * Case.Change.Validate.Message1. Returns true only when the code stayed 0.
     */
    public boolean validateEntries()
    {
    	statusCode = 0;
    	if (! validateCaseID(idTo.getText())) 
    	{ 
    		statusCode = 1;
    		logger.debug("toID format is bad");
    	}
    	
    	//If any part of validation fails display this in a modal
    	if (statusCode == 0)
    	{
    		logger.debug("Case ID change validation OK");
        	return true;
    	} 
    	else
    	{
    		HsJOptionPane.showMessageDialog(
    				this,
    				(String)SystemDataBean.getAttribute(KEY_VALIDATE_MESSAGE+statusCode),
    				VALIDATETITLE,
    				JOptionPane.INFORMATION_MESSAGE);
    		return false;
    	}
    }
    
    //If a validate method fails a new status code is assigned as follows. (boolean) false => i, where i is incremented
    //Validate message Case.Change.Validate.Messagei is then displayed
    //Currently every ID is accepted
    private boolean validateCaseID(String caseID)
    {
    	boolean noError = true;
    	
    	return noError;
    }

    class AutoGenAction extends AbstractAction
    {
  		private static final long serialVersionUID = 1L;


  		/**
  		 * Passes a null name, so the button shows only the icon and tool tip set in init.
  		 */
  		public AutoGenAction()
        {
            this(null);
        }
        public AutoGenAction(String arg)
        {
            super(arg);
        }

        /**
         * Replaces whatever is in idTo with a fresh ID built from CASEIDFORMAT; idFrom is not
         * touched.
         */
        public void actionPerformed(ActionEvent e)
        {
            setIDTo(IDGen.generate(CASEIDFORMAT));
        }
    }
}
