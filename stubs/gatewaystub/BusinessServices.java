package gatewaystub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Number selection: query, reserve, open a number, open-card data (business/service/BusinessService,
 * the ID-card uploads of business/ui through gateway/GateWayRequest.uploadFile).
 * Brands are rows "numbrand": brand; the number pool rows "number": telephone, brand, openState, desc.
 * Reservations go to rows "numorder", opened numbers to "numnet", open-card data to "numdata";
 * uploaded files are kept in memory under the path the upload replied.
 */
public class BusinessServices {

	public static void register(final GatewayStub g) {
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		// "-" → {"data":["brand",…]}
		GatewayStub.Handler brands = req -> GatewayStub.jsonData(g.keys("numbrand"));
		g.register("business.numbersel.getconfig", brands);
		g.register("business.numbersel.net.getconfig", brands);
		// telephone=<"1" + ten digits or "_">&brand=…&page=… → {"data":[{telephone, desc, openState}…]}
		g.register("business.numbersel.queryNum", req -> {
			String pattern = req.need("telephone");
			String brand = req.need("brand");
			if (!pattern.matches("1[0-9_]{10}"))
				throw new GatewayStub.Fail("400", "号码格式错误");
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (String[] r : g.rows("number")) {
				if (!r[1].equals(brand) || !r[0].matches(pattern.replace("_", "[0-9]")))
					continue;
				Map<String, String> m = new LinkedHashMap<String, String>();
				m.put("telephone", r[0]);
				m.put("desc", r[3]);
				m.put("openState", r[2]);
				list.add(m);
			}
			return GatewayStub.jsonData(GatewayStub.page(list, req));
		});
		// telephone=…&name=…&tel=…&remark=… → plain text
		g.register("business.numbersel.order.submit", req -> {
			String telephone = req.need("telephone");
			if (g.row("number", telephone) == null)
				return "预约失败，号码" + telephone + "不在号码池中";
			for (String[] r : g.rows("numorder"))
				if (r[1].equals(telephone))
					return "预约失败，号码" + telephone + "已被预约";
			g.rows("numorder").add(new String[] { req.agentId, telephone, req.need("name"), req.need("tel"), req.need("remark"),
					GatewayStub.now() });
			return "预约成功，号码" + telephone;
		});
		// multipart, file in part "data" → {"data":"{\"filePath\":…,\"msg\":…}"}
		GatewayStub.Handler upload = GatewayStub.upload(files, "idcard");
		g.register("business.numberSelNetIdCardUpload", upload);
		g.register("business.addOpenCardInfoIdCardUpload", upload);
		// telephone=…&sim=…&name=…&idcard=…&brand=…&idCardPositivePath=…&idCardOppositePath=… → plain text
		g.register("business.numbersel.net.submit", req -> {
			String telephone = req.need("telephone");
			String[] n = g.row("number", telephone);
			if (n == null)
				return "操作失败，号码" + telephone + "不在号码池中";
			if (!files.containsKey(req.need("idCardPositivePath")) || !files.containsKey(req.need("idCardOppositePath")))
				return "操作失败，请先上传身份证正反面照片";
			g.rows("number").remove(n);
			g.rows("numnet").add(new String[] { req.agentId, telephone, req.need("sim"), req.need("name"), req.need("idcard"),
					req.need("brand"), req.get("idCardPositivePath"), req.get("idCardOppositePath"), GatewayStub.now() });
			return "操作成功，号码" + telephone + "已入网";
		});
		// idcard=…&telephone=…&idCardPositivePath=…&idCardOppositePath=… → plain text
		g.register("business.numberSel.dataAdd.submit", req -> {
			if (!files.containsKey(req.need("idCardPositivePath")) || !files.containsKey(req.need("idCardOppositePath")))
				return "操作失败，请先上传身份证正反面照片";
			g.rows("numdata").add(new String[] { req.agentId, req.need("idcard"), req.need("telephone"), req.get("idCardPositivePath"),
					req.get("idCardOppositePath"), GatewayStub.now() });
			return "操作成功，开卡资料已添加";
		});
	}
}
