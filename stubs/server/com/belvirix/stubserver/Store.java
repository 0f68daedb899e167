// Stand-in backend: in-memory tables of the replacement server and their seed data.
package com.belvirix.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class Store {
	final String base;
	final long now = System.currentTimeMillis();
	final Random rnd = new Random();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	final Map<String, String> regCodes = new HashMap<String, String>();
	private int uploads = 1;

	final Table cities = new Table("cityId"), cells = new Table("cellId"), buildings = new Table("buildingId"),
			units = new Table("unitId"), houses = new Table("numberId"), users = new Table("regUserId"),
			bindings = new Table("_id"), invitations = new Table("_id"), departments = new Table("departmentId"),
			notices = new Table("pushId"), activities = new Table("activityId"), activityHearts = new Table("_id"),
			activityJoins = new Table("_id"), express = new Table("expressId"), borrowGoods = new Table("goodsId"),
			borrows = new Table("borrowId"), celebrations = new Table("celebrationId"), repairTypes = new Table("typeId"),
			repairs = new Table("repairWorkId"), suitTypes = new Table("suitTypeId"), suits = new Table("suitWorkId"),
			bills = new Table("detailsId"), erpBills = new Table("vbillno"), passes = new Table("passId"),
			business = new Table("businessId"), topicTypes = new Table("typeId"), topics = new Table("topicId"),
			replies = new Table("replyId"), topicHearts = new Table("_id"), shopTypes = new Table("shopTypeId"),
			shops = new Table("shopId"), commodityClasses = new Table("classId"), commodities = new Table("commodityId"),
			orders = new Table("orderId"), ads = new Table("adId"), lifeTypes = new Table("lifeTypeId"),
			monthly = new Table("publicationId"), releases = new Table("_id");

	Store(String base) {
		this.base = base;
		seed();
	}

	String t(double daysAgo) {
		return StubServer.fmt(now - (long) (daysAgo * 86400000L));
	}

	String img(String name) {
		return base + "/upload/" + name + ".png";
	}

	String code() {
		return String.format("%06d", rnd.nextInt(1000000));
	}

	String save(byte[] data, String prefix) {
		String path = "/upload/" + prefix + "_" + (uploads++) + "_" + System.currentTimeMillis() + ".jpg";
		images.put(path, data);
		return path;
	}

	List<Row> saveAll(Map<String, byte[]> files, String prefix, String ownerKey, String ownerId) {
		List<Row> out = new ArrayList<Row>();
		for (byte[] b : files.values()) {
			String path = save(b, prefix);
			out.add(Row.of("imgId", String.valueOf(uploads), ownerKey, ownerId, "imgUrl", path, "imgUrlFull", base + path));
		}
		return out;
	}

	static String normDate(String s) {
		String d = s.trim().replace('-', '/');
		if (d.length() == 10)
			return d + " 00:00:00";
		if (d.length() == 16)
			return d + ":00";
		return d;
	}

	static long millis(String fmtDate) {
		try {
			return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(fmtDate).getTime();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	Row house(String numberId) {
		return houses.must(numberId, "房屋");
	}

	Row unitOf(Row h) {
		return units.find(h.s("_unitId"));
	}

	Row buildingOf(Row h) {
		return buildings.find(unitOf(h).s("_buildingId"));
	}

	Row cellOf(Row h) {
		return cells.find(buildingOf(h).s("_cellId"));
	}

	Row houseInfo(String numberId) {
		Row h = house(numberId), u = unitOf(h), b = buildingOf(h), c = cellOf(h);
		return Row.of("numberId", numberId, "numberName", h.s("numberName"), "unitId", u.s("unitId"), "unitName",
				u.s("unitName"), "buildingId", b.s("buildingId"), "buildingName", b.s("buildingName"), "cellId",
				c.s("cellId"), "cellName", c.s("cellName"), "phone", c.s("phone"));
	}

	Row userHouse(String regUserId) {
		for (Row b : bindings)
			if (b.is("regUserId", regUserId))
				return houseInfo(b.s("numberId"));
		return Row.of();
	}

	Row bind(String userId, String numberId, String typeId, int state) {
		return bindings.insert(Row.of("regUserId", userId, "numberId", numberId, "userTypeId", typeId, "userTypeName",
				typeName(typeId), "userStateId", state, "userStateName", state == 1 ? "已认证" : "待审核"));
	}

	static String typeName(String typeId) {
		return "0".equals(typeId) ? "业主" : "1".equals(typeId) ? "业主家属" : "租户";
	}

	static String bizType(String typeId) {
		return "0".equals(typeId) ? "二手交易" : "1".equals(typeId) ? "房屋出租" : "2".equals(typeId) ? "房屋出售" : "其他";
	}

	static void newestFirst(List<Row> l) {
		Collections.reverse(l);
		Collections.sort(l, (a, b) -> b.s("starttime").compareTo(a.s("starttime")));
	}

	private Row user(String name, String mobile, String nick, String card, int integral, String photo) {
		return users.insert(Row.of("accessId", "YOUR_ACCESS_ID", "mobileNo", mobile, "regUserName", name, "idCardLast4", card,
				"starttime", t(200), "lastLoginTime", t(1), "photoFull", photo, "nickName", nick, "loginCount", "3",
				"remainingIntegral", integral, "_password", "123456", "_signDay", ""));
	}

	private void seed() {
		releases.insert(Row.of("sysType", "1", "versionCode", "1", "versionName", "1.0", "description", "首个版本"));
		cities.insert(Row.of("cityName", "北京市"));
		cells.insert(Row.of("cellName", "龙兴花园", "companyName", "龙兴物业服务有限公司", "phone", "010-88886666", "_cityId", "1"));
		cells.insert(Row.of("cellName", "龙兴雅苑", "companyName", "龙兴物业服务有限公司", "phone", "010-88887777", "_cityId", "1"));
		String[][] bs = { { "1号楼", "1" }, { "2号楼", "1" }, { "A座", "2" } };
		for (String[] b : bs)
			buildings.insert(Row.of("buildingName", b[0], "_cellId", b[1]));
		String[][] us = { { "1单元", "1" }, { "2单元", "1" }, { "1单元", "2" }, { "1单元", "3" } };
		for (String[] u : us)
			units.insert(Row.of("unitName", u[0], "_buildingId", u[1]));
		String[][] hs = { { "101", "1" }, { "102", "1" }, { "201", "2" }, { "301", "3" }, { "302", "3" }, { "1001", "4" } };
		for (String[] h : hs)
			houses.insert(Row.of("numberName", h[0], "_unitId", h[1]));

		user("张三", "13800000001", "老张", "1234", 20, img("avatar1"));
		user("李四", "13800000002", "", "5678", 5, "");
		user("王五", "13800000003", "小王", "4321", 0, img("avatar3"));
		bind("1", "1", "0", 1);
		bind("1", "4", "0", 1);
		bind("2", "1", "1", 1);
		bind("3", "3", "0", 0);

		String[][] deps = { { "客服中心", "010-88886601" }, { "工程维修部", "010-88886602" }, { "安保部", "010-88886603" } };
		for (String[] d : deps)
			departments.insert(Row.of("departmentName", d[0], "departmentImg", "/upload/dep" + d[1].substring(10) + ".png",
					"departmentImgFull", img("dep" + d[1].substring(10)), "departmentPhone", d[1], "accessId", "YOUR_ACCESS_ID", "_cellId", "1"));

		String[][] ns = { { "停水通知", "因管道检修，本周六8:00-12:00小区停水，请提前储水。", "6" },
				{ "电梯检修通知", "1号楼电梯将于下周一进行年度检修，请走楼梯。", "3" },
				{ "社区文化节报名", "社区文化节开始报名啦，欢迎各位业主踊跃参加。", "1" } };
		for (String[] n : ns)
			notices.insert(Row.of("starttime", t(Double.parseDouble(n[2])), "title", n[0], "content", n[1], "userName", "物业客服",
					"cellName", "龙兴花园", "phone", "010-88886666", "userId", "9001", "cellId", "1"));
		for (int i = 1; i <= 20; i++)
			notices.insert(Row.of("starttime", t(10 + i), "title", "物业简报第" + i + "期", "content", "本期物业工作简报。", "userName", "物业客服",
					"cellName", "龙兴花园", "phone", "010-88886666", "userId", "9001", "cellId", "1"));

		String[][] acts = { { "亲子运动会", "5", "-10" }, { "社区义诊", "2", "-5" }, { "春季植树", "60", "30" } };
		for (String[] a : acts)
			activities.insert(Row.of("activityName", a[0], "imgUrl", "/upload/act" + (activities.size() + 1) + ".png", "imgUrlFull", img("act" + (activities.size() + 1)),
					"cellId", "1", "cellName", "龙兴花园", "content", a[0] + "活动欢迎全体业主参加，地点：小区中心广场。",
					"starttime", t(Double.parseDouble(a[1])), "endtime", t(Double.parseDouble(a[2])), "qualifications", "本小区业主及家属",
					"phone", "010-88886601", "qq", "12345678", "accessId", "YOUR_ACCESS_ID"));
		activityJoins.insert(Row.of("activityId", "1", "userId", "2"));
		activityHearts.insert(Row.of("activityId", "1", "userId", "2"));

		String[][] ex = { { "SF1001001", "1", "顺丰速运", "0", "0.2" }, { "ZT2002002", "2", "中通快递", "0", "1" },
				{ "YT3003003", "3", "圆通速递", "1", "4" } };
		for (String[] e : ex) {
			String st = t(Double.parseDouble(e[4]));
			express.insert(Row.of("expressOrder", e[0], "expressCompanyId", e[1], "expressCompanyName", e[2], "userId", "9002",
					"userName", "门岗小刘", "buildingId", "1", "buildingName", "1号楼", "numberId", "1", "numberName", "101", "cellId", "1",
					"cellName", "龙兴花园", "mobileNo", "13800000001", "starttime", st, "starttimeStamp",
					String.valueOf(millis(st) / 1000), "stateId", e[3]));
		}

		Object[][] goods = { { "雨伞", 10, 2 }, { "打气筒", 5, 1 }, { "折叠梯", 2, 0 } };
		for (Object[] g : goods)
			borrowGoods.insert(Row.of("goodsName", g[0], "imgUrl", "/upload/borrow" + (borrowGoods.size() + 1) + ".png", "imgUrlFull", img("borrow" + (borrowGoods.size() + 1)),
					"cellId", "1", "cellName", "龙兴花园", "accessId", "YOUR_ACCESS_ID", "goodsNum", g[1], "borrowCount", g[2]));
		String[][] brs = { { "1", "", "", "1" }, { "2", "9002", "", "3" }, { "1", "9002", "8", "10" } };
		for (String[] b : brs)
			borrows.insert(Row.of("goodsId", b[0], "goodsName", borrowGoods.find(b[0]).s("goodsName"), "userId", b[1],
					"regUserId", "1", "mobileNo", "13800000001", "regUserName", "张三", "endtime", b[2].isEmpty() ? "" : t(Double.parseDouble(b[2])),
					"starttime", t(Double.parseDouble(b[3])), "borrowType", "0", "borrowNum", "1"));

		celebration("1", "生日宴会场地预约", t(-7), 0);
		celebration("1", "乔迁宴布置服务", t(20), 1);

		String[][] rts = { { "水电维修", "30元起" }, { "门窗维修", "50元起" }, { "管道疏通", "80元起" } };
		for (String[] r : rts)
			repairTypes.insert(Row.of("typeName", r[0], "remark", r[0] + "服务", "price", r[1]));
		String[] rcontent = { "厨房水龙头漏水", "卫生间灯不亮", "入户门锁损坏", "下水道堵塞" };
		for (int i = 0; i < 4; i++)
			seedRepair(i + 1, rcontent[i], 2 + i * 2);

		String[] sts = { "环境卫生", "噪音扰民", "物业服务" };
		for (String s : sts)
			suitTypes.insert(Row.of("suitTypeName", s));
		String[] scontent = { "楼道垃圾无人清理", "楼上夜间装修噪音大", "保安态度不好" };
		for (int i = 0; i < 3; i++)
			seedSuit(i, scontent[i], 2 + i * 3);

		Object[][] bl = { { "1", "物业费", "1", "1.50", "3", "405.00" }, { "1", "物业费", "0", "1.50", "3", "405.00" },
				{ "1", "停车管理费", "0", "150.00", "1", "150.00" }, { "4", "物业费", "0", "1.50", "3", "330.00" } };
		for (Object[] b : bl) {
			Row h = houseInfo((String) b[0]);
			bills.insert(Row.of("regUserName", "张三", "mobileNo", "13800000001", "buildingId", h.s("buildingId"), "stateId", b[2],
					"stateName", "1".equals(b[2]) ? "已缴费" : "未缴费", "starttimeStamp", String.valueOf(now - 30L * 86400000L),
					"regionId", "1", "regionName", "龙兴花园", "totalMoney", b[5], "numberId", b[0], "unitId", h.s("unitId"),
					"unitName", h.s("unitName"), "billId", "B" + (bills.size() + 1), "buildingName", h.s("buildingName"), "numberName",
					h.s("numberName"), "billName", b[1], "price", b[3], "num", b[4], "remark", "", "_typeId", "0"));
		}
		for (int m = 1; m <= 2; m++) {
			String month = new SimpleDateFormat("yyyy-MM").format(new Date(now - m * 31L * 86400000L));
			String[][] items = { { "物业服务费", "135.00" }, { "公共水电分摊", "12.60" } };
			for (String[] it : items)
				erpBills.insert(Row.of("vbuildingname", "1号楼", "unitname", "1单元", "vhnum", "101", "vcusname", "张三",
						"srnrevmny", it[1], "dbildate", month.replace('-', '/') + "/05 09:00:00", "dbildateStr", month, "vname", it[0]));
		}
		for (int m = 1; m <= 24; m++) {
			String month = new SimpleDateFormat("yyyy-MM").format(new Date(now - m * 31L * 86400000L));
			erpBills.insert(Row.of("vbuildingname", "1号楼", "unitname", "1单元", "vhnum", "101", "vcusname", "李四", "srnrevmny", "60.00",
					"dbildate", month.replace('-', '/') + "/05 09:00:00", "dbildateStr", month, "vname", "车位管理费"));
		}

		pass("0", "13900000009", "", "朋友来访");
		pass("1", "13900000008", "京A12345", "搬家车辆");

		String[][] bz = { { "0", "二手自行车", "九成新山地车，因搬家转让", "300", "", "1" }, { "0", "儿童书桌", "实木儿童书桌，可升降", "150", "", "1" },
				{ "1", "1号楼两居室出租", "精装修，家电齐全，拎包入住", "4500", "89", "1" }, { "1", "2号楼一居室出租", "南向采光好", "3200", "56", "1" },
				{ "2", "龙兴花园三居室出售", "满五唯一，随时看房", "520", "126", "1" }, { "2", "待审核房源", "审核中", "400", "90", "0" } };
		for (String[] b : bz)
			business.insert(Row.of("typeId", b[0], "typeName", bizType(b[0]),
					"starttime", t(3), "title", b[1], "phone", "13800000001", "userName", "张三", "price", b[3], "priceUnit",
					"2".equals(b[0]) ? "1" : "0", "priceUnitName", "2".equals(b[0]) ? "万元" : "元", "area", b[4], "content", b[2],
					"infoFromName", "业主发布", "stateId", b[5], "stateName", "1".equals(b[5]) ? "已审核" : "待审核",
					"imgUrlFull", img("biz" + (business.size() + 1))));

		String[] tts = { "邻里闲聊", "求助互助", "二手闲置" };
		for (String s : tts)
			topicTypes.insert(Row.of("typeName", s, "accessId", "YOUR_ACCESS_ID"));
		String[][] tps = { { "1", "1", "今天小区的樱花开了，大家下楼看看吧！", "2" }, { "3", "2", "谁家有电钻借用一下？", "1" },
				{ "1", "3", "闲置婴儿车一辆，免费送给有需要的邻居", "0.5" } };
		for (String[] tp : tps) {
			Row r = topics.insert(Row.of("regUserId", tp[0], "typeId", tp[1], "typeName", topicTypes.find(tp[1]).s("typeName"),
					"cellId", "1", "cellName", "龙兴花园", "stateId", "0", "stateName", "正常", "content", tp[2], "starttime",
					t(Double.parseDouble(tp[3])), "imgList", new ArrayList<Row>()));
			r.put("starttimeStamp", String.valueOf(millis(r.s("starttime"))));
		}
		topics.find("1").list("imgList").add(Row.of("imgId", "1", "topicId", "1", "imgUrl", "/upload/topic1.png", "imgUrlFull", img("topic1")));
		replies.insert(Row.of("topicId", "1", "regUserId", "3", "replyContent", "真漂亮！", "replyTime", t(1.5), "stateId", "0", "stateName", "正常"));
		replies.insert(Row.of("topicId", "2", "regUserId", "1", "replyContent", "我家有，来3号楼拿", "replyTime", t(0.8), "stateId", "0", "stateName", "正常"));
		topicHearts.insert(Row.of("topicId", "1", "userId", "3"));

		String[][] sty = { { "餐饮美食", "0" }, { "超市便利", "0" }, { "家政保洁", "1" }, { "家电维修", "1" } };
		for (String[] s : sty)
			shopTypes.insert(Row.of("shopTypeName", s[0], "imgUrl", "/upload/type" + (shopTypes.size() + 1) + ".png", "imgUrlFull", img("type" + (shopTypes.size() + 1)),
					"sort", String.valueOf(shopTypes.size() + 1), "classType", s[1], "accessId", "YOUR_ACCESS_ID"));
		String[][] sh = { { "川味小馆", "1", "39.9300", "116.4200", "龙兴花园东门10号" }, { "老北京面馆", "1", "39.9160", "116.4050", "龙兴花园南门2号" },
				{ "便民超市", "2", "39.9150", "116.4010", "龙兴花园1号楼底商" }, { "好帮手家政", "3", "39.9250", "116.4150", "龙兴路88号" },
				{ "洁净保洁", "3", "39.9000", "116.3900", "兴华路12号" }, { "万能家电维修", "4", "39.9170", "116.4030", "龙兴花园西门5号" } };
		for (String[] s : sh)
			shops.insert(Row.of("shopName", s[0], "shopTypeId", s[1], "shopTypeName", shopTypes.find(s[1]).s("shopTypeName"),
					"imgUrl", "/upload/shop" + (shops.size() + 1) + ".png", "imgUrlFull", img("shop" + (shops.size() + 1)),
					"stateId", "0", "stateName", "营业中", "shopAddress", s[4], "remark", s[0] + "，服务周到，欢迎光临", "phone",
					"010-6666" + (1000 + shops.size()), "latitude", s[2], "longitude", s[3], "heartCount", "12", "accessId", "YOUR_ACCESS_ID"));

		String[] cls = { "生鲜水果", "粮油副食", "日用百货", "美食外卖" };
		for (String c : cls)
			commodityClasses.insert(Row.of("accessId", "YOUR_ACCESS_ID", "className", c, "parentId", "0", "imgUrl",
					"/upload/class_" + (commodityClasses.size() + 1) + ".png", "imgUrlFull", img("class_" + (commodityClasses.size() + 1)),
					"sort", String.valueOf(commodityClasses.size() + 1)));
		String[][] cm = { { "红富士苹果", "1", "3", "12.80", "15.00", "规格", "5斤装,10斤装" }, { "海南香蕉", "1", "3", "6.50", "8.00", "规格", "3斤装,5斤装" },
				{ "五常大米", "2", "3", "59.90", "69.00", "规格", "5kg,10kg" }, { "抽纸", "3", "3", "19.90", "25.00", "颜色", "白色,原木色" },
				{ "宫保鸡丁", "4", "1", "28.00", "32.00", "口味", "微辣,中辣" }, { "老北京炸酱面", "4", "2", "18.00", "20.00", "份量", "小份,大份" } };
		for (String[] c : cm) {
			Row r = commodities.insert(Row.of("commodityName", c[0], "stateId", "1", "stateName", "在售", "sorce", "4.5", "commentCount", "8",
					"classId", c[1], "details", c[0] + "，品质保证，送货上门。", "className", commodityClasses.find(c[1]).s("className"),
					"price", c[3], "marketPrice", c[4], "shopName", shops.find(c[2]).s("shopName"), "shopId", c[2], "isCollection", "0",
					"propertys", c[5]));
			String id = r.s("commodityId");
			List<Row> vals = new ArrayList<Row>();
			for (String v : c[6].split(","))
				vals.add(Row.of("properyValueName", v));
			r.put("imgList", new ArrayList<Row>(Arrays.asList(Row.of("imgId", id, "commodityId", id, "imgUrl", "/upload/goods" + id + ".png",
					"imgUrlFull", img("goods" + id)))));
			r.put("properyList", new ArrayList<Row>(Arrays.asList(Row.of("properyId", id, "properyName", c[5], "commodityId", id, "valueList", vals))));
		}
		seedOrder("3", "1", 2, 0, 1);
		seedOrder("1", "5", 1, 1, 1);
		seedOrder("3", "3", 1, 4, 2);

		String[] slots = { "1141788149430600", "1141793407977800", "1141857144700000", "1141856653531200", "1141857157067500", "1141895702711700" };
		String[] slotNames = { "首页", "生活", "设置", "通知", "商城", "幸福生活" };
		for (int i = 0; i < slots.length; i++)
			for (int k = 1; k <= 2; k++) {
				String s = slots[i];
				Row a = ads.insert(Row.of("adName", slotNames[i] + (k == 1 ? "·社区优惠活动" : "·物业温馨提示"), "typeId", s, "typeName", slotNames[i] + "广告",
						"starttime", t(30), "endtime", t(-365), "sort", String.valueOf(k), "synopsis", k == 1 ? "限时优惠，欢迎选购" : "请文明养犬，爱护环境",
						"expansionTypeId", "", "_cellId", ""));
				a.put("imgUrlFull", img("ad" + a.s("adId")));
				a.put("url", k == 2 ? "" : "1141857157067500".equals(s) ? "1" : base + "/longxing_api/app/adDetail.htm?adId=" + a.s("adId"));
			}

		String[] lts = { "水电燃气缴费", "违章查询", "公交查询", "天气预报" };
		for (String l : lts) {
			Row r = lifeTypes.insert(Row.of("lifeTypeName", l, "sort", String.valueOf(lifeTypes.size() + 1)));
			r.put("imgUrlFull", img("life" + r.s("lifeTypeId")));
			r.put("url", base + "/longxing_api/app/lifeType.htm?lifeTypeId=" + r.s("lifeTypeId"));
		}

		String[][] mo = { { "幸福生活第1期：邻里一家亲", "40" }, { "幸福生活第2期：绿色家园", "10" }, { "幸福生活第3期：健康生活", "1" } };
		for (String[] m : mo) {
			Row r = monthly.insert(Row.of("publicationTitle", m[0], "starttime", t(Double.parseDouble(m[1])), "synopsis",
					m[0].substring(m[0].indexOf('：') + 1) + "，本期精彩内容抢先看。", "accessId", "YOUR_ACCESS_ID"));
			String id = r.s("publicationId");
			r.put("titleImg", "/upload/monthly" + id + ".png");
			r.put("titleImgFull", img("monthly" + id));
			r.put("contentImg", "/upload/monthly_c" + id + ".png");
			r.put("contentImgFull", img("monthly_c" + id));
		}
	}

	Row celebration(String userId, String content, String start, int state) {
		Row u = users.find(userId), h = userHouse(userId);
		return celebrations.insert(Row.of("regUserId", userId, "regUserName", u.s("regUserName"), "userId", state == 1 ? "9001" : "",
				"userName", state == 1 ? "物业客服" : "", "starttime", start, "starttimeStamp", String.valueOf(millis(start)), "stateId", state,
				"cellId", h.s("cellId"), "cellName", h.s("cellName"), "buildingName", h.s("buildingName"), "unitName", h.s("unitName"),
				"mobileNo", u.s("mobileNo"), "content", content, "numberName", h.s("numberName"), "operateTime", state == 1 ? t(1) : ""));
	}

	Row pass(String type, String mobile, String car, String remark) {
		Row h = houseInfo("1");
		String st = t(0.1);
		return passes.insert(Row.of("buildingName", h.s("buildingName"), "cellName", h.s("cellName"), "cellId", h.s("cellId"), "numberId", "1",
				"numberName", h.s("numberName"), "passType", type, "passMobile", mobile, "hours", "24", "code", code(), "carLicense", car,
				"starttime", st, "endtime", StubServer.fmt(millis(st) + 86400000L), "regUserId", "1", "regUserName", "张三", "remark", remark,
				"accessId", "YOUR_ACCESS_ID"));
	}

	Row newRepair(String userId, String numberId, String typeId, String content, String start) {
		Row u = users.must(userId, "用户"), h = houseInfo(numberId), ty = repairTypes.must(typeId, "报修类型");
		return repairs.insert(Row.of("typeId", typeId, "typeName", ty.s("typeName"), "regUserId", userId, "regUserName", u.s("regUserName"),
				"mobileNo", "", "buildingName", h.s("buildingName"), "numberId", numberId, "numberName", h.s("numberName"), "cellId",
				h.s("cellId"), "cellName", h.s("cellName"), "stateId", "1", "stateName", "已提交", "stateSort", "1", "starttime", start,
				"starttimeStamp", String.valueOf(millis(start)), "repairContent", content, "userRecontent", "", "repairmanId", "",
				"repairmanName", "", "imgUrlAfterRepair", "", "cost", "", "repairResult", new ArrayList<Row>(), "repairRunList",
				new ArrayList<Row>(), "imgList", new ArrayList<Row>()));
	}

	private void seedRepair(int state, String content, double daysAgo) {
		Row r = newRepair("1", "1", String.valueOf((state - 1) % 3 + 1), content, t(daysAgo));
		String id = r.s("repairWorkId");
		r.list("imgList").add(Row.of("imgId", "r" + id, "repairWorkId", id, "imgUrl", "/upload/repair" + id + ".png", "imgUrlFull", img("repair" + id)));
		String[] names = { "", "已提交", "已派工", "已完成", "已评价" };
		r.put("stateSort", String.valueOf(state));
		r.put("stateId", String.valueOf(state));
		r.put("stateName", names[state]);
		if (state >= 2) {
			r.put("repairmanId", "9003");
			r.put("repairmanName", "李师傅");
			r.put("mobileNo", "13700000003");
			r.list("repairRunList").add(runRow(id, "2", "已派工", "已安排李师傅上门维修", t(daysAgo - 0.2)));
		}
		if (state >= 3) {
			r.list("repairRunList").add(runRow(id, "3", "已完成", "已更换配件，维修完成", t(daysAgo - 0.5)));
			r.put("cost", "45");
			r.put("imgUrlAfterRepair", img("after" + id));
		}
		if (state == 4) {
			r.put("userRecontent", "师傅很专业，非常满意");
			String[] dims = { "服务质量", "服务态度", "维修速度", "维修结果" };
			for (int i = 0; i < 4; i++)
				r.list("repairResult").add(Row.of("dimensionId", String.valueOf(i), "dimensionName", dims[i], "score", String.valueOf(5 - i % 2)));
		}
	}

	private Row runRow(String id, String sort, String name, String content, String start) {
		return Row.of("workRunId", id + "-" + sort, "repairWorkId", id, "userId", "9001", "userName", "物业客服", "stateId", sort,
				"stateName", name, "stateSort", sort, "starttime", start, "starttimeStamp", String.valueOf(millis(start)), "runContent", content);
	}

	Row newSuit(String userId, String numberId, String typeId, String content, String start) {
		Row u = users.must(userId, "用户"), h = houseInfo(numberId), ty = suitTypes.must(typeId, "投诉类型");
		Row r = suits.insert(Row.of("typeId", typeId, "suitTypeId", typeId, "suitTypeName", ty.s("suitTypeName"), "accessId", "YOUR_ACCESS_ID",
				"regUserId", userId, "regUserName", u.s("regUserName"), "mobileNo", u.s("mobileNo"), "buildingName", h.s("buildingName"),
				"numberId", numberId, "numberName", h.s("numberName"), "cellId", h.s("cellId"), "cellName", h.s("cellName"), "suitStateId", "0",
				"suitStateName", "待处理", "stateSort", "0", "starttime", start, "starttimeStamp", String.valueOf(millis(start)),
				"suitContent", content, "userRecontent", "", "suitResult", new ArrayList<Row>(), "imgList", new ArrayList<Row>()));
		r.put("suitReply", Row.of("suitWorkId", r.s("suitWorkId"), "replyContent", "", "replyContent2", "", "userId", "", "userName", "",
				"replyTimeStamp", "", "replyTime", ""));
		return r;
	}

	private void seedSuit(int state, String content, double daysAgo) {
		Row r = newSuit("1", "1", String.valueOf(state + 1), content, t(daysAgo));
		String id = r.s("suitWorkId");
		r.list("imgList").add(Row.of("imgId", "s" + id, "suitWorkId", id, "repairWorkId", id, "imgUrl", "/upload/suit" + id + ".png",
				"imgUrlFull", img("suit" + id)));
		String[] names = { "待处理", "已回复", "已评价" };
		r.put("suitStateId", String.valueOf(state));
		r.put("stateSort", String.valueOf(state));
		r.put("suitStateName", names[state]);
		if (state >= 1) {
			String rt = t(daysAgo - 0.5);
			r.put("suitReply", Row.of("suitWorkId", id, "replyContent", "已安排相关人员处理，感谢您的反馈", "replyContent2", "物业主任已督办",
					"userId", "9001", "userName", "物业客服", "replyTimeStamp", String.valueOf(millis(rt)), "replyTime", rt));
		}
		if (state == 2) {
			r.put("userRecontent", "处理及时");
			r.list("suitResult").add(Row.of("dimensionId", "0", "dimensionName", "处理速度", "suitWorkId", id, "score", "4"));
			r.list("suitResult").add(Row.of("dimensionId", "1", "dimensionName", "处理结果", "suitWorkId", id, "score", "5"));
		}
	}

	Row newOrder(Row u, Row shop, int payType, String name, String phone, String address, String remark) {
		String st = StubServer.fmt(System.currentTimeMillis());
		return orders.insert(Row.of("accessId", "YOUR_ACCESS_ID", "regUserId", u.s("regUserId"), "regUserName", u.s("regUserName"),
				"starttime", st, "starttimeStamp", String.valueOf(millis(st)), "stateId", 0, "stateName", "待付款", "shopId", shop.s("shopId"),
				"shopName", shop.s("shopName"), "totalPrice", "0.00", "payTimeStamp", "", "sendTimeStamp", "", "payType", payType,
				"payTypeName", payType == 1 ? "在线支付" : "货到付款", "receivingUserName", name, "phone", phone, "receivingAddress", address,
				"remark", remark, "commodityList", new ArrayList<Row>()));
	}

	void addLine(Row order, Row c, int num, String sku) {
		double price = Double.parseDouble(c.s("price"));
		order.list("commodityList").add(Row.of("num", num, "price", price, "commodityId", c.s("commodityId"), "commodityName",
				c.s("commodityName"), "orderId", order.s("orderId"), "imgUrlFull", c.list("imgList").get(0).s("imgUrlFull"), "skuName", sku));
		order.put("totalPrice", String.format("%.2f", Double.parseDouble(order.s("totalPrice")) + price * num));
	}

	private void seedOrder(String shopId, String commodityId, int num, int state, int payType) {
		Row o = newOrder(users.find("1"), shops.find(shopId), payType, "张三", "13800000001", "龙兴花园1号楼101", "");
		addLine(o, commodities.find(commodityId), num, "");
		o.put("stateId", state);
		o.put("stateName", state == 0 ? "待付款" : state == 1 ? "已付款" : "交易关闭");
		o.put("starttime", t(state + 1));
	}
}
