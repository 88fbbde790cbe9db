/*
 * Builds a Swing panel for placing a callback phone call through the Skype API and showing its
 * progress. The constructor loads a locale bundle, builds a toolbar from three actions (start,
 * end, close) and lays out country and local-number fields, a read-only message area and a status
 * log. At startup a background worker registers a Skype call listener, and its events are written
 * to the log through appendStatus, as are the outcomes of the actions. Starting a call stores it
 * in the shared call field and enables the end action; ending it finishes that call, clears the
 * field and disables the end action again. Closing hides whatever dialog was given through
 * setDialog.
 */
package support;

import com.skype.Call;
import com.skype.CallAdapter;
import com.skype.CallStatusChangedListener;
import com.skype.Skype;
import com.skype.SkypeException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import org.apache.log4j.Logger;

public class CallbackPanel extends JPanel 
{
	private static final long serialVersionUID = 1L;

	private static final String EMPTY = "";
	
	private static final String KEY_BUNDLE = "resources.mtbCallback";
	private static final String KEY_TOOLBAR = "ToolBar";

	/**
	 * Platform line separator written after every status line by appendStatus.
	 */
	private static final String NEWLINE = System.getProperty("line.separator");
	
	private static final String KEY_LABEL_TELEPHONE = "Callback.Telephone";
	private static final String KEY_LABEL_COUNTRY = "Callback.Country";
	private static final String KEY_LABEL_LOCALNUMBER = "Callback.LocalNumber";
	private static final String KEY_LABEL_MESSAGE = "Callback.Message";
	private static final String KEY_LABEL_STATUS = "Callback.Status";
	private static final String KEY_LABEL_TITLE = "Callback.Title";
	private static final String KEY_LABEL_PROMPT = "Callback.Prompt";
	
	
	private static final String KEY_MESSAGE_CONNECTED = "VoIP.Status.Connected";
	private static final String KEY_MESSAGE_CALLMADE = "VoIP.Status.Call.Made";
	private static final String KEY_MESSAGE_CONNECTIONFAILURE = "VoIP.Status.Connection.Failure";
	private static final String KEY_MESSAGE_CONNECTIONRETRY = "VoIP.Status.Connection.Retry";
	private static final String KEY_MESSAGE_FINISHEXCEPTION = "VoIP.Status.Call.Exception.Finish";
	private static final String KEY_MESSAGE_LISTENERADDED = "VoIP.Status.CallListener.Success";
	private static final String KEY_MESSAGE_LISTENEREXCEPTION = "VoIP.Status.CallListener.Failure";
	
	/**
	 * Status texts are read from SystemDataBean once, when the class loads, so they must be stored
	 * there before this class is first used.
	 */
	private static String MESSAGE_CONNECTED = (String)SystemDataBean.getAttribute(KEY_MESSAGE_CONNECTED);
	private static String MESSAGE_CALLMADE = (String)SystemDataBean.getAttribute(KEY_MESSAGE_CALLMADE);
	private static String MESSAGE_CONNECTIONFAILURE = (String)SystemDataBean.getAttribute(KEY_MESSAGE_CONNECTIONFAILURE);
	private static String MESSAGE_CONNECTIONRETRY = (String)SystemDataBean.getAttribute(KEY_MESSAGE_CONNECTIONRETRY);
	private static String MESSAGE_FINISHEXCEPTION = (String)SystemDataBean.getAttribute(KEY_MESSAGE_FINISHEXCEPTION);
	private static String MESSAGE_LISTENERADDED = (String)SystemDataBean.getAttribute(KEY_MESSAGE_LISTENERADDED);
	private static String MESSAGE_LISTENEREXCEPTION = (String)SystemDataBean.getAttribute(KEY_MESSAGE_LISTENEREXCEPTION);
	
