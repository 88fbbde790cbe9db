package server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import shared.RequestBean;
import shared.RequestBeanCommand;
import shared.ResponseBean;

/**
 * Command servlet of the back-end stand-in (written from the console's calls: core.Hsim's
 * ShopOpenAction and ShopCloseAction). SHOPOPEN and SHOPCLOSE, for supervisors, with "duration"
 * = minutes until the shop opens or closes (0 = now): the change is stored on the company row
 * (shop_next_open at shop_change_at) and applied to company.shop_open when its time comes; the
 * Auth servlet answers shop_open as Shop.Open.Status at the next login.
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

	/** applies the shop changes that are due */
	void apply() {
		try (Connection con = Db.get(); PreparedStatement st = con.prepareStatement(APPLY)) {
			st.executeUpdate();
		} catch (Exception e) {
			log("shop status", e);
		}
	}
}
