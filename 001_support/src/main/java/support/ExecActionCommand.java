package support;

import java.net.URL;

import shared.RequestBean;

/**
 * Subclass for ExecActionCommand.  ExecActionCommand abstracts much of the detail of 
 * sending and receiving request and response bean of a command action with an applet servlet via an
 * applet proxy servlet. 
 */
public class ExecActionCommand  extends ExecAction {

        /**
         * These keys are looked up once, when the class is first loaded. The retry and timeout
         * values must be numeric strings: Integer.parseInt throws on a missing or non-numeric
         * value, and the class then fails to initialise.
         */
        private static final String KEY_COMMANDSERVLETURL = "Command.Servlet.URL"; 
        private static final String KEY_COMMANDEXECTIMEOUT = "Command.Exec.Timeout"; 
        private static final String KEY_COMMANDCONNECTIONRETRY = "Command.Exec.Connection.Retry"; 
        private static final String KEY_COMMANDEXECTITLE = "Command.Exec.Title"; 
        private static final String KEY_COMMANDEXECMESSAGESUCCESS = "Command.Exec.Message.Success"; 
        private static final String KEY_COMMANDEXECMESSAGEFAILURE = "Command.Exec.Message.Failure"; 
         
        /** The url of the command proxy servlet 
         */
        public static URL PROXYSERVLET = 
           (URL)SystemDataBean.getAttribute(KEY_COMMANDSERVLETURL);
        /** The number of connection retries 
         */
        public static int CONNECTIONRETRY =  
           Integer.parseInt((String)SystemDataBean.getAttribute(KEY_COMMANDCONNECTIONRETRY));
	    /** The timeout of the command action 
         */
        public static int TIMEOUT =  
           Integer.parseInt((String)SystemDataBean.getAttribute(KEY_COMMANDEXECTIMEOUT));   
	    /** Define the title of action 
         */
        public static String TITLE =   
            (String)SystemDataBean.getAttribute(KEY_COMMANDEXECTITLE);
	    /** Define the  success message of action
         */
        public static String MESSAGESUCCESS  =  
            (String)SystemDataBean.getAttribute(KEY_COMMANDEXECMESSAGESUCCESS);
    	/** Define the failure  message of action
         */
        public static String MESSAGEFAILURE  =  
            (String)SystemDataBean.getAttribute(KEY_COMMANDEXECMESSAGEFAILURE);

    /**
     * Constructor ExecActionCommand 
     * @param requestBean
     * @param proxyServlet
     */
    public ExecActionCommand( RequestBean requestBean, URL proxyServlet ) {
       // Timeout and retry come from ExecAction's defaults, not from the Command settings above.
       super(requestBean, proxyServlet, timeoutDefault); 
    }

    /**
     * Constructors ExecActionCommand 
     * @param requestBean
     * @param proxyServlet
     * @param timeout
     */
    public ExecActionCommand( RequestBean requestBean, URL proxyServlet, int timeout) {
       super(requestBean, proxyServlet, timeout, retryDefault); 
    }
   
    /**
     * ExecActionCommand with request bean, url of proxy servlet, timeout and retry count 
     * @param requestBean
     * @param proxyServlet
     * @param timeout
     * @param retry
     */
    public ExecActionCommand( RequestBean requestBean, URL proxyServlet, int timeout, int retry) {
       super(requestBean, proxyServlet, timeout, retry); 
    }
   /**
    * The only constructor that uses the configured command servlet, timeout and retry count.
    */
   public ExecActionCommand(RequestBean requestBean) {
	  // Example: a configured timeout of 5000 with retry 2 waits 5000, 10000 and 20000 ms across
	  // three attempts.
	  super(requestBean,  PROXYSERVLET, TIMEOUT, CONNECTIONRETRY); 
	}
}
