/*
 * Collects the values for an XTimestamp: a time in epoch milliseconds, which reset sets to the
 * current moment, and a date pattern. getShow renders the time with that pattern, and build hands
 * this builder to XTimestamp, which copies the time, the format and the rendered text.
 * DEFAULTFORMAT is static and mutable, so setDefaultFormat affects every later reset and every
 * XTimestamp parsed afterwards.
 */
package shared;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jabber.jabberbeans.Extension.Extension;
import org.jabber.jabberbeans.Extension.ExtensionBuilder;

public class XTimestampBuilder implements ExtensionBuilder{

  public static String DEFAULTFORMAT="yyyy-MM-dd'T'HH:mm:ss.SSSz";
  
  private long time;
  private String format;
  
  public XTimestampBuilder(){
    reset();
  }
  
  public void reset() {
    time=(new Date()).getTime();
    format= DEFAULTFORMAT;
  }

  public long getTime() {
    return this.time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public String getShow() {
    SimpleDateFormat sdf=new SimpleDateFormat();
    
    // If the pattern is rejected, the default-pattern formatter created above is used instead.
    try {
      sdf = new SimpleDateFormat(getFormat());
    }
    catch (Exception e) {
      System.out.println("ERROR: simpledateformat:"+e.getMessage());
    }
    return sdf.format(new Date(time));
  }


  public String getFormat() {
    return this.format;
  }

  public void setFormat(String format) {
    this.format = format;
  } 
  
  public static String getDefaultFormat(){
    return DEFAULTFORMAT;
  }
  
  public static void setDefaultFormat(String s){
    DEFAULTFORMAT=s;
  }
  
  @Override
  public Extension build() throws InstantiationException {
    Extension x=new XTimestamp(this);
    return x;
  }

}
