/*
 * Stand-in for the shop's backend (the buyer.php server, not available): the Shop/* (cart, checkout, balance
 * payment, pay password), Order/* (order lists and states, delivery, reviews, refunds) and Pay/* endpoints.
 * Order states (wl_status): 0 paid or not (status 0/1), 2 in delivery, 3 delivered, 4 to review, 5 done,
 * 6 refunding, 7 refunded. The gateways of Pay/* are not reachable: they answer with the order's data only.
 */
package com.fenrebex.shengxian.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Handles the cart, order and payment actions by name on the tables shared with IndexApi, changing
 * the user, goods, cart and order rows in place. An order goes through the methods in a fixed
 * order. addCart fills the cart. payCart turns the chosen rows into an unpaid order and removes
 * them from the cart. toPay then checks the pay password and the balance, lowers the stock, raises
 * the sales and the user's score, and sets status 1. After that, order moves wl_status on:
 * cancelOrder puts the stock back and sets 6, refund returns the money and sets 7, gainGoods sets
 * 4, and pjGoods sets 5 once every item has a review. An action it does not know gives null.
 */
class OrderApi extends IndexApi {

    JSONObject shop(String a, Req q) {
        String uid = q.get("uid");
        JSONObject u = user(uid);
        switch (a) {
            case "addCart": {
                JSONObject g = goods(q.get("goods_id"));
                int n = (int) num(q.get("goods_num"), 0);
                if (u == null || g == null || n < 1 || g.getIntValue("repertory") < 1) return code("0");
                addCart(uid, g, n);
                return code("1");
            }
            case "batchAddCart": {
                List<JSONObject> l = new ArrayList<>();
                try {
                    for (Object x : JSON.parseArray(q.get("goods_id"))) l.add(goods(((JSONObject) x).getString("goods_id")));
                } catch (RuntimeException e) {
                    return code("0");
                }
                if (u == null || l.isEmpty() || l.contains(null)) return code("0");
                for (JSONObject g : l) addCart(uid, g, 1);
                return code("1");
            }
            case "shopList": {
                if (u == null) return code("0");
                List<JSONObject> rows = where(cart, "uid", uid);
                JSONObject addr = defaultAddr(uid);
                return o("code", "1", "cart_num", rows.stream().mapToInt(r -> r.getIntValue("goods_num")).sum(), "list", o(
                        "shopcart", arr(rows.stream().map(r -> {
                            JSONObject v = goodsView(goods(r.getString("goods_id")));
                            v.putAll(o("id", r.get("id"), "goods_id", r.get("goods_id"), "goods_num", r.get("goods_num")));
                            return v;
                        })),
                        "addr", addr == null ? o("id", "", "people", "", "tel", "", "address", "") : pick(addr, "id", "people", "tel", "address")));
            }
            case "editNum": {
                JSONObject r = find(cart, "id", q.get("id"));
                if (r == null) return code("0");
                int n = r.getIntValue("goods_num") + ("1".equals(q.get("type")) ? 1 : "2".equals(q.get("type")) ? -1 : 0);
                if (n < 1 || n > 99) return code("0");
                r.put("goods_num", String.valueOf(n));
                return o("code", "1", "list", "", "num", n);
            }
            case "delCart":
                return remove(cart, find(cart, "id", q.get("id")));
            case "is_addr": {
                JSONObject x = address(q.get("id"));
                return x == null ? code("0") : ok(pick(x, "people", "tel", "address"));
            }
            case "addrCart":
                // The default addresses of the user's friends, to send an order to a friend.
                if (u == null) return code("0");
                return ok(o("friend", arr(u.getJSONArray("friends").stream().map(f -> user(String.valueOf(f))).filter(f -> f != null && defaultAddr(f.getString("id")) != null)
                        .map(f -> {
                            JSONObject v = pick(defaultAddr(f.getString("id")), "id", "people", "tel", "address", "lat", "lng");
                            v.putAll(o("username", f.get("nickname"), "pic", f.get("pic")));
                            return v;
                        }))));
            case "payCart":
                return payCart(q, u);
            case "toPay":
                return toPay(q, u);
            case "closeCart": {
                // Make the order and pay it with the balance in one step.
                JSONObject r = payCart(q, u);
                if (!"1".equals(r.getString("code"))) return r;
                q.p.put("order_id", r.getString("order_id"));
                return toPay(q, u);
            }
            case "isBalancePwd":
                return u == null ? code("0") : str(u, "pay_pwd").isEmpty() ? code("0") : code("1");
            case "setPayPwd":
                if (u == null || !q.get("pay_pwd").matches("\\d{6}")) return code("0");
                u.put("pay_pwd", q.get("pay_pwd"));
                return code("1");
            case "findPwd": {
                JSONObject x = userByTel(q.get("tel"));
                if (x == null || !codeOk(q, "3") || q.get("new_pwd").isEmpty()) return code("0");
                x.put("pay_pwd", q.get("new_pwd"));
                return code("1");
            }
            default:
                return null;
        }
    }

