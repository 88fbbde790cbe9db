package support;

import com.zalvirio.httptunnel.client.HttpThread;

import java.net.URL;

import org.apache.log4j.Logger;

import shared.RequestBean;
import shared.ResponseBean;

/**
 * Base class for ExecAction.  ExecAction abstracts much of the detail of 
 * sending and receiving request and response beans to an applet servlet via an
 * applet proxy servlet. 
 */
public class ExecAction {

    /**
     * Status code stored in the response bean when the wait for the request thread is interrupted.
     */
    static int ERRORCODE_JOIN_EXCEPTION = 13;

    private URL proxyServlet;
    private RequestBean requestBean;
    private ResponseBean responseBean;
    private HttpThread thread;
    private boolean successFlag;
    private int retry;
    private int timeout; 

    /**
     * Defaults for the shorter constructors. Changing them affects only objects built afterwards.
     */
    static int retryDefault = 1;
    static int timeoutDefault = 10000;

    static Logger logger = Logger.getLogger( ExecAction.class );

    /**
     * Constructor ExecAction 
     * @param requestBean
     * @param proxyServlet
     */
    public ExecAction( RequestBean requestBean, URL proxyServlet ) {
       this(requestBean, proxyServlet, timeoutDefault); 
    }

    /**
     * Constructors ExecAction 
     * @param requestBean
     * @param proxyServlet
     * @param timeout
     */
    public ExecAction( RequestBean requestBean, URL proxyServlet, int timeout) {
       this(requestBean, proxyServlet, timeout, retryDefault); 
    }
   
    /**
     * ExecAction with request bean, url of proxy servlet, timeout and retry count 
     * @param requestBean
     * @param proxyServlet
     * @param timeout
     * @param retry
     */
    public ExecAction( RequestBean requestBean, URL proxyServlet, int timeout, int retry) {
       this.requestBean = requestBean ;
       this.proxyServlet = proxyServlet ; 
       this.retry = retry; 
       this.timeout = timeout; 
    }
   
    
    /**
     * Execute the action to send, receive request and response beans
     * @return
     */
    public boolean execute() {
       // Sends the request on a new HttpThread and waits up to timeout ms. Success needs connect
       // code 0 and a returned bean with status 0.
       successFlag = false; 	
       responseBean = new ResponseBean();
       thread = new HttpThread( requestBean, proxyServlet );
       thread.start();
       try {
	     // join(0) waits with no limit. Doubling a timeout of 0 keeps it at 0.
	     thread.join( timeout );
       } catch ( Exception e) {
          logger.error("Join exception");
	      responseBean.setStatusCode(ERRORCODE_JOIN_EXCEPTION);
          return false; 
       }
       int connectCode = thread.getConnectCode();
       if( connectCode == 0 ) {
         // If the thread hands back no object, responseBean becomes null, and getResponseBean then
         // returns null.
         responseBean = (ResponseBean) thread.getObjectIn();
         if(responseBean  != null) {	
            if(responseBean.getStatusCode() == 0) {
                successFlag = true;
            } else {
            	logger.error(" response bean should not be null");
            }
        }

       } else {
	      // On a connection failure, the connect code is copied into the status of the fresh bean.
	      responseBean.setStatusCode(connectCode);	
       }
       if ( successFlag ) {
         logger.debug("action completed successfully:" + requestBean);
       } else {
         logger.debug("action failed:" + requestBean);
         logger.debug("action failed: responseBean: " + responseBean);
       }
       // Each retry doubles the wait. The nested call sets the successFlag field, so the value
       // returned is the last attempt's result. Example: timeout 10000 with retry 1 waits 10000
       // ms, then 20000 ms. timeout and retry stay changed afterwards, so a later execute() starts
       // from those values.
       if (! successFlag && (retry > 0) ) {
          retry--; 
	      timeout = 2*timeout; 
          execute(); 
       }
       return successFlag;
    }

    /**
     * Get RequestBean
     * @return
     */
    public RequestBean getRequestBean() {
        return requestBean;
    }

    /**
     * Set RequestBean
     * @param requestBean
     */
    public void setRequestBean(RequestBean requestBean) {
	   this.requestBean = requestBean;
    }

    /**
     * Get ResponseBean
     * @return
     */
    public ResponseBean getResponseBean() {
        return responseBean;
    }

    /**
     * Set ResponseBean
     * @param responseBean
     */
    public void setResponseBean(ResponseBean responseBean) {
	   this.responseBean = responseBean;
    }

    /**
     * Get ConnectCode  from thread.  See @HttpThread
     * @return
     */
    public int getConnectCode() {
       // thread is set only by execute(). Calling this method before execute() throws
       // NullPointerException.
       return thread.getConnectCode(); 
    }

    /**
     * Get Timeout value
     * @return
     */
    public int getTimeout() {
	   return timeout;
    }

    /**
     * Set Timeout value
     * @param timeout
     */
    public void setTimeout(int timeout) {
	   this.timeout = timeout;
    }

    /**
     * Get retry value
     * @return
     */
    public int getRetry() {
	   return retry;
    }

    /**
     * Set retry value
     * @param retry
     */
    public void setRetry(int retry) {
	   this.retry = retry;
    }

    /**
     * Get Timeout Default value
     * @return
     */
    public static int getTimeoutDefault() {
	   return timeoutDefault;
    }

    /**
     * Set Timeout Default value
     * @param timeoutDefault
     */
    public static void setTimeoutDefault(int timeoutDefault) {
	   ExecAction.timeoutDefault = timeoutDefault;
    }

    /**
     * Get Retry Default value
     * @return
     */
    public static int getRetryDefault() {
	   return retryDefault;
    }

    /**
     * Set Retry Default value
     * @param retryDefault
     */
    public static void setRetryDefault(int retryDefault) {
	   ExecAction.retryDefault = retryDefault;
    }

}
