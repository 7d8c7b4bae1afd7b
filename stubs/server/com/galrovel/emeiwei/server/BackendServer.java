/*
 * Replacement of the app's back-end server, for tests and the start command: a small HTTP server
 * (com.sun.net.httpserver) on 127.0.0.1 that serves every URL the app calls. It keeps members,
 * tokens, SMS codes, addresses, avatars and orders in memory as fastjson JSONObjects, seeded with
 * goods types, cities, kitchens, areas and goods from /backend-data.json on the class path; images
 * come from /images/NAME on the class path (uploaded avatars from memory). The splash advert is a
 * plain stand-in naming the placeholder image ad.png. SMS codes are printed on the console.
 * Run on its own: java -cp <classes>:stubs/server:<fastjson jar> com.galrovel.emeiwei.server.BackendServer [port]
 */
package com.galrovel.emeiwei.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

    static final String CLIENT_ID = "emeiwei_android";
    static final String CLIENT_SECRET = "emeiwei_android_secret";
    static final String AES_KEY = "EMeiWeiSmsKey016";
    static final int EXPIRES_IN = 3600;
    // order state texts by code (order.action.DispatchAction)
    static final String[] STATES = {"订单已提交", "已接单", "已自动接单", "已支付", "配送中", "已完成", "订单已取消", "已评价", "等待确认"};

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JSONObject data;
    private final JSONArray members = new JSONArray();
    private final JSONArray addressList = new JSONArray();
    private final JSONArray orderList = new JSONArray();
    private final Map<String, JSONObject> accessTokens = new HashMap<>();   // access token -> {memberId, refresh, expires ms}
    private final Map<String, Integer> refreshTokens = new HashMap<>();     // refresh token -> member id
    private final Map<String, String> smsCodes = new HashMap<>();           // mobile -> last code
    private final Map<String, String> tickets = new HashMap<>();            // SMS ticket -> mobile
    private final Map<String, byte[]> uploads = new HashMap<>();            // uploaded image name -> bytes
    private final SecureRandom random = new SecureRandom();
    private int memberSeq, addressSeq, orderSeq, uploadSeq;

    /** An HTTP status other than 200, with a short error text. */
    static class Status extends RuntimeException {
        final int code;

        Status(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: method, path, Host header, Authorization header, parameters (query + body) and the "photo" part. */
    static class Req {
        String method, path, host, auth;
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] photo;
    }

    public BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            if (in == null) throw new IOException("/backend-data.json is not on the class path");
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8001;
        BackendServer s = new BackendServer(port);
        s.start();
        System.out.println("EMeiWei back-end server at http://127.0.0.1:" + s.getPort());
    }

    // ---------------------------------------------------------------- test-facing state access

    public synchronized String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized void expireAccessTokens() {
        for (JSONObject t : accessTokens.values()) {
            t.put("expires", 0L);
        }
    }

    public synchronized JSONObject member(String name) {
        return find(members, "name", name);
    }

    public synchronized List<JSONObject> orders(String memberName) {
        JSONObject m = member(memberName);
        return m == null ? new ArrayList<JSONObject>() : filter(orderList, "memberId", m.getIntValue("id"));
    }

    public synchronized List<JSONObject> addresses(String memberName) {
        JSONObject m = member(memberName);
        return m == null ? new ArrayList<JSONObject>() : filter(addressList, "memberId", m.getIntValue("id"));
    }

    public synchronized JSONObject addMember(String name, String pwd, String phone) {
        if (member(name) != null || find(members, "phone", phone) != null) {
            throw new IllegalArgumentException("name or phone taken: " + name + " / " + phone);
        }
        JSONObject m = obj("id", ++memberSeq, "name", name, "phone", phone, "pwd", pwd, "headImage", null);
        m.put("memberInfo", new JSONObject(true));
        m.put("preference", new JSONObject(true));
        members.add(m);
        return m;
    }

    public synchronized JSONObject issueToken(String name) {
        JSONObject m = member(name);
        if (m == null) throw new IllegalArgumentException("no member " + name);
        return newToken(m);
    }

    public synchronized void setOrderState(int orderId, int code) {
        JSONObject o = find(orderList, "id", orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        toState(o, code, STATES[code]);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Req r = read(ex);
            Object out;
            synchronized (this) {
                out = route(r);
            }
            if (out instanceof byte[]) {
                body = (byte[]) out;
                type = isPng(body) ? "image/png" : "image/jpeg";
            } else {
                body = JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Status s) {
            status = s.code;
            body = JSON.toJSONString(obj("error", s.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = JSON.toJSONString(obj("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getPath().toLowerCase();
        r.host = ex.getRequestHeaders().getFirst("Host");
        if (r.host == null || r.host.isEmpty()) {
            r.host = "127.0.0.1:" + getPort();
        }
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct.toLowerCase();
        if (ct.startsWith("multipart/")) {
            multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body: text parts go to the parameters, the bytes of the "photo" part to r.photo. */
    private static void multipart(byte[] body, String contentType, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int from = headEnd + 4;
            int to = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (nm.find() && to >= from) {
                byte[] part = java.util.Arrays.copyOfRange(body, from, to);
                if ("photo".equals(nm.group(1))) {
                    r.photo = part;
                } else if (!head.contains("filename=")) {
                    r.p.put(nm.group(1), new String(part, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static boolean isPng(byte[] b) {
        return b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    // ---------------------------------------------------------------- routing

    private Object route(Req r) throws Exception {
        String path = r.path, m = r.method;
        if (path.endsWith("/") && path.length() > 1) {
            path = path.substring(0, path.length() - 1);
        }
        switch (path) {
            case "/oauth/token":
                return token(r);
            case "/api/v1/ad/splash":    // advert stand-in: resultCode is the string "0"
                return obj("resultCode", "0", "resultMessage", "http://" + r.host + "/api/v1/Image?imageName=ad.png");
            case "/api/v1/image":
                return image(r.p.get("imageName"));
            case "/api/v1/dictionary":
                return ok().fluentPut("dictionaryList", "GoodsType".equalsIgnoreCase(r.p.get("groupName"))
                        ? data.getJSONArray("goodsTypes") : new JSONArray());
            case "/api/v1/city":
                return city(r);
            case "/api/v1/citykitchen": {
                JSONObject k = kitchen(toInt(r.p.get("cityKitchenId")));
                if (k == null) return res(1, "厨房不存在");
                return ok().fluentPut("areaInfoList", k.getJSONArray("areas"));
            }
            case "/api/v1/goodsinfo":
                return goodsList(r);
            case "/api/v1/goodsinfo/detail": {
                JSONObject g = find(data.getJSONArray("goods"), "id", toInt(r.p.get("id")));
                if (g == null) return res(1, "菜品不存在");
                JSONObject e = food(g);
                e.put("packingMoney", g.getFloatValue("packingMoney"));
                e.putAll(window(g));
                return ok().fluentPut("id", g.getIntValue("id")).fluentPut("GoodsInfo", e);
            }
            case "/api/v1/sms":
                return sms(r);
            case "/api/v1/memberlogin/checkname":
                return find(members, "name", r.p.get("userName")) != null ? res(1, "用户名已存在") : res(0, "用户名可用");
            case "/api/v1/memberlogin/checkmobile":
                return find(members, "phone", r.p.get("mobile")) != null ? res(1, "手机号已注册") : res(0, "手机号可用");
            default:
                break;
        }
        if (!path.matches("/api/v1/(memberlogin|memberinfo|roomaddress|order)(/.*)?")) {
            throw new Status(404, "no such resource: " + m + " " + r.path);
        }
        JSONObject me = auth(r);
        switch (m + " " + path) {
            case "GET /api/v1/memberlogin":
                return ok().fluentPut("memberLogin", obj("id", me.get("id"), "name", me.get("name"),
                        "phone", me.get("phone"), "pwd", me.get("pwd"), "headImage", me.get("headImage")));
            case "POST /api/v1/memberlogin/headimg":
                return headImage(r, me);
            case "PUT /api/v1/memberlogin/password":
                if (r.p.get("oldPwd") == null || !r.p.get("oldPwd").equals(me.getString("pwd"))) return res(1, "原密码错误");
                if (empty(r.p.get("newPwd"))) return res(1, "新密码不能为空");
                me.put("pwd", r.p.get("newPwd"));
                return res(0, "密码已修改");
            case "PUT /api/v1/memberlogin/username": {
                String name = r.p.get("userName");
                JSONObject other = find(members, "name", name);
                if (empty(name) || (other != null && other != me)) return res(1, "用户名已存在");
                me.put("name", name);
                return res(0, "用户名已修改");
            }
            case "GET /api/v1/memberinfo": {
                JSONObject info = new JSONObject(true);
                info.put("id", me.get("id"));
                info.putAll(me.getJSONObject("memberInfo"));
                return ok().fluentPut("memberInfo", info);
            }
            case "PUT /api/v1/memberinfo":
                return setInfo(r, me);
            case "PUT /api/v1/memberinfo/preference": {
                JSONObject pref = me.getJSONObject("preference");
                for (String k : new String[]{"isSnacks", "isGreasy", "isEnterTainment", "isExercise"}) {
                    if (!empty(r.p.get(k))) {
                        pref.put(k, Boolean.parseBoolean(r.p.get(k)));
                    }
                }
                if (r.p.get("flavor") != null) {
                    pref.put("flavor", r.p.get("flavor"));
                }
                return res(0, "偏好已保存");
            }
            case "GET /api/v1/roomaddress": {
                JSONArray list = new JSONArray();
                for (JSONObject a : filter(addressList, "memberId", me.getIntValue("id"))) {
                    JSONObject c = a.clone();
                    c.remove("memberId");
                    list.add(c);
                }
                return ok().fluentPut("roomAddressList", list);
            }
            case "POST /api/v1/roomaddress":
                return saveAddress(r, me, null);
            case "PUT /api/v1/roomaddress": {
                JSONObject a = myAddress(me, toInt(r.p.get("id")));
                return a == null ? res(1, "地址不存在") : saveAddress(r, me, a);
            }
            case "DELETE /api/v1/roomaddress": {
                JSONObject a = myAddress(me, toInt(r.p.get("id")));
                if (a == null) return res(1, "地址不存在");
                addressList.remove(a);
                List<JSONObject> rest = filter(addressList, "memberId", me.getIntValue("id"));
                if (a.getBooleanValue("defaultAddress") && !rest.isEmpty()) {
                    rest.get(0).put("defaultAddress", true);
                }
                return res(0, "地址已删除");
            }
            case "PUT /api/v1/roomaddress/default": {
                JSONObject a = myAddress(me, toInt(r.p.get("id")));
                if (a == null) return res(1, "地址不存在");
                for (JSONObject o : filter(addressList, "memberId", me.getIntValue("id"))) {
                    o.put("defaultAddress", o == a);
                }
                return res(0, "已设为默认地址");
            }
            case "POST /api/v1/order":
                return newOrder(r, me);
            case "GET /api/v1/order": {
                JSONObject o = myOrder(me, r);
                return o == null ? res(1, "订单不存在") : ok().fluentPut("order", orderDetail(o));
            }
            case "PUT /api/v1/order": {
                JSONObject o = myOrder(me, r);
                if (o == null) return res(1, "订单不存在");
                if (o.getIntValue("orderState") != 0) return res(1, "订单不可取消");
                toState(o, 6, STATES[6]);
                return res(0, "订单已取消");
            }
            case "GET /api/v1/order/states": {
                JSONObject o = myOrder(me, r);
                return o == null ? res(1, "订单不存在") : ok().fluentPut("orderOperateInfos", o.getJSONArray("states"));
            }
            case "GET /api/v1/order/orderlist":
                return orderPage(r, me);
            case "GET /api/v1/order/orderagain": {
                JSONObject o = myOrder(me, r);
                if (o == null) return res(1, "订单不存在");
                JSONArray details = new JSONArray();
                for (Object d : o.getJSONArray("details")) {
                    details.add(freshLine((JSONObject) d));
                }
                return ok().fluentPut("OrderAgain", obj("details", details, "distributionMode", o.get("distributionMode")));
            }
            case "POST /api/v1/order/evaluation":
                return evaluate(r, me);
            default:
                throw new Status(404, "no such resource: " + m + " " + r.path);
        }
    }

    // ---------------------------------------------------------------- accounts

    private Object token(Req r) {
        if (!CLIENT_ID.equals(r.p.get("client_id")) || !CLIENT_SECRET.equals(r.p.get("client_secret"))) {
            throw new Status(400, "invalid_client");
        }
        String grant = r.p.get("grant_type");
        if ("refresh_token".equals(grant)) {
            String old = r.p.get("refresh_token");
            Integer id = old == null ? null : refreshTokens.remove(old);
            JSONObject m = id == null ? null : find(members, "id", id);
            if (m == null) throw new Status(400, "invalid_grant");
            for (java.util.Iterator<JSONObject> it = accessTokens.values().iterator(); it.hasNext(); ) {
                if (old.equals(it.next().getString("refresh"))) {
                    it.remove();    // the old access token is revoked
                }
            }
            return newToken(m);
        }
        if (!"password".equals(grant)) throw new Status(400, "unsupported_grant_type");
        String type = r.p.get("type") == null ? "1" : r.p.get("type");
        String user = r.p.get("username"), pwd = r.p.get("password");
        if ("1".equals(type)) {
            JSONObject m = find(members, "name", user);
            if (m == null || pwd == null || !pwd.equals(m.getString("pwd"))) throw new Status(400, "invalid_grant");
            return newToken(m);
        }
        if ("2".equals(type)) {
            String mobile = r.p.get("mobile");
            if (empty(user) || empty(pwd) || empty(mobile)) return res(1, "注册信息不完整");
            if (find(members, "name", user) != null) return res(1, "用户名已存在");
            if (find(members, "phone", mobile) != null) return res(1, "手机号已注册");
            if (!smsOk(mobile, r.p.get("valiCode"), r.p.get("data"))) throw new Status(400, "invalid_grant");
            addMember(user, pwd, mobile);
            return res(0, "注册成功");
        }
        if ("4".equals(type)) {
            if (!smsOk(user, pwd, r.p.get("data"))) throw new Status(400, "invalid_grant");
            JSONObject m = find(members, "phone", user);
            return newToken(m != null ? m : addMember(user, null, user));    // a new number is registered on login
        }
        throw new Status(400, "unsupported type");
    }

    private boolean smsOk(String mobile, String code, String ticket) {
        return code != null && code.equals(smsCodes.get(mobile)) && (empty(ticket) || mobile.equals(tickets.get(ticket)));
    }

    private JSONObject newToken(JSONObject m) {
        String access = randomText(), refresh = randomText();
        accessTokens.put(access, obj("memberId", m.getIntValue("id"), "refresh", refresh,
                "expires", System.currentTimeMillis() + EXPIRES_IN * 1000L));
        refreshTokens.put(refresh, m.getIntValue("id"));
        return obj("access_token", access, "refresh_token", refresh, "token_type", "bearer", "expires_in", EXPIRES_IN);
    }

    private JSONObject auth(Req r) {
        String a = r.auth == null ? "" : r.auth.trim();
        JSONObject t = a.regionMatches(true, 0, "Bearer ", 0, 7) ? accessTokens.get(a.substring(7).trim()) : null;
        JSONObject m = t == null || t.getLongValue("expires") <= System.currentTimeMillis()
                ? null : find(members, "id", t.getIntValue("memberId"));
        if (m == null) throw new Status(401, "invalid_token");
        return m;
    }

    private Object sms(Req r) {
        String mobile;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            String d = r.p.get("data") == null ? "" : r.p.get("data").replace(' ', '+');
            mobile = new String(c.doFinal(Base64.getDecoder().decode(d)), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return res(1, "手机号无法识别");
        }
        if (!mobile.matches("1\\d{10}")) return res(1, "手机号格式错误");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        String ticket = randomText();
        tickets.put(ticket, mobile);
        System.out.println("SMS to " + mobile + ": " + code);
        return res(0, ticket);
    }

    private Object headImage(Req r, JSONObject me) {
        if (r.photo == null || r.photo.length == 0) return res(1, "没有收到图片");
        String name = "head_" + me.getIntValue("id") + "_" + (++uploadSeq) + (isPng(r.photo) ? ".png" : ".jpg");
        uploads.put(name, r.photo);
        String url = "http://" + r.host + "/api/v1/Image?imageName=" + name;
        me.put("headImage", url);
        return res(0, url);
    }

    private Object setInfo(Req r, JSONObject me) {
        JSONObject info = new JSONObject(true);
        try {
            for (String k : new String[]{"sex", "birthday", "situation", "job", "interest", "height", "weight"}) {
                String v = r.p.get(k);
                if (empty(v)) continue;
                info.put(k, k.equals("birthday") ? (Object) Long.valueOf(v)
                        : k.equals("height") || k.equals("weight") ? (Object) Double.valueOf(v) : v);
            }
        } catch (NumberFormatException e) {
            return res(1, "资料格式错误");
        }
        me.getJSONObject("memberInfo").putAll(info);
        return res(0, "资料已保存");
    }

    private Object image(String name) throws IOException {
        if (name != null && uploads.containsKey(name)) return uploads.get(name);
        try (InputStream in = name == null || name.contains("/") || name.contains("..")
                ? null : BackendServer.class.getResourceAsStream("/images/" + name)) {
            if (in == null) throw new Status(404, "no image " + name);
            return in.readAllBytes();
        }
    }

    // ---------------------------------------------------------------- cities and goods

    private Object city(Req r) {
        double lon, lat;
        try {
            lon = Double.parseDouble(r.p.get("longitude"));
            lat = Double.parseDouble(r.p.get("latitude"));
        } catch (Exception e) {
            return res(1, "坐标无效");
        }
        JSONArray cities = new JSONArray();
        int cityId = 0, kitchenId = 0;
        double best = Double.MAX_VALUE;
        for (Object co : data.getJSONArray("cities")) {
            JSONObject c = (JSONObject) co;
            JSONArray ks = new JSONArray();
            for (Object ko : c.getJSONArray("cityKitchens")) {
                JSONObject k = (JSONObject) ko;
                double dx = Double.parseDouble(k.getString("baiduX")) - lon, dy = Double.parseDouble(k.getString("baidyY")) - lat;
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    cityId = c.getIntValue("id");
                    kitchenId = k.getIntValue("id");
                }
                ks.add(obj("id", k.get("id"), "cityKitchenName", k.get("cityKitchenName"), "baiduX", k.get("baiduX"), "baidyY", k.get("baidyY")));
            }
            cities.add(obj("id", c.get("id"), "cityName", c.get("cityName"), "cityKitchens", ks));
        }
        return ok().fluentPut("currentCityId", cityId).fluentPut("currentCityKitchenId", kitchenId).fluentPut("cityInfoList", cities);
    }

    private Object goodsList(Req r) {
        int kitchenId = toInt(r.p.get("cityKitchenID"));
        if (kitchen(kitchenId) == null) return res(1, "厨房不存在");
        String type = r.p.get("goodsType");
        JSONArray list = new JSONArray();
        for (JSONObject g : filter(data.getJSONArray("goods"), "cityKitchenId", kitchenId)) {
            if (empty(type) || type.equals(g.getString("goodsType"))) {
                list.add(food(g));
            }
        }
        return ok().fluentPut("goodsInfoOutlines", list);
    }

    private JSONObject food(JSONObject g) {
        return obj("id", g.getIntValue("id"), "goodsName", g.get("goodsName"), "introduction", g.get("introduction"),
                "retailPrice", g.getFloatValue("retailPrice"), "primeCost", g.getFloatValue("primeCost"),
                "surPlusNumber", g.getString("surPlusNumber"), "indexImage", g.get("indexImage"));
    }

    /** The dish's next serving window: today's at its hours while an hour of it is left to order in, else tomorrow's (Unix seconds). */
    private static JSONObject window(JSONObject g) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate day = LocalDate.now(zone);
        long now = System.currentTimeMillis() / 1000;
        if (day.atStartOfDay(zone).plusHours(g.getIntValue("endHour")).toEpochSecond() <= now + 3600) {
            day = day.plusDays(1);
        }
        return obj("startTime", day.atStartOfDay(zone).plusHours(g.getIntValue("startHour")).toEpochSecond(),
                "endTime", day.atStartOfDay(zone).plusHours(g.getIntValue("endHour")).toEpochSecond());
    }

    private JSONObject kitchen(int id) {
        for (Object c : data.getJSONArray("cities")) {
            JSONObject k = find(((JSONObject) c).getJSONArray("cityKitchens"), "id", id);
            if (k != null) return k;
        }
        return null;
    }

    /** {area, kitchen} of an area id, or null. */
    private JSONObject[] area(int id) {
        for (Object c : data.getJSONArray("cities")) {
            for (Object k : ((JSONObject) c).getJSONArray("cityKitchens")) {
                JSONObject a = find(((JSONObject) k).getJSONArray("areas"), "id", id);
                if (a != null) return new JSONObject[]{a, (JSONObject) k};
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- addresses

    private JSONObject myAddress(JSONObject me, int id) {
        JSONObject a = find(addressList, "id", id);
        return a != null && a.getIntValue("memberId") == me.getIntValue("id") ? a : null;
    }

    private Object saveAddress(Req r, JSONObject me, JSONObject a) {
        String areaId = r.p.get("areaId");
        JSONObject[] area = areaId == null && a != null ? area(a.getIntValue("areaId")) : area(toInt(areaId));
        if (area == null) return res(1, "区域不存在");
        JSONObject n = a == null ? new JSONObject(true) : a.clone();
        for (String k : new String[]{"name", "sex", "phone", "addressLast"}) {
            if (r.p.get(k) != null) {
                n.put(k, r.p.get(k));
            }
        }
        if (empty(n.getString("name")) || empty(n.getString("phone")) || empty(n.getString("addressLast"))) {
            return res(1, "地址信息不完整");
        }
        n.put("areaId", area[0].getIntValue("id"));
        n.put("addressFirst", area[0].getString("areaName"));
        if (a == null) {
            a = obj("id", ++addressSeq, "memberId", me.getIntValue("id"),
                    "defaultAddress", filter(addressList, "memberId", me.getIntValue("id")).isEmpty());
            addressList.add(a);
        }
        a.putAll(n);
        return res(0, String.valueOf(a.getIntValue("id")));
    }

    // ---------------------------------------------------------------- orders

    private JSONObject myOrder(JSONObject me, Req r) {
        JSONObject o = find(orderList, "id", toInt(r.p.get("orderId")));
        return o != null && o.getIntValue("memberId") == me.getIntValue("id") ? o : null;
    }

    private void toState(JSONObject o, int code, String text) {
        o.put("orderState", code);
        o.getJSONArray("states").add(obj("status", text, "addTime", System.currentTimeMillis() / 1000, "statusCode", code));
    }

    private Object newOrder(Req r, JSONObject me) {
        JSONArray in;
        try {
            in = JSON.parseArray(r.p.get("details"));
        } catch (Exception e) {
            in = null;
        }
        if (in == null || in.isEmpty()) return res(1, "订单没有菜品");
        JSONObject addr = myAddress(me, toInt(r.p.get("roomAddressId")));
        if (addr == null) return res(1, "配送地址无效");
        JSONArray details = new JSONArray();
        for (Object d : in) {
            JSONObject line = (JSONObject) d;
            if (line.getIntValue("number") <= 0) return res(1, "菜品数量无效");
            JSONObject g = find(data.getJSONArray("goods"), "id", line.getIntValue("goodsInfoId"));
            if (g != null && empty(line.getString("goodsName"))) {
                line.put("goodsName", g.getString("goodsName"));
            }
            if (!line.containsKey("total")) {
                line.put("total", line.getFloatValue("retailPrice") * line.getIntValue("number"));
            }
            details.add(line);
        }
        JSONObject kitchen = kitchen(toInt(r.p.get("cityKitchenId")));
        if (kitchen == null) {
            kitchen = area(addr.getIntValue("areaId"))[1];
        }
        long now = System.currentTimeMillis() / 1000;
        int id = ++orderSeq;
        JSONObject o = obj("id", id, "memberId", me.getIntValue("id"),
                "orderNumber", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", id),
                "total", (float) num(r.p.get("total")), "actualPayment", (float) num(r.p.get("actualPayment")),
                "distributionMode", toInt(r.p.get("distributionMode")), "cityKitchenId", kitchen.getIntValue("id"),
                "cityKitchenName", kitchen.getString("cityKitchenName"), "roomAddressId", addr.getIntValue("id"),
                "addressFirst", addr.getString("addressFirst"), "addressLast", addr.getString("addressLast"),
                "telphone", addr.getString("phone"), "remark", r.p.get("remark") == null ? "" : r.p.get("remark"),
                "deliveryTime", (long) num(r.p.get("deliveryTime")), "addTime", now, "details", details,
                "states", new JSONArray(), "evaluation", null);
        toState(o, 0, STATES[0]);
        orderList.add(o);
        return res(0, String.valueOf(id));
    }

    private JSONObject orderDetail(JSONObject o) {
        JSONArray states = o.getJSONArray("states");
        int code = o.getIntValue("orderState");
        return obj("orderId", o.get("id"), "paymentStatusCode", code, "paymentStatus", STATES[code],
                "statusTime", states.getJSONObject(states.size() - 1).get("addTime"), "total", o.get("total"),
                "actualPayment", o.get("actualPayment"), "orderNumber", o.get("orderNumber"), "addTime", o.get("addTime"),
                "addressFirst", o.get("addressFirst"), "addressLast", o.get("addressLast"),
                "distributionMode", o.get("distributionMode"), "remark", o.get("remark"),
                "sentTime", o.get("deliveryTime"), "details", o.get("details"));
    }

    private Object orderPage(Req r, JSONObject me) {
        int current = toInt(r.p.get("currentId"));
        int size = r.p.get("pageSize") == null ? 10 : toInt(r.p.get("pageSize"));
        boolean up = Boolean.parseBoolean(r.p.get("isUp"));
        List<JSONObject> mine = filter(orderList, "memberId", me.getIntValue("id"));
        JSONArray page = new JSONArray();
        for (int i = mine.size() - 1; i >= 0; i--) {     // newest first
            JSONObject o = mine.get(i);
            int id = o.getIntValue("id");
            boolean take = current <= 0 ? page.size() < size : up ? id > current : id < current && page.size() < size;
            if (take) {
                page.add(hisOrder(o));
            }
        }
        return ok().fluentPut("orders", page);
    }

    private JSONObject hisOrder(JSONObject o) {
        JSONArray details = o.getJSONArray("details");
        StringBuilder intro = new StringBuilder();
        String image = null;
        for (int i = 0; i < details.size(); i++) {
            JSONObject d = details.getJSONObject(i);
            intro.append(i > 0 ? " " : "").append(d.getString("goodsName")).append("×").append(d.getIntValue("number"));
            JSONObject g = find(data.getJSONArray("goods"), "id", d.getIntValue("goodsInfoId"));
            if (image == null && g != null) {
                image = g.getString("indexImage");
            }
        }
        return obj("orderId", o.get("id"), "foodsImage", image, "telphone", o.get("telphone"),
                "cityKitchenName", o.get("cityKitchenName"), "introduction", intro.toString(), "addTime", o.get("addTime"),
                "totalPrices", o.get("actualPayment"), "orderState", STATES[o.getIntValue("orderState")]);
    }

    /** An order line for the cart again, with the dish's current prices and next serving window. */
    private JSONObject freshLine(JSONObject d) {
        JSONObject line = d.clone();
        JSONObject g = find(data.getJSONArray("goods"), "id", d.getIntValue("goodsInfoId"));
        if (g != null) {
            line.put("id", g.getIntValue("id"));
            line.put("goodsName", g.getString("goodsName"));
            line.put("unitPrice", g.getFloatValue("primeCost"));
            line.put("retailPrice", g.getFloatValue("retailPrice"));
            line.put("packingMoney", g.getFloatValue("packingMoney"));
            line.put("total", g.getFloatValue("retailPrice") * d.getIntValue("number"));
            line.putAll(window(g));
        }
        return line;
    }

    private Object evaluate(Req r, JSONObject me) {
        JSONObject o = myOrder(me, r);
        if (o == null) return res(1, "订单不存在");
        JSONArray goods;
        try {
            goods = empty(r.p.get("goodsEvaluations")) ? new JSONArray() : JSON.parseArray(r.p.get("goodsEvaluations"));
        } catch (Exception e) {
            return res(1, "评价格式错误");
        }
        o.put("evaluation", obj("orderId", o.getIntValue("id"), "evaluation", r.p.get("evaluation"),
                "evluationIndex", toInt(r.p.get("evluationIndex")), "deliveryTime", (long) num(r.p.get("deliveryTime")),
                "goodsEvaluations", goods));
        toState(o, 7, STATES[7]);
        return res(0, "评价成功");
    }

    // ---------------------------------------------------------------- small helpers

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject res(int code, String msg) {
        return obj("resultCode", code, "resultMessage", msg);
    }

    private static JSONObject ok() {
        return res(0, "");
    }

    private static JSONObject find(JSONArray list, String key, Object value) {
        if (value == null) return null;
        for (Object o : list) {
            JSONObject j = (JSONObject) o;
            Object v = j.get(key);
            if (v != null && (v.equals(value) || String.valueOf(v).equals(String.valueOf(value)))) return j;
        }
        return null;
    }

    private static List<JSONObject> filter(JSONArray list, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : list) {
            if (String.valueOf(((JSONObject) o).get(key)).equals(String.valueOf(value))) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static double num(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int toInt(String s) {
        return (int) num(s);
    }

    private String randomText() {
        byte[] b = new byte[18];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