    void addCart(String uid, JSONObject g, int n) {
        JSONObject r = first(where(cart, "uid", uid, "goods_id", g.getString("id")));
        if (r != null) r.put("goods_num", String.valueOf(r.getIntValue("goods_num") + n));
        else cart.add(o("id", newId(), "uid", uid, "goods_id", g.get("id"), "goods_num", n));
    }

    /** An unpaid order from the chosen cart rows (the prices are the shop's, not the client's). */
    JSONObject payCart(Req q, JSONObject u) {
        JSONObject addr = address(q.get("addr_id"));
        if (u == null || addr == null) return code("0");
        List<JSONObject> rows = new ArrayList<>();
        try {
            for (Object x : JSON.parseArray(q.get("array"))) rows.add(mine(cart, ((JSONObject) x).getString("id"), u.getString("id")));
        } catch (RuntimeException e) {
            return code("0");
        }
        if (rows.isEmpty() || rows.contains(null)) return code("0");
        JSONArray items = new JSONArray();
        for (JSONObject r : rows) {
            JSONObject g = goods(r.getString("goods_id"));
            if (r.getIntValue("goods_num") > g.getIntValue("repertory")) return code("5");
            items.add(item(g, r.getIntValue("goods_num")));
        }
        JSONObject o = o("id", newId(), "uid", u.get("id"), "addr_id", addr.get("id"), "day", q.get("day"), "zzw", q.get("zzw"),
                "time", now(), "status", "0", "wl_status", "0", "goods", items);
        fill(o, addr);
        orders.add(o);
        cart.removeAll(rows);
        return o("code", "1", "list", "", "order_num", o.get("order_num"), "order_id", o.get("id"));
    }

    /** Pays an unpaid order with the balance, after checking the pay password. */
    JSONObject toPay(Req q, JSONObject u) {
        if (u == null) return code("0");
        JSONObject o = q.get("order_id").isEmpty() ? find(orders, "order_num", q.get("order_num")) : find(orders, "id", q.get("order_id"));
        if (o == null || !u.getString("id").equals(o.getString("uid")) || !"0".equals(o.getString("status"))) return code("0");
        if (str(u, "pay_pwd").isEmpty()) return code("2");
        if (!u.getString("pay_pwd").equals(q.get("pay_pwd"))) return code("4");
        double price = d(o.get("all_price"));
        if (d(u.get("money")) < price) return code("3");
        List<JSONObject> items = rows(o.getJSONArray("goods"));
        for (JSONObject it : items)
            if (it.getIntValue("num") > goods(it.getString("goods_id")).getIntValue("repertory")) return code("5");
        for (JSONObject it : items) {
            JSONObject g = goods(it.getString("goods_id"));
            g.put("repertory", g.getIntValue("repertory") - it.getIntValue("num"));
            g.put("sales", g.getIntValue("sales") + it.getIntValue("num"));
        }
        u.put("money", m(d(u.get("money")) - price));
        u.put("score", u.getIntValue("score") + (int) price);
        u.put("grow", u.getIntValue("grow") + (int) price);
        scores.add(o("id", newId(), "uid", u.get("id"), "img", items.get(0).get("cover"), "title", "购物获得积分",
                "score", "+" + (int) price, "time", now() * 1000));
        o.put("status", "1");
        o.put("pay_time", String.valueOf(now()));
        notice(o, "订单" + o.get("order_num") + "已支付，等待配送");
        return code("1");
    }

