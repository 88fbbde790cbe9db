package support;

import java.net.URL;

import shared.RequestBean;

/**
 * Subclass for ExecActionSP.  ExecActionSP abstracts much of the detail of 
 * sending and receiving request and response bean of a sp action with an applet servlet via an
 * applet proxy servlet. 
 */
public class ExecActionSP  extends ExecAction {

    /**
     * Read once at class load. Unlike the other actions, SP has a single status message rather
     * than a success and failure pair.
     */
    private static final String KEY_SPSERVLETURL = "SP.Servlet.URL";
    private static final String KEY_SPEXECTIMEOUT = "SP.Exec.Timeout";
    /**
     * Must hold an integer string, or Integer.parseInt fails while the class initialises.
     */
    private static final String KEY_SPCONNECTIONRETRY = "SP.Exec.Connection.Retry";
    private static final String KEY_SPEXECTITLE = "SP.Exec.Title";
    private static final String KEY_SPEXECSTATUSMESSAGE = "SP.Exec.Status.Message";


    /**  The url of the sp proxy servlet 
     */
    public static URL PROXYSERVLET = 
       (URL)SystemDataBean.getAttribute(KEY_SPSERVLETURL);
    /** the number of connection retries 
     */
    public static int CONNECTIONRETRY =  
       Integer.parseInt((String)SystemDataBean.getAttribute(KEY_SPCONNECTIONRETRY));
    /** The timeout of the sp action 
     */
    public static int TIMEOUT =  
       Integer.parseInt((String)SystemDataBean.getAttribute(KEY_SPEXECTIMEOUT));   
    /** Define the title of action 
     */
    public static String TITLE =   
        (String)SystemDataBean.getAttribute(KEY_SPEXECTITLE);
    /**  The status message of action
     */
    public static String MESSAGE = 
        (String)SystemDataBean.getAttribute(KEY_SPEXECSTATUSMESSAGE);
    
    /**
     * Constructor ExecActionSP 
     * @param requestBean
     * @param proxyServlet
     */
    public ExecActionSP( RequestBean requestBean, URL proxyServlet ) {
       // Timeout and retry come from ExecAction's defaults, not the SP settings.
       super(requestBean, proxyServlet, timeoutDefault); 
    }

    /**
     * Constructors ExecActionSP 
     * @param requestBean
     * @param proxyServlet
     * @param timeout
     */
    public ExecActionSP( RequestBean requestBean, URL proxyServlet, int timeout) {
       super(requestBean, proxyServlet, timeout, retryDefault); 
    }
   
    /**
     * ExecActionSP with request bean, url of proxy servlet, timeout and retry count 
     * @param requestBean
     * @param proxyServlet
     * @param timeout
     * @param retry
     */
    public ExecActionSP( RequestBean requestBean, URL proxyServlet, int timeout, int retry) {
       super(requestBean, proxyServlet, timeout, retry); 
    }
    
    /**
     * The only constructor that applies the configured SP servlet, timeout and retry count.
     */
    public ExecActionSP(RequestBean requestBean) {
	  super(requestBean,  PROXYSERVLET, TIMEOUT, CONNECTIONRETRY); 
	}

}
