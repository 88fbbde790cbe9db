/*
 * Represents a timestamp message extension in the timestamp user namespace, built either from an
 * XTimestampBuilder or by parsing an XML string. The builder path copies the time, format and
 * display text. The parsing path reads the time and show children and takes the builder's current
 * default format. appendItem writes the element back out with only time and show, so format never
 * travels in the XML.
 */
package shared;

import java.io.StringReader;

import org.jabber.jabberbeans.Extension.MessageExtension;
import org.jabber.jabberbeans.XMLData;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class XTimestamp extends XMLData implements MessageExtension {

  private static final long serialVersionUID = 1L;
  
  public static final String TIMESTAMPNAMESPACE= "http://jabber.org/protocol/timestamp#user";
  private static Namespace NS = Namespace.getNamespace(TIMESTAMPNAMESPACE);
  private long time;
  private String format;
  private String show;

  public XTimestamp(XTimestampBuilder b){
    time=b.getTime();
    format=b.getFormat();
    show=b.getShow();
    this.setXMLNS(TIMESTAMPNAMESPACE);
  }

  public XTimestamp(String aString) {
    this.setXMLNS(TIMESTAMPNAMESPACE);
    StringReader in = new StringReader(aString);
    SAXBuilder builder = new SAXBuilder();
    // External general and parameter entities and external DTD loading are turned off before
    // parsing, so the string is parsed without reading outside content.
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    Document doc = null;
    try {
      doc = builder.build(in);
    } catch (Exception e) {
      System.out.println(e.getMessage());
    }

    // a document that failed to parse is treated like a missing element
    Element top = doc == null ? null : doc.getRootElement();
    if (top == null) {
      System.out.println("XTimestamp: missing element <x>");
      return;
    }
    // Children are looked up in NS, so time and show elements without that namespace are not
    // found; time must be decimal milliseconds, e.g. <time>1000</time> gives 1000.
    this.time=Long.valueOf(top.getChildText("time", NS)).longValue();
    this.show=top.getChildText("show",NS);
    // Format is not part of the XML, so it takes whatever DEFAULTFORMAT holds when parsing
    // happens.
    this.format=XTimestampBuilder.DEFAULTFORMAT;
  }
  
  public long getTime() {
    return this.time;
  }
  public String getFormat() {
    return this.format;
  }
  public String getShow() {
    return this.show;
  }
  
  @Override
  public void appendItem(StringBuffer sb) {
    sb.append("<x xmlns=\"");
    sb.append(getXMLNS()+"\">");
    // Only time, as milliseconds, and the rendered show text are serialized.
    appendChild(sb, "time", (new Long(time)).toString());
    appendChild(sb, "show", show);
    sb.append("</x>");
  }

}
