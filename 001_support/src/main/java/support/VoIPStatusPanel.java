package support;

import com.jhlabs.awt.ParagraphLayout;
import com.skype.Skype;
import com.skype.SkypeException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

/**
 * Panel of label rows for the VoIP client's installation, install path, version and running state,
 * plus a progress icon. Values are read once when built and again later by backgroundUpdate.
 */
public class VoIPStatusPanel extends JPanel  {
	
	//label text, resource keys and panel title
	private final static String BLANK = "          ";
	private final static String KEY_TITLE = "VoIP.Status.Title";
	private final static String KEY_VERSION = "VoIP.Status.Version";
	private final static String KEY_INSTALLATION = "VoIP.Status.Installation";
	private final static String KEY_INSTALLATIONPATH = "VoIP.Status.Installation.Path";
	private final static String KEY_RUNNING = "VoIP.Status.Running";
	private final static String KEY_STATUSYES = "VoIP.Status.Yes";
	private final static String KEY_STATUSNO = "VoIP.Status.No";
	private final static String KEY_STATUSUNDEFINED = "VoIP.Status.Undefined";
	private final static String KEY_PROGRESS = "VoIP.Status.Progress";
	private final static String KEY_ICONPROGRESSONGOING = "VoIP.Icon.Progress.Ongoing";
	private final static String KEY_ICONPROGRESSDONE = "VoIP.Icon.Progress.Done";
	/**
	 * Read once when the class loads. The field is static, so setTitle changes the title for every
	 * instance.
	 */
	private static String title = (String) SystemDataBean.getAttribute(KEY_TITLE);
	
	
	private static final long serialVersionUID = 1L;
	private JLabel version, status_YES, status_NO, status_UNDEFINED;
	private boolean isInstalled, isRunning;
	private String installPath, versionNo;
	
	private JLabel versionLabel,isRunningLabel,progressLabel;
	
	//icons for showing the progress if VoIP status
	static final ImageIcon PROGRESSONGOING = new ImageIcon(VoIPStatusPanel.class.getResource((String) SystemDataBean.getAttribute(KEY_ICONPROGRESSONGOING)));
	static final ImageIcon PROGRESSDONE = new ImageIcon(VoIPStatusPanel.class.getResource((String) SystemDataBean.getAttribute(KEY_ICONPROGRESSDONE)));
	
	static Logger logger = Logger.getLogger(VoIPStatusPanel.class);	
	
	public VoIPStatusPanel() {
		init();
	}
	
	/**
	 * Gets the VoIP status initially and prints these without waiting for the SwingWorker,
	 * which updates/refreshes the information later on (methods backgroundUpdate and updateVoIPPanel)
	 */
	public void init() {
		
		//get the information, i.e. installed, running ...
    	getVoIPStatus();
    	
    	//initialise the labels
    	versionLabel = new JLabel((isRunning)?versionNo:(String) SystemDataBean.getAttribute(KEY_STATUSUNDEFINED));
    	isRunningLabel = new JLabel((isRunning)?(String) SystemDataBean.getAttribute(KEY_STATUSYES):(String) SystemDataBean.getAttribute(KEY_STATUSNO));
    	// Starts with the ongoing icon; updateVoIPPanel switches it to PROGRESSDONE once the
    	// refresh has run.
    	progressLabel = new JLabel(PROGRESSONGOING);
    	
        setLayout(new ParagraphLayout());
        // Each NEW_PARAGRAPH_TOP label starts a row, and the add that follows puts its value in
        // the same row.
        add(new JLabel((String) SystemDataBean.getAttribute(KEY_INSTALLATION)), ParagraphLayout.NEW_PARAGRAPH_TOP);
        if (isInstalled) add(new JLabel((String) SystemDataBean.getAttribute(KEY_STATUSYES)));
        else add(new JLabel((String) SystemDataBean.getAttribute(KEY_STATUSNO)));
 
        add(new JLabel((String) SystemDataBean.getAttribute(KEY_INSTALLATIONPATH)), ParagraphLayout.NEW_PARAGRAPH_TOP);
        if (isInstalled) add(new JLabel(installPath));
        else add(new JLabel((String) SystemDataBean.getAttribute(KEY_STATUSUNDEFINED)));
        
        add(new JLabel((String) SystemDataBean.getAttribute(KEY_VERSION)), ParagraphLayout.NEW_PARAGRAPH_TOP);
        add(versionLabel);
        add(new JLabel((String) SystemDataBean.getAttribute(KEY_RUNNING)), ParagraphLayout.NEW_PARAGRAPH_TOP);
        add(isRunningLabel);
        
        add(new JLabel((String) SystemDataBean.getAttribute(KEY_PROGRESS)), ParagraphLayout.NEW_PARAGRAPH_TOP);
        add(progressLabel);
        
        add(new JLabel(BLANK), ParagraphLayout.NEW_PARAGRAPH_TOP); 
	}
	