	private static String LABEL_TELEPHONE = (String)SystemDataBean.getAttribute(KEY_LABEL_TELEPHONE);
	private static String LABEL_COUNTRY = (String)SystemDataBean.getAttribute(KEY_LABEL_COUNTRY);
	private static String LABEL_LOCALNUMBER = (String)SystemDataBean.getAttribute(KEY_LABEL_LOCALNUMBER);
	private static String LABEL_MESSAGE = (String)SystemDataBean.getAttribute(KEY_LABEL_MESSAGE);
	private static String LABEL_STATUS = (String)SystemDataBean.getAttribute(KEY_LABEL_STATUS);
	private static String LABEL_PROMPT = (String)SystemDataBean.getAttribute(KEY_LABEL_PROMPT);
	/**
	 * Unlike the other labels this is an instance field, read per panel through getTitle.
	 */
	private String title = (String)SystemDataBean.getAttribute(KEY_LABEL_TITLE);
	/**
	 * Put in front of the cleaned number before dialling; it is static and not final, so
	 * setDialPrefix changes it for every panel.
	 */
	private static String DIALPREFIX = "+";
	
	private static final String NAME_STARTCALLACTION	= "StartCall";
	private static final String NAME_ENDCALLACTION		= "EndCall";
	private static final String NAME_CLOSEACTION		= "Close";
	
	private JToolBar toolBar = null;
    private JTextField localNumber, country;
    private JLabel  telephoneLabel, countryLabel, localNumberLabel, messageLabel, statusLabel, client;
    private JTextArea message;
    private JTextArea status;
    private JPanel statusPanel;
    private JDialog dialog;
    /**
     * The call from the last successful StartCall, kept so EndCall can finish it; null when no
     * call is held.
     */
    private Call call;
    
    /**
     * Created as field initialisers, so they already exist when the constructor body hands them to
     * the CommandMap.
     */
    StartCallAction startCallAction = new StartCallAction(NAME_STARTCALLACTION);
    EndCallAction endCallAction = new EndCallAction(NAME_ENDCALLACTION);
    CloseAction closeAction = new CloseAction(NAME_CLOSEACTION);
    
    static Logger logger = Logger.getLogger(CallbackPanel.class);
    
    public CallbackPanel(Locale locale)
    {
    	// If the bundle cannot be found the error is logged and bundle stays null; it is still
    	// passed to the toolbar builder as it is.
    	ResourceBundle bundle = null;
    	try 
    	{
    		bundle = ResourceBundle.getBundle(KEY_BUNDLE, locale);
    	}
    	catch (MissingResourceException e)
    	{
    		logger.error("Missing resource FILE - " + KEY_BUNDLE + e);
    	}
        
        Action[] actions = { startCallAction, closeAction, endCallAction };
        CommandMap map = new CommandMap(actions);
    
        MenuToolBarBuilder builder = new MenuToolBarBuilder(bundle, map);
        // The toolbar has to exist before initGUI runs, because initGUI places it in the bottom
        // panel.
        toolBar = builder.buildToolBar(KEY_TOOLBAR);
        toolBar.setFloatable(false);  
        
        initGUI();
    }
   
