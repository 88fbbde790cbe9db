package server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Sign-in check of the back-end stand-in (replacement written from the console's calls):
 * company, user and password against the app_user table (SHA-256 of the password).
 */
public class AuthCheck {

	/**
	 * The class (0 client, 1 operator, 2 supervisor) of the user a request bean comes from, or
	 * null. Its password is the current one or the one of the user's last sign-in: after a
	 * password change the console goes on sending the one it logged in with
	 * (core.Hsim.ChangePasswordAction keeps the AuthInputBean).
	 */
	public static Integer userClass(String companyID, String userID, char[] password) throws Exception {
		return userClass(companyID, userID, password,
				"(password_hash = SHA2(?, 256) OR login_password_hash = SHA2(?, 256))");
	}

	/** signs the user in with the current password: the user's class, or null */
	public static Integer signIn(String companyID, String userID, char[] password) throws Exception {
		Integer userClass = userClass(companyID, userID, password, "password_hash = SHA2(?, 256)");
		if (userClass != null) {
			try (Connection c = Db.get(); PreparedStatement ps = c.prepareStatement(
					"UPDATE app_user SET login_password_hash = password_hash WHERE company_id = ? AND user_id = ?")) {
				ps.setString(1, companyID);
				ps.setString(2, userID);
				ps.executeUpdate();
			}
		}
		return userClass;
	}

	private static Integer userClass(String companyID, String userID, char[] password, String match)
			throws Exception {
		try (Connection c = Db.get(); PreparedStatement ps = c.prepareStatement(
				"SELECT user_class FROM app_user WHERE company_id = ? AND user_id = ? AND " + match)) {
			ps.setString(1, companyID);
			ps.setString(2, userID);
			for (int i = 0; i < match.length() - match.replace("?", "").length(); i++) {
				ps.setString(3 + i, new String(password));
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? Integer.valueOf(rs.getInt(1)) : null;
			}
		}
	}
}
