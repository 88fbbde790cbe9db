package server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jabber.jabberbeans.util.JID;

import shared.JIDUtil;
import shared.ZipUtil;

/**
 * Upload servlet of the back-end stand-in (written from the console's calls: core.ChatDialog's
 * UploadFileAction through support.UploadAction and HttpUpload). The body is the zip the console
 * made; its files are unpacked under folder() + /company/owner/, where company and owner are
 * taken from RemoteJID as ChatDialog.buildLink takes them for the download links it sends
 * (ServerURL + uploadDir + /company/owner/entry): uploadDir points at the GET path that serves
 * folder() (ServerMain). Answers one serialized Integer: 0 done, 1 bad request, 2 not stored.
 */
public class UploadServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** the folder the uploaded files are kept in and served from */
	static File folder() {
		File folder = new File(System.getProperty("hs.upload.dir",
				new File(System.getProperty("java.io.tmpdir"), "hs-uploads").getPath()));
		folder.mkdirs();
		return folder;
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		int status;
		String remote = req.getParameter("RemoteJID");
		String fileName = req.getParameter("FileName");
		if (remote == null || fileName == null || remote.indexOf('@') < 1) {
			status = 1;
		} else {
			status = store(JID.fromString(remote), req.getInputStream());
		}
		resp.setContentType("application/x-java-serialized-object");
		ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
		out.writeObject(Integer.valueOf(status));
		out.flush();
	}

	private int store(JID remote, InputStream body) {
		// the owner folder as ChatDialog.buildLink names it (virtual domains off)
		JIDUtil.setVirtualDomain(false);
		JIDUtil.setConferenceServer(IscServlet.conferenceServer());
		String company = JIDUtil.getCompanyID(remote);
		String agent = JIDUtil.getUserID(remote);
		String session = JIDUtil.getSessionID(remote);
		if (JIDUtil.isConference(remote)) {
			company = JIDUtil.getConferenceCompanyID(remote);
			agent = JIDUtil.getConferenceOperatorID(remote);
			session = JIDUtil.getConferenceSessionID(remote);
		}
		String owner = session == null ? agent : session;
		if (company == null || owner == null || company.isEmpty() || owner.isEmpty()) {
			return 1;
		}
		File dir = new File(new File(folder(), company), owner);
		File zip = null;
		try {
			if (!dir.getCanonicalPath().startsWith(folder().getCanonicalPath() + File.separator)) {
				return 1;
			}
			dir.mkdirs();
			zip = File.createTempFile("upload", ".zip");
			Files.copy(body, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
			if (ZipUtil.getEntryNames(zip).length == 0) {
				return 2;
			}
			ZipUtil.Unzip(zip, dir);
			return 0;
		} catch (IOException e) {
			log("upload", e);
			return 2;
		} finally {
			if (zip != null) {
				zip.delete();
			}
		}
	}
}
