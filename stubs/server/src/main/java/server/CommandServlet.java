package server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jabber.jabberbeans.ConnectionBean;
import org.jabber.jabberbeans.util.JID;

import shared.JIDUtil;
import shared.JbUser;
import shared.RequestBean;
import shared.RequestBeanCommand;
import shared.ResponseBean;
import shared.XCommandBuilder;

/**
 * Command servlet of the back-end stand-in (written from the console's calls: core.Hsim's
 * ShopOpenAction and ShopCloseAction). SHOPOPEN and SHOPCLOSE, for supervisors, with "duration"
 * = minutes until the shop opens or closes (0 = now): the change is stored on the company row
 * (shop_next_open at shop_change_at) and applied to company.shop_open when its time comes: the
 * Auth servlet answers shop_open as Shop.Open.Status at the next login, and the company's admin JID
 * tells the signed-in operators' status bars at once.
 */
public class CommandServlet extends BeanServlet {

	private static final long serialVersionUID = 1L;

	private static final String APPLY = "UPDATE company SET shop_open = shop_next_open,"
			+ " shop_next_open = NULL, shop_change_at = NULL"
			+ " WHERE shop_change_at IS NOT NULL AND shop_change_at <= NOW()";

	private ScheduledExecutorService timer;

	public void init() {
		timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "shop-status");
			t.setDaemon(true);
			return t;
		});
		// changes due while the server was down, then every minute the ones that come due
		timer.scheduleWithFixedDelay(this::apply, 0, 60, TimeUnit.SECONDS);
	}

	public void destroy() {
		timer.shutdownNow();
	}

	ResponseBean answer(RequestBean request, Caller caller) throws Exception {
		RequestBeanCommand command = (RequestBeanCommand) request;
		if (!caller.isSupervisor()) {
			return status(NOTAUTHORIZED);
		}
		boolean open;
		if ("SHOPOPEN".equals(command.getName())) {
			open = true;
		} else if ("SHOPCLOSE".equals(command.getName())) {
			open = false;
		} else {
			return status(UNKNOWN);
		}
		Object duration = command.getParm("duration");
		if (!(duration instanceof Integer) || ((Integer) duration).intValue() < 0) {
			return status(BADREQUEST);
		}
		int minutes = ((Integer) duration).intValue();
		try (Connection con = Db.get(); PreparedStatement st = con.prepareStatement(
				"UPDATE company SET shop_next_open = ?,"
						+ " shop_change_at = NOW() + INTERVAL ? MINUTE WHERE company_id = ?")) {
			st.setBoolean(1, open);
			st.setInt(2, minutes);
			st.setString(3, caller.companyID);
			st.executeUpdate();
		}
		if (minutes == 0) {
			apply();
		}
		return status(0);
	}

	/** applies the shop changes that are due; then each company's admin tells its operators */
	synchronized void apply() {
		try (Connection con = Db.get()) {
			List<String> due = new ArrayList<String>();
			try (PreparedStatement st = con.prepareStatement("SELECT company_id FROM company"
					+ " WHERE shop_change_at IS NOT NULL AND shop_change_at <= NOW()");
					ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					due.add(rs.getString(1));
				}
			}
			try (PreparedStatement st = con.prepareStatement(APPLY)) {
				st.executeUpdate();
			}
			for (String companyID : due) {
				timer.execute(() -> announce(companyID));
			}
		} catch (Exception e) {
			log("shop status", e);
		}
	}

	/**
	 * The company's admin JID sends its operators the shopstatus command (headline, not kept for
	 * the offline) that support.StatusBar shows as shop open or closed.
	 */
	private void announce(String companyID) {
		ConnectionBean im = null;
		try (Connection con = Db.get(); PreparedStatement st = con.prepareStatement("SELECT c.shop_open,"
				+ " c.admin_user, c.admin_resource, c.admin_password, u.user_id FROM company c"
				+ " JOIN app_user u ON u.company_id = c.company_id AND u.user_class > 0"
				+ " WHERE c.company_id = ?")) {
			st.setString(1, companyID);
			try (ResultSet rs = st.executeQuery()) {
				while (rs.next()) {
					if (im == null) {
						im = JbUser.connect(AuthServlet.SERVERBASE);
						JbUser.login(JIDUtil.getImUsername(rs.getString(2), companyID, false), rs.getString(4),
								rs.getString(3), im, false);
					}
					XCommandBuilder command = new XCommandBuilder();
					command.setID("shopstatus");
					command.setParms(new String[] { rs.getBoolean(1) ? "open" : "close" });
					JbUser.sendMessage(im, new JID(JIDUtil.getImUsername(rs.getString(5), companyID, false),
							AuthServlet.SERVERBASE, null), null, null, null, "headline", null, command.build());
				}
			}
		} catch (Exception e) {
			log("shop status message", e);
		} finally {
			if (im != null) {
				im.disconnect();
			}
		}
	}
}