	/**
	 * Get VoIP status according to publicly accessible APIs in Skype class
	 */
	public void getVoIPStatus() {
		// status of voip
    	try {
			// Fields are never reset, so when the client is not installed or a call throws, the
			// later fields keep the values of the previous call. After the try, installPath is cut
			// just after its first ".exe", e.g. "C:\app\x.exe /min" becomes "C:\app\x.exe".
			isInstalled = Skype.isInstalled();
			if (isInstalled) {
				installPath = Skype.getInstalledPath();
				versionNo = Skype.getVersion();
				isRunning = Skype.isRunning();
				logger.debug("getVersion:"+versionNo);
				logger.debug("isRunning:"+isRunning);
			}
		} catch (SkypeException e) {
			// Logs whatever was read before the failure, or the values left from an earlier call.
			logger.debug("Exception in Skype: getVersion:"+versionNo);
			logger.debug("Exception in Skype: isRunning:"+isRunning);
		}
    	// correct the exe path of voip
		if (installPath!= null && installPath.indexOf(".exe") >= 0) installPath = installPath.substring(0,installPath.indexOf(".exe")+4);
	}

	/**
	 * Changes the label and the icon for version, isRunning and progress indicator
	 * (called from the Swing Worker's done, on the event dispatch thread)
	 */
	public void updateVoIPPanel() {
		// After a refresh the version is shown whenever one was read, even if the client is not
		// running; init shows it only when running.
		if (versionNo != null) versionLabel.setText(versionNo);
		else versionLabel.setText((String) SystemDataBean.getAttribute(KEY_STATUSUNDEFINED));
		if (isRunning) isRunningLabel.setText((String) SystemDataBean.getAttribute(KEY_STATUSYES));
		else isRunningLabel.setText((String) SystemDataBean.getAttribute(KEY_STATUSNO));
		progressLabel.setIcon(PROGRESSDONE);
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		VoIPStatusPanel.title = title;
	}
	
	/**
     *  In an extra thread, waits a moment, then gets the VoIP status and updates
     *  the VoIP status panel.
     */
	public void backgroundUpdate() {
		  // Each call starts a new worker. done runs on the event dispatch thread after
		  // doInBackground returns.
		  SwingWorker worker = new SwingWorker() {

		    //Invoked in a background thread
			@Override
			public Object doInBackground() {
				logger.debug("SwingWorker started to update VoIP");
				//wait for a moment, i.e 2 secs
		    	try 
		    	{
		    		// Any exception during the pause, interruption included, is ignored and the
		    		// status is read anyway.
		    		Thread.sleep(2000);
		    	}
		    	catch (Exception e) {};
		    	//call the method to retrieve the internal data of VoIP
		    	getVoIPStatus();
		    	// no final result required
				return null;
			}

			//Invoked in the event dispatching thread after the above "doInBackground"
			//method returns
		    @Override
			protected void done() {
		    	//set the information in the label
		    	updateVoIPPanel();
		    	logger.debug("SwingWorker finished: VoIP updated");
			}
		  };
		  
		  //run the available worker's thread
          worker.execute();
	}
		
}
