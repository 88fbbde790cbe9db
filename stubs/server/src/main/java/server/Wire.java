package server;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Wire format of the Auth and SP servlets of the back-end stand-in (replacement written from the
 * console's calls): the body of the console's POST (HttpThread / HttpMessage.sendPostMessage) is
 * one Java-serialized request bean, the answer one serialized response bean.
 */
class Wire {

	/** status codes besides 0 = ok */
	static final int UNKNOWN = 1, ERROR = 2, NOTAUTHORIZED = 3, BADREQUEST = 4;

	/** the classes an Auth, SP, ISC, Command or Report request bean may hold (HashMap checks Map$Entry[]) */
	static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
			"maxdepth=20;shared.*;java.lang.*;java.util.Vector;java.util.HashMap;java.util.Map$Entry;java.util.Locale;java.util.Date;"
			+ "java.sql.Timestamp;!*");

	static Object read(HttpServletRequest req) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(req.getInputStream());
		in.setObjectInputFilter(FILTER);
		return in.readObject();
	}

	static void write(HttpServletResponse resp, Serializable bean) throws IOException {
		resp.setContentType("application/x-java-serialized-object");
		ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
		out.writeObject(bean);
		out.flush();
	}
}
