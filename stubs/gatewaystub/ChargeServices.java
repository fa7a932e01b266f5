package gatewaystub;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Phone top-up (charge/service/ChargeService) and the agent's balance (gateway/system/SysGWService.getBalance).
 * Number data: region and brand from the prefix rows (chargeprefix), owner and balance from chargephone rows;
 * a number's balance grows with the top-ups made to it; lookups are chargelookup rows (id, telephone, type).
 * Online payment is a billing stand-in: the order is recorded unpaid and its page (PAY_PAGE) says so; nothing
 * ever marks it paid.
 */
public class ChargeServices {
	static final String PAY_PAGE = "/tel/payonline.html";
	static final String PAID = "充值成功", UNPAID = "未支付";

	/** A top-up order of an agent: its charge record. */
	static class Record {
		String agent, orderId, telephone, type, money, intime, oktime, state;
		/** why the order is refused, null if it may go ahead */
		String refused;
	}

	private final GatewayStub g;
	private final Map<String, BigDecimal> phoneBalance = new HashMap<String, BigDecimal>();
	private final List<Record> records = new ArrayList<Record>();
	private int nextId = 1000;

	private ChargeServices(GatewayStub g) {
		this.g = g;
		for (String[] r : g.rows("chargephone"))
			phoneBalance.put(r[0], new BigDecimal(r[2]));
		for (String[] r : g.rows("chargerecord"))
			addRecord(r[0], r[1], r[2], new BigDecimal(r[3]), r[4], r[5], r[6]);
	}

	public static void register(GatewayStub g) {
		ChargeServices s = new ChargeServices(g);
		// telephone=…&telephoneType=… → {"data": PhoneInfo with the lookup id}
		g.register("tel.queryInsert", s::queryInsert);
		// id=… → {"data": PhoneInfo}, status "8" done, "7" a number it cannot serve
		g.register("tel.queryScan", s::queryScan);
		// telephone=…&type=…&money=…&chargetype=… → {"data": text}
		g.register("tel.charge", s::charge);
		// the same and payType=… → {"data": text, "url": the order's payment page}
		g.register("tel.charge.payonline", s::payOnline);
		// begintime, endtime, telephone, money, type (2 all), page, flag (1 today, 2 within three months, 3 older)
		g.register("tel.getChargeRecord", s::chargeRecord);
		// "-" → the balance as plain text
		g.register("system.getBalance", req -> req.agent.balance.toPlainString());
		g.registerPage(PAY_PAGE, ex -> {
			String q = ex.getRequestURI().getQuery();
			Record r = s.onlineOrder(q == null ? "" : q.replace("orderId=", ""));
			String html = r == null ? "<html><body>没有该在线支付订单</body></html>"
					: "<html><body><p>订单号：" + r.orderId + "</p><p>充值号码：" + r.telephone + "，金额：" + r.money + "元</p>"
							+ "<p>订单状态：" + r.state + "。这是计费替身，不收款，订单不会被标记为已支付。</p></body></html>";
			GatewayStub.send(ex, r == null ? 404 : 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		});
	}

	private String queryInsert(GatewayStub.Request req) {
		String[] l = { String.valueOf(nextId++), req.need("telephone"), req.need("telephoneType") };
		g.rows("chargelookup").add(l);
		String[] p = prefix(l[1], l[2]);
		Map<String, Object> info = phoneInfo(l, "0", "查询中");
		if (p != null) {
			info.put("phoneAddress", p[2]);
			info.put("phoneBrand", p[3]);
		}
		return GatewayStub.jsonData(info);
	}

	private String queryScan(GatewayStub.Request req) {
		String[] l = g.row("chargelookup", req.need("id"));
		if (l == null)
			throw new GatewayStub.Fail("400", "没有该查询");
		String[] p = prefix(l[1], l[2]);
		if (p == null)
			return GatewayStub.jsonData(phoneInfo(l, "7", "暂不支持该号码"));
		String[] owner = g.row("chargephone", l[1]);
		Map<String, Object> info = phoneInfo(l, "8", "正常");
		info.put("phoneName", owner == null ? "未登记" : owner[1]);
		info.put("phoneBalance", balanceOf(l[1]).toPlainString());
		info.put("phoneAddress", p[2]);
		info.put("phoneBrand", p[3]);
		return GatewayStub.jsonData(info);
	}

	private String charge(GatewayStub.Request req) {
		Record r = newOrder(req);
		if (r.refused != null)
			return GatewayStub.jsonData(r.refused);
		BigDecimal money = new BigDecimal(r.money);
		GatewayStub.Agent a = req.agent;
		if (a.balance.compareTo(money) < 0)
			return GatewayStub.jsonData("余额不足，充值失败：当前余额" + a.balance.toPlainString() + "元");
		g.changeBalance(a, money.negate(), "话费充值 " + r.telephone);
		phoneBalance.put(r.telephone, balanceOf(r.telephone).add(money));
		r.state = PAID;
		r.oktime = GatewayStub.now();
		records.add(r);
		return GatewayStub.jsonData("充值成功：号码" + r.telephone + "，金额" + r.money + "元，订单号" + r.orderId + "，账户余额"
				+ a.balance.toPlainString() + "元");
	}

	private String payOnline(GatewayStub.Request req) {
		req.need("payType");
		Record r = newOrder(req);
		if (r.refused != null)
			return GatewayStub.jsonData(r.refused);
		r.state = UNPAID;
		r.oktime = "";
		records.add(r);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("data", "订单已生成，请在线支付：订单号" + r.orderId + "，号码" + r.telephone + "，金额" + r.money + "元");
		m.put("url", "http://127.0.0.1:" + g.getPort() + PAY_PAGE + "?orderId=" + r.orderId);
		return GatewayStub.json(m);
	}

	/** The agent's charge records in the time range, by number, amount, type and period; newest first, paged. */
	private String chargeRecord(GatewayStub.Request req) throws ParseException {
		Date[] range = GatewayStub.range(req, "begintime", "endtime");
		String telephone = req.need("telephone"), money = req.need("money"), type = req.need("type");
		String flag = req.need("flag");
		Calendar c = Calendar.getInstance();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		c.add(Calendar.MONTH, -3);
		Date threeMonths = c.getTime();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Record r : records) {
			if (!r.agent.equals(req.agentId) || !GatewayStub.in(r.intime, range))
				continue;
			Date in = GatewayStub.time(r.intime);
			if (telephone.length() > 0 && !telephone.equals(r.telephone))
				continue;
			if (money.length() > 0 && new BigDecimal(money).compareTo(new BigDecimal(r.money)) != 0)
				continue;
			if (!"2".equals(type) && !type.equals(r.type))
				continue;
			if ("1".equals(flag) ? !r.intime.startsWith(today) : "2".equals(flag) ? in.before(threeMonths) : !in.before(threeMonths))
				continue;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("telephone", r.telephone);
			m.put("money", r.money);
			m.put("intime", r.intime);
			m.put("oktime", r.oktime);
			m.put("state", r.state);
			list.add(0, m);
		}
		return GatewayStub.jsonData(GatewayStub.page(list, req));
	}

