/*
 * Sends HTML e-mail over SMTP with JavaMail and runs XSLT transforms into strings with JAXP. The
 * sendMail overloads funnel into one method that makes a session from the system properties plus
 * the SMTP settings. That method addresses a MIME message, puts the HTML text and an optional
 * extra part in a multipart body, and sends it over a single transport connection; any failure
 * becomes false. The xmlTransform overloads pass seven stylesheet parameters and return the output
 * text, or null on any failure. Both report through a static logger that callers can replace by
 * name.
 */
package shared;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;

public class MailUtilities
{

    /**
     * Sender address used when from is null or empty.
     */
    static String POSTMASTER = "postmaster@mailhost.example";
    static String EMPTY = "";

    public static Logger logger = Logger.getLogger(MailUtilities.class);

    /**
     * Replaces the shared logger for every later call of both methods, not just for one caller.
     */
    public static void setLogger(String name)
    {
        logger = Logger.getLogger(name);
    }

    public static Logger getLogger()
    {
        return logger;
    }
    
    public static boolean sendMail( String smtphost,
                                    String to,
                                    String from,
                                    String subject,
                                    String message,
                                    Date sendDate,
                                    String cc,
                                    String bcc)
    {
        // No authenticator, so the session is built without the SMTP auth flag.
        return sendMail(smtphost, null, to,
                        from, subject,
                        message, sendDate, cc, bcc);
    }

    public static boolean sendMail( String smtphost,
                                    Authenticator auth,
                                    String to,
                                    String from,
                                    String subject,
                                    String message,
                                    Date sendDate,
                                    String cc,
                                    String bcc)
    {
        return sendMail(smtphost, auth, to,
                        from, subject,
                        message, sendDate, cc, bcc, null);
    }

    /**
     * Returns true only after sendMessage has returned; any exception, whether from address
     * parsing, connecting or sending, is logged and turned into false.
     */
    public static boolean sendMail( String smtphost,
                                    Authenticator auth,
                                    String to,
                                    String from,
                                    String subject,
                                    String message,
                                    Date sendDate,
                                    String cc,
                                    String bcc,
                                    MimeBodyPart mimeBody)
    {
        try
        {
            MimeBodyPart mimeBodyPart = null;
            MimeMessage msg;

            // The X-Mailer header carries the SMTP host name that was passed in.
            String xmailer = smtphost;

            // The system properties act as defaults, so the values put here override them for this
            // session only, and a null smtphost leaves the host to any system-wide mail.smtp.host.
            Properties props = new Properties(System.getProperties());
            props.put("mail.transport.protocol", "smtp");
            if ( smtphost != null ) props.put("mail.smtp.host", smtphost);
            // The auth flag is set only together with an Authenticator, which the session uses to
            // get credentials.
            if ( auth != null ) props.put("mail.smtp.auth", "true");

            Session session = Session.getInstance(props, auth );

            msg = new MimeMessage(session);

            // A null or empty from falls back to POSTMASTER.
            if ( from != null && !from.equals(EMPTY) )
                msg.setFrom(new InternetAddress(from));
            else
                msg.setFrom(new InternetAddress(POSTMASTER));

            // Lenient parsing of comma-separated lists, so for example "a@x, b@y" gives two TO
            // recipients; a null list is skipped.
            if ( to != null )
                msg.setRecipients(Message.RecipientType.TO,
                          InternetAddress.parse(to, false));

            if ( cc != null )
                msg.setRecipients(Message.RecipientType.CC,
                          InternetAddress.parse(cc, false));

            if ( bcc != null )
                msg.setRecipients(Message.RecipientType.BCC,
                          InternetAddress.parse(bcc, false));

            // The subject is encoded in UTF-8; a null subject leaves the header unset.
            if ( subject != null )
                msg.setSubject(subject, "utf-8");

            msg.setHeader("Content-Transfer-Encoding", "quoted-printable");
            msg.setHeader("X-Mailer", xmailer);

            // A null sendDate stamps the current time.
            if ( sendDate != null )
                msg.setSentDate(sendDate);
            else
                msg.setSentDate(new Date());

            Multipart multipart = new MimeMultipart();
            mimeBodyPart = new MimeBodyPart();
            // The first part is always the message text as UTF-8 HTML; mimeBody, if given, is
            // added after it.
            mimeBodyPart.setContent(message, "text/html;charset=utf-8");
            multipart.addBodyPart(mimeBodyPart);
            if ( mimeBody != null )
                multipart.addBodyPart(mimeBody);
            msg.setContent(multipart);

            // The transport follows the "smtp" protocol property; close runs in finally, so the
            // connection is released even when the send throws, and the exception still reaches
            // the outer catch.
            Transport trspt = session.getTransport();
            trspt.connect();
            try
            {
                trspt.sendMessage(msg, msg.getAllRecipients());
            }
            finally
            {
                trspt.close();
            }
            logger.debug("Email sent to server");
        }
        catch(Exception e)
        {
            logger.error("Exception in sending email: " + e.getMessage());
            return false;
        }
        return true;
    }

    public static String xmlTransform( String xmlSource,
                                       InputStream xslStream,
                                       String p0,
                                       String p1,
                                       String p2,
                                       String p3,
                                       String p4,
                                       String p5)
    {
        // p6 defaults to the empty string.
        return xmlTransform(xmlSource, xslStream, p0, p1, p2, p3, p4, p5, "");
    }
    
    // return result as string;
    // each instance of xslStream can only be used once;
    public static String xmlTransform( String xmlSource,
                                       InputStream xslStream,
                                       String p0,
                                       String p1,
                                       String p2,
                                       String p3,
                                       String p4,
                                       String p5,
                                       String p6)
    {
        // Builds a new factory and compiles the stylesheet on every call; compiling reads
        // xslStream, which is why a stream serves one call only.
        try {
            String resultAsString = null;

            // setup src and xsl files;
            StreamSource src =
                new StreamSource(new StringReader(xmlSource));
            StringWriter writer = new StringWriter();

            Transformer transformer = TransformerFactory.newInstance()
                .newTransformer(new StreamSource (xslStream));
            // The values are passed as the stylesheet parameters PARM0 to PARM6.
            transformer.setParameter("PARM0", p0);
            transformer.setParameter("PARM1", p1);
            transformer.setParameter("PARM2", p2);
            transformer.setParameter("PARM3", p3);
            transformer.setParameter("PARM4", p4);
            transformer.setParameter("PARM5", p5);
            transformer.setParameter("PARM6", p6);
            // The output builds up in the StringWriter's buffer, and that text is returned.
            transformer.transform(src, new StreamResult(writer));
            StringBuffer sb = writer.getBuffer();
            resultAsString = sb.toString();
            return resultAsString;
        } catch(Exception e)
        {
            // On any failure, the full XML source is logged as well, and null is returned instead
            // of partial output.
            logger.error("Exception in XSL transform:" + e.toString());
            logger.error("Exception in XSL transform: xmlSource:" + xmlSource);
            return null;
        }
    }

}
