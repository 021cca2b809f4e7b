// Stand-in for the app's backend API and the camera platform's OpenAPI: answers each path the app
// calls with the JSON the app's callers read, computed from the request and the data file
// (stubs/backend/data.json), which writes (alarms, users, feedback, uploads) change in memory.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

final class Api {

    static final String JSON = "application/json;charset=UTF-8";

    /** Endpoints that need a right of the caller's role (found by token, else by uid). */
    private static final Map<String, String> RIGHTS = new HashMap<>();

    static {
        for (String name : new String[] {"publishJq", "jqzengy", "jkendBat", "getAllOrg", "getAllCarByOrgId"}) {
            RIGHTS.put(name, "dispatch");
        }
        RIGHTS.put("getAlarmReport", "report");
    }

    /** The car fields the app reads (Car entity). */
    private static final String[] CAR_KEYS = {"cid", "type", "address", "speed", "license_plate_number", "brand",
        "flag", "cmptCode", "account_id", "lat", "lng"};

    private static final String[] STATION_PREFIX = {"first", "second", "little", "special", "ensure"};

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final JsonObject data;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int sequence = 100;

    Api(Path file) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    synchronized Reply handle(Server.Request req) {
        String path = req.path;
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/img/") && name.endsWith(".htm")) {
            return image(name.substring(0, name.length() - 4));
        }
        if (name.endsWith(".pdf")) {
            JsonObject plan = find("plans", "sid", name.substring(0, name.length() - 4));
            return plan == null ? notFound() : new Reply(200, "application/pdf",
                    Media.pdf("Fire plan " + str(plan, "sid"), (int) num(plan, "pages")));
        }
        if (name.endsWith(".apk")) {
            JsonObject v = data.getAsJsonObject("version");
            return !name.equals(str(v, "file_name")) ? notFound()
                    : new Reply(200, "application/vnd.android.package-archive", Media.apk(name, str(v, "version_number")));
        }
        if (path.startsWith("/artemis/")) {
            return camera(name, req);
        }
        if (!name.endsWith(".htm")) {
            return notFound();
        }
        name = name.substring(0, name.length() - 4);

