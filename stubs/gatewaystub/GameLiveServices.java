package gatewaystub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

/**
 * Games, live help and broadband (games/service/GamesService, livehelp/service/LiveHelpService, the
 * uploads of gateway/GateWayRequest.uploadFile). Catalogues from the data file: game|id|name|des|price,
 * livehelpProduct|no|name, newnetProduct|name. Payments are kept as orders (OwnAccountServices.addOrder), broadband
 * requests as applications, each per stand-in.
 */
public class GameLiveServices {

	/** A broadband application with its two ID-card photos as uploaded. */
	public static class Application {
		public String agent, product, name, idcard, telephone, address, remark, time;
		public byte[] idCardPositive, idCardOpposite;
	}

	private static final Map<GatewayStub, GameLiveServices> groups = Collections
			.synchronizedMap(new WeakHashMap<GatewayStub, GameLiveServices>());

	private final List<Application> applications = new ArrayList<Application>();
	/** uploaded photos by the filePath given back */
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	/** The broadband applications of one agent on that stand-in, oldest first. */
	public static List<Application> applications(GatewayStub g, String agentId) {
		GameLiveServices s = groups.get(g);
		List<Application> list = new ArrayList<Application>();
		synchronized (s) {
			for (Application a : s.applications)
				if (a.agent.equals(agentId))
					list.add(a);
		}
		return list;
	}

	public static void register(final GatewayStub g) throws IOException {
		final GameLiveServices s = new GameLiveServices();
		groups.put(g, s);
		// each game's picture: a small PNG of its own colour
		final Map<String, String> pictures = new HashMap<String, String>();
		List<String[]> games = g.rows("game");
		for (int i = 0; i < games.size(); i++)
			pictures.put(games.get(i)[0], g.serve("game/" + games.get(i)[0] + ".png", png(Color.HSBtoRGB(i / 6f, 0.7f, 0.9f))));

		// "-" → bare JSON array of GameInfo (id, name, des, url of the picture)
		g.register("game.getGamesInfo", req -> {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (String[] r : g.rows("game")) {
				Map<String, String> m = new LinkedHashMap<String, String>();
				m.put("id", r[0]);
				m.put("name", r[1]);
				m.put("des", r[2]);
				m.put("url", "http://127.0.0.1:" + g.getPort() + pictures.get(r[0]));
				list.add(m);
			}
			return GatewayStub.json(list);
		});
		// productCode, account, num, regionid, serverid, password_pay → text
		g.register("game.charge", req -> {
			GatewayStub.Agent a = req.agent;
			String[] game = g.row("game", req.need("productCode"));
			String account = req.need("account").trim(), num = req.need("num").trim();
			if (!a.payPassword.equals(req.need("password_pay")))
				return "操作失败，支付密码错误";
			if (game == null)
				return "操作失败，没有该游戏";
			if (account.length() == 0)
				return "操作失败，账号不能为空";
			if (!num.matches("[1-9]\\d{0,5}"))
				return "操作失败，充值数量不正确";
			BigDecimal money = new BigDecimal(game[3]).multiply(new BigDecimal(num));
			if (a.balance.compareTo(money) < 0)
				return "操作失败，余额不足，当前余额" + a.balance + "元";
			BigDecimal balance = g.changeBalance(a, money.negate(), "游戏充值：" + game[1] + "，账号" + account + "，数量" + num);
			OwnAccountServices.addOrder(g, a.id, "游戏", game[1], account, Integer.parseInt(num), yuan(money), yuan(money), "成功");
			return "操作成功，已为账号" + account + "充值" + game[1] + num + "个，扣款" + money + "元，余额" + balance + "元";
		});

		// "-" → {"data":[{"no":…,"name":…},…]}
		g.register("livehelp.getProduct", req -> {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (String[] r : g.rows("livehelpProduct")) {
				Map<String, String> m = new LinkedHashMap<String, String>();
				m.put("no", r[0]);
				m.put("name", r[1]);
				list.add(m);
			}
			return GatewayStub.jsonData(list);
		});
		// productNo, account, money, telephone, remark → text
		g.register("livehelp.submit", req -> {
			GatewayStub.Agent a = req.agent;
			String[] product = g.row("livehelpProduct", req.need("productNo"));
			String account = req.need("account").trim(), telephone = req.need("telephone").trim();
			BigDecimal money = GatewayStub.amount(req.need("money"));
			if (product == null)
				return "操作失败，没有该缴费项目";
			if (account.length() == 0 || telephone.length() == 0)
				return "操作失败，帐号和联系电话不能为空";
			if (money == null)
				return "操作失败，金额不正确";
			if (a.balance.compareTo(money) < 0)
				return "操作失败，余额不足，当前余额" + a.balance + "元";
			BigDecimal balance = g.changeBalance(a, money.negate(), "生活缴费：" + product[1] + "，帐号" + account);
			OwnAccountServices.addOrder(g, a.id, "话费", product[1], account, 1, yuan(money), yuan(money), "成功");
			return "操作成功，已为帐号" + account + "缴纳" + product[1] + money + "元，余额" + balance + "元";
		});

		// "-" → {"data":["plan",…]}
		g.register("livehelp.newnet.getProducts", req -> GatewayStub.jsonData(g.keys("newnetProduct")));
		// upload, file in part "data" → {"data":"{\"filePath\":…,\"msg\":…}"}
		g.register("livehelp.newNetIdCardUpload", GatewayStub.upload(s.uploads, "newnet"));
		// product, name, idcard, telephone, address, remark, idCardPositivePath, idCardOppositePath → text
		g.register("livehelp.newnet.submit", req -> {
			String product = req.need("product"), telephone = req.need("telephone").trim(), address = req.need("address").trim();
			String own = "/upload/newnet/" + req.agentId + "/";
			String positive = req.need("idCardPositivePath"), opposite = req.need("idCardOppositePath");
			if (g.row("newnetProduct", product) == null)
				return "操作失败，没有该套餐";
			if (!positive.startsWith(own) || !opposite.startsWith(own) || !s.uploads.containsKey(positive)
					|| !s.uploads.containsKey(opposite) || positive.equals(opposite))
				return "操作失败，请先上传身份证正反面";
			if (telephone.length() == 0)
				return "操作失败，联系电话不能为空";
			if (address.length() == 0)
				return "操作失败，报装地址不能为空";
			Application app = new Application();
			app.agent = req.agentId;
			app.product = product;
			app.name = req.get("name");
			app.idcard = req.get("idcard");
			app.telephone = telephone;
			app.address = address;
			app.remark = req.get("remark");
			app.time = GatewayStub.now();
			int no;
			synchronized (s) {
				app.idCardPositive = s.uploads.get(positive);
				app.idCardOpposite = s.uploads.get(opposite);
				s.applications.add(app);
				no = s.applications.size();
			}
			return "操作成功，宽带报装申请已受理，受理号" + no;
		});
	}

	/** Whole yuan, as the order list carries them. */
	private static int yuan(BigDecimal money) {
		return money.setScale(0, RoundingMode.HALF_UP).intValue();
	}

	private static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 32; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
