/*
 * Stand-in for the shop's backend (the buyer.php server the app was written against, which is not available):
 * a small working replacement on 127.0.0.1, run in the tests' JVM (start(0)) or alone (main). It answers
 * /shengxian/buyer.php/<Controller>/<action> from its in-memory state (Store, seeded from stubs/server/shop.json),
 * serves the relative image paths it hands out (stubs/server/Uploads/*.png and uploaded pictures) and the
 * detail pages under /shengxian/pages/.
 */
package com.fenrebex.shengxian.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer extends OrderApi {
    static final String DIR = "stubs/server/";
    static final String ROOT = "/shengxian/";
    static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    static final Pattern PAGE = Pattern.compile("pages/goods_(\\d+)_([12])\\.html|pages/msg_(\\d+)\\.html");

    private HttpServer http;

    /** Loads the data file and listens on 127.0.0.1:port (0 = a free port). */
    public static ShopServer start(int port) {
        try {
            ShopServer s = new ShopServer();
            s.load(DIR + "shop.json");
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.http.createContext(ROOT, s::handle);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code of this type sent to the phone, as its SMS shows it. */
    public String sms(String tel, String type) {
        return codes.get(tel + "/" + type);
    }

    public static void main(String[] args) {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + s.port() + ROOT);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(ROOT.length());
        byte[] body = null;
        String type = "text/html; charset=utf-8";
        try {
            Req q = read(ex);
            if (path.startsWith("buyer.php/")) {
                JSONObject r = call(path.substring(10), q);
                if (r != null) body = r.toJSONString().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (path.startsWith("pages/")) {
                Matcher m = PAGE.matcher(path);
                String html = !m.matches() ? null : m.group(3) == null ? detailPage(m.group(1), m.group(2)) : messagePage(m.group(3));
                if (html != null) body = html.getBytes(StandardCharsets.UTF_8);
            } else {
                body = uploads.get(path);
                Path f = Paths.get(DIR, path);
                if (body == null && path.matches("[A-Za-z0-9_/]+\\.png") && Files.isRegularFile(f)) body = Files.readAllBytes(f);
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** Controller/action to its answer, or null when there is no such endpoint. */
    JSONObject call(String api, Req q) {
        int i = api.indexOf('/');
        String c = i < 0 ? api : api.substring(0, i), a = api.substring(i + 1);
        switch (c) {
            case "Buyer": return buyer(a, q);
            case "Index": return index(a, q);
            case "Shop": return shop(a, q);
            case "Order": return order(a, q);
            case "Pay": return pay(a, q);
            default: return null;
        }
    }

    /** The parameters of the query string and of a form-urlencoded or multipart/form-data body. */
    static Req read(HttpExchange ex) throws IOException {
        Req q = new Req();
        form(q, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        }
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/form-data")) {
            String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String all = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1); // one char per byte
            for (String part : all.split(Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher m = NAME.matcher(h < 0 ? "" : part.substring(0, h));
                if (!m.find() || part.length() < h + 6) continue;
                byte[] data = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, h).contains("filename=")) q.files.put(m.group(1), data);
                else q.p.put(m.group(1), new String(data, StandardCharsets.UTF_8));
            }
        } else {
            form(q, new String(buf.toByteArray(), StandardCharsets.UTF_8));
        }
        return q;
    }

    static void form(Req q, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }
}