	/** A new order from the request, refused if the number or the amount won't do. */
	private Record newOrder(GatewayStub.Request req) {
		Record r = new Record();
		r.agent = req.agentId;
		r.orderId = String.valueOf(nextId++);
		r.telephone = req.need("telephone");
		r.type = req.need("type");
		req.need("chargetype");
		r.intime = GatewayStub.now();
		if (prefix(r.telephone, r.type) == null)
			r.refused = "暂不支持该号码充值：" + r.telephone;
		else if (GatewayStub.amount(req.need("money")) == null)
			r.refused = "充值金额不正确";
		else
			r.money = GatewayStub.amount(req.get("money")).toPlainString();
		return r;
	}

	/** The online payment order with that id, or null. */
	private Record onlineOrder(String orderId) {
		for (Record r : records)
			if (r.orderId.equals(orderId) && UNPAID.equals(r.state))
				return r;
		return null;
	}

	private void addRecord(String agent, String telephone, String type, BigDecimal money, String intime, String oktime, String state) {
		Record r = new Record();
		r.agent = agent;
		r.orderId = String.valueOf(nextId++);
		r.telephone = telephone;
		r.type = type;
		r.money = money.setScale(2).toPlainString();
		r.intime = intime;
		r.oktime = oktime;
		r.state = state;
		records.add(r);
	}

	/** The PhoneInfo of lookup l (id, telephone, type). */
	private Map<String, Object> phoneInfo(String[] l, String status, String phoneStatus) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", l[0]);
		m.put("phoneType", l[2]);
		m.put("status", status);
		m.put("phoneStatus", phoneStatus);
		m.put("phoneName", "");
		m.put("phoneBalance", "");
		m.put("phoneAddress", "");
		m.put("phoneBrand", "");
		return m;
	}

	/** The prefix row (type, prefix, region, brand) with the longest prefix of the number of that type, or null. */
	private String[] prefix(String telephone, String type) {
		String[] best = null;
		for (String[] r : g.rows("chargeprefix"))
			if (r[0].equals(type) && telephone.startsWith(r[1]) && (best == null || r[1].length() > best[1].length()))
				best = r;
		return best;
	}

	private BigDecimal balanceOf(String telephone) {
		BigDecimal b = phoneBalance.get(telephone);
		return b == null ? new BigDecimal("0.00") : b;
	}
}
