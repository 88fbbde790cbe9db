package shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Transcript text gets its bare ampersands escaped before the XSL transform; entities stay. */
public class HTMLLinkExtractorTest {

	@Test
	public void replacesBareAmpersandsOnly() {
		assertEquals("<m>Tom &amp; Jerry &amp;&amp; co &amp;</m>",
				HTMLLinkExtractor.replaceAmpersands("<m>Tom & Jerry && co &</m>"));
		assertEquals("a &amp; b &lt; c &#38; d &#x26; e &amp;f g",
				HTMLLinkExtractor.replaceAmpersands("a &amp; b &lt; c &#38; d &#x26; e &f g"));
		assertEquals("q=1&amp;r=2", HTMLLinkExtractor.replaceAmpersands("q=1&r=2"));
		assertNull(HTMLLinkExtractor.replaceAmpersands(null));
	}
}
