/*
 * Stand-in for the shop's backend (the buyer.php server the app was written against, which is not available).
 * Store: the in-memory state of the small replacement server, seeded from stubs/server/shop.json, and the
 * helpers its controllers share. BuyerApi, IndexApi and OrderApi answer the endpoints; ShopServer is the HTTP part.
 */
package com.fenrebex.shengxian.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class Store {
    static final int PAGE = 10;

    JSONArray cities, classOne, classTwo, goods, seckill, recipes, users, addresses, asks, system, orders, logistics,
            reviews, scores;
    final JSONArray cart = new JSONArray(), collects = new JSONArray(), feedback = new JSONArray();
    JSONObject medal, courier;
    final Map<String, String> codes = new HashMap<>();   // "tel/type" -> last SMS code
    final Map<String, byte[]> uploads = new HashMap<>(); // uploaded pictures by relative path
    final Random random = new Random();
    int seq = 1000;

    /** Request parameters from the query string and the (form or multipart) body. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        int page() {
            return (int) Math.max(0, num(get("p"), 0));
        }
    }

    void load(String file) throws IOException {
        JSONObject d = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        cities = d.getJSONArray("cities");
        classOne = d.getJSONArray("class_one");
        classTwo = d.getJSONArray("class_two");
        goods = d.getJSONArray("goods");
        seckill = d.getJSONArray("seckill");
        recipes = d.getJSONArray("recipes");
        users = d.getJSONArray("users");
        addresses = d.getJSONArray("addresses");
        asks = d.getJSONArray("asks");
        system = d.getJSONArray("system");
        orders = d.getJSONArray("orders");
        logistics = d.getJSONArray("logistics");
        reviews = d.getJSONArray("reviews");
        scores = d.getJSONArray("scores");
        medal = d.getJSONObject("medal");
        courier = d.getJSONObject("courier");
        long now = now();
        for (JSONArray a : Arrays.asList(asks, system, logistics, reviews, scores, orders))
            for (JSONObject r : rows(a)) {
                if (!r.containsKey("id")) r.put("id", newId());
                if (r.containsKey("ago")) r.put("time", now - r.getLongValue("ago"));
            }
        for (JSONObject s : rows(seckill)) s.put("end", now + s.getLongValue("hours") * 3600);
        for (JSONObject o : rows(orders)) {
            JSONArray items = new JSONArray();
            for (JSONObject it : rows(o.getJSONArray("goods")))
                items.add(item(goods(it.getString("goods_id")), it.getIntValue("num")));
            o.put("goods", items);
            fill(o, address(o.getString("addr_id")));
            o.put("pay_time", o.get("time"));
            if ("3".equals(o.getString("wl_status"))) o.put("arrive_time", now - 600);
        }
    }

    // ---- plain helpers ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String newId() {
        return String.valueOf(seq++);
    }

    static String m(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static double d(Object s) {
        try {
            return Double.parseDouble(String.valueOf(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long num(String s, long dflt) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return dflt;
        }
    }

    static String str(JSONObject r, String k) {
        String v = r.getString(k);
        return v == null ? "" : v;
    }

    /** A JSON object from key/value pairs; scalars become strings, null becomes "". */
    static JSONObject o(Object... kv) {
        JSONObject r = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            r.put((String) kv[i], v instanceof JSON ? v : v == null ? "" : String.valueOf(v));
        }
        return r;
    }

    /** The named fields of a record, as strings. */
    static JSONObject pick(JSONObject r, String... keys) {
        JSONObject x = new JSONObject();
        for (String k : keys) x.put(k, r.get(k) instanceof JSON ? r.get(k) : str(r, k));
        return x;
    }

    static JSONObject ok(Object list) {
        return o("code", "1", "list", list);
    }

    static JSONObject code(String c) {
        return o("code", c, "list", "");
    }

    static JSONArray arr(Stream<?> s) {
        JSONArray a = new JSONArray();
        s.forEach(a::add);
        return a;
    }

    static JSONArray page(Stream<?> s, Req q) {
        return arr(s.skip((long) q.page() * PAGE).limit(PAGE));
    }

    static List<JSONObject> rows(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (Object x : a) l.add((JSONObject) x);
        return l;
    }

    /** The rows whose fields have the given values (key/value pairs). */
    static List<JSONObject> where(JSONArray a, String... kv) {
        return rows(a).stream().filter(r -> {
            for (int i = 0; i < kv.length; i += 2) if (!kv[i + 1].equals(r.getString(kv[i]))) return false;
            return true;
        }).collect(Collectors.toList());
    }

    static JSONObject find(JSONArray a, String k, String v) {
        return first(where(a, k, v));
    }

    /** The record with that id, if it belongs to uid. */
    static JSONObject mine(JSONArray a, String id, String uid) {
        JSONObject r = find(a, "id", id);
        return r != null && uid.equals(r.getString("uid")) ? r : null;
    }

    static JSONObject first(List<JSONObject> l) {
        return l.isEmpty() ? null : l.get(0);
    }

    /** Newest first (ids grow with time). */
    static List<JSONObject> latest(List<JSONObject> l) {
        l.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("id")).reversed());
        return l;
    }

    static JSONObject remove(JSONArray a, JSONObject r) {
        return r != null && a.remove(r) ? code("1") : code("0");
    }

    static boolean has(JSONArray a, Object v) {
        return a.stream().anyMatch(x -> String.valueOf(x).equals(String.valueOf(v)));
    }

    // ---- lookups ----

    JSONObject user(String id) {
        return find(users, "id", id);
    }

    JSONObject userByTel(String tel) {
        return find(users, "tel", tel);
    }

    JSONObject goods(String id) {
        return find(goods, "id", id);
    }

    JSONObject address(String id) {
        return find(addresses, "id", id);
    }

    JSONObject defaultAddr(String uid) {
        return first(where(addresses, "uid", uid, "is_default", "1"));
    }

    String oneId(JSONObject g) {
        JSONObject t = find(classTwo, "id", g.getString("two_id"));
        return t == null ? "" : t.getString("one_id");
    }

    /** The goods' running flash sale, or null. */
    JSONObject seckillOf(JSONObject g) {
        JSONObject s = find(seckill, "goods_id", g.getString("id"));
        return s != null && s.getLongValue("end") > now() ? s : null;
    }

    /** The price charged now: the flash-sale price while one runs. */
    String price(JSONObject g) {
        JSONObject s = seckillOf(g);
        return s == null ? g.getString("price") : s.getString("price");
    }

    JSONObject goodsView(JSONObject g) {
        return o("id", g.get("id"), "title", g.get("title"), "unit", g.get("unit"), "price", price(g), "cover", g.get("cover"),
                "repertory", g.get("repertory"));
    }

    /** Goods sorted as the request asks: sales=2, visitor=2 (high to low), price=1 / price=2 (low to high / high to low). */
    List<JSONObject> sorted(List<JSONObject> l, Req q) {
        Comparator<JSONObject> c = null;
        if ("2".equals(q.get("sales"))) c = Comparator.comparingInt((JSONObject g) -> g.getIntValue("sales")).reversed();
        else if ("2".equals(q.get("visitor"))) c = Comparator.comparingInt((JSONObject g) -> g.getIntValue("visitors")).reversed();
        else if (!q.get("price").isEmpty()) {
            c = Comparator.comparingDouble((JSONObject g) -> d(price(g)));
            if ("2".equals(q.get("price"))) c = c.reversed();
        }
        if (c != null) l.sort(c);
        return l;
    }

    JSONArray goodsPage(List<JSONObject> l, Req q) {
        return page(sorted(l, q).stream().map(this::goodsView), q);
    }

    // ---- orders ----

    JSONObject item(JSONObject g, int num) {
        return o("goods_id", g.get("id"), "title", g.get("title"), "price", price(g), "cost_price", g.get("price"), "unit",
                g.get("unit"), "num", num, "cover", g.get("cover"), "is_pj", "0");
    }

    /** Sets the order's number, total and a copy of its delivery address. */
    void fill(JSONObject o, JSONObject addr) {
        o.put("order_num", orderNum());
        o.put("all_price", m(rows(o.getJSONArray("goods")).stream().mapToDouble(it -> d(it.get("price")) * d(it.get("num"))).sum()));
        for (String k : new String[]{"people", "tel", "address", "lat", "lng"}) o.put(k, str(addr, k));
    }

    String orderNum() {
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + newId();
    }

    /** The user's orders that are paid and not refunded (the consumption records). */
    List<JSONObject> paid(String uid) {
        return latest(where(orders, "uid", uid).stream().filter(o -> o.containsKey("pay_time")
                && !"6".equals(o.getString("wl_status")) && !"7".equals(o.getString("wl_status"))).collect(Collectors.toList()));
    }

    /** The goods lines of paid orders of the last 30 days, each with its order's pay time. */
    List<JSONObject> recentItems(List<JSONObject> paid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : paid)
            if (o.getLongValue("pay_time") > now() - 30 * 86400L)
                for (JSONObject it : rows(o.getJSONArray("goods"))) {
                    JSONObject x = (JSONObject) it.clone();
                    x.put("time", o.getString("pay_time"));
                    l.add(x);
                }
        return l;
    }

    /** A delivery message for the order's owner. */
    void notice(JSONObject o, String text) {
        logistics.add(o("id", newId(), "uid", o.get("uid"), "order_id", o.get("id"), "content", text, "time", now()));
    }
}
