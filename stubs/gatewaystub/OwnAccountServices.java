package gatewaystub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The agent's own account (gateway/system/SysGWService, orders/service/OrderQueryService): bank list and
 * top-up applications, their records, the bill, orders, and transfers to sub-agents.
 * State lives in the core's data rows: bank|name, prepaid|agent|intime|content|money|state,
 * order|agent|pro_type|productName|account|number|money|deal_money|status|intime.
 */
public class OwnAccountServices {

	public static void register(final GatewayStub g) {
		// - → {"data":[bank name, …]}
		g.register("system.getBankInfo", req -> GatewayStub.jsonData(g.keys("bank")));
		// account=bank name&money=…&bankCode=… → {"data":text}; a billing stand-in: the application stays unpaid
		g.register("system.prepaidApply", req -> {
			String bank = req.need("account");
			String bankCode = req.need("bankCode");
			BigDecimal money = GatewayStub.amount(req.need("money"));
			if (g.row("bank", bank) == null)
				return GatewayStub.jsonData("续费失败，没有该银行：" + bank);
			if (money == null)
				return GatewayStub.jsonData("续费失败，续费金额不正确");
			g.rows("prepaid").add(new String[] { req.agent.id, GatewayStub.now(), bank + "续费申请" + (bankCode.length() > 0 ? "，银行代码：" + bankCode : ""),
					money.toPlainString(), "未付款" });
			return GatewayStub.jsonData("续费申请已提交：" + bank + "，" + money.toPlainString() + "元，付款后到账");
		});
		// begintime=…&endtime=…&page=… → {"data":[AddMoneyRecordInfo, …]}
		g.register("system.getPrepaidRecord", req -> {
			Date[] range = GatewayStub.range(req, "begintime", "endtime");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String[] r : g.rows("prepaid"))
				if (r[0].equals(req.agent.id) && GatewayStub.in(r[1], range)) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("intime", r[1]);
					m.put("content", r[2]);
					m.put("money", r[3]);
					m.put("state", r[4]);
					list.add(m);
				}
			return GatewayStub.jsonData(GatewayStub.page(list, req));
		});
		// begintime=…&endtime=…&page=…&content=filter → {"data":[AccountInfo, …]}: the agent's ledger lines
		g.register("system.getAccount", req -> {
			Date[] range = GatewayStub.range(req, "begintime", "endtime");
			String content = req.get("content") == null ? "" : req.get("content");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (GatewayStub.Ledger l : g.ledger(req.agent.id))
				if (GatewayStub.in(l.time, range) && l.content.contains(content)) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("content", l.content);
					m.put("intime", l.time);
					m.put("money", l.in.toPlainString());
					m.put("outmoney", l.out.toPlainString());
					list.add(m);
				}
			return GatewayStub.jsonData(GatewayStub.page(list, req));
		});
		// begin_time=…&end_time=…&pro_type=…&page=… → [OrderInfo, …] (a bare array)
		g.register("order.query", req -> {
			Date[] range = GatewayStub.range(req, "begin_time", "end_time");
			String proType = req.need("pro_type");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (String[] r : g.rows("order"))
				if (r[0].equals(req.agent.id) && r[1].equals(proType) && GatewayStub.in(r[8], range)) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("productName", r[2]);
					m.put("account", r[3]);
					m.put("number", Integer.parseInt(r[4]));
					m.put("money", Integer.parseInt(r[5]));
					m.put("deal_money", Integer.parseInt(r[6]));
					m.put("status", r[7]);
					m.put("intime", r[8]);
					list.add(m);
				}
			return GatewayStub.json(GatewayStub.page(list, req));
		});
		// transferUserId=… → {"data":"操作成功，商户名称：…，商户余额：…"} for one of the agent's own sub-agents
		g.register("proxy.queryUserInfo.queryUserBalanceNameByUserId", req -> {
			GatewayStub.Agent sub = subAgent(g, req.agent, req.need("transferUserId"));
			if (sub == null)
				return GatewayStub.jsonData("操作失败，商户" + req.get("transferUserId") + "不是您的下级商户");
			return GatewayStub.jsonData("操作成功，商户名称：" + sub.name + "，商户余额：" + sub.balance.toPlainString());
		});
		// transferUserId=…&transferMoney=…&paypassword=… → {"data":text}; moves the money with a ledger line on each side
		g.register("proxy.thirdpay.transferMoney", req -> {
			GatewayStub.Agent a = req.agent;
			GatewayStub.Agent sub = subAgent(g, a, req.need("transferUserId"));
			BigDecimal money = GatewayStub.amount(req.need("transferMoney"));
			if (!a.payPassword.equals(req.need("paypassword")))
				return GatewayStub.jsonData("操作失败，支付密码错误");
			if (sub == null)
				return GatewayStub.jsonData("操作失败，商户" + req.get("transferUserId") + "不是您的下级商户");
			if (money == null)
				return GatewayStub.jsonData("操作失败，转账金额不正确");
			if (a.balance.compareTo(money) < 0)
				return GatewayStub.jsonData("操作失败，余额不足，您的余额：" + a.balance.toPlainString() + "元");
			g.changeBalance(a, money.negate(), "转账给下级商户" + sub.id);
			g.changeBalance(sub, money, "上级商户" + a.id + "转入");
			return GatewayStub.jsonData("操作成功，已向商户" + sub.name + "转账" + money.toPlainString() + "元，您的余额：" + a.balance.toPlainString() + "元");
		});
	}

	/** Records an order of the agent, which order.query lists under its pro_type ("游戏", "话费"); for the groups that take payments. */
	public static void addOrder(GatewayStub g, String agentId, String proType, String productName, String account, int number, int money,
			int dealMoney, String status) {
		g.rows("order").add(new String[] { agentId, proType, productName, account, String.valueOf(number), String.valueOf(money),
				String.valueOf(dealMoney), status, GatewayStub.now() });
	}

	/** The agent's sub-agent of that id, or null if there is none. */
	private static GatewayStub.Agent subAgent(GatewayStub g, GatewayStub.Agent parent, String id) {
		GatewayStub.Agent sub = g.agent(id);
		return sub != null && parent.id.equals(sub.parentId) ? sub : null;
	}
}
