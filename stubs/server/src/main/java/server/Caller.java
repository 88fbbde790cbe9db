package server;

import shared.AuthInputBean;

/**
 * The user a request bean of the back-end stand-in comes from, once its AuthInputBean has passed
 * the same check as the Auth servlet's.
 */
class Caller {

	static final int SUPERVISOR = 2;

	final String companyID;
	final String userID;
	final int userClass;

	Caller(String companyID, String userID, int userClass) {
		this.companyID = companyID;
		this.userID = userID;
		this.userClass = userClass;
	}

	/** the caller of a request, or null when company, user or password do not match */
	static Caller check(AuthInputBean auth) throws Exception {
		if (auth == null || auth.getCompanyID() == null || auth.getUserID() == null
				|| auth.getPassword() == null) {
			return null;
		}
		Integer userClass = AuthCheck.userClass(auth.getCompanyID(), auth.getUserID(),
				auth.getPassword());
		return userClass == null ? null
				: new Caller(auth.getCompanyID(), auth.getUserID(), userClass.intValue());
	}

	boolean isSupervisor() {
		return userClass == SUPERVISOR;
	}
}
