// Stand-in backend: community life (borrowing, listings, topics, ads, activities, magazine, life links, pages).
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
import java.util.List;
import java.util.Map;

class CommunityHandlers {
	private final Store st;

	CommunityHandlers(Store st) {
		this.st = st;
	}

	void register(Map<String, StubServer.Handler> m) {
		m.put("borrow/findBorrowGoodsByPage.htm", q -> page(st.borrowGoods.where("cellId", q.need("cellId")), q, false));
		m.put("borrow/borrowGoods.htm", this::borrow);
		m.put("borrow/findBorrowRecordsByUserId.htm", q -> {
			List<Row> l = st.borrows.where("regUserId", q.need("regUserId"));
			Store.newestFirst(l);
			return ok(l);
		});
		m.put("business/findBusinessInfoByPage.htm", this::businessList);
		m.put("business/addBusinessInfoForApp.htm", this::addBusiness);
		m.put("topic/findAllTopicType.htm", q -> ok(st.topicTypes));
		m.put("topic/addTopicInfo.htm", this::addTopic);
		m.put("topic/findTopicInfoByPageForApp.htm", this::topicList);
		m.put("topic/findTopicInfoByPage.htm", this::topicList);
		m.put("topic/addTopicHeart.htm", this::addTopicHeart);
		m.put("topic/delTopicHeart.htm", q -> {
			topic(q);
			st.topicHearts.removeAll(st.topicHearts.where("topicId", q.need("topicId"), "userId", q.need("userId")));
			return head("0000", "已取消点赞");
		});
		m.put("topic/addTopicReply.htm", this::addReply);
		m.put("topic/delTopicInfo.htm", q -> {
			Row t = topic(q);
			st.topics.remove(t);
			st.replies.removeAll(st.replies.where("topicId", t.s("topicId")));
			st.topicHearts.removeAll(st.topicHearts.where("topicId", t.s("topicId")));
			return head("0000", "删除成功");
		});
		m.put("ad/findAdInfoList.htm", this::ads);
		m.put("activity/findCellActivityOnTime.htm", this::activities);
		m.put("activity/addCancelInHeart.htm", this::activityHeart);
		m.put("activity/addCancelInActivity.htm", this::activityJoin);
		m.put("monthly/findMonthlyByPageInfo.htm", q -> {
			List<Row> l = new ArrayList<Row>(st.monthly);
			Store.newestFirst(l);
			return page(l, q, true);
		});
		m.put("shop/findLifeTypeAll.htm", q -> ok(st.lifeTypes));
		m.put("app/monthlyDetail.htm", this::monthlyPage);
		m.put("app/about.htm", q -> html("关于我们", "<p>龙兴社区服务平台为小区业主提供物业服务、社区生活和便民购物。</p><p>客服电话：<a href=\"tel:010-88886666\">010-88886666</a></p><p>版本 1.0</p>"));
		m.put("app/activityDetail.htm", this::activityPage);
		m.put("app/adDetail.htm", q -> {
			Row a = st.ads.must(q.need("adId"), "广告");
			return html(a.s("adName"), "<img src=\"" + a.s("imgUrlFull") + "\" width=\"100%\"/><p>" + esc(a.s("synopsis")) + "</p><p>有效期至 " + a.s("endtime") + "</p>");
		});
		m.put("app/businessDetail.htm", q -> {
			Row b = st.business.must(q.need("businessId"), "交易信息");
			return html(b.s("title"), "<img src=\"" + b.s("imgUrlFull") + "\" width=\"100%\"/><p>类型：" + b.s("typeName") + "</p><p>价格："
					+ esc(b.s("price")) + b.s("priceUnitName") + (b.s("area").isEmpty() ? "" : "，面积：" + esc(b.s("area")) + "平方") + "</p><p>"
					+ esc(b.s("content")) + "</p><p>联系人：" + esc(b.s("userName")) + " <a href=\"tel:" + esc(b.s("phone")) + "\">" + esc(b.s("phone"))
					+ "</a></p><p>发布时间：" + b.s("starttime") + "</p>");
		});
		m.put("app/lifeType.htm", q -> {
			Row l = st.lifeTypes.must(q.need("lifeTypeId"), "生活查询");
			return html(l.s("lifeTypeName"), "<p>" + esc(l.s("lifeTypeName")) + "服务即将开通，敬请期待。</p>");
		});
	}