    /**
     * Stacks the prompt, telephone and message panels in the north, puts the status log in the
     * centre and the toolbar at the bottom. Only country and localNumber are editable; message and
     * status are display-only and change only through their setters and appendStatus.
     */
    private void initGUI()
    {
        telephoneLabel = new JLabel(LABEL_TELEPHONE, SwingConstants.RIGHT);
    	countryLabel = new JLabel(LABEL_COUNTRY,SwingConstants.RIGHT);
       	country = new JTextField(EMPTY,5);
       	country.setEditable(true);
    	localNumberLabel = new JLabel(LABEL_LOCALNUMBER,SwingConstants.RIGHT);
       	localNumber = new JTextField(EMPTY,15);
       	localNumber.setEditable(true);
    	messageLabel = new JLabel(LABEL_MESSAGE,SwingConstants.RIGHT);
    	message = new JTextArea(EMPTY,3,40);
    	message.setLineWrap(true);
    	message.setWrapStyleWord(true);
       	message.setEditable(false);
    	statusLabel = new JLabel(LABEL_STATUS,SwingConstants.RIGHT);
    	status = new JTextArea(EMPTY,6,40);
      	Font font = new Font("Dialog", Font.PLAIN, 9); 
    	status.setFont(font);
    	status.setLineWrap(true);
    	status.setWrapStyleWord(true);
    	status.setEditable(false);
    	
    	JPanel promptPanel = new JPanel();
    	JLabel promptLabel = new JLabel(LABEL_PROMPT);
    	client = new JLabel(EMPTY);
    	
    	promptPanel.add(promptLabel);
    	promptPanel.add(new JLabel("   "));
    	promptPanel.add(client);
    	
    	JPanel telephonePanel = new JPanel();
    	telephonePanel.add(countryLabel);
    	telephonePanel.add(country);
    	telephonePanel.add(new JLabel("   "));
    	telephonePanel.add(localNumberLabel);
    	telephonePanel.add(localNumber);
    	telephonePanel.setBorder(BorderFactory.createTitledBorder(LABEL_TELEPHONE));
    	
    	JPanel messagePanel = new JPanel();
    	messagePanel.add(new JScrollPane(message));
    	messagePanel.setBorder(BorderFactory.createTitledBorder(LABEL_MESSAGE));
    	
    	statusPanel = new JPanel();
    	statusPanel.add(new JScrollPane(status));
    	statusPanel.setBorder(BorderFactory.createTitledBorder(LABEL_STATUS));
    	
    	JPanel toolBarPanel = new JPanel(new FlowLayout());
    	toolBarPanel.add(toolBar);
    	
    	JPanel northPanel = new JPanel(new BorderLayout(2,10)); 
    	northPanel.add(promptPanel,BorderLayout.NORTH);
    	northPanel.add(telephonePanel,BorderLayout.CENTER);
    	northPanel.add(messagePanel,BorderLayout.SOUTH);
    	
    	setLayout(new BorderLayout(2,10)); 
    	add(northPanel,BorderLayout.NORTH);
    	add(statusPanel,BorderLayout.CENTER);
    	add(toolBarPanel,BorderLayout.SOUTH);
    	
    	//Initialise state
    	endCallAction.setEnabled(false);
    	
    	//Finally check can this get call status changed events
    	addCallListener();
    	
    }
    
    /**
     * Registers a Skype call listener inside a SwingWorker, so the registration runs on a
     * background thread instead of the caller's. Success or failure is reported only in the status
     * log, and any exception is also logged at debug level. Each call the listener reports gets
     * its own status listener, so every later status change of that call is appended as its enum
     * text.
     */
    public void addCallListener()
	{
    	SwingWorker worker = new SwingWorker()
		{
            public Object doInBackground() 
            {
            	try 
            	{
  					Skype.addCallListener(new CallAdapter()
					{
						@Override
						public void callMaked(final Call call) throws SkypeException
						{
							appendStatus(MESSAGE_CALLMADE);
							call.addCallStatusChangedListener(new CallStatusChangedListener()
							{
								public void statusChanged(Call.Status status) throws SkypeException 
								{
									appendStatus(status.toString());
								}});
						}
					});
  					appendStatus(MESSAGE_LISTENERADDED);
            	} 
            	catch (Exception e) 
            	{
            		logger.debug("Call listener exception: " + e);
            		appendStatus(MESSAGE_LISTENEREXCEPTION);
            	}
            	return null;
            }

            // Nothing runs on completion; all reporting happens inside doInBackground.
            protected void done()
			{
				//NOP
			}
        };
        worker.execute();		
	}
		
	//Setters and Getters
    public JToolBar getToolBar()
    {
    	return toolBar;
    }
    
    public String getClient()
    {
    	return client.getText();
    }
    
    public void setClient(String client)
    {
    	this.client.setText(client);
    }
    
    public String getCountry()
    {
    	return country.getText();
    }
    
    public void setCountry(String country)
    {
    	this.country.setText(country);
    }
    
    public String getLocalNumber()
    {
    	return localNumber.getText();
    }
    
    public void setLocalNumber(String localNumber)
    {
    	this.localNumber.setText(localNumber);
    }
    
    public String getMessage()
    {
    	return message.getText();
    }
    
    public void setMessage(String message)
    {
    	this.message.setText(message);
    }
    
