package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The member profile page at the address core.MemberProfile builds from Member.Profile.URL. */
public class MemberProfileServletTest {

	private static String page(String password, String member, int status) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Console.BASE + "member/CO=demo&LC=en_US&UID=oper&UPW="
				+ password + "&MID=" + member).openConnection();
		assertEquals(status, c.getResponseCode());
		try (InputStream in = status == 200 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void profileShowsTheMembersSessionsOrSaysWhy() throws Exception {
		String m100 = page("oper", "M-100", 200);
		assertTrue(m100, m100.contains("Alice, Carol") && m100.contains("alice@example.com, carol@example.com"));
		assertTrue(m100, m100.contains("<td>Chat sessions:</td><td>" + Console.value(
				"SELECT COUNT(*) FROM chat_session WHERE company_id = 'demo' AND member_id = 'M-100'") + "</td>"));
		String m200 = page("oper", "M-200", 200);
		assertTrue(m200, m200.contains("Bob") && !m200.contains("Alice"));
		assertTrue(page("oper", "M-999", 200).contains("No member M-999 is known."));
		assertTrue(page("wrong", "M-100", 403).contains("Refused"));
	}
}
