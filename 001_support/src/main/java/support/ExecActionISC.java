package support;

import java.net.URL;

import shared.RequestBean;

/**
 * Subclass for ExecActionISC.  ExecActionISC abstracts much of the detail of 
 * sending and receiving request and response bean of an isc action with an applet servlet via an
 * applet proxy servlet. 
 */
public class ExecActionISC  extends ExecAction {

    /**
     * Looked up once when the class is first loaded. A missing or non-numeric retry or timeout
     * value makes Integer.parseInt throw, and the class then fails to initialise.
     */
    private static final String KEY_ISCSERVLETURL = "ISC.Servlet.URL";
    private static final String KEY_ISCEXECTIMEOUT = "ISC.Exec.Timeout";
    private static final String KEY_ISCCONNECTIONRETRY = "ISC.Exec.Connection.Retry";
    private static final String KEY_ISCEXECTITLE = "ISC.Exec.Title";
    private static final String KEY_ISCEXECMESSAGESUCCESS = "ISC.Exec.Message.Success";
    private static final String KEY_ISCEXECMESSAGEFAILURE = "ISC.Exec.Message.Failure";

    /** The url of the isc proxy servlet 
     */
    public static URL PROXYSERVLET = 
       (URL)SystemDataBean.getAttribute(KEY_ISCSERVLETURL);
    /** The number of connection retries 
     */
    public static int CONNECTIONRETRY =  
       Integer.parseInt((String)SystemDataBean.getAttribute(KEY_ISCCONNECTIONRETRY));
    /** The timeout of the isc action 
     */
    public static int TIMEOUT =  
       Integer.parseInt((String)SystemDataBean.getAttribute(KEY_ISCEXECTIMEOUT));   
    /** Define the title of action 
     */
    public static String TITLE =   
        (String)SystemDataBean.getAttribute(KEY_ISCEXECTITLE);
    /** Define the  success message of action
     */
    public static String MESSAGESUCCESS  =  
        (String)SystemDataBean.getAttribute(KEY_ISCEXECMESSAGESUCCESS);
 	/** Define the failure  message of action
     */
    public static String MESSAGEFAILURE  =  
        (String)SystemDataBean.getAttribute(KEY_ISCEXECMESSAGEFAILURE);

    /**
     * Constructor ExecActionISC 
     * @param requestBean
     * @param proxyServlet
     */
    public ExecActionISC( RequestBean requestBean, URL proxyServlet ) {
       // Falls back to ExecAction's timeoutDefault and retryDefault, not the ISC settings.
       super(requestBean, proxyServlet, timeoutDefault); 
    }

    /**
     * Constructors ExecActionISC 
     * @param requestBean
     * @param proxyServlet
     * @param timeout
     */
    public ExecActionISC( RequestBean requestBean, URL proxyServlet, int timeout) {
       super(requestBean, proxyServlet, timeout, retryDefault); 
    }
   
    /**
     * ExecActionISC with request bean, url of proxy servlet, timeout and retry count 
     * @param requestBean
     * @param proxyServlet
     * @param timeout
     * @param retry
     */
    public ExecActionISC( RequestBean requestBean, URL proxyServlet, int timeout, int retry) {
       super(requestBean, proxyServlet, timeout, retry); 
    }
   /**
    * The only constructor that uses the configured ISC servlet, timeout and retry count.
    */
   public ExecActionISC(RequestBean requestBean) {
	  // With retry 1 and timeout 8000, a failing call waits 8000 ms, then 16000 ms.
	  super(requestBean,  PROXYSERVLET, TIMEOUT, CONNECTIONRETRY); 
	}

}
