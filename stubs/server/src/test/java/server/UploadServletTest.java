package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jabber.jabberbeans.util.JID;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shared.AuthResultBean;
import shared.SystemUtil;
import shared.ZipUtil;
import support.ChatBean;
import support.HttpUpload;
import support.SystemDataBean;
import support.UploadAction;

/**
 * Send File as ChatDialog's UploadFileAction does it: the zip goes through support.UploadAction
 * to the running stand-in, and the link the console sends serves the file back.
 */
public class UploadServletTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static final ChatBean CHAT = new ChatBean(JID.fromString("oper.demo@localhost.localdomain/Otto+Operator"),
			JID.fromString("visitor1.demo@localhost.localdomain/Alice_A1001#oper"));

	@BeforeClass
	public static void setUpClass() {
		AuthResultBean auth = new AuthResultBean();
		auth.setUploadLimit(1024);
		SystemDataBean.setAttribute("Auth.Result.Bean", auth);
	}

	@Test
	public void uploadedFileIsServedAtItsLink() throws Exception {
		File file = folder.newFile("notes 1.txt");
		Files.write(file.toPath(), "hello upload".getBytes(StandardCharsets.UTF_8));
		File zipFile = new File(folder.getRoot(), SystemUtil.urlEncode(file.getName() + ".zip"));
		ZipUtil.Zip(file, zipFile);
		UploadAction action = new UploadAction(zipFile, new URL(Console.SERVER + "/upload"), CHAT);
		assertTrue(action.execute());
		// ChatDialog.buildLink: ServerURL + uploadDir + /company/owner/ + the path-encoded entry
		String entry = ZipUtil.getEntryNames(zipFile)[0];
		URL link = new URL(Console.SERVER + "/uploads/demo/visitor1/" + SystemUtil.urlEncodePath(entry));
		try (InputStream in = link.openStream()) {
			assertEquals("hello upload", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void aBodyThatIsNoZipIsNotStored() throws Exception {
		File file = folder.newFile("plain.zip");
		Files.write(file.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
		HttpUpload upload = new HttpUpload(file, new URL(Console.SERVER + "/upload"), CHAT);
		upload.upload();
		assertEquals(0, upload.getErrorCode());
		assertEquals(Integer.valueOf(2), upload.getObjectIn());
	}
}
