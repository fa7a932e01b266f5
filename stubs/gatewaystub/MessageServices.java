package gatewaystub;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages and notices (message/service/MessageService, notice/service/NoticeService).
 * Messages are rows "message": agentId, intime, content (seeded, and added by system.sendMessage);
 * notices are rows "notice": id, intime, title, content.
 */
public class MessageServices {

	public static void register(final GatewayStub g) {
		// msg=… → {"data":"reply text"}
		g.register("system.sendMessage", req -> {
			g.rows("message").add(new String[] { req.agentId, GatewayStub.now(), req.need("msg") });
			return GatewayStub.jsonData("留言提交成功");
		});
		// begintime=…&endtime=…&msg=…&page=… → {"data":[{person, content, intime}…]}, the agent's own, newest first
		g.register("system.getMessage", req -> {
			String msg = req.need("msg");
			Date[] range = GatewayStub.range(req, "begintime", "endtime");
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (String[] r : g.rows("message")) {
				if (!r[0].equals(req.agentId) || !GatewayStub.in(r[1], range) || !r[2].contains(msg))
					continue;
				Map<String, String> m = new LinkedHashMap<String, String>();
				m.put("person", req.agent.name);
				m.put("content", r[2]);
				m.put("intime", r[1]);
				list.add(0, m);
			}
			return GatewayStub.jsonData(GatewayStub.page(list, req));
		});
		// begintime=…&endtime=…&msg=… → {"data":[{id, title, intime}…]}, title or content containing msg, newest first
		g.register("system.getNoticeTitle", req -> {
			String msg = req.need("msg");
			Date[] range = GatewayStub.range(req, "begintime", "endtime");
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (String[] r : g.rows("notice")) {
				if (!GatewayStub.in(r[1], range) || !(r[2].contains(msg) || r[3].contains(msg)))
					continue;
				Map<String, String> m = new LinkedHashMap<String, String>();
				m.put("id", r[0]);
				m.put("title", r[2]);
				m.put("intime", r[1]);
				list.add(0, m);
			}
			return GatewayStub.jsonData(list);
		});
		// id=… → one NoticeInfo {id, title, intime, content}
		g.register("system.getNoticeDetail", req -> {
			String[] r = g.row("notice", req.need("id"));
			if (r == null)
				throw new GatewayStub.Fail("400", "没有该通知");
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("id", r[0]);
			m.put("title", r[2]);
			m.put("intime", r[1]);
			m.put("content", r[3]);
			return GatewayStub.json(m);
		});
	}
}
