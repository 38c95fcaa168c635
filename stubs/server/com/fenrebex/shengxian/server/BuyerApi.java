/*
 * Stand-in for the shop's backend (the buyer.php server, not available): the Buyer/* endpoints (account, profile,
 * addresses, collection, friends, messages, balance, points, consumption records), computed from the Store state.
 */
package com.fenrebex.shengxian.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

class BuyerApi extends Store {
    /** Actions that don't need a known uid. */
    static final List<String> OPEN = Arrays.asList("login", "gainCode", "zhuce", "resetPwd", "thirdUser", "thirdZhuce",
            "city", "delCollect", "delApply", "friendSearch", "systemMsg", "delSystemMsg", "delLogisticsMsg", "feedback");

    JSONObject buyer(String a, Req q) {
        String uid = q.get("uid"), tel = q.get("tel");
        JSONObject u = user(uid);
        if (u == null && !OPEN.contains(a)) return code("0");
        switch (a) {
            case "login": {
                JSONObject x = userByTel(tel);
                return x != null && x.getString("password").equals(q.get("password")) ? ok(account(x)) : code("0");
            }
            case "gainCode": {
                String type = q.get("type");
                boolean known = userByTel(tel) != null;
                if (tel.isEmpty()) return code("0");
                if ("1".equals(type) && known) return code("2");
                if ("2".equals(type) && !known) return code("3");
                if ("3".equals(type) && !known) return code("0");
                String c = String.format(Locale.US, "%06d", random.nextInt(1000000));
                codes.put(tel + "/" + type, c); // sent to the phone only, checked by codeOk
                System.out.println("SMS to " + tel + ": " + c);
                return ok("");
            }
            case "zhuce":
                if (userByTel(tel) != null) return code("2");
                if (!codeOk(q, "1") || q.get("password").isEmpty()) return code("0");
                newUser(tel, q.get("password"));
                return code("1");
            case "resetPwd": {
                JSONObject x = userByTel(tel);
                if (x == null) return code("2");
                if (!codeOk(q, "2") || q.get("new_pwd").isEmpty()) return code("0");
                x.put("password", q.get("new_pwd"));
                return code("1");
            }
            case "thirdUser": {
                if (tel.isEmpty() || userByTel(tel) != null || q.get("password").isEmpty() || q.get("open_id").isEmpty())
                    return code("0");
                JSONObject x = newUser(tel, q.get("password"));
                x.put("open_id", q.get("type") + "/" + q.get("open_id"));
                return ok(account(x));
            }
            case "thirdZhuce": {
                if (!codeOk(q, "4")) return code("2");
                JSONObject x = userByTel(tel);
                if (x == null) return code("3");
                if (q.get("open_id").isEmpty()) return code("0");
                x.put("open_id", q.get("type") + "/" + q.get("open_id"));
                return ok(account(x));
            }
            case "personal":
                return ok(o("username", u.get("nickname"), "sex", u.get("sex"), "birthday", u.get("birthday"), "pic", u.get("pic"),
                        "money", u.get("money"), "score", u.get("score"), "grow", u.get("grow"), "gold", medal.get("gold"),
                        "silver", medal.get("silver"), "copper", medal.get("copper")));
            case "editInfo": {
                String b = q.get("birthday"), old = str(u, "birthday");
                if (q.get("username").isEmpty()) return code("0");
                if (!b.isEmpty() && !old.isEmpty() && !b.equals(old)) return code("2");
                u.put("nickname", q.get("username"));
                if (!q.get("sex").isEmpty()) u.put("sex", q.get("sex"));
                if (!b.isEmpty()) u.put("birthday", b);
                byte[] pic = q.files.get("picture");
                if (pic != null && pic.length > 0) {
                    String path = "Uploads/head_" + uid + "_" + newId() + ".jpg";
                    uploads.put(path, pic);
                    u.put("pic", path);
                }
                return code("1");
            }
            case "city":
                return ok(arr(rows(cities).stream().map(c -> pick(c, "city"))));

            case "myAddr":
                return ok(arr(where(addresses, "uid", uid).stream().map(x -> o("id", x.get("id"), "people", x.get("people"),
                        "tel", x.get("tel"), "city", x.get("city"), "address", x.get("address"), "dingwei", x.get("dingwei"),
                        "is_default", "1".equals(x.getString("is_default")) ? "默认地址" : ""))));
            case "addAddr":
            case "editAddr": {
                JSONObject x = "addAddr".equals(a) ? o("id", newId(), "uid", uid) : mine(addresses, q.get("id"), uid);
                // Locating (AddressLocationActivity) sends only id, city, address, lat, lng: what isn't sent stays as it was.
                if (x != null && "editAddr".equals(a))
                    for (String k : new String[]{"people", "tel", "city", "address", "is_default"}) q.p.putIfAbsent(k, str(x, k));
                if (x == null || q.get("people").isEmpty() || q.get("tel").isEmpty() || q.get("address").isEmpty())
                    return code("0");
                x.putAll(o("people", q.get("people"), "tel", q.get("tel"), "city", q.get("city"), "address", q.get("address")));
                // Only a picked location (lat, lng) locates the address; without one it stays as it was, a new one unlocated.
                if (!q.get("lat").isEmpty() && !q.get("lng").isEmpty())
                    x.putAll(o("dingwei", "1", "lat", d(q.get("lat")), "lng", d(q.get("lng"))));
                else x.putIfAbsent("dingwei", "0");
                if ("1".equals(q.get("is_default")))
                    for (JSONObject y : where(addresses, "uid", uid)) y.put("is_default", "2");
                x.put("is_default", "1".equals(q.get("is_default")) ? "1" : "2");
                if ("addAddr".equals(a)) addresses.add(x);
                return code("1");
            }
            case "delAddr":
                return remove(addresses, mine(addresses, q.get("addr_id"), uid));

            case "collectList":
                return ok(page(latest(where(collects, "uid", uid)).stream().map(c -> {
                    JSONObject g = goods(c.getString("goods_id"));
                    return o("id", c.get("id"), "goods_id", g.get("id"), "title", g.get("title"), "price", price(g),
                            "unit", g.get("unit"), "cover", g.get("cover"));
                }), q));
            case "delCollect":
                return remove(collects, find(collects, "id", q.get("id")));

            case "friendList":
                return ok(page(u.getJSONArray("friends").stream().map(f -> user(String.valueOf(f))).filter(Objects::nonNull)
                        .map(f -> o("id", f.get("id"), "username", f.get("nickname"), "pic", f.get("pic"))), q));
            case "delFriend": {
                JSONObject f = user(q.get("friend_id"));
                if (f == null || !has(u.getJSONArray("friends"), f.get("id"))) return code("0");
                u.getJSONArray("friends").removeIf(x -> String.valueOf(x).equals(f.getString("id")));
                f.getJSONArray("friends").removeIf(x -> String.valueOf(x).equals(uid));
                return code("1");
            }
            case "friendSearch":
                return ok(page(rows(users).stream().filter(x -> !tel.isEmpty() && x.getString("tel").contains(tel))
                        .map(x -> o("id", x.get("id"), "pic", x.get("pic"), "username", x.get("nickname"), "tel", x.get("tel"))), q));
            case "sendAsk": {
                String to = q.get("friend_id");
                if (to.equals(uid)) return code("2");
                if (user(to) == null) return code("0");
                if (!where(asks, "from", uid, "to", to, "is_agree", "2").isEmpty()) return code("3");
                asks.add(o("id", newId(), "from", uid, "to", to, "content", q.get("content"), "is_agree", "2", "time", now()));
                return code("1");
            }
            case "askList":
                return ok(page(latest(where(asks, "to", uid)).stream().map(x -> {
                    JSONObject f = user(x.getString("from"));
                    return o("id", x.get("id"), "content", x.get("content"), "is_agree", x.get("is_agree"), "friend_id", f.get("id"),
                            "pic", f.get("pic"), "username", f.get("nickname"));
                }), q));
            case "agreeApply": {
                JSONObject x = find(asks, "id", q.get("id")), f = user(q.get("friend_id"));
                if (x == null || f == null || !uid.equals(x.getString("to"))) return code("0");
                x.put("is_agree", "1");
                if (has(u.getJSONArray("friends"), f.get("id"))) return code("2");
                u.getJSONArray("friends").add(f.getString("id"));
                f.getJSONArray("friends").add(uid);
                return code("1");
            }
            case "delApply":
                return remove(asks, find(asks, "id", q.get("id")));

            case "myMsg": {
                JSONObject ask = first(latest(where(asks, "to", uid))), sys = first(latest(rows(system))),
                        wl = first(latest(where(logistics, "uid", uid)));
                return ok(o("friend", ask == null ? o("content", "", "time", "")
                                : o("content", user(ask.getString("from")).get("nickname") + "请求添加你为好友", "time", ask.get("time")),
                        "system", sys == null ? o("content", "", "time", "") : pick(sys, "content", "time"),
                        "logistics", wl == null ? o("content", "", "time", "") : pick(wl, "content", "time")));
            }
            case "systemMsg":
                return ok(page(latest(rows(system)).stream().map(x -> o("id", x.get("id"), "content", x.get("content"),
                        "time", x.get("time"), "web", "pages/msg_" + x.get("id") + ".html")), q));
            case "delSystemMsg":
                return remove(system, find(system, "id", q.get("id")));
            case "logisticsList":
                return ok(page(latest(where(logistics, "uid", uid)).stream().map(x -> {
                    JSONObject ord = find(orders, "id", x.getString("order_id"));
                    JSONObject it = ord == null ? o() : ord.getJSONArray("goods").getJSONObject(0);
                    return o("id", x.get("id"), "order_id", x.get("order_id"), "content", x.get("content"), "time", x.get("time"),
                            "goods_cover", it.get("cover"), "goods_title", it.get("title"));
                }), q));
            case "delLogisticsMsg":
                return remove(logistics, find(logistics, "id", q.get("id")));
            case "feedback":
                if (q.get("content").isEmpty()) return code("0");
                feedback.add(o("id", newId(), "tel", tel, "username", q.get("username"), "content", q.get("content"), "time", now()));
                return code("1");

            case "assetRecord": {
                // The balance ledger: payments of orders, and refunds the user confirmed.
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject x : where(orders, "uid", uid)) {
                    if (x.containsKey("pay_time"))
                        l.add(o("id", x.get("id"), "money", x.get("all_price"), "status", "2", "time", x.get("pay_time"), "uid", uid));
                    if (x.containsKey("refund_time"))
                        l.add(o("id", x.get("id"), "money", x.get("all_price"), "status", "1", "time", x.get("refund_time"), "uid", uid));
                }
                l.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("time")).reversed());
                return ok(page(l.stream(), q));
            }
            case "myScore":
                return ok(o("username", u.get("nickname"), "pic", u.get("pic"), "score", u.get("score"), "score_record",
                        arr(latest(where(scores, "uid", uid)).stream().limit(5).map(x -> pick(x, "id", "img", "title", "score", "time")))));
            case "allScoreConvert":
                return ok(page(latest(where(scores, "uid", uid)).stream().map(x -> pick(x, "id", "img", "title", "score", "time")), q));

            case "dateExpense": {
                // Spending of each of the last 7 days, oldest first.
                List<JSONObject> paid = paid(uid);
                if (paid.isEmpty()) return code("2");
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                long today = c.getTimeInMillis() / 1000;
                JSONArray l = new JSONArray();
                for (int i = 6; i >= 0; i--) {
                    long from = today - i * 86400L;
                    l.add(o("price", m(paid.stream().filter(x -> x.getLongValue("pay_time") >= from && x.getLongValue("pay_time") < from + 86400)
                            .mapToDouble(x -> d(x.get("all_price"))).sum())));
                }
                return ok(l);
            }
            case "typeExpense": {
                // Spending of the last 30 days by first-level category.
                List<JSONObject> paid = paid(uid);
                if (paid.isEmpty()) return code("2");
                Map<String, Double> sum = new HashMap<>();
                double all = 0;
                for (JSONObject it : recentItems(paid)) {
                    double v = d(it.get("price")) * d(it.get("num"));
                    sum.merge(oneId(goods(it.getString("goods_id"))), v, Double::sum);
                    all += v;
                }
                JSONArray type = new JSONArray();
                for (JSONObject c : rows(classOne)) {
                    double v = sum.getOrDefault(c.getString("id"), 0.0);
                    type.add(o("id", c.get("id"), "name", c.get("name"), "ratio", v == 0 ? "0%" : String.format(Locale.US, "%.1f%%", v * 100 / all)));
                }
                return ok(o("all_price", m(all), "type", type));
            }
            case "expenseDetails":
                return ok(page(recentItems(paid(uid)).stream().filter(it -> q.get("type_id").equals(oneId(goods(it.getString("goods_id")))))
                        .map(it -> o("goods_id", it.get("goods_id"), "price", m(d(it.get("price")) * d(it.get("num"))), "cover", it.get("cover"),
                                "title", it.get("title"), "time", it.get("time"))), q));
            case "monthOrderList": {
                long from = num(q.get("start_time"), 0), to = num(q.get("end_time"), Long.MAX_VALUE);
                return ok(page(paid(uid).stream().filter(x -> x.getLongValue("pay_time") >= from && x.getLongValue("pay_time") <= to)
                        .map(x -> o("id", x.get("id"), "order_num", x.get("order_num"), "all_price", x.get("all_price"), "time", x.get("pay_time"),
                                "goods", arr(rows(x.getJSONArray("goods")).stream()
                                        .map(it -> pick(it, "goods_id", "title", "price", "unit", "num", "cover"))))), q));
            }
            default:
                return null;
        }
    }

    boolean codeOk(Req q, String type) {
        String c = codes.get(q.get("tel") + "/" + type);
        return c != null && c.equals(q.get("auth_code"));
    }

    JSONObject newUser(String tel, String password) {
        JSONObject x = o("id", newId(), "tel", tel, "password", password, "nickname", "用户" + tel.substring(Math.max(0, tel.length() - 4)),
                "sex", "3", "birthday", "", "pic", "", "money", "0.00", "pay_pwd", "", "score", 0, "grow", 0,
                "friends", new JSONArray());
        users.add(x);
        return x;
    }

    static JSONObject account(JSONObject x) {
        return pick(x, "id", "tel", "nickname");
    }
}