    public String getStatus()
    {
    	return status.getText();
    }
    
    /**
     * Replaces the whole log, unlike appendStatus, which adds one line.
     */
    public void setStatus(String status)
    {
    	this.status.setText(status);
    }
		
	/**
	 * Adds the message and a line separator, then moves the caret to the end of the document so
	 * the scrolling area shows the newest line.
	 */
	public void appendStatus(String message)
	{
		status.append(message + NEWLINE);
		status.setCaretPosition(status.getDocument().getLength());
	}
		
	/**
	 * Hides or shows the whole titled status panel, log included.
	 */
	public void setStatusVisible(boolean visible)
	{
		statusPanel.setVisible(visible);
	}
		
	public String getTitle()
	{
		return title;
	}
	
	/**
	 * CloseAction acts only after this has been called; without a dialog, Close does nothing.
	 */
	public void setDialog(JDialog dialog)
	{
		this.dialog = dialog;
	}
	
	public String getDialPrefix()
	{
		return DIALPREFIX;
	}
	
	/**
	 * Assigns the static prefix, so the change is shared by all panels and applies from the next
	 * dial attempt.
	 */
	public void setDialPrefix(String dialPrefix)
	{
		DIALPREFIX = dialPrefix;
	}
	
	class StartCallAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		public StartCallAction(String actionName)
		{
			super(actionName);
		}
	
		/**
		 * Starts with attempts 1, which allows the first try plus one retry.
		 */
		public void actionPerformed(ActionEvent e)
		{
			callWithRetry(e,1);
		}
	
		/**
		 * Each attempt rebuilds the number from the current field contents, so edits made between
		 * retries are picked up. Country and local number are joined and every non-digit is
		 * removed before the prefix is added, e.g. country "1" and local "555-0100" give
		 * "+15550100". With attempts 1 a failure logs the retry message and schedules attempts 0.
		 * A second failure logs the failure message and schedules attempts -1, which returns at
		 * the guard without dialling.
		 */
		private void callWithRetry(final ActionEvent e, final int attempts)
		{
			String fullNumber = getCountry()+getLocalNumber();
			String numberToDial = DIALPREFIX + fullNumber.replaceAll("\\D","");
			
			if (attempts < 0){return;} 
			try
			{
				call = Skype.call(numberToDial);
			}
			catch (Exception err)
			{
				if (attempts > 0)
				{
					appendStatus(MESSAGE_CONNECTIONRETRY);
				}
				else
				{
					appendStatus(MESSAGE_CONNECTIONFAILURE);
				}
				// The next attempt waits 2 seconds on a Swing timer, so the window is not frozen meanwhile.
				Timer retry = new Timer(2 * 1000, new ActionListener() {
					public void actionPerformed(ActionEvent te) {
						callWithRetry(e, attempts - 1);
					}
				});
				retry.setRepeats(false);
				retry.start();
				return;
			}
			// Reached only when Skype.call did not throw, with call now holding the new call;
			// enabling EndCall lets the user finish it.
			appendStatus(MESSAGE_CONNECTED);
			endCallAction.setEnabled(true);
		}
	}
	
	class EndCallAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		
		public EndCallAction(String actionName)
		{
			super(actionName);
		}
	
		/**
		 * Finishes the held call. If finish throws, the message is shown and the method returns
		 * before clearing, so call is kept and EndCall stays enabled for another try. With no held
		 * call it only logs at debug level.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (call != null)
			{
				try 
				{
					call.finish();
				}
				catch (Exception err) 
				{
					appendStatus(MESSAGE_FINISHEXCEPTION);
					return;
				}
				
				call = null;
				endCallAction.setEnabled(false);
			}
			else
			{
				logger.debug("Cannot terminate a call that is null");
			}
		}
	}
	
	class CloseAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;
		
		public CloseAction(String actionName)
		{
			super(actionName);
		}
	
		/**
		 * Only hides the dialog given through setDialog, leaving the panel and any held call as
		 * they are.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (dialog != null)
			{
				dialog.setVisible(false);
			}
		}
	}
}
