package support;

import java.net.URL;

import shared.RequestBean;

/**
 * Subclass for ExecActionAuth.  ExecActionAuth abstracts much of the detail of 
 * sending and receiving request and response beans of  
 * authentication with an applet servlet via an
 * applet proxy servlet. 
 */
public class ExecActionAuth extends ExecAction  {

        /**
         * The title and message texts below are read once from SystemDataBean when the class
         * loads. This class has no servlet URL, timeout or retry of its own, so it always gets
         * them from the caller or from ExecAction's defaults.
         */
        private static final String KEY_AUTHEXECTITLE = "Auth.Exec.Title";
        private static final String KEY_AUTHEXECMESSAGESUCCESS = "Auth.Exec.Message.Success";
        private static final String KEY_AUTHEXECMESSAGEFAILURE = "Auth.Exec.Message.Failure";

        /** Define the title of action 
         */
        public static String TITLE = (String)SystemDataBean.getAttribute(KEY_AUTHEXECTITLE);  
	    /** Define the  success message of action
         */
        public static String MESSAGESUCCESS = (String)SystemDataBean.getAttribute(KEY_AUTHEXECMESSAGESUCCESS);
    	/** Define the failure  message of action
         */
        public static String MESSAGEFAILURE = (String)SystemDataBean.getAttribute(KEY_AUTHEXECMESSAGEFAILURE);

    /**
     * Constructor ExecActionAuth 
     * @param requestBean
     * @param proxyServlet
     */
    public ExecActionAuth( RequestBean requestBean, URL proxyServlet ) {
       // Uses the current timeoutDefault, and retryDefault through the three-argument parent
       // constructor.
       super(requestBean, proxyServlet, timeoutDefault); 
    }

    /**
     * Constructors ExecActionAuth 
     * @param requestBean
     * @param proxyServlet
     * @param timeout
     */
    public ExecActionAuth( RequestBean requestBean, URL proxyServlet, int timeout) {
       // Only the retry count falls back to ExecAction's retryDefault here.
       super(requestBean, proxyServlet, timeout, retryDefault); 
    }
   
    /**
     * ExecActionAuth with request bean, url of proxy servlet, timeout and retry count 
     * @param requestBean
     * @param proxyServlet
     * @param timeout
     * @param retry
     */
    public ExecActionAuth( RequestBean requestBean, URL proxyServlet, int timeout, int retry) {
       super(requestBean, proxyServlet, timeout, retry); 
    }
}
