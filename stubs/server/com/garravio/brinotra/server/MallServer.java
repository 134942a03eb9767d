/*
 * Stand-in for the mall's API server, which cannot be had here. A small HTTP server on
 * 127.0.0.1 (JDK com.sun.net.httpserver, org.json) that answers the app's paths from
 * mall-data.json (beside this class on the class path) and the request's form parameters
 * (POST body or GET query). Every answer is computed; a bind and a holder change are kept in
 * memory for the life of the server, behaviour reports are recorded for behaviors().
 */
package com.garravio.brinotra.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class MallServer {

    private final HttpServer http;
    private final JSONObject data;
    private final List<Map<String, String>> behaviors = new ArrayList<>();

    private MallServer(int port) throws IOException {
        try (InputStream in = MallServer.class.getResourceAsStream("mall-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** 在空闲端口启动 */
    public static MallServer start() throws IOException {
        return new MallServer(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public List<Map<String, String>> behaviors() {
        synchronized (behaviors) {
            return new ArrayList<>(behaviors);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            Map<String, String> q = new LinkedHashMap<>();
            JSONObject ans;
            try {
                parse(ex.getRequestURI().getRawQuery(), q);
                parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), q);
                synchronized (this) {
                    ans = answer(path, q);
                }
            } catch (JSONException | RuntimeException e) {
                ans = fail(0, "参数错误: " + e);
            }
            byte[] body = (ans == null ? fail(0, "无此接口") : ans).toString().getBytes(UTF_8);
            send(ex, ans == null ? 404 : 200, "application/json; charset=utf-8", body);
        } finally {
            ex.close();
        }
    }

    private JSONObject answer(String path, Map<String, String> q) throws JSONException {
        String mid = p(q, "_mid", "100");
        long now = System.currentTimeMillis() / 1000 * 1000; // 整秒, st/et 与 ct 相差整分钟
        JSONObject user = null;
        for (JSONObject u : list("users")) {
            if (u.getString("token").equals(q.get("_token"))) user = u;
        }
        JSONArray d = new JSONArray();
        switch (path) {
        case "/activity/tabs": {
            JSONObject t = data.getJSONObject("tabs").optJSONObject(mid), r = ok();
            if (t != null) r.put("l", t.getJSONArray("l")).put("sl", t.optJSONArray("sl"));
            return r;
        }
        case "/activity/list": {
            int type = num(q, "type"), cid = num(q, "cid"), scid = num(q, "scid");
            for (JSONObject a : list("activities")) {
                boolean hit = scid != 0 ? a.getInt("scid") == scid && a.getInt("stype") == type
                        : a.getInt("type") == type && a.getInt("cid") == cid;
                if (hit && a.getString("mid").equals(mid)) d.put(pick(a, "id", "n", "sd", "ed"));
            }
            return ok().put("d", d);
        }
        case "/groupon/list":
            for (JSONObject g : list("deals")) {
                if (g.getString("mid").equals(mid)) d.put(deal(g, now));
            }
            return ok().put("d", d);
        case "/groupon/detail":
            for (JSONObject g : list("deals")) {
                if (String.valueOf(g.get("id")).equals(q.get("gid"))) return deal(g, now).put("m", 1);
            }
            return fail(0, "团购不存在");
        case "/behavior/upload":
            synchronized (behaviors) {
                behaviors.add(Collections.unmodifiableMap(q));
            }
            return ok();
        case "/vipcard/list": // 按手机号查卡
            for (JSONObject c : list("cards")) {
                if (c.getString("mb").equals(p(q, "b", "-"))) d.put(card(c));
            }
            return ok().put("d", d);
        case "/points/query":
            return points(q.getOrDefault("card", ""), p(q, "mkt", ""), p(q, "bd", ""), p(q, "ed", p(q, "bd", "")));
        }
        if (!path.matches("/user/(info|update)|/vipcard/(bind|my)")) return null;
        if (user == null) return fail(-1, "请先登录");
        switch (path) {
        case "/user/info":
            return pick(user, "n", "mb", "g").put("m", 1);
        case "/user/update":
            if (p(q, "n", "").trim().isEmpty()) return fail(0, "姓名不能为空");
            for (String k : new String[] {"n", "g", "mb"}) {
                if (q.containsKey(k)) user.put(k, q.get(k));
            }
            return ok();
        case "/vipcard/bind": {
            JSONObject s = new JSONObject(p(q, "mcSetting", "{}"));
            String cn = s.optString("cn").trim(), mb = p(s.optString("mb").trim(), user.getString("mb"));
            JSONObject mall = mall(mid);
            if (cn.isEmpty()) return fail(0, "卡号不能为空");
            for (JSONObject c : list("cards")) {
                if (c.getString("cn").equals(cn)) return fail(0, "该卡号已被绑定");
            }
            if (mall == null) return fail(0, "商场不存在");
            data.getJSONArray("cards").put(new JSONObject().put("cn", cn).put("uid", user.getInt("uid"))
                    .put("mid", mid).put("mb", mb).put("s", "Y").put("bgi", "/img/card_" + mid + ".png"));
            String name = mall.getString("n"), link = url() + "/share/card?mid=" + mid + "&cn=" + cn;
            return ok().put("sr", "我在" + name + "绑定了会员卡" + cn + "，快来一起享受会员优惠！")
                    .put("wr", name + "会员卡" + cn).put("wu", link).put("au", link + "&to=qq");
        }
        default: { // "/vipcard/my"
            String m = p(q, "mid", mid);
            JSONObject mall = mall(m), r = ok();
            r.put("set", new JSONObject(mall == null ? "{\"iuc\":0}" : mall.getJSONObject("set").toString()).put("mid", m));
            for (JSONObject c : list("cards")) {
                if (c.getInt("uid") == user.getInt("uid") && c.getString("mid").equals(m)) r.put("d", card(c));
            }
            return r;
        }
        }
    }

    /** 积分: 无 mkt 时按商户汇总, 有 mkt 时列出 bd..ed 内的记录(按日期倒序) */
    private JSONObject points(String card, String mkt, String bd, String ed) throws JSONException {
        JSONArray d = new JSONArray();
        Map<String, Integer> sums = new LinkedHashMap<>();
        List<JSONObject> rows = new ArrayList<>();
        int total = 0;
        for (JSONObject r : list("points")) {
            if (!r.getString("card").equals(card)) continue;
            total += r.getInt("p");
            sums.merge(r.getString("mkt"), r.getInt("p"), Integer::sum);
            LocalDate m = LocalDate.now().minusMonths(r.getInt("mo"));
            String day = m.withDayOfMonth(Math.min(r.getInt("day"), m.lengthOfMonth())).toString();
            if (r.getString("mkt").equals(mkt) && cut(day, bd).compareTo(bd) >= 0 && cut(day, ed).compareTo(ed) <= 0) {
                rows.add(new JSONObject().put("pn", r.getString("pn")).put("d", day).put("n", market(mkt)).put("p", r.getInt("p")));
            }
        }
        if (!mkt.isEmpty()) {
            rows.sort((a, b) -> b.optString("d").compareTo(a.optString("d")));
            return ok().put("d", new JSONArray(rows));
        }
        for (JSONObject m : list("markets")) {
            String k = m.getString("mkt");
            if (sums.containsKey(k)) d.put(new JSONObject().put("mkt", k).put("n", m.getString("n")).put("p", sums.get(k)));
        }
        return ok().put("p", total).put("d", d);
    }

    private JSONObject deal(JSONObject g, long now) throws JSONException {
        return pick(g, "id", "n", "desc", "op", "gp", "rc", "bc", "ms", "r").put("p", img(g.optString("p")))
                .put("ct", time(now)).put("st", time(now + g.getLong("sm") * 60000))
                .put("et", time(now + g.getLong("em") * 60000));
    }

    private JSONObject card(JSONObject c) throws JSONException {
        return pick(c, "cn", "s", "mid").put("bgi", img(c.optString("bgi")));
    }

    private JSONObject mall(String mid) throws JSONException {
        for (JSONObject m : list("malls")) {
            if (m.getString("mid").equals(mid)) return m;
        }
        return null;
    }

    private String market(String mkt) throws JSONException {
        for (JSONObject m : list("markets")) {
            if (m.getString("mkt").equals(mkt)) return m.getString("n");
        }
        return mkt;
    }

    private List<JSONObject> list(String name) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = data.getJSONArray(name);
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private String img(String path) {
        return path.isEmpty() ? "" : url() + path;
    }

    private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            if (src.has(k)) o.put(k, src.get(k));
        }
        return o;
    }

    private static JSONObject ok() {
        return new JSONObject(Map.of("m", 1));
    }

    private static JSONObject fail(int m, String msg) {
        return new JSONObject(Map.of("m", m, "msg", msg));
    }

    private static String p(Map<String, String> q, String k, String def) {
        return p(q.get(k), def);
    }

    private static String p(String v, String def) {
        return v == null || v.isEmpty() ? def : v;
    }

    private static int num(Map<String, String> q, String k) {
        try {
            return Integer.parseInt(p(q, k, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String cut(String s, String like) {
        return s.substring(0, Math.min(s.length(), like.length()));
    }

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    /** 16x16 单色 PNG, 颜色取自文件名的 hash */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = path.substring(path.lastIndexOf('/') + 1).hashCode() & 0xFFFFFF;
        for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