	private Object borrow(Req q) {
		Row g = st.borrowGoods.must(q.need("goodsId"), "物品"), u = st.users.must(q.need("regUserId"), "用户");
		int num = q.num("borrowNum", 0);
		if (num <= 0)
			throw new Fail("借用数量不正确");
		if ((Integer) g.get("goodsNum") - (Integer) g.get("borrowCount") < num)
			throw new Fail("库存不足");
		g.put("borrowCount", (Integer) g.get("borrowCount") + num);
		st.borrows.insert(Row.of("goodsId", g.s("goodsId"), "goodsName", g.s("goodsName"), "userId", "", "regUserId", u.s("regUserId"),
				"mobileNo", u.s("mobileNo"), "regUserName", u.s("regUserName"), "endtime", "", "starttime", Store.normDate(q.need("starttime")),
				"borrowType", q.p("borrowType").isEmpty() ? "0" : q.p("borrowType"), "borrowNum", String.valueOf(num)));
		return head("0000", "申请已提交");
	}

	private Object businessList(Req q) {
		List<Row> l = st.business.where("typeId", q.need("typeId"));
		if (!q.p("stateId").isEmpty())
			l.removeIf(r -> !r.is("stateId", q.p("stateId")));
		Store.newestFirst(l);
		return page(l, q, false);
	}

	private Object addBusiness(Req q) {
		Row u = st.users.must(q.need("userId"), "用户");
		String title = q.need("title"), content = q.need("content"), phone = q.need("phone"), price = q.need("price"), type = q.need("typeId");
		byte[] f = q.files.get("file");
		if (f == null)
			throw new Fail("0003", "请上传图片");
		st.business.insert(Row.of("typeId", type, "typeName", Store.bizType(type),
				"starttime", fmt(System.currentTimeMillis()), "title", title, "phone", phone, "userName", u.s("regUserName"), "price", price,
				"priceUnit", "0", "priceUnitName", "元", "area", q.p("area"), "content", content, "infoFromName", "业主发布", "stateId", "1",
				"stateName", "已审核", "imgUrlFull", st.base + st.save(f, "biz")));
		return head("0000", "发布成功");
	}

	private Row topic(Req q) {
		return st.topics.must(q.need("topicId"), "帖子");
	}

	private Object addTopic(Req q) {
		Row u = st.users.must(q.need("userId"), "用户"), c = st.cells.must(q.need("cellId"), "小区"), ty = st.topicTypes.must(q.need("typeId"), "话题类型");
		String content = q.need("content");
		if (u.s("nickName").isEmpty())
			return head("100", "请先设置昵称");
		String now = fmt(System.currentTimeMillis());
		Row t = st.topics.insert(Row.of("regUserId", u.s("regUserId"), "typeId", ty.s("typeId"), "typeName", ty.s("typeName"), "cellId",
				c.s("cellId"), "cellName", c.s("cellName"), "stateId", "0", "stateName", "正常", "content", content, "starttime", now,
				"starttimeStamp", String.valueOf(Store.millis(now))));
		t.put("imgList", st.saveAll(q.files, "topic", "topicId", t.s("topicId")));
		return head("0000", "发布成功");
	}

