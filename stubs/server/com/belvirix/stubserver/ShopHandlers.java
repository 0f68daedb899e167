// Stand-in backend: shop types, shops by distance, commodities, orders and the shop page.
package com.belvirix.stubserver;

import static com.belvirix.stubserver.StubServer.Fail;
import static com.belvirix.stubserver.StubServer.Req;
import static com.belvirix.stubserver.StubServer.esc;
import static com.belvirix.stubserver.StubServer.head;
import static com.belvirix.stubserver.StubServer.html;
import static com.belvirix.stubserver.StubServer.ok;
import static com.belvirix.stubserver.StubServer.page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ShopHandlers {
	private final Store st;

	ShopHandlers(Store st) {
		this.st = st;
	}

	void register(Map<String, StubServer.Handler> m) {
		m.put("shop/findShopTypeList.htm", q -> ok(st.shopTypes.where("classType", q.need("classType"))));
		m.put("shop/findShopInfoByPage.htm", this::shops);
		m.put("commodity/findCommodityClassByPage.htm", q -> page(st.commodityClasses, q, true));
		m.put("commodity/findSaleCommodityByPage.htm", q -> goods(q, "classId"));
		m.put("commodity/findCommodityByPage.htm", q -> goods(q, "shopId"));
		m.put("commodity/findCommodityInfoById.htm", q -> ok(st.commodities.must(q.need("commodityId"), "商品")));
		m.put("order/orderSubmit.htm", this::submit);
		m.put("order/findOrderByPage.htm", q -> {
			List<Row> l = st.orders.where("regUserId", q.p("regUserId"));
			Store.newestFirst(l);
			return page(l, q, true);
		});
		m.put("order/updateOrderClose.htm", q -> {
			Row o = st.orders.must(q.need("orderId"), "订单");
			if (!o.is("stateId", "0"))
				throw new Fail("该订单当前不能取消");
			o.put("stateId", 4);
			o.put("stateName", "交易关闭");
			return head("0000", "订单已取消");
		});
		m.put("app/shopDetail.htm", this::shopPage);
	}

	private Object shops(Req q) {
		List<Row> out = new ArrayList<Row>();
		String type = q.p("shopTypeId"), state = q.p("stateId"), cls = q.p("classType");
		boolean geo = !q.p("latitude").isEmpty() && !q.p("longitude").isEmpty();
		for (Row s : st.shops) {
			Row ty = st.shopTypes.find(s.s("shopTypeId"));
			if (!type.isEmpty() && !s.is("shopTypeId", type) || !state.isEmpty() && !s.is("stateId", state)
					|| !cls.isEmpty() && !ty.is("classType", cls))
				continue;
			Row r = s.copy();
			r.put("distance", geo ? km(Double.parseDouble(q.p("latitude")), Double.parseDouble(q.p("longitude")),
					Double.parseDouble(s.s("latitude")), Double.parseDouble(s.s("longitude"))) : 0.0);
			out.add(r);
		}
		if (geo)
			out.sort((a, b) -> Double.compare((Double) a.get("distance"), (Double) b.get("distance")));
		return page(out, q, false);
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return Math.round(6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 100) / 100.0;
	}

	private Object goods(Req q, String key) {
		List<Row> l = st.commodities.where(key, q.need(key));
		String state = q.p("stateId");
		if (!state.isEmpty() && !state.equals("0"))
			l.removeIf(c -> !c.is("stateId", state));
		return page(l, q, true);
	}

	private Object submit(Req q) {
		Object parsed;
		try {
			parsed = StubServer.parseJson(q.need("orderJson"));
		} catch (RuntimeException e) {
			throw new Fail("订单数据格式错误");
		}
		Row vo = (Row) parsed;
		Row u = st.users.must(str(vo.get("regUserId")), "用户");
		@SuppressWarnings("unchecked")
		List<Object> shops = (List<Object>) vo.get("shopList");
		if (shops == null || shops.isEmpty())
			throw new Fail("购物车为空");
		int payType = vo.get("payType") == null ? 1 : num(vo.get("payType"));
		for (Object so : shops) {
			st.shops.must(str(((Row) so).get("shopId")), "店铺");
			List<Row> lines = ((Row) so).list("commodityList");
			if (lines == null || lines.isEmpty())
				throw new Fail("商品列表为空");
			for (Row l : lines) {
				st.commodities.must(str(l.get("commodityId")), "商品");
				if (num(l.get("num")) <= 0)
					throw new Fail("商品数量不正确");
			}
		}
		for (Object so : shops) {
			Row o = st.newOrder(u, st.shops.find(str(((Row) so).get("shopId"))), payType, str(vo.get("receivingUserName")), str(vo.get("phone")),
					str(vo.get("receivingAddress")), str(vo.get("remark")));
			for (Row l : ((Row) so).list("commodityList"))
				st.addLine(o, st.commodities.find(str(l.get("commodityId"))), num(l.get("num")), str(l.get("skuName")));
		}
		return head("0000", "下单成功，共" + shops.size() + "个订单");
	}

	private static int num(Object o) {
		try {
			return (int) Double.parseDouble(str(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String str(Object o) {
		if (o instanceof Double && (Double) o == Math.floor((Double) o))
			return String.valueOf(((Double) o).longValue());
		return o == null ? "" : o.toString();
	}

	private Object shopPage(Req q) {
		Row s = st.shops.must(q.need("shopId"), "店铺");
		return html(s.s("shopName"), "<img src=\"" + s.s("imgUrlFull") + "\" width=\"100%\"/><p>" + esc(s.s("remark")) + "</p><p>地址："
				+ esc(s.s("shopAddress")) + " <a href=\"shopMap\">查看地图</a></p><p>电话：<a href=\"tel:" + s.s("phone") + "\">" + s.s("phone")
				+ "</a></p><p><a href=\"telphone\">联系物业</a></p>");
	}
}
