package support;

import java.net.URL;

import shared.RequestBean;

/**
 * Subclass for ExecActionReport.  ExecActionReport abstracts much of the detail of 
 * sending and receiving request and response bean of a report action with an applet servlet via an
 * applet proxy servlet. 
 */
public class ExecActionReport  extends ExecAction {

    /**
     * Read once when the class is first loaded. The retry and timeout entries must parse as
     * integers, or class initialisation fails with a NumberFormatException.
     */
    private static final String KEY_REPORTSERVLETURL = "Report.Servlet.URL";
    private static final String KEY_REPORTEXECTIMEOUT = "Report.Exec.Timeout";
    private static final String KEY_REPORTCONNECTIONRETRY = "Report.Exec.Connection.Retry";
    private static final String KEY_REPORTEXECTITLE = "Report.Exec.Title";
    private static final String KEY_REPORTEXECMESSAGESUCCESS = "Report.Exec.Message.Success";
    private static final String KEY_REPORTEXECMESSAGEFAILURE = "Report.Exec.Message.Failure";

    /** The url of the report proxy servlet 
     */
    public static URL PROXYSERVLET = 
       (URL)SystemDataBean.getAttribute(KEY_REPORTSERVLETURL);
    /** The number of connection retries 
     */
    public static int CONNECTIONRETRY =  
       Integer.parseInt((String)SystemDataBean.getAttribute(KEY_REPORTCONNECTIONRETRY));
    /** The timeout of the report action 
     */
    public static int TIMEOUT =  
       Integer.parseInt((String)SystemDataBean.getAttribute(KEY_REPORTEXECTIMEOUT));   
    /** Define the title of action 
     */
    public static String TITLE =   
        (String)SystemDataBean.getAttribute(KEY_REPORTEXECTITLE);
    /** Define the  success message of action
     */
    public static String MESSAGESUCCESS  =  
        (String)SystemDataBean.getAttribute(KEY_REPORTEXECMESSAGESUCCESS);
 	/** Define the failure  message of action
     */
    public static String MESSAGEFAILURE  =  
        (String)SystemDataBean.getAttribute(KEY_REPORTEXECMESSAGEFAILURE);

    /**
     * Constructor ExecActionReport 
     * @param requestBean
     * @param proxyServlet
     */
    public ExecActionReport( RequestBean requestBean, URL proxyServlet ) {
       // Uses ExecAction's timeoutDefault and retryDefault rather than the report settings.
       super(requestBean, proxyServlet, timeoutDefault); 
    }

    /**
     * Constructors ExecActionReport 
     * @param requestBean
     * @param proxyServlet
     * @param timeout
     */
    public ExecActionReport( RequestBean requestBean, URL proxyServlet, int timeout) {
       super(requestBean, proxyServlet, timeout, retryDefault); 
    }
   
    /**
     * ExecActionReport with request bean, url of proxy servlet, timeout and retry count 
     * @param requestBean
     * @param proxyServlet
     * @param timeout
     * @param retry
     */
    public ExecActionReport( RequestBean requestBean, URL proxyServlet, int timeout, int retry) {
       super(requestBean, proxyServlet, timeout, retry); 
    }
   /**
    * The only constructor that picks up the configured report servlet, timeout and retry count.
    */
   public ExecActionReport(RequestBean requestBean) {
	  // With retry 0, execute() makes a single attempt and does not double the timeout.
	  super(requestBean,  PROXYSERVLET, TIMEOUT, CONNECTIONRETRY); 
	}

}
