package server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Sign-in check of the back-end stand-in (replacement written from the console's calls):
 * company, user and password against the app_user table (SHA-256 of the password).
 */
public class AuthCheck {

	/** the user's class (0 client, 1 operator, 2 supervisor), or null when the sign-in fails */
	public static Integer userClass(String companyID, String userID, char[] password) throws Exception {
		try (Connection c = Db.get(); PreparedStatement ps = c.prepareStatement(
				"SELECT user_class FROM app_user WHERE company_id = ? AND user_id = ? AND password_hash = SHA2(?, 256)")) {
			ps.setString(1, companyID);
			ps.setString(2, userID);
			ps.setString(3, new String(password));
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? Integer.valueOf(rs.getInt(1)) : null;
			}
		}
	}
}
