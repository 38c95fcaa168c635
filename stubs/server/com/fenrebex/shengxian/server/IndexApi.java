/*
 * Stand-in for the shop's backend (the buyer.php server, not available): the Index/* endpoints (goods lists by
 * category, new goods, flash sale, search, goods detail, reviews, recipes, detail pages). Every city listed by
 * Buyer/city sells all goods, so the city parameter selects nothing.
 */
package com.fenrebex.shengxian.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Answers the catalogue actions of the shop by name: each case reads request fields, filters the
 * goods, category, flash-sale, review, recipe and favourite tables it shares with BuyerApi, and
 * returns the result through ok or code, or null for an action it does not know. Two cases change
 * the shared tables: goodsDetails adds one to the goods' visitor count on every call, and collect
 * adds or removes the user's favourite row. detailPage and messagePage build the HTML that
 * textDetails and the system messages point to.
 */
class IndexApi extends BuyerApi {

    JSONObject index(String a, Req q) {
        String uid = q.get("uid");
        JSONObject g = goods(q.get("goods_id"));
        switch (a) {
            case "navigation":
                return ok(o("class_one", withAll("全部商品", rows(classOne)), "goods", goodsPage(rows(goods), q)));
            case "classOne": {
                String one = q.get("one_id");
                return ok(o("class_two", arr(where(classTwo, "one_id", one).stream().map(c -> pick(c, "id", "name"))),
                        "goods", goodsPage(rows(goods).stream().filter(x -> one.equals(oneId(x))).collect(Collectors.toList()), q)));
            }
            case "classTwo":
                return ok(goodsPage(where(goods, "two_id", q.get("two_id")), q));
            case "newRmd": {
                List<JSONObject> fresh = where(goods, "new", "1");
                return ok(o("type", withAll("全部", rows(classOne).stream().filter(c -> fresh.stream().anyMatch(x -> c.getString("id").equals(oneId(x))))
                        .collect(Collectors.toList())), "goods", goodsPage(fresh, q)));
            }
            case "typeNewRmd":
                return ok(goodsPage(where(goods, "new", "1").stream().filter(x -> q.get("type_id").equals(oneId(x))).collect(Collectors.toList()), q));
            case "seckillList":
                return ok(page(sorted(rows(seckill).stream().map(s -> goods(s.getString("goods_id"))).collect(Collectors.toList()), q).stream().map(x -> {
                    JSONObject s = find(seckill, "goods_id", x.getString("id")), v = goodsView(x);
                    v.putAll(o("price", x.get("price"), "seckill_price", s.get("price"), "seckill_time", s.get("end")));
                    return v;
                }), q));
            case "search": {
                String t = q.get("title");
                return ok(goodsPage(rows(goods).stream().filter(x -> !t.isEmpty() && x.getString("title").contains(t)).collect(Collectors.toList()), q));
            }
            case "goodsDetails": {
                if (g == null) return code("0");
                g.put("visitors", g.getIntValue("visitors") + 1);
                List<JSONObject> rv = latest(where(reviews, "goods_id", g.getString("id")));
                JSONObject v = goodsView(g);
                v.putAll(o("sales", g.get("sales"), "assess_num", rv.size(),
                        "is_col", collected(uid, g) == null ? "0" : "1",
                        "img", arr(g.getJSONArray("img").stream().map(i -> o("img", i))),
                        "goods_assess", arr(rv.stream().limit(3).map(this::review)),
                        "rmd_goods", arr(rows(recipes).stream().filter(r -> has(r.getJSONArray("material"), g.get("id")))
                                .map(r -> pick(r, "id", "cover", "title")))));
                return ok(v);
            }
            case "collect": {
                if (user(uid) == null || g == null) return code("0");
                JSONObject c = collected(uid, g);
                if (c != null) collects.remove(c);
                else collects.add(o("id", newId(), "uid", uid, "goods_id", g.get("id")));
                return code("1");
            }
            case "moreAssess":
                return ok(page(latest(where(reviews, "goods_id", q.get("goods_id"))).stream().map(this::review), q));
            case "rmdGoodsDetails": {
                JSONObject r = find(recipes, "id", q.get("goods_id"));
                if (r == null) return code("0");
                return ok(o("img", arr(r.getJSONArray("img").stream().map(i -> o("img", i))), "course", r.get("course"),
                        "material", arr(r.getJSONArray("material").stream().map(id -> pick(goods(String.valueOf(id)), "id", "title")))));
            }
            case "textDetails":
                if (g == null || !q.get("type").matches("[12]")) return code("0");
                return ok("pages/goods_" + g.get("id") + "_" + q.get("type") + ".html");
            default:
                return null;
        }
    }

    /** A category list with the "all" entry (id 0) first, as the client expects. */
    static JSONArray withAll(String name, List<JSONObject> l) {
        return arr(Stream.concat(Stream.of(o("id", "0", "name", name)), l.stream().map(c -> pick(c, "id", "name"))));
    }

    JSONObject collected(String uid, JSONObject g) {
        return first(where(collects, "uid", uid, "goods_id", g.getString("id")));
    }

    JSONObject review(JSONObject r) {
        JSONObject u = user(r.getString("uid"));
        return o("pic", u.get("pic"), "username", u.get("nickname"), "score", r.get("score"), "content", r.get("content"), "time", r.get("time"));
    }

    /** The HTML detail page of a goods: type 1 pictures and text, type 2 product data. */
    String detailPage(String id, String type) {
        JSONObject g = goods(id);
        if (g == null) return null;
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">")
                .append("<title>").append(g.get("title")).append("</title></head><body><h3>").append(g.get("title")).append("</h3>");
        if ("1".equals(type)) {
            b.append("<p>￥").append(price(g)).append("/").append(g.get("unit")).append("</p>");
            for (Object i : g.getJSONArray("img")) b.append("<p><img width=\"100%\" src=\"/shengxian/").append(i).append("\"></p>");
        } else {
            JSONObject t = find(classTwo, "id", g.getString("two_id"));
            b.append("<table><tr><td>品名</td><td>").append(g.get("title")).append("</td></tr><tr><td>分类</td><td>").append(t.get("name"))
                    .append("</td></tr><tr><td>规格</td><td>").append(g.get("unit")).append("</td></tr><tr><td>价格</td><td>￥").append(price(g))
                    .append("</td></tr><tr><td>库存</td><td>").append(g.get("repertory")).append("</td></tr><tr><td>销量</td><td>")
                    .append(g.get("sales")).append("</td></tr></table>");
        }
        return b.append("</body></html>").toString();
    }

    /** The page of a system message (its "web"). */
    String messagePage(String id) {
        JSONObject x = find(system, "id", id);
        return x == null ? null : "<html><head><meta charset=\"utf-8\"></head><body><p>" + x.get("content") + "</p></body></html>";
    }
}