	private Object topicList(Req q) {
		String userId = q.p("userId");
		List<Row> out = new ArrayList<Row>();
		for (Row t : st.topics.where("cellId", q.need("cellId"))) {
			if (!q.p("stateId").isEmpty() && !t.is("stateId", q.p("stateId")))
				continue;
			Row r = t.copy(), u = st.users.find(t.s("regUserId"));
			r.put("regUserName", u.s("regUserName"));
			r.put("nickName", u.s("nickName"));
			r.put("photoFull", u.s("photoFull"));
			r.put("photo", u.s("photoFull").replace(st.base, ""));
			List<Row> reps = new ArrayList<Row>();
			for (Row rp : st.replies.where("topicId", t.s("topicId"))) {
				Row x = rp.copy(), ru = st.users.find(rp.s("regUserId"));
				x.put("regUserName", ru == null ? "" : ru.s("regUserName"));
				x.put("nickName", ru == null ? "" : ru.s("nickName"));
				reps.add(x);
			}
			r.put("replyList", reps);
			r.put("replyCount", String.valueOf(reps.size()));
			r.put("heartCount", String.valueOf(st.topicHearts.where("topicId", t.s("topicId")).size()));
			r.put("isHeart", st.topicHearts.where("topicId", t.s("topicId"), "userId", userId).isEmpty() ? "0" : "1");
			out.add(r);
		}
		Store.newestFirst(out);
		String sort = q.p("sort");
		if (sort.contains("-")) {
			String f = sort.substring(0, sort.indexOf('-'));
			int dir = sort.endsWith("asc") ? 1 : -1;
			out.sort((a, b) -> dir * Double.compare(num(a.s(f)), num(b.s(f))));
		}
		return page(out, q, false);
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private Object addTopicHeart(Req q) {
		Row t = topic(q);
		String userId = q.need("userId");
		st.users.must(userId, "用户");
		if (st.topicHearts.where("topicId", t.s("topicId"), "userId", userId).isEmpty())
			st.topicHearts.insert(Row.of("topicId", t.s("topicId"), "userId", userId));
		return head("0000", "点赞成功");
	}

	private Object addReply(Req q) {
		Row t = topic(q), u = st.users.must(q.need("regUserId"), "用户");
		st.replies.insert(Row.of("topicId", t.s("topicId"), "regUserId", u.s("regUserId"), "replyContent", q.need("replyContent"),
				"replyTime", fmt(System.currentTimeMillis()), "stateId", "0", "stateName", "正常"));
		return head("0000", "回复成功");
	}

	private Object ads(Req q) {
		String now = fmt(System.currentTimeMillis()), cellId = q.p("cellId");
		List<Row> out = new ArrayList<Row>();
		for (Row a : st.ads.where("typeId", q.need("typeId"))) {
			if (!a.s("_cellId").isEmpty() && !a.is("_cellId", cellId))
				continue;
			if ("1".equals(q.p("timeCon")) && (a.s("starttime").compareTo(now) > 0 || a.s("endtime").compareTo(now) < 0))
				continue;
			out.add(a);
		}
		out.sort((a, b) -> Integer.parseInt(a.s("sort")) - Integer.parseInt(b.s("sort")));
		return ok(out);
	}

	private Row activityOut(Row a, String userId) {
		Row r = a.copy();
		String id = a.s("activityId");
		r.put("isJoin", st.activityJoins.where("activityId", id, "userId", userId).isEmpty() ? 0 : 1);
		r.put("userCount", st.activityJoins.where("activityId", id).size());
		r.put("heartCountNew", st.activityHearts.where("activityId", id).size());
		return r;
	}

	private Object activities(Req q) {
		String now = fmt(System.currentTimeMillis());
		List<Row> out = new ArrayList<Row>();
		for (Row a : st.activities.where("cellId", q.need("cellId")))
			if (a.s("starttime").compareTo(now) <= 0 && a.s("endtime").compareTo(now) >= 0)
				out.add(activityOut(a, q.p("userId")));
		Store.newestFirst(out);
		return ok(out);
	}

	private Object activityHeart(Req q) {
		Row a = st.activities.must(q.need("activityId"), "活动");
		String userId = q.need("regUserId");
		st.users.must(userId, "用户");
		List<Row> l = st.activityHearts.where("activityId", a.s("activityId"), "userId", userId);
		if (l.isEmpty()) {
			st.activityHearts.insert(Row.of("activityId", a.s("activityId"), "userId", userId));
			return head("0005", "点赞成功");
		}
		st.activityHearts.removeAll(l);
		return head("0004", "已取消点赞");
	}

	private Object activityJoin(Req q) {
		Row a = st.activities.must(q.need("activityId"), "活动");
		String userId = q.need("regUserId");
		st.users.must(userId, "用户");
		List<Row> l = st.activityJoins.where("activityId", a.s("activityId"), "userId", userId);
		if (l.isEmpty()) {
			if (a.s("endtime").compareTo(fmt(System.currentTimeMillis())) < 0)
				throw new Fail("活动已结束");
			st.activityJoins.insert(Row.of("activityId", a.s("activityId"), "userId", userId));
			return head("0000", "报名成功");
		}
		st.activityJoins.removeAll(l);
		return head("0000", "已取消报名");
	}

	private Object activityPage(Req q) {
		Row a = activityOut(st.activities.must(q.need("activityId"), "活动"), q.p("userId"));
		return html(a.s("activityName"), "<img src=\"" + a.s("imgUrlFull") + "\" width=\"100%\"/><p>活动时间：" + a.s("starttime") + " 至 "
				+ a.s("endtime") + "</p><p>参加资格：" + esc(a.s("qualifications")) + "</p><div id=\"content\">" + esc(a.s("content"))
				+ "</div><p>已报名 " + a.get("userCount") + " 人，点赞 " + a.get("heartCountNew") + "</p><p>QQ群：" + esc(a.s("qq"))
				+ "</p><p><a href=\"telphone\">联系物业</a> <a href=\"http://www.baidu.com/\">返回</a></p>");
	}

	private Object monthlyPage(Req q) {
		Row m = st.monthly.must(q.need("publicationId"), "期刊");
		return html(m.s("publicationTitle"), "<p>" + m.s("starttime") + "</p><img src=\"" + m.s("contentImgFull") + "\" width=\"100%\"/><p>"
				+ esc(m.s("synopsis")) + "</p>");
	}
}
