// Stand-in backend: property services (repairs, complaints, bills, payment, departments, passes, bookings, parcels, notices).
package com.belvirix.stubserver;

import static com.belvirix.stubserver.StubServer.Fail;
import static com.belvirix.stubserver.StubServer.Req;
import static com.belvirix.stubserver.StubServer.esc;
import static com.belvirix.stubserver.StubServer.fmt;
import static com.belvirix.stubserver.StubServer.head;
import static com.belvirix.stubserver.StubServer.html;
import static com.belvirix.stubserver.StubServer.ok;
import static com.belvirix.stubserver.StubServer.page;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PropertyHandlers {
	private final Store st;

	PropertyHandlers(Store st) {
		this.st = st;
	}

	void register(Map<String, StubServer.Handler> m) {
		m.put("repair/findAllRepairType.htm", q -> ok(st.repairTypes));
		m.put("repair/addRepairWork.htm", this::addRepair);
		m.put("repair/findRepairWorkByPage.htm", q -> page(mine(st.repairs, q), q, false));
		m.put("repair/findRepairWorkDetail.htm", q -> ok(st.repairs.must(q.need("repairWorkId"), "报修单")));
		m.put("repair/modiRepairWorkOver.htm", this::rateRepair);
		m.put("suit/findAllSuitType.htm", q -> ok(st.suitTypes));
		m.put("suit/addSuitWork.htm", this::addSuit);
		m.put("suit/findSuitWorkByPage.htm", q -> page(mine(st.suits, q), q, false));
		m.put("suit/findSuitWorkDetail.htm", q -> ok(st.suits.must(q.need("suitWorkId"), "投诉单")));
		m.put("suit/modiSuitWorkOver.htm", this::rateSuit);
		m.put("bill/findBillDetailsByPage.htm", this::bills);
		m.put("payment/createAlipayParams.htm", this::alipayParams);
		m.put("payment/findPaymentByGroup.htm", this::paymentGroups);
		m.put("payment/findPaymentListByMonth.htm", q -> ok(erp(q, q.need("month"))));
		m.put("params/findManagerCompanyDepartmentAll.htm", q -> ok(st.departments.where("_cellId", q.need("cellId"))));
		m.put("pass/createPassCode.htm", this::createPass);
		m.put("pass/findPassInfoByPage.htm", this::passes);
		m.put("pass/addCelebrationInfo.htm", this::addCelebration);
		m.put("pass/findCelebrationInfoByPage.htm", this::celebrations);
		m.put("express/findExpressInfoByPage.htm", this::express);
		m.put("express/receiveExpressInfo.htm", this::receiveExpress);
		m.put("push/findPushInfoByPage.htm", this::notices);
		m.put("app/pushDetail.htm", this::noticePage);
		m.put("app/repairItemList.htm", q -> priceList("收费标准", st.repairTypes, "typeName", "price"));
		m.put("app/celebrationItemsList.htm", q -> html("庆典服务收费标准", "<table border=\"1\"><tr><td>场地布置</td><td>300元/次</td></tr>"
				+ "<tr><td>音响租赁</td><td>200元/天</td></tr><tr><td>桌椅租赁</td><td>10元/套</td></tr></table><p>预约电话：<a href=\"telphone\">物业客服</a></p>"));
	}

	private List<Row> mine(Table t, Req q) {
		List<Row> l = t.where("regUserId", q.need("userId"), "cellId", q.need("cellId"));
		Store.newestFirst(l);
		return l;
	}

	private Object addRepair(Req q) {
		Row r = st.newRepair(q.need("regUserId"), q.need("numberId"), q.need("typeId"), q.need("repairContent"), fmt(System.currentTimeMillis()));
		r.put("imgList", st.saveAll(q.files, "repair", "repairWorkId", r.s("repairWorkId")));
		return head("0000", "报修已提交");
	}

	private String[] scores(String sorce, int n) {
		String[] out = new String[n];
		for (String p : sorce.split(";")) {
			String[] kv = p.split(",");
			int i = kv.length == 2 && kv[0].trim().matches("\\d") ? Integer.parseInt(kv[0].trim()) : -1;
			if (i < 0 || i >= n)
				throw new Fail("评分格式错误");
			out[i] = kv[1].trim();
		}
		for (String s : out)
			if (s == null || !s.matches("\\d+(\\.\\d+)?"))
				throw new Fail("请完成所有评分项");
		return out;
	}

	private Object rateRepair(Req q) {
		Row r = st.repairs.must(q.need("repairWorkId"), "报修单");
		if (!r.is("stateSort", "3"))
			throw new Fail("维修尚未完成，暂不能评价");
		String[] sc = scores(q.need("sorce"), 4);
		String[] dims = { "服务质量", "服务态度", "维修速度", "维修结果" };
		List<Row> res = new ArrayList<Row>();
		for (int i = 0; i < 4; i++)
			res.add(Row.of("dimensionId", String.valueOf(i), "dimensionName", dims[i], "score", sc[i]));
		r.put("repairResult", res);
		r.put("userRecontent", q.p("userRecontent"));
		r.put("stateSort", "4");
		r.put("stateId", "4");
		r.put("stateName", "已评价");
		return head("0000", "评价成功");
	}

	private Object addSuit(Req q) {
		Row r = st.newSuit(q.need("regUserId"), q.need("numberId"), q.need("suitTypeId"), q.need("suitContent"), fmt(System.currentTimeMillis()));
		List<Row> imgs = st.saveAll(q.files, "suit", "suitWorkId", r.s("suitWorkId"));
		for (Row i : imgs)
			i.put("repairWorkId", r.s("suitWorkId"));
		r.put("imgList", imgs);
		return head("0000", "投诉已提交");
	}

	private Object rateSuit(Req q) {
		Row r = st.suits.must(q.need("suitWorkId"), "投诉单");
		if (!r.is("suitStateId", "1"))
			throw new Fail("投诉尚未回复，暂不能评价");
		String[] sc = scores(q.need("sorce"), 2);
		String[] dims = { "处理速度", "处理结果" };
		List<Row> res = new ArrayList<Row>();
		for (int i = 0; i < 2; i++)
			res.add(Row.of("dimensionId", String.valueOf(i), "dimensionName", dims[i], "suitWorkId", r.s("suitWorkId"), "score", sc[i]));
		r.put("suitResult", res);
		r.put("userRecontent", q.p("userRecontent"));
		r.put("suitStateId", "2");
		r.put("stateSort", "2");
		r.put("suitStateName", "已评价");
		return head("0000", "评价成功");
	}

	private Object bills(Req q) {
		String numberId = q.need("numberId");
		List<Row> all = st.bills.where("numberId", numberId, "_typeId", q.p("typeId").isEmpty() ? "0" : q.p("typeId"));
		List<Row> shown = new ArrayList<Row>();
		double unpaid = 0;
		int count = 0;
		for (Row b : all) {
			if (b.is("stateId", "0")) {
				unpaid += Double.parseDouble(b.s("totalMoney"));
				count++;
			}
			if (q.p("stateId").isEmpty() || b.is("stateId", q.p("stateId")))
				shown.add(b);
		}
		Row r = page(shown, q, false);
		((Row) r.get("data")).put("totalMap", Row.of("totalnopay", String.format("%.2f", unpaid), "nopaycount", String.valueOf(count)));
		return r;
	}

	private Object alipayParams(Req q) {
		String no, subject, fee;
		if (!q.p("billDetailsId").isEmpty()) {
			Row b = st.bills.must(q.p("billDetailsId"), "账单");
			if (!b.is("stateId", "0"))
				return Row.of("state", "0001", "msg", "该账单已缴费");
			no = "BILL" + b.s("detailsId");
			subject = b.s("billName");
			fee = b.s("totalMoney");
		} else if (!q.p("orderId").isEmpty()) {
			Row o = st.orders.must(q.p("orderId"), "订单");
			if (!o.is("stateId", "0"))
				return Row.of("state", "0001", "msg", "该订单当前不可支付");
			no = "ORDER" + o.s("orderId");
			subject = o.s("shopName");
			fee = o.s("totalPrice");
		} else {
			return Row.of("state", "0003", "msg", "缺少参数: billDetailsId/orderId");
		}
		// The sign field is the fixed text "stub" rather than an RSA signature over the other
		// fields. Alipay's mobile pay checks that signature, so it will not accept this order
		// string as a real backend's signed one.
		String info = "partner=\"2088000000000000\"&seller_id=\"pay@example.com\"&out_trade_no=\"" + no + "\"&subject=\"" + subject
				+ "\"&body=\"" + subject + "\"&total_fee=\"" + fee + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"&sign=\"stub\"&sign_type=\"RSA\"";
		return Row.of("state", "0000", "msg", info);
	}

	private List<Row> erp(Req q, String month) {
		List<Row> l = st.erpBills.where("vcusname", q.need("regUserName"), "vbuildingname", q.need("buildName"), "vhnum", q.need("numberName"));
		if (month != null)
			l.removeIf(r -> !r.is("dbildateStr", month));
		return l;
	}

	private Object paymentGroups(Req q) {
		Map<String, Row> groups = new LinkedHashMap<String, Row>();
		for (Row r : erp(q, null)) {
			Row g = groups.get(r.s("dbildateStr"));
			if (g == null) {
				g = r.copy();
				g.put("vname", "物业账单");
				g.put("srnrevmny", "0.00");
				groups.put(r.s("dbildateStr"), g);
			}
			g.put("srnrevmny", String.format("%.2f", Double.parseDouble(g.s("srnrevmny")) + Double.parseDouble(r.s("srnrevmny"))));
		}
		List<Row> l = new ArrayList<Row>(groups.values());
		l.sort((a, b) -> b.s("dbildateStr").compareTo(a.s("dbildateStr")));
		return page(l, q, false);
	}

	private Object createPass(Req q) {
		String mobile = q.need("mobileNo"), type = q.need("passType"), userId = q.need("regUserId");
		Row u = st.users.must(userId, "用户"), h = st.houseInfo(q.need("numberId"));
		if ("1".equals(type) && q.p("carLicense").isEmpty())
			throw new Fail("0003", "请填写车牌号");
		int hours = q.num("hours", 24);
		long now = System.currentTimeMillis();
		String code = st.code();
		st.passes.insert(Row.of("buildingName", h.s("buildingName"), "cellName", h.s("cellName"), "cellId", h.s("cellId"), "numberId",
				h.s("numberId"), "numberName", h.s("numberName"), "passType", type, "passMobile", mobile, "hours", String.valueOf(hours),
				"code", code, "carLicense", q.p("carLicense"), "starttime", fmt(now), "endtime", fmt(now + hours * 3600000L), "regUserId",
				userId, "regUserName", u.s("regUserName"), "remark", q.p("remark"), "accessId", "YOUR_ACCESS_ID"));
		StubServer.SMS.put(mobile, code);
		Row r = head("0000", "通行码已生成并发送至" + mobile);
		r.put("data", code);
		return r;
	}

	private Object passes(Req q) {
		List<Row> l = st.passes.where("cellId", q.need("cellId"), "regUserId", q.need("regUserId"), "passType", q.need("passType"));
		Store.newestFirst(l);
		return page(l, q, false);
	}

	private Object addCelebration(Req q) {
		String userId = q.need("regUserId"), cellId = q.need("cellId"), content = q.need("content");
		String start = Store.normDate(q.need("starttime"));
		if (!start.matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"))
			throw new Fail("日期格式错误");
		st.users.must(userId, "用户");
		Row r = st.celebration(userId, content, start, 0);
		r.put("cellId", cellId);
		r.put("cellName", st.cells.must(cellId, "小区").s("cellName"));
		return head("0000", "预约成功");
	}

	private Object celebrations(Req q) {
		List<Row> l = st.celebrations.where("cellId", q.need("cellId"), "regUserId", q.need("regUserId"));
		Store.newestFirst(l);
		return page(l, q, true);
	}

	private Object express(Req q) {
		List<Row> l = st.express.where("cellId", q.need("cellId"), "mobileNo", q.need("mobileNo"));
		if (!q.p("stateId").isEmpty())
			l.removeIf(r -> !r.is("stateId", q.p("stateId")));
		Store.newestFirst(l);
		return page(l, q, false);
	}

	private Object receiveExpress(Req q) {
		Row e = st.express.must(q.need("expressId"), "快递");
		if (e.is("stateId", "1"))
			throw new Fail("该快递已领取");
		e.put("stateId", "1");
		return head("0000", "领取成功");
	}

	private Object notices(Req q) {
		List<Row> l = st.notices.where("cellId", q.need("cellId"));
		Store.newestFirst(l);
		return page(l, q, false);
	}

	private Object noticePage(Req q) {
		Row n = st.notices.must(q.need("pushId"), "通知");
		return html(n.s("title"), "<p class=\"time\">" + n.s("starttime") + " " + esc(n.s("userName")) + "</p><div id=\"content\">"
				+ esc(n.s("content")) + "</div><p>联系电话：<a href=\"tel:" + n.s("phone") + "\">" + n.s("phone") + "</a></p>");
	}

	static StubServer.Raw priceList(String title, List<Row> rows, String name, String price) {
		StringBuilder sb = new StringBuilder("<table border=\"1\">");
		for (Row r : rows)
			sb.append("<tr><td>").append(esc(r.s(name))).append("</td><td>").append(esc(r.s(price))).append("</td></tr>");
		return html(title, sb.append("</table>").toString());
	}
}
