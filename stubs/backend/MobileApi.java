// Stand-in for the vendor's tracking server: the operations of /Service/MobileAPI.asmx. Each reply is
// computed from the request's parameters and the store; writes change the store. Commands to a car's
// terminal (lock, power, locate, listen, tracking) are recorded in "commands" and done once the
// terminal is online and terminal.replyMs has passed (settle()).
package backend;

import static backend.Store.b;
import static backend.Store.d;
import static backend.Store.l;
import static backend.Store.s;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class MobileApi {
	private static final int PAGE = 20;
	private static final String[] SYSTEMS = { "底盘系统", "动力系统", "车身系统", "通讯系统" };
	private static final int MOVE_ALARM = 1;

	private final Store db;
	private final Map<String, String> named;
	private final Map<String, String> params = new HashMap<>();
	private final List<String> args;
	private final String host;

	/** params in request order; a value holding a JSON object also lends its keys (CarSetting's Obj, the helper's settings). */
	MobileApi(Store db, LinkedHashMap<String, String> request, String host) {
		this.db = db;
		this.host = host;
		named = request;
		args = new ArrayList<>(request.values());
		request.forEach((k, v) -> params.put(k.toLowerCase(), v));
		for (String v : args)
			if (v.trim().startsWith("{"))
				try {
					JsonParser.parseString(v).getAsJsonObject().entrySet().forEach(e -> params.putIfAbsent(e.getKey().toLowerCase(),
							e.getValue().isJsonNull() ? "" : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
				} catch (RuntimeException e) {
					// not JSON after all: the value stays a plain parameter
				}
	}

	/** The result text of the operation, or null when the server has no such operation. */
	String call(String op) {
		settle();
		switch (op.toLowerCase()) {
		// account
		case "login": return login();
		case "register": return register();
		case "setfirstlogin": return setFirstLogin();
		case "setandroidtoken": return setAndroidToken();
		case "getyzm": return getYzm();
		case "updatepwd": return updatePwd();
		case "modifypassword": return modifyPassword();
		case "updateuserinfo": return updateUserInfo();
		case "feedsugestion": return feedback();
		// cars and their settings
		case "bindtermserial": return bind();
		case "getnewcar": return newCar();
		case "unbindtermserial": return unbind();
		case "getcarlist": return carList();
		case "updatecar": return updateCar();
		case "updatealarmnumber": return updateAlarmNumber();
		case "enabmessage": return enableMessage();
		case "setislock": return setLock();
		case "getterminalstatuslist": return terminalStatus();
		case "getcarsetting": return carSetting();
		case "updatecarsettingfile": case "carsetting": case "updatecarsettingcare": case "updatecarsettingcheck": return updateSetting();
		case "getcarmodellist": return modelList();
		case "carexamination": return examination();
		// trips, faults, alarms, violations, points
		case "getdrivelist": return driveList();
		case "getdriverfmtlist": return driveStats();
		case "requestcarpath": return carPath();
		case "requestcarpatharray": return carPathPoints();
		case "getfaultlist": return faultList();
		case "getdtcdetail": return dtcDetail();
		case "getmalarmlist": return moveAlarms(true);
		case "getmovealarm": return moveAlarms(true);
		case "getalarmloglist": return alarmLog();
		case "getviolatelogs": return violations();
		case "getviolatelog": return searchViolations();
		case "getpointdtl": return points();
		case "getmyprizes": return prizes();
		case "getcurrcjlst": return lotteries();
		// positions, fences and terminal commands
		case "requstlocation": return location();
		case "requestallcarsloc": return allLocations();
		case "gethistorylist": return history();
		case "setfenceradious": return setFence();
		case "requestpreviousefence": return fence();
		case "operateoilpower": return power();
		case "getoperateoilpowerresult": return powerResult();
		case "getposition": return locateNow();
		case "locate": return locate();
		case "locate_getlocation": return locateResult();
		case "setromotelisten": return listen();
		case "gettracking": return tracking();
		case "gettrackingsub": return trackingPoints();
		case "getinstruction": return instructions();
		default: return null;
		}
	}

	// ---- account ----

	private String login() {
		JsonObject u = db.first("users", "LoginName", arg("UserName", 0));
		if (u == null)
			return a(2, "用户不存在");
		if (!s(u, "Password").equals(arg("Password", 1)))
			return a(1, "密码错误");
		List<JsonObject> cars = carsOf(u);
		JsonArray carRows = new JsonArray(), settings = new JsonArray();
		for (JsonObject c : cars) {
			carRows.add(carRow(c));
			settings.add(settingRow(c));
		}
		JsonObject r = new JsonObject();
		r.add("user", Store.pick(u, "UserID", "UserName", "ShowName", "Mobile", "Province", "City"));
		r.add("cars", carRows);
		r.add("carsSettings", settings);
		r.add("drive", cars.isEmpty() ? new JsonObject() : firstOr(trips(cars.get(0), false), t -> tripRow(t)));
		r.add("fault", cars.isEmpty() ? new JsonObject() : firstOr(faults(s(cars.get(0), "TermSerial"), "false", ""), this::fault));
		return a(0, r.toString());
	}

	private String register() {
		String name = arg("UserName", 0), pwd = arg("LoginPwd", 1);
		if (name.isEmpty() || pwd.isEmpty())
			return a(1, "用户名和密码不能为空");
		if (db.first("users", "LoginName", name) != null)
			return a(1, "该用户名已被注册");
		JsonObject car = db.first("cars", "TermSerial", arg("Tid", 2));
		String refused = bindRefusal(car, arg("TPassword", 3));
		if (refused != null)
			return a(1, refused);
		JsonObject u = new JsonObject();
		u.addProperty("UserID", db.nextId("users", "UserID"));
		u.addProperty("LoginName", name);
		u.addProperty("Password", pwd);
		for (String k : new String[] { "UserName", "ShowName", "Province", "City" })
			u.addProperty(k, "");
		u.addProperty("Mobile", arg("AlarmMobile", 5));
		db.add("users", u);
		bindTo(car, u, arg("CarNo", 4), arg("AlarmMobile", 5));
		return a(0, "注册成功");
	}

	/** The first-login profile: the user by UID, the car by Tid (else the user's first). */
	private String setFirstLogin() {
		JsonObject u = user(p("UID"));
		if (u == null)
			return "fail";
		List<JsonObject> cars = carsOf(u);
		JsonObject car = carByTid(p("Tid"));
		if (car == null && !cars.isEmpty())
			car = cars.get(0);
		String name = p("UserName");
		u.addProperty("UserName", name.isEmpty() ? s(u, "LoginName") : name);
		setIfGiven(u, "Province", p("Province"));
		setIfGiven(u, "City", p("City"));
		if (car != null) {
			String[][] fields = { { "CarNo", "CarNo" }, { "Brand", "Brand" }, { "Model", "Model" }, { "VIN", "Vin" }, { "EngineNo", "EngineNo" },
					{ "AlarmMobile", "AlarmMobile" }, { "Province", "Province" }, { "City", "City" } };
			for (String[] f : fields)
				setIfGiven(car, f[0], p(f[1]));
		}
		return "success";
	}

	private String setAndroidToken() {
		JsonObject u = user(arg("UID", 0));
		if (u == null)
			return a(1, "用户不存在");
		u.addProperty("PushUserID", arg("UserID", 1));
		u.addProperty("PushChannelID", arg("ChannelID", 2));
		return a(0, "ok");
	}

	/** Sends (records) a 6-digit code for the alarm mobile of a bound car; "ok" starts the client's countdown. */
	private String getYzm() {
		String mobile = arg("AlarmMobile", 0);
		if (ownerOfMobile(mobile) == null)
			return "该手机号码未绑定终端";
		// The code is only stored in the "sms" list, where Backend.store() lets a test read it
		// back; the real server has to deliver it to the mobile by SMS, since that is the only way
		// a user can learn the code that UpdatePwd then checks.
		JsonObject sms = new JsonObject();
		sms.addProperty("Mobile", mobile);
		sms.addProperty("Code", String.format("%06d", (int) (Math.random() * 1000000)));
		sms.addProperty("At", System.currentTimeMillis());
		db.add("sms", sms);
		return "ok";
	}

	private String updatePwd() {
		String mobile = arg("AlarmMobile", 0);
		JsonObject u = ownerOfMobile(mobile);
		if (u == null)
			return "NoUser";
		List<JsonObject> codes = db.where("sms", o -> s(o, "Mobile").equals(mobile));
		if (codes.isEmpty() || !s(codes.get(codes.size() - 1), "Code").equals(arg("Yzm", 2)))
			return "YzmRrror";
		if (System.currentTimeMillis() - l(codes.get(codes.size() - 1), "At") > 5 * 60000)
			return "TimeOut";
		u.addProperty("Password", arg("NewPwd", 1));
		return "OK";
	}

	private String modifyPassword() {
		JsonObject u = user(arg("UserID", 0));
		if (u == null)
			return a(1, "用户不存在");
		if (!s(u, "Password").equals(arg("OldPwd", 1)))
			return a(1, "原密码错误");
		if (arg("NewPwd", 2).isEmpty())
			return a(1, "新密码不能为空");
		u.addProperty("Password", arg("NewPwd", 2));
		return a(0, "修改成功");
	}

	private String updateUserInfo() {
		JsonObject u = user(arg("userId", 0));
		if (u == null)
			return "fail";
		u.addProperty("ShowName", arg("showName", 1));
		u.addProperty("Mobile", arg("phoneNum", 2));
		u.addProperty("Province", arg("province", 3));
		u.addProperty("City", arg("city", 4));
		return "success";
	}

	private String feedback() {
		if (arg("content", 2).trim().isEmpty())
			return a(1, "反馈内容不能为空");
		JsonObject f = new JsonObject();
		f.addProperty("UserID", arg("userid", 0));
		f.addProperty("UserName", arg("username", 1));
		f.addProperty("Content", arg("content", 2));
		f.addProperty("Time", Store.now());
		db.add("feedback", f);
		return a(0, "感谢您的反馈");
	}

	// ---- cars and settings ----

	private String bind() {
		JsonObject u = user(arg("UserID", 0));
		if (u == null)
			return a(1, "用户不存在");
		JsonObject car = db.first("cars", "TermSerial", arg("Tid", 1));
		String refused = bindRefusal(car, arg("TPassword", 2));
		if (refused != null)
			return a(1, refused);
		bindTo(car, u, arg("CarNo", 3), arg("AlarmMobile", 4));
		return a(0, s(car, "CarsID"));
	}

	private String newCar() {
		JsonObject car = carByTid(arg("TID", 0));
		if (car == null || l(car, "UserID") == 0)
			return a(1, "终端未绑定");
		JsonObject r = new JsonObject();
		r.add("car", carRow(car));
		r.add("carsetting", settingRow(car));
		return a(0, r.toString());
	}

	private String unbind() {
		JsonObject car = carById(arg("CarID", 1));
		if (car == null || !s(car, "UserID").equals(arg("UserID", 0)))
			return a(1, "非本人车辆，无法解除绑定");
		car.addProperty("UserID", 0);
		car.addProperty("BindID", 0);
		return a(0, "解除绑定成功");
	}

	private String carList() {
		JsonObject u = user(arg("UserID", 0));
		if (u == null)
			return a(1, "用户不存在");
		JsonArray rows = new JsonArray();
		carsOf(u).forEach(c -> rows.add(carRow(c)));
		return a(0, rows.toString());
	}

	/** Plain replies: success, haveTerm (the terminal is another car's), haveSIM (the SIM is another car's). */
	private String updateCar() {
		JsonObject car = carById(arg("carID", 0));
		if (car == null)
			return "error";
		String tid = arg("terminalNum", 1), sim = arg("SIMNo", 3);
		JsonObject other = carByTid(tid);
		if (!tid.isEmpty() && other != null && other != car)
			return "haveTerm";
		other = db.first("cars", "SIMNO", sim);
		if (!sim.isEmpty() && other != null && other != car)
			return "haveSIM";
		setIfGiven(car, "TermSerial", tid);
		car.addProperty("CarNo", arg("carNo", 2));
		car.addProperty("SIMNO", sim);
		return "success";
	}

	/** carID and mobileNo may be comma lists of the same length (one number per car). */
	private String updateAlarmNumber() {
		String[] ids = arg("carID", 0).split(","), mobiles = arg("mobileNo", 1).split(",", -1);
		if (ids.length != mobiles.length)
			return "error";
		List<JsonObject> cars = new ArrayList<>();
		for (String id : ids) {
			JsonObject car = carById(id.trim());
			if (car == null)
				return "error";
			cars.add(car);
		}
		for (int i = 0; i < ids.length; i++)
			cars.get(i).addProperty("AlarmMobile", mobiles[i].trim());
		return "success";
	}

	private String enableMessage() {
		JsonObject car = carByTid(arg("tid", 0));
		if (car == null)
			return a(1, "终端不存在");
		car.addProperty("IsUseTCDX", arg("flag", 1).equalsIgnoreCase("true"));
		car.addProperty("UserTCDXChangeTime", Store.now());
		return a(0, "设置成功");
	}

	/** The 24-hour alarm lock: resultType 0 done, 1 the terminal is not the user's. */
	private String setLock() {
		JsonObject car = carByTid(arg("termunalNum", 1));
		if (car == null || !s(car, "UserID").equals(arg("userid", 0)))
			return "[{\"resultType\":1}]";
		boolean lock = arg("isLock", 2).equalsIgnoreCase("true");
		car.addProperty("IsLock", lock);
		car.addProperty("LockChangeTime", Store.now());
		command(car, "lock", String.valueOf(lock), null).addProperty("Done", true);
		return "[{\"resultType\":0}]";
	}

	/** 0 online+unlocked, 1 online+locked, 2 offline+unlocked, 3 offline+locked; the www.mobile-api host wraps it in {ResultFlag, ResultMsg}. */
	private String terminalStatus() {
		JsonObject car = carByTid(arg("terminalserial", 3));
		boolean wrapped = host.startsWith("www.mobile-api.");
		if (car == null)
			return wrapped ? a(1, "终端不存在") : "error";
		String code = String.valueOf((b(car, "IsOnline") ? 0 : 2) + (b(car, "IsLock") ? 1 : 0));
		return wrapped ? a(0, code) : code;
	}

	private String carSetting() {
		JsonObject car = carByTid(arg("Tid", 0));
		if (car == null)
			return a(1, "终端不存在");
		JsonObject r = settingRow(car);
		r.addProperty("IsNoPath", b(car, "IsNoPath"));
		for (String k : car.keySet())
			if (k.startsWith("MT_") || k.startsWith("CK_"))
				r.add(k, car.get(k));
		return a(0, r.toString());
	}

	/**
	 * UpdateCarSettingFile (value codes or display texts for Brand/Series/Model; ID = CarsID, which is
	 * also the setting's ID), CarSetting (Obj JSON plus Tid), UpdateCarSettingCare/Check (MT_/CK_ fields)
	 * and the helper's form (the settings JSON plus IsNoPath): every field given is written.
	 */
	private String updateSetting() {
		JsonObject car = carByTid(p("Tid"));
		if (car == null)
			car = carById(p("ID"));
		if (car == null)
			return a(1, "车辆不存在");
		String[] levels = { "Brand", "Series", "Model" };
		for (int i = 0; i < levels.length; i++) {
			String v = p(levels[i]);
			if (params.containsKey(levels[i].toLowerCase()) && !v.isEmpty()) {
				final int type = i + 1;
				List<JsonObject> item = db.where("models", m -> l(m, "type") == type && s(m, "ItemValue").equals(v));
				car.addProperty(levels[i], item.isEmpty() ? v : s(item.get(0), "ItemText"));
				if (!item.isEmpty())
					car.addProperty(levels[i] + "Value", v);
			}
			setIfGiven(car, levels[i] + "Value", p(levels[i] + "Value"));
		}
		String[][] fields = { { "CarType", "CarType" }, { "EngineNo", "EngineNo" }, { "VIN", "VIN" }, { "CerNo", "CerNo" }, { "CarNo", "CarNo" },
				{ "AlarmMobile", "AlarmNo" }, { "AlarmMobile", "AlarmMobile" }, { "Province", "Province" }, { "City", "City" } };
		for (String[] f : fields)
			if (params.containsKey(f[1].toLowerCase()))
				car.addProperty(f[0], p(f[1]));
		if (params.containsKey("isnopath"))
			car.addProperty("IsNoPath", p("IsNoPath").equalsIgnoreCase("true"));
		for (Map.Entry<String, String> e : named.entrySet())
			if (e.getKey().startsWith("MT_") || e.getKey().startsWith("CK_"))
				car.addProperty(e.getKey(), e.getValue());
		return a(0, "修改成功");
	}

	private String modelList() {
		long type = (long) Double.parseDouble(orZero(arg("type", 0)));
		String parent = arg("parent", 1);
		JsonArray items = new JsonArray();
		for (JsonObject m : db.where("models", m -> l(m, "type") == type && s(m, "parent").equals(parent)))
			items.add(Store.pick(m, "ItemValue", "ItemText"));
		return a(0, items.toString());
	}

	/** A check of the four systems against the car's current faults. */
	private String examination() {
		JsonObject car = carByTid(arg("Tid", 0));
		if (car == null)
			return a(1, "终端不存在");
		List<JsonObject> current = faults(s(car, "TermSerial"), "false", "");
		JsonArray items = new JsonArray();
		for (String system : SYSTEMS) {
			StringBuilder found = new StringBuilder();
			for (JsonObject f : current)
				if (s(fault(f), "Category").equals(system))
					found.append(found.length() > 0 ? "；" : "").append(s(f, "FCode")).append(" ").append(s(fault(f), "Meaning"));
			JsonObject item = new JsonObject();
			item.addProperty("ItemName", system);
			item.addProperty("IsNormal", found.length() == 0);
			item.addProperty("Description", found.length() == 0 ? "正常" : found.toString());
			items.add(item);
		}
		long end = System.currentTimeMillis();
		JsonObject r = new JsonObject();
		r.addProperty("CheckDate_Start", Store.format(end - 8000, Store.TIME));
		r.addProperty("CheckDate_End", Store.format(end, Store.TIME));
		r.addProperty("TotalCheckNum", db.all("dtc").size());
		r.addProperty("AbnormalNum", current.size());
		r.addProperty("Score", Math.max(0, 100 - 15 * current.size()));
		r.add("LstDtl", items);
		return a(0, r.toString());
	}

	// ---- trips and statistics ----

	private String driveList() {
		JsonObject car = carByTid(arg("Tid", 0));
		if (car == null)
			return a(1, "终端不存在");
		JsonArray rows = new JsonArray();
		for (JsonObject t : Store.page(trips(car, arg("IsShowShort", 3).equalsIgnoreCase("true")), pageNo(arg("start", 2)), PAGE))
			rows.add(tripRow(t));
		return a(0, rows.toString());
	}

	/** Trips summed per day (1), week (2), month (3) or year (4), newest first. */
	private String driveStats() {
		JsonObject car = carByTid(arg("Tid", 0));
		if (car == null)
			return a(1, "终端不存在");
		int type = (int) Double.parseDouble(orZero(arg("iDateType", 2)));
		Map<Long, List<JsonObject>> periods = new LinkedHashMap<>();
		for (JsonObject t : trips(car, true))
			periods.computeIfAbsent(bounds(Store.time(s(t, "StartTime")), type)[0], k -> new ArrayList<>()).add(0, t);
		JsonArray rows = new JsonArray();
		for (Long start : Store.page(new ArrayList<>(periods.keySet()), pageNo(arg("start", 1)), PAGE)) {
			long[] b = bounds(start, type);
			JsonObject row = drive(periods.get(start), Store.format(b[0], Store.TIME), Store.format(b[1], Store.TIME),
					s(car, "TermSerial") + "-" + type + "-" + Store.format(b[0], "yyyyMMdd"));
			rank(row, type);
			rows.add(row);
		}
		return a(0, rows.toString());
	}

	/** The trips of one day (yyyy-MM-dd), or of the latest day with trips when the date is empty. */
	private String carPath() {
		JsonObject car = carByTid(arg("tid", 0));
		if (car == null)
			return a(1, "终端不存在");
		List<JsonObject> trips = trips(car, true);
		String day = arg("date", 1).trim();
		if (day.isEmpty() && !trips.isEmpty())
			day = s(trips.get(0), "StartTime");
		long[] b = bounds(Store.time(day), 1);
		JsonArray rows = new JsonArray();
		Collections.reverse(trips);
		for (JsonObject t : trips)
			if (Store.time(s(t, "StartTime")) >= b[0] && Store.time(s(t, "StartTime")) <= b[1])
				rows.add(tripRow(t));
		return a(0, rows.toString());
	}

	/** The track points of a trip (by SID, else between start and stop); hidden mode (IsNoPath) records none. */
	private String carPathPoints() {
		JsonObject car = carByTid(arg("tid", 1));
		if (car == null)
			return a(1, "[]");
		if (b(car, "IsNoPath"))
			return a(2, "隐身模式已开启，未记录行车轨迹");
		JsonObject trip = db.first("trips", "SID", arg("sid", 0));
		String start = trip != null ? s(trip, "StartTime") : arg("start", 2), stop = trip != null ? s(trip, "StopTime") : arg("stop", 3);
		JsonArray points = new JsonArray();
		for (JsonObject pos : track(s(car, "TermSerial"), Store.time(start), Store.time(stop)))
			points.add(point(pos));
		return a(0, points.toString());
	}

	// ---- faults, alarms, violations, points, prizes ----

	private String faultList() {
		List<JsonObject> list = faults(p("Tid"), p("IsClear"), p("FID"));
		JsonArray rows = new JsonArray();
		for (JsonObject f : params.containsKey("start") ? Store.page(list, pageNo(p("start")), PAGE) : list)
			rows.add(fault(f));
		return a(0, rows.toString());
	}

	private String dtcDetail() {
		String code = arg("fCode", 0).trim().toUpperCase();
		JsonObject def = db.first("dtc", "FCode", code);
		if (def == null)
			return a(1, "未找到故障码" + code);
		return a(0, def.toString());
	}

	/** Move alarms of a terminal, newest first: GetMAlarmList and GetMoveAlarm wrap them in the usual envelope. */
	private String moveAlarms(boolean wrapped) {
		JsonObject car = carByTid(p("Tid"));
		List<JsonObject> list = car == null ? new ArrayList<>()
				: db.where("alarms", o -> s(o, "Tid").equals(s(car, "TermSerial")) && l(o, "AlarmType") == MOVE_ALARM);
		list.sort(Store.byTime("AlarmTime").reversed());
		JsonArray rows = new JsonArray();
		for (JsonObject o : Store.page(list, pageNo(p("start")), PAGE)) {
			JsonObject r = withCorrection(Store.pick(o, "Longitude", "Latitude", "Location", "Tid", "IsPush"));
			r.add("OccurTime", o.get("AlarmTime"));
			r.addProperty("IsGPS", b(o, "IsGPS") ? 1 : 0);
			r.addProperty("CarNo", s(car, "CarNo"));
			rows.add(r);
		}
		return wrapped ? (car == null ? a(1, "终端不存在") : a(0, rows.toString())) : rows.toString();
	}

	/** terminalID may name a terminal or, as the client sends it, a user (all of the user's cars). */
	private String alarmLog() {
		String id = arg("terminalID", 2), type = arg("alarmType", 3);
		JsonObject u = user(id);
		List<String> tids = new ArrayList<>();
		if (carByTid(id) != null)
			tids.add(id);
		else if (u != null)
			carsOf(u).forEach(c -> tids.add(s(c, "TermSerial")));
		long from = Store.time(arg("beginTime", 4)), to = Store.time(arg("endTime", 5));
		List<JsonObject> list = db.where("alarms", o -> tids.contains(s(o, "Tid")) && (type.isEmpty() || s(o, "AlarmType").equals(type))
				&& Store.time(s(o, "AlarmTime")) >= from && (to < 0 || Store.time(s(o, "AlarmTime")) <= to));
		list.sort(Store.byTime("AlarmTime").reversed());
		JsonArray rows = new JsonArray();
		for (JsonObject o : Store.page(list, Long.parseLong(orZero(arg("pageIndex", 0))), Long.parseLong(orZero(arg("pageSize", 1))))) {
			JsonObject car = carByTid(s(o, "Tid"));
			JsonObject r = withCorrection(Store.pick(o, "Tid", "AlarmTime", "AlarmType", "AlarmTypeName", "Longitude", "Latitude", "Location", "IsGPS", "Status", "BaseStation"));
			r.addProperty("CarNo", s(car, "CarNo"));
			r.addProperty("CarID", l(car, "CarsID"));
			rows.add(r);
		}
		return a(0, rows.toString());
	}

	private String violations() {
		JsonObject car = carById(arg("carID", 0));
		if (car == null)
			return a(1, "车辆不存在");
		return a(0, violationRows(car, pageNo(arg("start", 2))).toString());
	}

	/** A plate plus the end of its VIN and engine number must match a car. */
	private String searchViolations() {
		String carNo = arg("carNo", 2).trim().toUpperCase(), vin = arg("vin", 3).trim().toUpperCase(), engine = arg("engineNo", 4).trim().toUpperCase();
		List<JsonObject> cars = db.where("cars", c -> !carNo.isEmpty() && s(c, "CarNo").toUpperCase().equals(carNo)
				&& s(c, "VIN").toUpperCase().endsWith(vin) && s(c, "EngineNo").toUpperCase().endsWith(engine));
		if (cars.isEmpty())
			return a(1, "车辆信息不匹配，请核对车牌号、车架号和发动机号");
		return a(0, violationRows(cars.get(0), 1).toString());
	}

	private String points() {
		return a(0, userPage("points", "CreateDate").toString());
	}

	private String prizes() {
		JsonArray rows = new JsonArray();
		for (JsonElement e : userPage("prizes", "time")) {
			JsonObject r = e.getAsJsonObject();
			for (String k : new String[] { "praisename", "praisecontent", "time", "prizeType" })
				r.add(Character.toUpperCase(k.charAt(0)) + k.substring(1), r.get(k));
			rows.add(r);
		}
		return a(0, rows.toString());
	}

	private String lotteries() {
		return a(0, Store.array(Store.page(db.all("lotteries"), pageNo(arg("PageIndex", 0)), Long.parseLong(orZero(arg("PageSize", 1))))).toString());
	}

	// ---- positions, fences, terminal commands ----

	/** {"lat","Lon"} (map coordinates) of the latest fix; JSON null when the terminal has none. */
	private String location() {
		JsonObject car = carByTid(arg("tid", 0));
		if (car == null)
			return a(1, "终端不存在");
		JsonObject last = last(s(car, "TermSerial"));
		return last == null ? a(0, JsonNull.INSTANCE) : a(0, point(last).toString());
	}

	/** A real JSON array in ResultMsg, as the client casts it. */
	private String allLocations() {
		JsonObject u = user(arg("uid", 0));
		if (u == null)
			return a(1, "用户不存在");
		JsonArray rows = new JsonArray();
		for (JsonObject c : carsOf(u)) {
			JsonObject last = last(s(c, "TermSerial"));
			if (last != null) {
				JsonObject r = point(last);
				r.addProperty("CarNo", s(c, "CarNo"));
				r.addProperty("Tid", s(c, "TermSerial"));
				rows.add(r);
			}
		}
		return a(0, rows);
	}

	private String history() {
		JsonArray rows = new JsonArray();
		for (JsonObject pos : track(arg("terminalNum", 0), Store.time(arg("startDate", 1)), Store.time(arg("endDate", 2))))
			rows.add(gateway(pos, ""));
		return rows.toString();
	}

	private String setFence() {
		JsonObject car = carByTid(arg("tid", 0));
		double lat, lng;
		long radius;
		try {
			lat = Double.parseDouble(arg("lat", 1));
			lng = Double.parseDouble(arg("lon", 2));
			radius = (long) Double.parseDouble(arg("radius", 3));
		} catch (NumberFormatException e) {
			return a(1, "参数错误");
		}
		if (car == null || radius <= 0)
			return a(1, "设置失败");
		JsonObject fence = db.first("fences", "Tid", s(car, "TermSerial"));
		if (fence == null)
			fence = db.add("fences", new JsonObject());
		fence.addProperty("Tid", s(car, "TermSerial"));
		fence.addProperty("lat", lat);
		fence.addProperty("lng", lng);
		fence.addProperty("radius", radius);
		return a(0, "设置成功");
	}

	/** {"lat","lng","radius"}; JSON null when no fence is set (the client then centres on the car). */
	private String fence() {
		JsonObject fence = db.first("fences", "Tid", arg("tid", 0));
		if (fence == null)
			return a(1, "未设置电子围栏");
		JsonObject r = Store.pick(fence, "lat", "lng");
		r.addProperty("radius", String.valueOf(l(fence, "radius")));
		return a(0, r.toString());
	}

	/** Power on (isOpen true) or cut; ResultMsg is the command's ref id, "[]" for an unknown terminal. */
	private String power() {
		JsonObject car = carByTid(arg("tid", 0));
		if (car == null)
			return a(1, "[]");
		return a(0, s(command(car, "power", String.valueOf(arg("isOpen", 1).equalsIgnoreCase("true")), null), "RefID"));
	}

	private String powerResult() {
		JsonObject cmd = db.first("commands", "RefID", arg("refId", 0));
		return cmd == null ? a(1, false) : a(0, b(cmd, "Done"));
	}

	/** Locate now: resultType 0 sent, 1 offline, 2 a locate is running, 3 a listen is running; entity = the latest fix. */
	private String locateNow() {
		JsonObject car = carByTid(arg("terminalnum", 1));
		if (car == null || !s(car, "UserID").equals(arg("userId", 0)))
			return "[{\"resultType\":4}]";
		int state = terminalState(car);
		JsonObject cmd = state == 0 ? command(car, "locate", "", null) : null;
		JsonObject last = last(s(car, "TermSerial"));
		JsonObject r = new JsonObject();
		r.addProperty("resultType", state);
		r.add("entity", last == null ? new JsonObject() : gateway(last, cmd == null ? "" : s(cmd, "RefID")));
		JsonArray out = new JsonArray();
		out.add(r);
		return out.toString();
	}

	private String locate() {
		JsonObject car = carByTid(arg("Tid", 0));
		if (car == null)
			return a(1, "终端不存在");
		String guid = arg("Guid", 1);
		return a(0, s(command(car, "locate", "", guid.isEmpty() ? null : guid), "RefID"));
	}

	/** The fix a Locate command brought; flag 1 while the terminal has not answered. */
	private String locateResult() {
		JsonObject cmd = db.first("commands", "RefID", arg("Guid", 0));
		if (cmd == null || !b(cmd, "Done"))
			return a(1, cmd == null ? "指令不存在" : "定位中");
		JsonObject last = last(s(cmd, "Tid"));
		return a(0, withCorrection(Store.pick(last, "Longitude", "Latitude", "OccurTime", "Location", "IsGPS")).toString());
	}

	/** Plain 0 set, 1 offline, 2 locating, 3 already listening. */
	private String listen() {
		JsonObject car = carByTid(arg("terminalNum", 1));
		if (car == null || !s(car, "UserID").equals(arg("userid", 0)) || !arg("phoneNum", 2).matches("\\d{11}"))
			return "error";
		int state = terminalState(car);
		if (state == 0)
			command(car, "listen", arg("phoneNum", 2), null);
		return String.valueOf(state);
	}

	/** Timed locating: positionCount fixes spitDate apart; the list holds the latest fix with the command's ref id. */
	private String tracking() {
		JsonObject car = carById(arg("carID", 4));
		if (car == null)
			car = carByTid(arg("terminalNum", 1));
		if (car == null || !s(car, "UserID").equals(arg("userID", 0)))
			return "error";
		int state = terminalState(car);
		JsonArray list = new JsonArray();
		if (state == 0) {
			JsonObject cmd = command(car, "tracking", arg("positionCount", 2) + "x" + arg("spitDate", 3), null);
			JsonObject last = last(s(car, "TermSerial"));
			if (last != null)
				list.add(gateway(last, s(cmd, "RefID")));
		}
		JsonObject r = new JsonObject();
		r.addProperty("resultType", state);
		r.add("list", list);
		JsonArray out = new JsonArray();
		out.add(r);
		return out.toString();
	}

	/** Fixes a locate or tracking command brought, after occurtime (all since the command when empty). */
	private String trackingPoints() {
		JsonObject cmd = db.first("commands", "RefID", arg("refid", 0));
		JsonArray list = new JsonArray();
		if (cmd != null) {
			String after = arg("occurtime", 1);
			long from = after.isEmpty() ? l(cmd, "At") / 1000 * 1000 : Store.time(after) + 1000;
			for (JsonObject pos : track(s(cmd, "Tid"), from, -1)) {
				JsonObject g = gateway(pos, s(cmd, "RefID"));
				g.addProperty("IsComplete", b(cmd, "Done"));
				list.add(g);
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("resultType", cmd == null ? 1 : 0);
		r.add("list", list);
		JsonArray out = new JsonArray();
		out.add(r);
		return out.toString();
	}

	/** The commands sent to the user's terminals since startDate, as gateway packages. */
	private String instructions() {
		JsonObject u = user(arg("userID", 1));
		List<String> tids = new ArrayList<>();
		if (u != null)
			carsOf(u).forEach(c -> tids.add(s(c, "TermSerial")));
		long from = Store.time(arg("startDate", 0));
		JsonArray list = new JsonArray();
		long seq = 0;
		for (JsonObject cmd : db.where("commands", c -> tids.contains(s(c, "Tid")) && l(c, "At") >= from)) {
			boolean done = b(cmd, "Done");
			JsonObject g = new JsonObject();
			g.addProperty("PKID", s(cmd, "RefID"));
			g.addProperty("RefID", s(cmd, "RefID"));
			g.addProperty("Tid", s(cmd, "Tid"));
			g.addProperty("OperTypeID", s(cmd, "Type").equals("locate") ? "010002" : "010001");
			g.addProperty("OperType", s(cmd, "Type"));
			g.addProperty("OccurTime", s(cmd, "Time"));
			g.addProperty("ReceiveTime", s(cmd, "DoneTime"));
			g.addProperty("Seq", ++seq);
			g.addProperty("SendTimes", 1);
			g.addProperty("RS", done ? 1 : 0);
			g.addProperty("IsSuccess", done ? 1 : 0);
			g.addProperty("IsResponse", done ? 1 : 0);
			g.addProperty("IsResponseName", done ? "执行成功" : "等待响应");
			g.addProperty("ResponseMessage", done ? "OK" : "");
			g.addProperty("ExcetionMessage", "");
			list.add(g);
		}
		JsonObject r = new JsonObject();
		r.addProperty("resultType", u == null ? 1 : 0);
		r.add("list", list);
		JsonArray out = new JsonArray();
		out.add(r);
		return out.toString();
	}

	// ---- terminal commands ----

	private JsonObject command(JsonObject car, String type, String value, String refId) {
		JsonObject c = new JsonObject();
		c.addProperty("RefID", refId != null ? refId : UUID.randomUUID().toString().toUpperCase());
		c.addProperty("Tid", s(car, "TermSerial"));
		c.addProperty("Type", type);
		c.addProperty("Value", value);
		c.addProperty("Time", Store.now());
		c.addProperty("At", System.currentTimeMillis());
		c.addProperty("Done", false);
		return db.add("commands", c);
	}

	/** 0 ready, 1 offline, 2 a locate is pending, 3 a listen is pending. */
	private int terminalState(JsonObject car) {
		if (!b(car, "IsOnline"))
			return 1;
		List<JsonObject> pending = db.where("commands", c -> s(c, "Tid").equals(s(car, "TermSerial")) && !b(c, "Done"));
		if (pending.stream().anyMatch(c -> s(c, "Type").equals("locate")))
			return 2;
		return pending.stream().anyMatch(c -> s(c, "Type").equals("listen")) ? 3 : 0;
	}

	/** Online terminals answer their pending commands after terminal.replyMs: power switches, a locate brings a fresh fix. */
	private void settle() {
		long now = System.currentTimeMillis(), delay = l(db.root.getAsJsonObject("terminal"), "replyMs");
		for (JsonObject c : db.where("commands", c -> !b(c, "Done"))) {
			JsonObject car = carByTid(s(c, "Tid"));
			if (car == null || !b(car, "IsOnline") || now - l(c, "At") < delay)
				continue;
			// No terminal takes part here: a pending command is marked done once replyMs has
			// passed and its car is online, while the real server can only do that when the car's
			// terminal has answered.
			c.addProperty("Done", true);
			c.addProperty("DoneTime", Store.now());
			if (s(c, "Type").equals("power"))
				car.addProperty("PowerOn", b(c, "Value"));
			JsonObject last = last(s(car, "TermSerial"));
			// The new fix is a copy of the terminal's last one, stamped now and marked as GPS, so
			// the car never moves; a real locate or tracking command brings the position the
			// terminal reports.
			if ((s(c, "Type").equals("locate") || s(c, "Type").equals("tracking")) && last != null) {
				JsonObject fix = last.deepCopy();
				fix.addProperty("OccurTime", Store.now());
				fix.addProperty("IsGPS", true);
				db.add("positions", fix);
			}
		}
	}

	// ---- records as the client reads them ----

	private JsonObject carRow(JsonObject c) {
		JsonObject r = Store.pick(c, "UserID", "CarsID", "TermSerial", "CarNo", "AlarmMobile", "IsOnline", "IsLock", "RoleID", "SIMNO", "IsUseTCDX",
				"isActivation", "VType", "LockChangeTime", "OnlineChageTime", "UserTCDXChangeTime", "ActivationTime");
		r.add("ID", c.get("BindID"));
		JsonObject u = user(s(c, "UserID"));
		for (String k : new String[] { "UserName", "ShowName", "Mobile" })
			r.addProperty(k, s(u, k));
		return r;
	}

	/** The setting's ID is the car's CarsID, as the client assumes after binding. */
	private JsonObject settingRow(JsonObject c) {
		JsonObject r = Store.pick(c, "Brand", "Model", "CarNo", "AlarmMobile", "Province", "City", "CarType", "VIN", "EngineNo", "CerNo", "OBDVin",
				"Points", "VType", "Series", "BrandValue", "SeriesValue", "ModelValue");
		r.add("ID", c.get("CarsID"));
		r.add("Tid", c.get("TermSerial"));
		return r;
	}

	/** A trip as a DriveListEntity row, ranked against the other cars of that day. */
	private JsonObject tripRow(JsonObject t) {
		JsonObject row = drive(Collections.singletonList(t), s(t, "StartTime"), s(t, "StopTime"), s(t, "SID"));
		row.add("DVID", t.get("DVID"));
		rank(row, 1);
		return row;
	}

	/** Sums trips (one, or a period's) into a DriveListEntity row; lengths are in seconds. */
	private JsonObject drive(List<JsonObject> trips, String start, String stop, String sid) {
		double mile = 0, fuel = 0, score = 0;
		long len = 0, fatigue = 0, over = 0, zero = 0, up = 0, brake = 0, max = 0;
		JsonArray events = new JsonArray();
		for (JsonObject t : trips) {
			mile += d(t, "CurMileage");
			fuel += d(t, "FuelCon");
			score += d(t, "Score");
			len += (Store.time(s(t, "StopTime")) - Store.time(s(t, "StartTime"))) / 1000;
			fatigue += l(t, "FatigueTime");
			over += l(t, "OverSpeedTime");
			zero += l(t, "ZeroLen");
			up += l(t, "SpeedupNum");
			brake += l(t, "BrakeNum");
			max = Math.max(max, l(t, "MAxSpeed"));
			if (t.has("LstDtl"))
				for (JsonElement e : t.getAsJsonArray("LstDtl"))
					events.add(withCorrection(e.getAsJsonObject().deepCopy()));
		}
		JsonObject first = trips.get(0), last = trips.get(trips.size() - 1);
		JsonObject car = carByTid(s(first, "Tid"));
		JsonObject r = new JsonObject();
		r.addProperty("SID", sid);
		r.addProperty("DVID", 0);
		r.addProperty("Tid", s(first, "Tid"));
		r.addProperty("CarNo", s(car, "CarNo"));
		r.addProperty("StartTime", start);
		r.addProperty("StopTime", stop);
		r.addProperty("StartPlace", s(first, "StartPlace"));
		r.addProperty("StopPlace", s(last, "StopPlace"));
		r.addProperty("CurMileage", round(mile, 100));
		r.addProperty("TotalMileage", d(last, "TotalMileage"));
		r.addProperty("FuelCon", round(fuel, 100));
		r.addProperty("AVGFuelCon", mile > 0 ? round(fuel / mile * 100, 100) : 0);
		r.addProperty("AVGSpeed", len > 0 ? round(mile / (len / 3600.0), 10) : 0);
		r.addProperty("MAxSpeed", max);
		r.addProperty("DriveLen", len);
		r.addProperty("FatigueTime", fatigue);
		r.addProperty("OverSpeedTime", over);
		r.addProperty("ZeroLen", zero);
		r.addProperty("SpeedupNum", up);
		r.addProperty("BrakeNum", brake);
		r.addProperty("Score", Math.round(score / trips.size()));
		r.addProperty("avgNum", trips.size());
		r.addProperty("DriveLenStr", duration(len));
		r.addProperty("FatigueTimeStr", duration(fatigue));
		r.addProperty("OverSpeedTimeStr", duration(over));
		r.addProperty("ZeroLenStr", duration(zero));
		r.add("LstDtl", events);
		JsonArray counts = new JsonArray();
		Map<String, JsonObject> byType = new LinkedHashMap<>();
		for (JsonElement e : events) {
			JsonObject ev = e.getAsJsonObject();
			JsonObject c = byType.computeIfAbsent(s(ev, "EventType"), k -> {
				JsonObject n = new JsonObject();
				n.addProperty("OccurTime", s(ev, "CreateDate"));
				n.addProperty("EventType", l(ev, "EventType"));
				n.addProperty("KeepTime", 0);
				counts.add(n);
				return n;
			});
			c.addProperty("KeepTime", l(c, "KeepTime") + 1);
			c.addProperty("Score", 2 * l(c, "KeepTime"));
			c.addProperty("Remark", s(ev, "EventTypeName") + l(c, "KeepTime") + "次");
		}
		r.add("LstDtlCount", counts);
		return r;
	}

	/** Rank = 1 + the other cars whose average score in the row's period (day, week, month, year) is higher. */
	private void rank(JsonObject row, int type) {
		long period = bounds(Store.time(s(row, "StartTime")), type)[0];
		Map<String, double[]> cars = new HashMap<>();
		cars.put(s(row, "Tid"), new double[2]);
		for (JsonObject t : db.all("trips"))
			if (bounds(Store.time(s(t, "StartTime")), type)[0] == period) {
				double[] sum = cars.computeIfAbsent(s(t, "Tid"), k -> new double[2]);
				sum[0] += d(t, "Score");
				sum[1]++;
			}
		int rank = 1;
		for (Map.Entry<String, double[]> e : cars.entrySet())
			if (!e.getKey().equals(s(row, "Tid")) && e.getValue()[0] / e.getValue()[1] > d(row, "Score"))
				rank++;
		row.addProperty("Rank", rank);
		row.addProperty("RankBase", cars.size());
	}

	private JsonObject fault(JsonObject f) {
		JsonObject r = f.deepCopy();
		JsonObject def = db.first("dtc", "FCode", s(f, "FCode"));
		for (String k : new String[] { "CH_Definition", "Meaning", "Category", "Reason", "Resolution" })
			r.addProperty(k, s(def, k));
		r.addProperty("CarNo", s(carByTid(s(f, "Tid")), "CarNo"));
		return r;
	}

	/** A fix as the gateway's location record (CarTrace, getPosition, tracking). */
	private JsonObject gateway(JsonObject pos, String refId) {
		JsonObject car = carByTid(s(pos, "Tid"));
		JsonObject r = withCorrection(Store.pick(pos, "Tid", "Latitude", "Longitude", "OccurTime", "Location", "BaseStation", "IsGPS"));
		r.addProperty("CarID", l(car, "CarsID"));
		r.addProperty("CarNo", s(car, "CarNo"));
		r.addProperty("Message", s(pos, "Location"));
		r.addProperty("OperTypeID", "010002");
		r.addProperty("RecvTime", s(pos, "OccurTime"));
		r.addProperty("RecvShortTime", s(pos, "OccurTime").length() > 11 ? s(pos, "OccurTime").substring(11) : "");
		r.addProperty("RefID", refId);
		r.addProperty("PKID", UUID.nameUUIDFromBytes((s(pos, "Tid") + s(pos, "OccurTime")).getBytes()).toString());
		r.addProperty("IsComplete", true);
		return r;
	}

	/** {"lat","Lon"} in map (corrected) coordinates. */
	private JsonObject point(JsonObject pos) {
		JsonObject fix = withCorrection(pos.deepCopy());
		JsonObject r = new JsonObject();
		r.add("lat", fix.get("Latitude_Correct"));
		r.add("Lon", fix.get("Longitude_Correct"));
		r.add("OccurTime", pos.get("OccurTime"));
		r.add("Location", pos.get("Location"));
		return r;
	}

	/** Adds the map's coordinates (Latitude_Correct, Longitude_Correct): the GPS ones shifted by the map datum's offset. */
	private static JsonObject withCorrection(JsonObject o) {
		if (o.has("Latitude")) {
			o.addProperty("Latitude_Correct", round(d(o, "Latitude") + 0.0030, 1000000));
			o.addProperty("Longitude_Correct", round(d(o, "Longitude") + 0.0117, 1000000));
		}
		return o;
	}

	private JsonArray violationRows(JsonObject car, long page) {
		List<JsonObject> list = db.where("violations", v -> l(v, "CarsID") == l(car, "CarsID"));
		list.sort(Store.byTime("ViolateDate").reversed());
		JsonArray rows = new JsonArray();
		for (JsonObject v : Store.page(list, page, PAGE)) {
			JsonObject r = v.deepCopy();
			r.add("CarID", v.get("CarsID"));
			r.remove("CarsID");
			rows.add(r);
		}
		return rows;
	}

	/** One page (PageIndex from 1, PageSize) of the user's records in a list, newest first. */
	private JsonArray userPage(String list, String timeKey) {
		String uid = arg("UserID", 2);
		List<JsonObject> rows = db.where(list, o -> s(o, "UserID").equals(uid));
		rows.sort(Store.byTime(timeKey).reversed());
		JsonArray out = new JsonArray();
		Store.page(rows, pageNo(arg("PageIndex", 0)), Long.parseLong(orZero(arg("PageSize", 1)))).forEach(o -> out.add(o.deepCopy()));
		return out;
	}

	// ---- store look-ups ----

	private JsonObject user(String id) {
		return id.isEmpty() ? null : db.first("users", "UserID", id);
	}

	private JsonObject carByTid(String tid) {
		return tid.isEmpty() ? null : db.first("cars", "TermSerial", tid);
	}

	private JsonObject carById(String id) {
		return id.isEmpty() ? null : db.first("cars", "CarsID", id);
	}

	private List<JsonObject> carsOf(JsonObject u) {
		return db.where("cars", c -> l(c, "UserID") == l(u, "UserID"));
	}

	/** The owner of a bound car whose alarm mobile is the number. */
	private JsonObject ownerOfMobile(String mobile) {
		for (JsonObject c : db.where("cars", c -> !mobile.isEmpty() && s(c, "AlarmMobile").equals(mobile) && l(c, "UserID") != 0))
			return user(s(c, "UserID"));
		return null;
	}

	private static String bindRefusal(JsonObject car, String password) {
		if (car == null)
			return "终端号不存在";
		if (!s(car, "TPassword").equals(password))
			return "终端密码错误";
		return l(car, "UserID") != 0 ? "该终端已被绑定" : null;
	}

	private void bindTo(JsonObject car, JsonObject u, String carNo, String alarmMobile) {
		car.addProperty("UserID", l(u, "UserID"));
		car.addProperty("BindID", db.nextId("cars", "BindID"));
		car.addProperty("CarNo", carNo);
		car.addProperty("AlarmMobile", alarmMobile);
		car.addProperty("isActivation", true);
		car.addProperty("ActivationTime", Store.now());
	}

	/** The car's trips, newest first; short ones (under 0.5 km) only when asked. */
	private List<JsonObject> trips(JsonObject car, boolean withShort) {
		List<JsonObject> list = db.where("trips", t -> s(t, "Tid").equals(s(car, "TermSerial")) && (withShort || d(t, "CurMileage") >= 0.5));
		list.sort(Store.byTime("StartTime").reversed());
		return list;
	}

	/** Faults of a terminal, newest first, by IsClear ("" = all) and FID ("" = all). */
	private List<JsonObject> faults(String tid, String isClear, String fid) {
		List<JsonObject> list = db.where("faults", f -> s(f, "Tid").equals(tid) && (isClear.isEmpty() || s(f, "IsClear").equalsIgnoreCase(isClear))
				&& (fid.isEmpty() || s(f, "FID").equals(fid)));
		list.sort(Store.byTime("OccurTime").reversed());
		return list;
	}

	/** Fixes of a terminal from..to (-1 = open), oldest first. */
	private List<JsonObject> track(String tid, long from, long to) {
		List<JsonObject> list = db.where("positions", o -> s(o, "Tid").equals(tid) && Store.time(s(o, "OccurTime")) >= from
				&& (to < 0 || Store.time(s(o, "OccurTime")) <= to));
		list.sort(Store.byTime("OccurTime"));
		return list;
	}

	private JsonObject last(String tid) {
		List<JsonObject> list = track(tid, -1, -1);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	// ---- small helpers ----

	/** A parameter by name (any case), else "". */
	private String p(String name) {
		String v = params.get(name.toLowerCase());
		return v == null ? "" : v;
	}

	/** A parameter by name, else by its position (callers whose names are not fixed). */
	private String arg(String name, int pos) {
		String v = params.get(name.toLowerCase());
		return v != null ? v : pos < args.size() ? args.get(pos) : "";
	}

	/** The reply {"ResultFlag": flag, "ResultMsg": msg} most calls use. */
	private static String a(int flag, Object msg) {
		JsonObject r = new JsonObject();
		r.addProperty("ResultFlag", flag);
		if (msg instanceof JsonElement)
			r.add("ResultMsg", (JsonElement) msg);
		else if (msg instanceof Boolean)
			r.addProperty("ResultMsg", (Boolean) msg);
		else
			r.addProperty("ResultMsg", String.valueOf(msg));
		return r.toString();
	}

	private static JsonObject firstOr(List<JsonObject> list, java.util.function.Function<JsonObject, JsonObject> row) {
		return list.isEmpty() ? new JsonObject() : row.apply(list.get(0));
	}

	private static void setIfGiven(JsonObject o, String key, String value) {
		if (!value.isEmpty())
			o.addProperty(key, value);
	}

	private static String orZero(String v) {
		return v.trim().matches("-?\\d+(\\.\\d+)?") ? v.trim() : "0";
	}

	private static long pageNo(String v) {
		return Long.parseLong(orZero(v).replaceAll("\\..*", ""));
	}

	private static double round(double v, int scale) {
		return Math.round(v * scale) / (double) scale;
	}

	/** e.g. 1小时20分, 5分钟, 3分20秒, 0分40秒, and 0 for none (the forms the client's drive screen knows). */
	private static String duration(long sec) {
		if (sec >= 3600)
			return sec / 3600 + "小时" + sec % 3600 / 60 + "分";
		if (sec >= 60)
			return sec % 60 == 0 ? sec / 60 + "分钟" : sec / 60 + "分" + sec % 60 + "秒";
		return sec == 0 ? "0" : "0分" + sec + "秒";
	}

	/** Start and end (inclusive, to the second) of the day (1), week from Monday (2), month (3) or year (4) holding t. */
	private static long[] bounds(long t, int type) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		int step = Calendar.DAY_OF_MONTH;
		if (type == 2) {
			c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
			step = Calendar.WEEK_OF_YEAR;
		} else if (type == 3) {
			c.set(Calendar.DAY_OF_MONTH, 1);
			step = Calendar.MONTH;
		} else if (type == 4) {
			c.set(Calendar.DAY_OF_YEAR, 1);
			step = Calendar.YEAR;
		}
		long start = c.getTimeInMillis();
		c.add(step, 1);
		return new long[] { start, c.getTimeInMillis() - 1000 };
	}
}
