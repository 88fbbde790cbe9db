package shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.junit.Test;

/**
 * The transcript XSL named by History.Transcript.XSL turns a stored transcript into HTML, called
 * the way core.HistoryTranscript calls it: URL-decoded, ampersands escaped, PARM0 the prefix of
 * default visitor names, PARM1-PARM5 the header lines (empty ones left out).
 */
public class TranscriptXslTest {

	@Test
	public void transformsAStoredTranscript() throws Exception {
		String xsl = SystemUtil.readBundle("resources.system").getString("History.Transcript.XSL");
		String stored = URLEncoder.encode("<transcript>"
				+ "<message from=\"guest42\" time=\"10:00:01\">Hello, is the shop open?</message>"
				+ "<message from=\"Olivia\" time=\"10:00:09\">Yes &amp; welcome</message>"
				+ "<message from=\"guest42\" time=\"10:00:20\">Prices & delivery</message>"
				+ "</transcript>", "UTF-8");
		String xml = HTMLLinkExtractor.replaceAmpersands(URLDecoder.decode(stored, "UTF-8"));

		String html = MailUtilities.xmlTransform(xml, SystemUtil.getFileAsStream(xsl), "guest",
				"Date:  2026-01-05 10:00:00", "Operator:  oper", "Visitor:  guest42", "", "Member:  M7");

		assertNotNull(html);
		assertTrue(html.contains("Date:  2026-01-05 10:00:00"));
		assertTrue(html.contains("Operator:  oper"));
		assertTrue(html.contains("Member:  M7"));
		// the empty case line gives no header paragraph: 4 lines, not 5
		assertEquals(4, html.split("class=\"header\"", -1).length - 1);
		assertTrue(html.contains("Hello, is the shop open?"));
		assertTrue(html.contains("Prices &amp; delivery"));
		// senders starting with PARM0 are visitors, the others operators
		assertEquals(2, html.split("class=\"client\"", -1).length - 1);
		assertEquals(1, html.split("class=\"operator\"", -1).length - 1);
		assertTrue(html.indexOf("Hello") < html.indexOf("welcome"));

		// without a prefix nobody counts as a default visitor
		html = MailUtilities.xmlTransform(xml, SystemUtil.getFileAsStream(xsl), "", "", "", "", "", "");
		assertFalse(html.contains("class=\"client\""));
		assertFalse(html.contains("class=\"header\""));
	}
}
