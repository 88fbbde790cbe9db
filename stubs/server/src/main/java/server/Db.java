package server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Database access of the back-end stand-in (replacement written from the console's calls):
 * MariaDB database websupport on this machine, loaded from stubs/server/schema.sql.
 */
public class Db {

	static final String URL = "jdbc:mariadb://localhost:3306/websupport";
	static final String USER = "hs";
	static final String PASSWORD = "hs";

	/** a new connection; the caller closes it */
	public static Connection get() throws SQLException {
		return DriverManager.getConnection(URL, USER, PASSWORD);
	}
}
