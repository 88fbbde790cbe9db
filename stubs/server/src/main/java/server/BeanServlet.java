package server;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import shared.RequestBean;
import shared.ResponseBean;

/**
 * Base of the ISC, Command and Report servlets of the back-end stand-in (written from the
 * console's calls): the console posts one serialized request bean (support.ExecAction through
 * HttpThread) and reads one serialized ResponseBean back (Wire). The bean's AuthInputBean must
 * sign in as an operator or supervisor, else status 3. Status 5: the ISC target session is not
 * an active one of the caller's company.
 */
public abstract class BeanServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	static final int UNKNOWN = Wire.UNKNOWN, ERROR = Wire.ERROR, NOTAUTHORIZED = Wire.NOTAUTHORIZED,
			BADREQUEST = Wire.BADREQUEST, NOSESSION = 5;

	/** answers the request of a signed-in operator or supervisor */
	abstract ResponseBean answer(RequestBean request, Caller caller) throws Exception;

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		ResponseBean response;
		try {
			RequestBean request = (RequestBean) Wire.read(req);
			Caller caller = Caller.check(request.getAuthInputBean());
			if (caller == null || caller.userClass < 1) {
				response = status(NOTAUTHORIZED);
			} else {
				response = answer(request, caller);
			}
		} catch (ClassCastException | ClassNotFoundException | java.io.InvalidClassException e) {
			log("bad request", e);
			response = status(BADREQUEST);
		} catch (Exception e) {
			log("request failed", e);
			response = status(ERROR);
		}
		Wire.write(resp, response);
	}

	static ResponseBean status(int code) {
		return AuthServlet.status(code);
	}
}
