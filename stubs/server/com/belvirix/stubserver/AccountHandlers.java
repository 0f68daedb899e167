// Stand-in backend: accounts, registration, houses, avatar, sign-in points, version and lottery.
package com.belvirix.stubserver;

import static com.belvirix.stubserver.StubServer.Fail;
import static com.belvirix.stubserver.StubServer.Req;
import static com.belvirix.stubserver.StubServer.fmt;
import static com.belvirix.stubserver.StubServer.head;
import static com.belvirix.stubserver.StubServer.html;
import static com.belvirix.stubserver.StubServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AccountHandlers {
	private final Store st;

	AccountHandlers(Store st) {
		this.st = st;
	}

	void register(Map<String, StubServer.Handler> m) {
		m.put("params/findAllCity.htm", q -> ok(st.cities));
		m.put("params/findCellListByCity.htm", this::cellTree);
		m.put("regUser/createRegCode.htm", this::createRegCode);
		m.put("regUser/regUser.htm", this::regUser);
		m.put("regUser/invitationCodeReg.htm", this::invitationReg);
		m.put("regUser/login.htm", this::login);
		m.put("regUser/findPassword.htm", this::findPassword);
		m.put("regUser/findRegUserInfoByUserId.htm", q -> ok(userOut(st.users.must(q.need("userId"), "用户"))));
		m.put("regUser/modiUserInfo.htm", this::modiUserInfo);
		m.put("regUser/bindOtherHouse.htm", this::bindOtherHouse);
		m.put("regUser/createInvitationCode.htm", this::createInvitation);
		m.put("regUser/findUserHouseList.htm", this::family);
		m.put("regUser/delUserHouseList.htm", this::delFamily);
		m.put("regUser/changeUserPhoto.htm", this::changePhoto);
		m.put("integral/signin.htm", this::signin);
		m.put("sysUpdate/findSysUpdate.htm", q -> {
			List<Row> l = st.releases.where("sysType", q.need("sysType"));
			if (l.isEmpty())
				throw new Fail("0002", "没有版本信息");
			return ok(l.get(l.size() - 1));
		});
		m.put("app/lottery.htm", this::lottery);
	}

	private Object cellTree(Req q) {
		List<Row> out = new ArrayList<Row>();
		for (Row c : st.cells.where("_cityId", q.need("cityId"))) {
			List<Row> bl = new ArrayList<Row>();
			for (Row b : st.buildings.where("_cellId", c.s("cellId"))) {
				List<Row> ul = new ArrayList<Row>();
				for (Row u : st.units.where("_buildingId", b.s("buildingId"))) {
					List<Row> hl = new ArrayList<Row>();
					for (Row h : st.houses.where("_unitId", u.s("unitId")))
						hl.add(Row.of("numberId", h.s("numberId"), "numberName", h.s("numberName")));
					ul.add(Row.of("unitName", u.s("unitName"), "subList", hl));
				}
				bl.add(Row.of("buildingName", b.s("buildingName"), "subList", ul));
			}
			out.add(Row.of("cellName", c.s("cellName"), "companyName", c.s("companyName"), "subList", bl));
		}
		return ok(out);
	}

	private Row houseOut(Row b) {
		Row h = st.houseInfo(b.s("numberId"));
		return Row.of("numberId", h.s("numberId"), "regUserId", b.s("regUserId"), "buildingId", h.s("buildingId"), "cellId", h.s("cellId"),
				"numberName", h.s("numberName"), "buildingName", h.s("buildingName"), "cellName", h.s("cellName"), "phone", h.s("phone"),
				"userTypeId", b.s("userTypeId"), "userTypeName", b.s("userTypeName"), "userStateId", b.get("userStateId"),
				"userStateName", b.s("userStateName"));
	}

	private Row userOut(Row u) {
		Row r = u.copy();
		List<Row> hs = new ArrayList<Row>();
		for (Row b : st.bindings.where("regUserId", u.s("regUserId")))
			hs.add(houseOut(b));
		r.put("rhUserHouseList", hs);
		return r;
	}

	private Row byMobile(String mobile) {
		List<Row> l = st.users.where("mobileNo", mobile);
		return l.isEmpty() ? null : l.get(0);
	}

	private void checkCode(String mobile, String code) {
		if (!code.equals(st.regCodes.get(mobile)))
			throw new Fail("验证码错误");
		if (byMobile(mobile) != null)
			throw new Fail("该手机号已注册");
	}

	private Row newUser(String mobile, String name, String nick, String password) {
		return st.users.insert(Row.of("accessId", "YOUR_ACCESS_ID", "mobileNo", mobile, "regUserName", name, "idCardLast4", "",
				"starttime", fmt(System.currentTimeMillis()), "lastLoginTime", "", "photoFull", "", "nickName", nick, "loginCount", "0",
				"remainingIntegral", 0, "_password", password, "_signDay", ""));
	}

	private Object createRegCode(Req q) {
		String mobile = q.need("mobileNo");
		if (!mobile.matches("1\\d{10}"))
			throw new Fail("手机号码格式不正确");
		String code = st.code();
		st.regCodes.put(mobile, code);
		StubServer.SMS.put(mobile, code);
		return head("0000", "验证码已发送");
	}

	private Object regUser(Req q) {
		String mobile = q.need("mobileNo"), numberId = q.need("numberId"), name = q.need("regUserName"), pw = q.need("password");
		checkCode(mobile, q.need("validateCode"));
		st.house(numberId);
		List<Row> owners = st.bindings.where("numberId", numberId, "userTypeId", "0", "userStateId", "1");
		if (!owners.isEmpty()) {
			Row o = st.users.find(owners.get(0).s("regUserId"));
			if (!o.is("regUserName", name) || !o.is("idCardLast4", q.p("idCardLast4")))
				throw new Fail("业主姓名或身份证后四位不符");
		}
		Row u = newUser(mobile, name, q.p("nickName"), pw);
		boolean hasOwner = !st.bindings.where("numberId", numberId, "userTypeId", "0").isEmpty();
		String type = q.p("userTypeId").isEmpty() ? (hasOwner ? "1" : "0") : q.p("userTypeId");
		st.bind(u.s("regUserId"), numberId, type, 0);
		st.regCodes.remove(mobile);
		Row r = ok(userOut(u));
		((Row) r.get("header")).put("msg", "注册成功，请等待物业审核");
		return r;
	}

	private Object invitationReg(Req q) {
		String mobile = q.need("mobileNo"), code = q.need("invitationCode"), pw = q.need("password");
		checkCode(mobile, q.need("validateCode"));
		List<Row> inv = st.invitations.where("code", code, "_used", "");
		if (inv.isEmpty())
			throw new Fail("邀请码无效");
		Row in = inv.get(0);
		if (!in.s("mobileNo").isEmpty() && !in.is("mobileNo", mobile))
			throw new Fail("邀请码与手机号不符");
		Row u = newUser(mobile, mobile, "", pw);
		u.put("lastLoginTime", fmt(System.currentTimeMillis()));
		u.put("loginCount", "1");
		st.bind(u.s("regUserId"), in.s("numberId"), q.p("userTypeId").isEmpty() ? "2" : q.p("userTypeId"), 1);
		in.put("_used", "1");
		st.regCodes.remove(mobile);
		return ok(userOut(u));
	}

	private Object login(Req q) {
		Row u = byMobile(q.need("mobileNo"));
		if (u == null)
			throw new Fail("用户不存在");
		if (!u.is("_password", q.need("password")))
			throw new Fail("密码错误");
		Row out = userOut(u);
		if (out.list("rhUserHouseList").isEmpty())
			throw new Fail("该账号未绑定房屋");
		u.put("lastLoginTime", fmt(System.currentTimeMillis()));
		u.put("loginCount", String.valueOf(Integer.parseInt(u.s("loginCount")) + 1));
		return ok(userOut(u));
	}

	private Object findPassword(Req q) {
		Row u = byMobile(q.need("mobileNo"));
		if (u == null)
			throw new Fail("该手机号未注册");
		StubServer.SMS.put(u.s("mobileNo"), u.s("_password"));
		return head("0000", "密码已发送至手机");
	}

	private Object modiUserInfo(Req q) {
		Row u = st.users.must(q.need("regUserId"), "用户");
		if (!q.p("password").isEmpty()) {
			if (!u.is("_password", q.p("oldPassword")))
				throw new Fail("原密码错误");
			u.put("_password", q.p("password"));
		}
		if (q.p.containsKey("nickName"))
			u.put("nickName", q.p("nickName"));
		return head("0000", "修改成功");
	}

	private Object bindOtherHouse(Req q) {
		String userId = q.need("regUserId"), numberId = q.need("numberId"), type = q.need("userTypeId");
		st.users.must(userId, "用户");
		st.house(numberId);
		if (!st.bindings.where("regUserId", userId, "numberId", numberId).isEmpty())
			throw new Fail("您已绑定该房屋");
		List<Row> owners = st.bindings.where("numberId", numberId, "userTypeId", "0", "userStateId", "1");
		int state = 0;
		if (!owners.isEmpty()) {
			Row o = st.users.find(owners.get(0).s("regUserId"));
			if (!o.is("regUserName", q.p("rUserName")) || !o.is("idCardLast4", q.p("idCardLast4")))
				throw new Fail("业主姓名或身份证后四位不符");
			state = 1;
		}
		st.bind(userId, numberId, type, state);
		return head("0000", state == 1 ? "绑定成功" : "已提交，等待物业审核");
	}

	private Object createInvitation(Req q) {
		String userId = q.need("regUserId"), numberId = q.need("numberId"), mobile = q.p("mobileNo");
		if (!mobile.matches("1\\d{10}"))
			throw new Fail("请输入正确的被邀请人手机号");
		if (st.bindings.where("regUserId", userId, "numberId", numberId, "userStateId", "1").isEmpty())
			throw new Fail("您不是该房屋的认证住户");
		String code = st.code();
		st.invitations.insert(Row.of("code", code, "numberId", numberId, "mobileNo", mobile, "inviterId", userId, "_used", ""));
		StubServer.SMS.put(mobile, code);
		return head("0000", "邀请码已发送");
	}

	private Object family(Req q) {
		List<Row> out = new ArrayList<Row>();
		for (Row b : st.bindings.where("numberId", q.need("numberId"))) {
			Row r = houseOut(b), u = st.users.find(b.s("regUserId"));
			r.put("userStateId", b.s("userStateId"));
			r.put("regUserName", u.s("regUserName"));
			r.put("mobileNo", u.s("mobileNo"));
			r.put("unitName", st.houseInfo(b.s("numberId")).s("unitName"));
			out.add(r);
		}
		return ok(out);
	}

	private Object delFamily(Req q) {
		List<Row> l = st.bindings.where("numberId", q.need("numberId"), "regUserId", q.need("regUserId"));
		if (l.isEmpty())
			throw new Fail("该成员不存在");
		st.bindings.removeAll(l);
		return head("0000", "删除成功");
	}

	private Object changePhoto(Req q) {
		Row u = st.users.must(q.need("regUserId"), "用户");
		byte[] f = q.files.get("file");
		if (f == null)
			throw new Fail("请上传头像图片");
		u.put("photoFull", st.base + st.save(f, "avatar" + u.s("regUserId")));
		return ok(u.s("photoFull"));
	}

	private Object signin(Req q) {
		Row u = st.users.must(q.need("userId"), "用户");
		String today = fmt(System.currentTimeMillis()).substring(0, 10);
		if (u.is("_signDay", today))
			throw new Fail("0006", "今天已经签到过了");
		u.put("_signDay", today);
		u.put("remainingIntegral", (Integer) u.get("remainingIntegral") + 1);
		return head("0000", "签到成功，积分+1");
	}

	private Object lottery(Req q) {
		Row u = st.users.must(q.need("userId"), "用户");
		return html("幸运转盘", "<p>您目前有<b id=\"points\">" + u.get("remainingIntegral") + "</b>积分</p>");
	}
}
