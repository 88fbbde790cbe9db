package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import shared.DbTableModel;
import shared.RequestBeanSP;
import shared.ResponseBeanSP;
import support.ExecActionSP;
import shared.SystemUtil;

/**
 * History and the chat dialog's case and sticky note: history search and paging, transcripts,
 * case id and sticky notes, with the parameters the console sends.
 */
public class HistoryTest {

	private static final Timestamp YEAR_AGO = new Timestamp(System.currentTimeMillis() - 365L * 86400000L);

	@After
	public void restoreSeed() throws Exception {
		Console.sql("UPDATE chat_session SET case_id = '' WHERE session_id = 'A1001'");
		Console.sql("DELETE FROM sticky_note WHERE session_id = 'H0002'");
	}

	/** SESSION_GetHistory as HistoryTableModel sends it: 23 values, the paging ones come back */
	private static ResponseBeanSP history(String clientName, String keyword, long interests, String comment,
			int first, int size) {
		RequestBeanSP req = new RequestBeanSP(Console.OPER);
		req.setName("SESSION_GetHistory");
		req.addParm(0, "demo");
		req.addParm(2, YEAR_AGO);
		req.addParm(2, new Timestamp(System.currentTimeMillis()));
		for (String s : new String[] { clientName, "", "", "", SystemUtil.urlEncode(keyword), "", "", "", "" }) {
			req.addParm(0, s);
		}
		req.addParm(3, Long.valueOf(interests));
		for (int i = 0; i < 3; i++) {
			req.addParm(3, Long.valueOf(0));
		}
		req.addParm(0, SystemUtil.urlEncode(comment));
		for (int i = 0; i < 4; i++) {
			req.addParm(0, "");
		}
		req.addParm(1, Integer.valueOf(first));
		req.addParm(1, Integer.valueOf(size));
		req.setOutputParmsFlag(true);
		ExecActionSP exec = new ExecActionSP(req);
		assertTrue(exec.execute());
		return (ResponseBeanSP) exec.getResponseBean();
	}

	private static List<Object> sessions(ResponseBeanSP response) {
		DbTableModel model = new DbTableModel(response.getCachedRowSet());
		assertEquals(8, model.getColumnCount());
		List<Object> ids = new ArrayList<Object>();
		for (int i = 0; i < model.getRowCount(); i++) {
			ids.add(model.getValueAt(i, model.getColumnCount() - 1));
		}
		return ids;
	}

	@Test
	public void historyIsPagedByRecordNumber() throws Exception {
		// the ended sessions: the seed's, and any that other tests ended
		int total = ((Number) Console.value("SELECT COUNT(*) FROM chat_session WHERE company_id = 'demo'"
				+ " AND ended IS NOT NULL")).intValue();
		ResponseBeanSP first = history("", "", 0, "", 1, 5);
		assertEquals(total, first.getTotalRecords());
		assertEquals(1, first.getFromRecord());
		assertEquals(5, first.getToRecord());
		assertEquals(Console.value("SELECT session_id FROM chat_session WHERE company_id = 'demo'"
				+ " AND ended IS NOT NULL ORDER BY started DESC LIMIT 1"), sessions(first).get(0));

		// Last: total - limit + 1
		ResponseBeanSP last = history("", "", 0, "", total - 4, 5);
		assertEquals(total - 4, last.getFromRecord());
		assertEquals(total, last.getToRecord());
		assertEquals("H0001", sessions(last).get(4));
	}

	@Test
	public void historySearchFiltersByNameTranscriptAndStickyNote() throws Exception {
		assertEquals(((Number) Console.value("SELECT COUNT(*) FROM chat_session WHERE company_id = 'demo'"
				+ " AND ended IS NOT NULL AND client_name = 'Bob'")).intValue(),
				history("Bob", "", 0, "", 1, 10).getTotalRecords());
		assertEquals(List.of("H0003"), sessions(history("", "damaged", 0, "", 1, 10)));
		assertEquals(List.of("H0005"), sessions(history("", "", 4, "invoice", 1, 10)));
		ResponseBeanSP none = history("Nobody", "", 0, "", 1, 10);
		assertEquals(0, none.getTotalRecords());
		assertEquals(List.of(), sessions(none));
	}

	@Test
	public void transcriptsOfASessionCaseAndMember() throws Exception {
		DbTableModel one = Console.call("SESSION_GetTranscript", 0, "H0001");
		assertEquals(1, one.getRowCount());
		assertTrue(URLDecoder.decode((String) one.getValueAt(0, 1), "UTF-8").contains("order number"));
		assertTrue(one.getValueAt(0, 2) instanceof Timestamp);

		assertEquals(2, Console.call("SESSION_GetTranscripts4Case", 0, "demo", 0, "C-1001", 2, YEAR_AGO).getRowCount());
		assertEquals(2, Console.call("SESSION_GetTranscripts4Member", 0, "demo", 0, "M-200", 2, YEAR_AGO).getRowCount());
	}

	@Test
	public void caseIdOfAnActiveSessionIsChanged() {
		Console.call("SESSION_UpdateRecordCaseID", 0, "A1001", 0, "C-2001");
		DbTableModel active = Console.call("SESSION_GetActive", 0, "demo");
		assertEquals("C-2001", active.getValueAt(0, 3));
	}

	@Test
	public void stickyNoteIsSavedAndRead() {
		assertEquals(0, Console.call("SESSION_GetStickyNote", 0, "H0002").getRowCount());
		// StickyNote.SaveAction: session, company, four masks, comments
		Console.call("USER_SaveStickyNote", 0, "H0002", 0, "demo", 3, 1L, 3, 2L, 3, 4L, 3, 8L, 0, "Ships to France");
		DbTableModel note = Console.call("SESSION_GetStickyNote", 0, "H0002");
		assertEquals(Long.valueOf(8), note.getValueAt(0, 3));
		assertEquals("Ships to France", note.getValueAt(0, 4));
	}
}
