// A web-site visitor stand-in (not part of the console): logs in to prosody as a visitor's IM
// account and chats with the console from the command line, through the jabberbeans replacement.
// Run (after `mvn -o install`): stubs/visitor/visitor.sh USER [RESOURCE] [TO]
// e.g. visitor.sh visitor1.demo web, or the console's visitor-proxy form: cl1.demo 'Alice_A1001#oper'.
// Prints every message and presence it gets. Lines typed on stdin:
//   text                       sends text (URL-encoded, as the console encodes) to TO
//   /to JID                    changes TO (default oper.demo@localhost.localdomain)
//   /callto PREFIX COUNTRY NUMBER [text]   sends a callto command extension (call-back request)
//   /presence [TYPE]           sends presence (e.g. unavailable), /quit ends
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLDecoder;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.Message;
import org.jabber.jabberbeans.PacketEvent;
import org.jabber.jabberbeans.PacketListener;
import org.jabber.jabberbeans.Presence;
import org.jabber.jabberbeans.util.JID;

import shared.JbUser;
import shared.XCommand;
import shared.XCommandBuilder;

public class Visitor {
	public static void main(String[] args) throws Exception {
		String user = args[0];
		String resource = args.length > 1 ? args[1] : "web";
		JID to = JID.fromString(args.length > 2 ? args[2] : "oper.demo@localhost.localdomain");
		ConnectionBean cb = JbUser.connect("localhost.localdomain", new PacketListener() {
			public void receivedPacket(PacketEvent e) {
				if (e.getPacket() instanceof Message) {
					Message m = (Message) e.getPacket();
					String body = m.getBody() == null ? "" : URLDecoder.decode(m.getBody(), java.nio.charset.StandardCharsets.UTF_8);
					System.out.println("MESSAGE " + m.getFromAddress() + " [" + m.getType() + "] " + body + "\n  " + m);
				} else if (e.getPacket() instanceof Presence) {
					System.out.println("PRESENCE " + e.getPacket());
				}
			}
			public void sentPacket(PacketEvent e) {
			}
			public void sendFailed(PacketEvent e) {
			}
		}, null, false, 5222);
		System.out.println("login " + user + "/" + resource + ": " + JbUser.login(user, "visitor", resource, cb, false));
		JbUser.sendPresence(cb);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.equals("/quit");) {
			if (line.startsWith("/to ")) {
				to = JID.fromString(line.substring(4).trim());
			} else if (line.startsWith("/presence")) {
				String type = line.substring(9).trim();
				JbUser.sendPresence(cb, null, type.isEmpty() ? null : type, null, null);
			} else if (line.startsWith("/callto ")) {
				String[] p = line.substring(8).split(" ", 4);
				XCommandBuilder xb = new XCommandBuilder();
				xb.setID("callto");
				xb.setParms(new String[] { p[0], p[1], p[2] });
				JbUser.sendMessage(cb, to, p.length > 3 ? p[3] : "", null, null, "chat", null, new XCommand(xb));
			} else {
				JbUser.sendMessage(cb, to, line, null, null, "chat");
			}
		}
		cb.disconnect();
		System.exit(0);
	}
}