    JSONObject order(String a, Req q) {
        String uid = q.get("uid");
        JSONObject o = find(orders, "id", q.get("id"));
        String wl = o == null ? "" : o.getString("wl_status");
        switch (a) {
            case "order": {
                String st = q.get("status"), w = q.get("wl_status");
                return ok(page(latest(where(orders, "uid", uid)).stream().filter(x -> !x.containsKey("deleted") && listed(x, st, w)).map(x -> {
                    JSONObject v = pick(x, "id", "order_num", "status", "wl_status", "all_price", "day", "zzw", "addr_id", "time", "goods");
                    v.put("all_pieces", pieces(x));
                    return v;
                }), q));
            }
            case "orderDetails": {
                if (o == null) return code("0");
                JSONObject v = pick(o, "order_num", "all_price", "time", "people", "tel", "day", "zzw", "address", "goods");
                v.put("all_num", pieces(o));
                return ok(v);
            }
            case "cancelOrder":
                if (o == null) return code("0");
                if ("0".equals(o.getString("status"))) return remove(orders, o);
                if (!"0".equals(wl)) return code("0");
                for (JSONObject it : rows(o.getJSONArray("goods"))) {
                    JSONObject g = goods(it.getString("goods_id"));
                    g.put("repertory", g.getIntValue("repertory") + it.getIntValue("num"));
                }
                o.put("wl_status", "6");
                notice(o, "订单" + o.get("order_num") + "已取消，退款处理中");
                return code("1");
            case "delOrder":
                if (o == null || !"0".equals(o.getString("status")) && !wl.matches("[457]")) return code("0");
                if ("0".equals(o.getString("status"))) return remove(orders, o);
                o.put("deleted", "1");
                return code("1");
            case "gainGoods": {
                JSONObject u = user(uid);
                if (u == null || o == null || !uid.equals(o.getString("uid")) || !"3".equals(wl)) return code("0");
                if (!q.get("pay_pwd").isEmpty() && !q.get("pay_pwd").equals(u.getString("pay_pwd"))) return code("2");
                o.put("wl_status", "4");
                notice(o, "订单" + o.get("order_num") + "已确认收货");
                return code("1");
            }
            case "lookLogistics": {
                if (o == null) return code("0");
                // The courier is shown a little way off the destination (0.012° north, 0.008° east) while delivering.
                double lat = d(o.get("lat")) + 0.012, lng = d(o.get("lng")) + 0.008;
                JSONObject v = pick(courier, "username", "tel", "pic");
                v.putAll(o("wl_status", wl, "order_num", o.get("order_num"), "order_lat", o.get("lat"), "order_lng", o.get("lng"),
                        "lat", lat, "lng", lng, "distance", Math.round(111000 * Math.hypot(0.012, 0.008 * Math.cos(Math.toRadians(lat)))),
                        "user_pic", user(o.getString("uid")).get("pic"), "arrive_time", o.get("arrive_time")));
                return ok(v);
            }
            case "pjGoods": {
                JSONObject x = mine(orders, q.get("order_id"), uid);
                if (x == null || !"4".equals(x.getString("wl_status")) || q.get("content").isEmpty()) return code("0");
                JSONObject it = find(x.getJSONArray("goods"), "goods_id", q.get("goods_id"));
                if (it == null || "1".equals(it.getString("is_pj"))) return code("0");
                it.put("is_pj", "1");
                reviews.add(o("id", newId(), "goods_id", q.get("goods_id"), "uid", uid, "score", Math.max(1, Math.min(5, num(q.get("score"), 5))),
                        "content", q.get("content"), "time", now()));
                if (rows(x.getJSONArray("goods")).stream().allMatch(y -> "1".equals(y.getString("is_pj")))) x.put("wl_status", "5");
                return code("1");
            }
            case "refund": {
                // The user confirms the refund: the money goes back to the balance.
                if (o == null || !"6".equals(wl)) return code("0");
                JSONObject u = user(o.getString("uid"));
                u.put("money", m(d(u.get("money")) + d(o.get("all_price"))));
                o.put("wl_status", "7");
                o.put("refund_time", String.valueOf(now()));
                return code("1");
            }
            default:
                return null;
        }
    }

    /** The number of pieces in the order. */
    static String pieces(JSONObject o) {
        return String.valueOf(rows(o.getJSONArray("goods")).stream().mapToInt(it -> it.getIntValue("num")).sum());
    }

    /** Order/order tabs: status 5 unpaid, 1 paid not shipped, 2 delivering (wl_status 2 or 3), 3 done, 4 cancelled. */
    static boolean listed(JSONObject x, String st, String w) {
        String s = x.getString("status"), wl = x.getString("wl_status");
        switch (st) {
            case "": return true;
            case "5": return "0".equals(s);
            case "1": return "1".equals(s) && "0".equals(wl);
            case "2": return w.isEmpty() ? wl.matches("[123]") : "2".equals(w) ? wl.matches("[12]") : w.equals(wl);
            case "3": return wl.matches("[45]");
            case "4": return wl.matches("[67]");
            default: return false;
        }
    }

    JSONObject pay(String a, Req q) {
        JSONObject o = find(orders, "order_num", q.get("out_trade_no"));
        switch (a) {
            case "saveOrderNum": {
                JSONObject x = mine(orders, q.get("id"), q.get("uid"));
                if (x == null || !"0".equals(x.getString("status"))) return code("0");
                x.put("order_num", orderNum());
                return o("code", "1", "list", "", "order_num", x.get("order_num"));
            }
            case "weixinPay":
                if (o == null || !"0".equals(o.getString("status"))) return code("0");
                return ok(o("mch_id", "1000000001", "prepay_id", "wx" + UUID.randomUUID().toString().replace("-", ""),
                        "nonce_str", UUID.randomUUID().toString().replace("-", "")));
            case "aliPay":
                if (o == null || !"0".equals(o.getString("status"))) return code("0");
                return ok(String.format(Locale.US, "out_trade_no=%s&total_fee=%s&subject=%s", o.get("order_num"), o.get("all_price"),
                        o.getJSONArray("goods").getJSONObject(0).get("title")));
            default:
                return null;
        }
    }
}