        String token = req.header("token").isEmpty() ? req.param("token") : req.header("token");
        JsonObject me = null;
        if (!name.equals("loginPb") && !token.isEmpty()) {
            String uid = tokens.get(token);
            if (uid == null) {
                return json(result(600, "登录已失效，请重新登录"));
            }
            me = find("users", "uid", uid);
        }
        if (me == null) {
            me = find("users", "uid", req.param("uid"));
        }
        String right = RIGHTS.get(name);
        if (right != null && (me == null || !hasRight(me, right))) {
            return json(result(300, "权限不足"));
        }
        JsonElement answer = answer(name, req, token);
        return answer == null ? notFound() : answer.isJsonObject() ? json(answer.getAsJsonObject())
                : new Reply(200, "text/html;charset=UTF-8", answer.getAsString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement answer(String name, Server.Request req, String token) {
        switch (name) {
            // account
            case "loginPb": {
                JsonObject u = find("users", "username", req.param("username"));
                if (u == null || !str(u, "password").equals(req.param("password"))) {
                    return result(400404, "用户名或密码错误");
                }
                String t = UUID.randomUUID().toString().replace("-", "");
                tokens.put(t, str(u, "uid"));
                JsonObject d = userView(u);
                d.addProperty("token", t);
                return ok(d);
            }
            case "getUserDetail": {
                JsonObject u = find("users", "uid", req.param("uid"));
                return u == null ? result(400404, "用户不存在") : ok(userView(u));
            }
            case "editUserDetail": {
                JsonObject u = find("users", "uid", req.param("uid"));
                if (u == null) {
                    return result(400404, "用户不存在");
                }
                for (String key : new String[] {"u_real_name", "u_idcard", "u_telphone", "u_localtion", "u_headimg"}) {
                    if (req.params.containsKey(key)) {
                        u.addProperty(key, req.param(key));
                    }
                }
                return ok(userView(u));
            }
            case "doResetPassword": {
                JsonObject u = find("users", "uid", req.param("uid"));
                if (u == null) {
                    return result(400404, "用户不存在");
                }
                if (!str(u, "password").equals(req.param("oldpassword"))) {
                    return result(400404, "原密码错误");
                }
                if (req.param("password").isEmpty() || !req.param("password").equals(req.param("repassword"))) {
                    return result(400404, "两次输入的密码不一致");
                }
                u.addProperty("password", req.param("password"));
                return result(200, "密码修改成功");
            }
            case "logout":
                tokens.remove(token);
                return result(200, "已退出登录");
            case "addQueBack": {
                if (find("users", "uid", req.param("uid")) == null) {
                    return result(400404, "用户不存在");
                }
                if (req.param("content").isEmpty()) {
                    return result(400404, "反馈内容为空");
                }
                data.getAsJsonArray("feedbacks").add(obj("uid", req.param("uid"), "content", req.param("content"),
                        "created", System.currentTimeMillis()));
                return result(200, "反馈成功");
            }
            case "upload": {
                if (req.files.isEmpty()) {
                    return result(400404, "没有文件");
                }
                String id = "up" + (++sequence);
                uploads.put(id, req.files.values().iterator().next());
                JsonObject r = result(200, "上传成功");
                r.addProperty("value", id);
                return r;
            }
            case "appVersionUpdate":
                return ok(obj("t_version", data.getAsJsonObject("version").deepCopy()));
            case "getStartUp":
                return ok(data.getAsJsonObject("startup").deepCopy());
            case "getYingquJKAuth": {
                JsonObject u = find("users", "uid", req.param("uid"));
                return u == null ? result(400404, "用户不存在") : ok(new JsonPrimitive(hasRight(u, "camp") ? "200" : "300"));
            }
            case "ylarticle": {
                JsonObject a = find("articles", "aid", req.param("aid"));
                return a == null ? null : new JsonPrimitive(new String(Media.article(str(a, "title"), str(a, "created"),
                        str(a, "content")), StandardCharsets.UTF_8));
            }
            // key units, plans, phone book, zones
            case "getCopListByCodition": {
                JsonArray list = new JsonArray();
                for (JsonObject c : each("companies")) {
                    if (contains(req.param("codition"), c, "name", "place", "people")) {
                        list.add(companyView(c));
                    }
                }
                return ok(obj("copList", list));
            }
            case "getCopAndPartById": {
                JsonObject c = find("companies", "sid", req.param("sid"));
                return c == null ? result(400404, "单位不存在")
                        : ok(obj("t_coperation", companyView(c), "coppartList", c.getAsJsonArray("parts").deepCopy()));
            }
            case "getCopYuan":
            case "getyuanList": {
                String key = name.equals("getCopYuan") ? req.param("nameorcopname") : req.param("cname");
                JsonArray list = new JsonArray();
                for (JsonObject y : each("plans")) {
                    JsonObject v = planView(y);
                    if (key.equals(str(y, "level")) || contains(key, v, "yname", "cname")) {
                        list.add(v);
                    }
                }
                return ok(obj(name.equals("getCopYuan") ? "copyuanList" : "yuanList", list));
            }
            case "phoneBook":
                return ok(obj("otherdepart", data.getAsJsonArray("phoneBook").deepCopy()));
            case "zhanquWG":
                return ok(data.getAsJsonArray("zones").deepCopy());
            // equipment
            case "zbByzdType":
                return stationEquipment(req.param("station"));
            case "getMulu":
                return ok(obj("bookMulu", data.getAsJsonObject("book").getAsJsonArray("mulu").deepCopy()));
            case "contentBYPage": {
                int type = toInt(req.param("type"));
                int page = toInt(req.param("page")) + (type == 1 ? -1 : type == 2 ? 1 : 0);
                JsonArray list = new JsonArray();
                if (page >= 1 && page <= num(data.getAsJsonObject("book"), "pages")) {
                    list.add(obj("yeshu", page, "location", "page" + page));
                }
                return ok(obj("bookContentList", list));
            }
            // alarms
            case "getIngAlarm":
            case "getEndAlarm": {
                JsonArray list = new JsonArray();
                for (JsonObject a : each(name.equals("getIngAlarm") ? "ingAlarms" : "endAlarms")) {
                    list.add(alarmView(a));
                }
                return ok(obj("alarmList", list));
            }
            case "getIngAlarmByid": {
                JsonObject a = alarm(req.param("sid"));
                if (a == null) {
                    return result(400404, "警情不存在");
                }
                JsonArray orgs = new JsonArray();
                for (JsonElement e : a.getAsJsonArray("orgs")) {
                    JsonObject rec = e.getAsJsonObject();
                    JsonObject v = orgView(find("orgs", "oid", str(rec, "oid")));
                    v.addProperty("bid", str(rec, "bid"));
                    v.addProperty("gotTime", time(num(rec, "gotTime")));
                    v.addProperty("arrived", num(rec, "arriveTime") > 0 ? "已到达" : "未到达");
                    orgs.add(v);
                }
                return ok(obj("t_alarm_rec", alarmView(a), "orgList", orgs, "lng", num(a, "lng"), "lat", num(a, "lat")));
            }
            case "getCarByAlarmAndOrgId": {
                JsonObject a = alarm(req.param("sid"));
                if (a == null) {
                    return result(400404, "警情不存在");
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : a.getAsJsonArray("cars")) {
                    if (str(e.getAsJsonObject(), "oid").equals(req.param("orgid"))) {
                        list.add(carView(find("cars", "cid", str(e.getAsJsonObject(), "cid"))));
                    }
                }
                return ok(obj("carList", list));
            }
            case "getAlarmReport": {
                JsonObject a = alarm(req.param("sid"));
                if (a == null) {
                    return result(400404, "警情不存在");
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : a.getAsJsonArray("cars")) {
                    JsonObject rec = e.getAsJsonObject();
                    JsonObject org = orgRecord(a, str(rec, "oid"));
                    list.add(obj("o_name", str(find("orgs", "oid", str(rec, "oid")), "o_name"),
                            "type", str(find("cars", "cid", str(rec, "cid")), "type"), "created", (long) num(rec, "created"),
                            "getTime", (long) num(org, "gotTime"), "arriveTime", (long) num(org, "arriveTime"),
                            "endTime", (long) num(rec, "endTime")));
                }
                return ok(obj("allBgao", list));
            }
            case "publishJq": {
                if (req.param("cpname").isEmpty()) {
                    return result(400404, "单位名称为必填项");
                }
                JsonObject a = obj("sid", "a" + (++sequence), "cpname", req.param("cpname"), "place", req.param("place"),
                        "floor", req.param("floor"), "describe", req.param("describe"), "grade", req.param("grade"),
                        "created", System.currentTimeMillis(), "lat", toDouble(req.param("lat")),
                        "lng", toDouble(req.param("lng")), "releasePeople", req.param("releasePeople"));
                a.add("orgs", new JsonArray());
                a.add("cars", new JsonArray());
                if (allot(a, req.param("cars")) == 0) {
                    return result(400404, "没有分配车辆");
                }
                data.getAsJsonArray("ingAlarms").add(a);
                return ok(obj("sid", str(a, "sid")));
            }
            case "jqzengy": {
                JsonObject a = find("ingAlarms", "sid", req.param("sid"));
                if (a == null) {
                    return result(400404, "警情不存在或已结束");
                }
                allot(a, req.param("cars"));
                return ok(obj("sid", str(a, "sid")));
            }
            case "jkendBat": {
                JsonObject a = find("ingAlarms", "sid", req.param("sid"));
                if (a == null) {
                    return result(400404, "警情不存在或已结束");
                }
                long now = System.currentTimeMillis();
                a.addProperty("endTime", now);
                for (JsonElement e : a.getAsJsonArray("cars")) {
                    if (num(e.getAsJsonObject(), "endTime") == 0) {
                        e.getAsJsonObject().addProperty("endTime", now);
                    }
                }
                data.getAsJsonArray("ingAlarms").remove(a);
                data.getAsJsonArray("endAlarms").add(a);
                return result(200, "警情已结束");
            }
            case "backJie":
                for (JsonObject a : each("ingAlarms")) {
                    for (JsonElement e : a.getAsJsonArray("orgs")) {
                        if (str(e.getAsJsonObject(), "bid").equals(req.param("bid"))) {
                            e.getAsJsonObject().addProperty("gotTime", System.currentTimeMillis());
                            return result(200, "接警成功");
                        }
                    }
                }
                return result(400404, "接警失败");
            // squads and cars
            case "getAllOrg":
            case "getAllOrgList": {
                JsonArray list = new JsonArray();
                for (JsonObject o : each("orgs")) {
                    list.add(orgView(o));
                }
                return ok(obj(name.equals("getAllOrg") ? "allOrgZd" : "allOrg", list));
            }
            case "getAllCarByOrgId": {
                JsonArray list = new JsonArray();
                for (JsonObject c : each("cars")) {
                    if (str(c, "oid").equals(req.param("oid")) && state(c).equals("dm")) {
                        list.add(carView(c));
                    }
                }
                return ok(obj("carlist", list));
            }
            case "getOrgCarById": {
                Map<String, Integer> count = new LinkedHashMap<>();
                for (JsonObject c : each("cars")) {
                    if (str(c, "oid").equals(req.param("oid")) && state(c).equals("dong")) {
                        count.merge(str(c, "type"), 1, Integer::sum);
                    }
                }
                JsonArray list = new JsonArray();
                for (Map.Entry<String, Integer> e : count.entrySet()) {
                    list.add(obj("type", e.getKey(), "number", e.getValue()));
                }
                return ok(obj("allcar", list));
            }
            case "getOrgAllCarById": {
                JsonObject a = find("ingAlarms", "sid", req.param("sid"));
                if (a == null) {
                    return result(400404, "警情不存在或已结束");
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : a.getAsJsonArray("cars")) {
                    JsonObject v = carView(find("cars", "cid", str(e.getAsJsonObject(), "cid")));
                    v.addProperty("Lat", num(v, "lat"));
                    v.addProperty("Lon", num(v, "lng"));
                    list.add(v);
                }
                return ok(obj("allcar", list));
            }
            case "getCarFen": {
                JsonArray dong = new JsonArray(), dm = new JsonArray(), wx = new JsonArray();
                for (JsonObject c : each("cars")) {
                    String s = state(c);
                    (s.equals("dong") ? dong : s.equals("dm") ? dm : wx).add(carView(c));
                }
                return ok(obj("carDongList", dong, "carDMList", dm, "carWXList", wx));
            }
            case "getwCarFe": {
                Map<String, Integer> count = new LinkedHashMap<>();
                for (JsonObject c : each("cars")) {
                    count.merge(str(c, "type"), state(c).equals("dong") ? 0 : 1, Integer::sum);
                }
                JsonArray list = new JsonArray();
                for (Map.Entry<String, Integer> e : count.entrySet()) {
                    if (e.getValue() > 0) {
                        list.add(obj("type", e.getKey(), "num", e.getValue(), "list", new JsonArray()));
                    }
                }
                return ok(obj("carTypeNumList", list));
            }
            case "typeOrgNUM": {
                JsonArray list = new JsonArray();
                for (JsonObject o : each("orgs")) {
                    int dm = 0, wx = 0;
                    for (JsonObject c : each("cars")) {
                        if (str(c, "oid").equals(str(o, "oid")) && str(c, "type").equals(req.param("type"))) {
                            dm += state(c).equals("dm") ? 1 : 0;
                            wx += state(c).equals("wx") ? 1 : 0;
                        }
                    }
                    if (dm + wx > 0) {
                        list.add(obj("oid", str(o, "oid"), "oname", str(o, "o_name"), "orgdmnm", dm, "orwxmnm", wx));
                    }
                }
                return ok(obj("carTypeNumList", list));
            }
            case "typeOrgNUM2":
            case "getOrgCarByName": {
                boolean byType = name.equals("typeOrgNUM2");
                String key = req.param(byType ? "type" : "oname");
                JsonArray list = new JsonArray();
                for (JsonObject o : each("orgs")) {
                    if (!byType && !contains(key, o, "o_name")) {
                        continue;
                    }
                    Map<String, JsonObject> rows = new LinkedHashMap<>();
                    for (JsonObject c : each("cars")) {
                        if (!str(c, "oid").equals(str(o, "oid")) || (byType && !contains(key, c, "type"))) {
                            continue;
                        }
                        JsonObject row = rows.get(byType ? str(c, "type") : "");
                        if (row == null) {
                            row = obj("oid", str(o, "oid"), "oname", str(o, "o_name"), "type", byType ? str(c, "type") : "",
                                    "cdNum", 0, "wcNum", 0, byType ? "wcList" : "orgwc", new JsonArray());
                            rows.put(byType ? str(c, "type") : "", row);
                        }
                        String s = state(c);
                        if (s.equals("dong")) {
                            row.addProperty("cdNum", num(row, "cdNum") + 1);
                        } else if (s.equals("dm")) {
                            row.addProperty("wcNum", num(row, "wcNum") + 1);
                            row.getAsJsonArray(byType ? "wcList" : "orgwc").add(carView(c));
                        }
                        if (!byType && !str(row, "type").contains(str(c, "type"))) {
                            row.addProperty("type", str(row, "type").isEmpty() ? str(c, "type")
                                    : str(row, "type") + "/" + str(c, "type"));
                        }
                    }
                    for (JsonObject row : rows.values()) {
                        row.addProperty("cdNum", (int) num(row, "cdNum"));
                        row.addProperty("wcNum", (int) num(row, "wcNum"));
                        list.add(row);
                    }
                }
                return ok(obj(byType ? "carTypeNumList" : "allcar", list));
            }
            case "getCarDong": {
                if (find("cars", "cid", req.param("carId")) == null) {
                    return result(400404, "车辆不存在");
                }
                List<JsonObject> rows = new ArrayList<>();
                for (String list : new String[] {"ingAlarms", "endAlarms"}) {
                    for (JsonObject a : each(list)) {
                        for (JsonElement e : a.getAsJsonArray("cars")) {
                            if (str(e.getAsJsonObject(), "cid").equals(req.param("carId"))) {
                                rows.add(obj("sid", str(a, "sid"), "cpname", str(a, "cpname"), "place", str(a, "place"),
                                        "created", (long) num(e.getAsJsonObject(), "created")));
                            }
                        }
                    }
                }
                rows.sort((x, y) -> Long.compare((long) num(y, "created"), (long) num(x, "created")));
                JsonArray list = new JsonArray();
                rows.forEach(list::add);
                return ok(list);
            }
            // around the fire, water, dangerous goods
            case "synbandw":
            case "synbansy2": {
                double lat = toDouble(req.param("lat")), lng = toDouble(req.param("lng")), r = toDouble(req.param("banjin"));
                JsonArray list = new JsonArray();
                for (JsonObject o : each(name.equals("synbandw") ? "companies" : "waters")) {
                    if (distance(lat, lng, num(o, "lat"), num(o, "lng")) <= r) {
                        list.add(name.equals("synbandw") ? companyView(o) : o.deepCopy());
                    }
                }
                return ok(obj(name.equals("synbandw") ? "copList" : "shuiList", list));
            }
            case "shuiyuan2": {
                JsonArray list = new JsonArray();
                for (JsonObject w : each("waters")) {
                    if (contains(req.param("codeOrPosition"), w, "code", "position")) {
                        list.add(w.deepCopy());
                    }
                }
                return ok(obj("shuiyuanList", list));
            }
            case "getDangerList": {
                JsonArray list = new JsonArray();
                for (JsonObject g : each("dangers")) {
                    list.add(g.deepCopy());
                }
                return ok(list);
            }
            default:
                return null;
        }
    }

    /** Adds "oid-cid,cid;..." to the alarm's squads and cars (those it has not yet); returns how many squads it names. */
    private int allot(JsonObject a, String cars) {
        int squads = 0;
        long now = System.currentTimeMillis();
        for (String group : cars.split(";")) {
            int dash = group.indexOf('-');
            String oid = dash < 0 ? group.trim() : group.substring(0, dash).trim();
            if (find("orgs", "oid", oid) == null) {
                continue;
            }
            squads++;
            if (orgRecord(a, oid) == null) {
                a.getAsJsonArray("orgs").add(obj("oid", oid, "bid", "b" + (++sequence), "gotTime", 0, "arriveTime", 0));
            }
            for (String cid : (dash < 0 ? "" : group.substring(dash + 1)).split(",")) {
                JsonObject car = find("cars", "cid", cid.trim());
                if (car == null || !str(car, "oid").equals(oid)) {
                    continue;
                }
                boolean present = false;
                for (JsonElement e : a.getAsJsonArray("cars")) {
                    present |= str(e.getAsJsonObject(), "cid").equals(cid.trim());
                }
                if (!present) {
                    a.getAsJsonArray("cars").add(obj("cid", cid.trim(), "oid", oid, "created", now, "endTime", 0));
                }
            }
        }
        return squads;
    }

    private JsonObject stationEquipment(String station) {
        int k = toInt(station) - 1;
        JsonObject d = new JsonObject();
        JsonArray orgs = new JsonArray();
        for (JsonObject o : each("orgs")) {
            if (str(o, "station").equals(station)) {
                orgs.add(obj("o_name", str(o, "o_name")));
            }
        }
        d.add("OrgList", orgs);
        for (String cat : new String[] {"CheList", "GerenList", "JiuList", "OtherList"}) {
            d.add(cat, new JsonArray());
        }
        for (JsonObject item : each("equipment")) {
            JsonObject st = item.getAsJsonObject("st");
            if (k < 0 || k >= STATION_PREFIX.length || !st.has(station)) {
                continue;
            }
            JsonObject v = obj("sid", str(item, "sid"), "name", str(item, "name"), "zbType", str(item, "zbType"),
                    "technical", str(item, "technical"), "application", str(item, "application"), "remark", str(item, "remark"));
            for (int i = 0; i < STATION_PREFIX.length; i++) {
                JsonArray values = st.has(String.valueOf(i + 1)) ? st.getAsJsonArray(String.valueOf(i + 1)) : new JsonArray();
                String[] suffix = {"Station", "Stations", "Stationq"};
                for (int j = 0; j < suffix.length; j++) {
                    v.addProperty(STATION_PREFIX[i] + suffix[j], j < values.size() ? values.get(j).getAsString() : "");
                }
            }
            d.getAsJsonArray(str(item, "cat")).add(v);
        }
        return ok(d);
    }

    /** The camera platform: root region, sub-regions, cameras of a region, preview URL of a camera. */
    private Reply camera(String name, Server.Request req) {
        JsonObject camp = data.getAsJsonObject("camp");
        JsonObject r = new JsonObject();
        r.addProperty("code", "0");
        r.addProperty("msg", "success");
        if (name.equals("root")) {
            for (JsonElement e : camp.getAsJsonArray("regions")) {
                if (str(e.getAsJsonObject(), "parentIndexCode").equals("-1")) {
                    r.add("data", e.deepCopy());
                }
            }
        } else if (name.equals("subRegions")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : camp.getAsJsonArray("regions")) {
                if (str(e.getAsJsonObject(), "parentIndexCode").equals(req.param("parentIndexCode"))) {
                    list.add(e.deepCopy());
                }
            }
            r.add("data", list);
        } else if (name.equals("cameras")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : camp.getAsJsonArray("cameras")) {
                if (str(e.getAsJsonObject(), "regionIndexCode").equals(req.param("regionIndexCode"))) {
                    list.add(e.deepCopy());
                }
            }
            r.add("data", obj("total", list.size(), "pageNo", 1, "pageSize", list.size(), "list", list));
        } else if (name.equals("previewURLs")) {
            String code = req.param("cameraIndexCode");
            boolean known = false;
            for (JsonElement e : camp.getAsJsonArray("cameras")) {
                known |= str(e.getAsJsonObject(), "cameraIndexCode").equals(code);
            }
            if (!known) {
                r.addProperty("code", "0x02401007");
                r.addProperty("msg", "camera not found");
            } else {
                r.add("data", obj("url", "rtsp://127.0.0.1:554/openUrl/" + code));
            }
        } else {
            return notFound();
        }
        return json(r);
    }

    private Reply image(String id) {
        byte[] bytes = uploads.get(id);
        if (bytes == null) {
            return id.startsWith("page") ? new Reply(200, "image/png", Media.png(id, 240, 340))
                    : new Reply(200, "image/png", Media.png(id, 96, 96));
        }
        boolean jpeg = bytes.length > 1 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
        return new Reply(200, jpeg ? "image/jpeg" : "image/png", bytes);
    }

    // views of the data in the keys the app's entities use

    private static JsonObject userView(JsonObject u) {
        JsonObject v = u.deepCopy();
        v.remove("password");
        return v;
    }

    private static JsonObject companyView(JsonObject c) {
        JsonObject v = c.deepCopy();
        v.remove("parts");
        return v;
    }

    private JsonObject planView(JsonObject y) {
        JsonObject c = find("companies", "sid", str(y, "copSid"));
        return obj("sid", str(y, "sid"), "yname", str(y, "yname"), "name", str(y, "yname"), "level", str(y, "level"),
                "cname", str(c, "name"), "place", str(c, "place"), "people", str(c, "people"), "tel", str(c, "tel"),
                "fileAddress", "/upload/yuan/" + str(y, "sid") + ".pdf");
    }

    private JsonObject alarmView(JsonObject a) {
        boolean ended = a.has("endTime");
        JsonObject v = obj("sid", str(a, "sid"), "cpname", str(a, "cpname"), "place", str(a, "place"),
                "floor", str(a, "floor"), "describe", str(a, "describe"), "grade", str(a, "grade"),
                "status", ended ? "已结束" : "战斗中", "created", (long) num(a, "created"),
                "lng", num(a, "lng"), "lat", num(a, "lat"));
        if (ended) {
            v.addProperty("endTime", (long) num(a, "endTime"));
        }
        return v;
    }

    private static JsonObject orgView(JsonObject o) {
        return obj("oid", str(o, "oid"), "zid", str(o, "oid"), "o_name", str(o, "o_name"), "lat", num(o, "lat"),
                "lng", num(o, "lng"));
    }

    private JsonObject carView(JsonObject c) {
        JsonObject v = new JsonObject();
        for (String key : CAR_KEYS) {
            v.add(key, c.get(key).deepCopy());
        }
        JsonObject org = find("orgs", "oid", str(c, "oid"));
        v.addProperty("oid", str(c, "oid"));
        v.addProperty("o_name", str(org, "o_name"));
        return v;
    }

    /** "dong" on call (in an ongoing alarm), "wx" in repair, "dm" standby. */
    private String state(JsonObject car) {
        for (JsonObject a : each("ingAlarms")) {
            for (JsonElement e : a.getAsJsonArray("cars")) {
                if (str(e.getAsJsonObject(), "cid").equals(str(car, "cid")) && num(e.getAsJsonObject(), "endTime") == 0) {
                    return "dong";
                }
            }
        }
        return car.get("repair").getAsBoolean() ? "wx" : "dm";
    }

    private boolean hasRight(JsonObject user, String right) {
        JsonObject role = find("roles", "id", str(user, "roleIds"));
        return role != null && role.getAsJsonArray("rights").contains(new JsonPrimitive(right));
    }

    private JsonObject alarm(String sid) {
        JsonObject a = find("ingAlarms", "sid", sid);
        return a != null ? a : find("endAlarms", "sid", sid);
    }

    private static JsonObject orgRecord(JsonObject alarm, String oid) {
        for (JsonElement e : alarm.getAsJsonArray("orgs")) {
            if (str(e.getAsJsonObject(), "oid").equals(oid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // helpers

    private List<JsonObject> each(String list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(list)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonObject o : each(list)) {
            if (str(o, key).equals(value) && !value.isEmpty()) {
                return o;
            }
        }
        return null;
    }

    /** True when needle is empty or one of the keys' values contains it. */
    private static boolean contains(String needle, JsonObject o, String... keys) {
        if (needle.trim().isEmpty()) {
            return true;
        }
        for (String key : keys) {
            if (str(o, key).contains(needle.trim())) {
                return true;
            }
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static double num(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? 0 : o.get(key).getAsDouble();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String time(double millis) {
        return millis <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((long) millis));
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            String k = (String) keysAndValues[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, String.valueOf(v));
            }
        }
        return o;
    }

    private static JsonObject result(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = result(200, "success");
        r.add("data", data);
        return r;
    }

    private static Reply json(JsonObject o) {
        return new Reply(200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return new Reply(404, JSON, result(404, "no such path").toString().getBytes(StandardCharsets.UTF_8));
    }
}
