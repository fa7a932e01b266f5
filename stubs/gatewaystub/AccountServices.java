package gatewaystub;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/** Register, user key, login and password change (register/service/RegisterService, settings/GetUserKey, gateway/system/SysGWService). */
public class AccountServices {

	public static void register(final GatewayStub g) {
		// userid=…&password=…&imei=… → plain text
		g.registerBuiltIn("userregister", req -> {
			String userid = req.need("userid");
			String password = req.need("password");
			if (g.agent(userid) != null)
				return "用户已存在";
			GatewayStub.Agent a = g.addAgent(userid, userid, password, password, new BigDecimal("0.00"), "");
			a.imei = req.need("imei");
			return "注册成功";
		});
		// password=…&imei=… → UserKeyCallResult, msg = a fresh user key
		g.registerBuiltIn("getLicense", req -> {
			GatewayStub.Agent a = req.agent;
			if (a == null)
				throw new GatewayStub.Fail("403", "没有当前用户");
			if (!a.password.equals(req.need("password")))
				return result("0", "密码错误");
			a.imei = req.need("imei");
			a.userKey = g.newUserKey();
			return result("1", a.userKey);
		});
		// password=…&imei=…&softver=… → UserKeyCallResult
		g.register("login", req -> {
			GatewayStub.Agent a = req.agent;
			if (!a.password.equals(req.need("password")))
				return result("0", "密码错误");
			a.imei = req.need("imei");
			return result("1", "登录成功");
		});
		// password=…&passwordnew=… → plain text
		g.register("system.passworUpd", req -> {
			GatewayStub.Agent a = req.agent;
			String passwordnew = req.need("passwordnew");
			if (!a.password.equals(req.need("password")))
				return "原密码错误，修改失败";
			a.password = passwordnew;
			return "密码修改成功";
		});
	}

	private static String result(String result, String msg) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("result", result);
		m.put("msg", msg);
		return GatewayStub.json(m);
	}
}
