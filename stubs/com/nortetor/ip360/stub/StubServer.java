// Stand-in for the IP360 backend that ApiClient talks to: an HTTP server on 127.0.0.1 working on its own in-memory data.
package com.nortetor.ip360.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Evidence items (filtered, paged, searched, renamed, added to the evidence base), files and certificates
 * it serves itself, messages, and an account that starts at 0 and is only funded by {@link #fund(long)};
 * every charge is checked against the balance. Billing orders are created but never paid.
 */
public class StubServer {
    /** Seed evidence, oldest first, after twelve photos (50001): fileType|status|dataType|title|file|date|duration. */
    private static final String SEED = """
            50002|1|0|会议录音|rec1.wav|2024-03-02 09:00:00|00:12:30
            50002|0|0|谈话录音|rec2.wav|2024-03-03 09:00:00|00:03:05
            50003|1|0|现场录像|vid1.mp4|2024-03-02 13:00:00|00:01:40
            50003|2|0|门店录像|vid2.mp4|2024-03-04 13:00:00|00:00:52
            50004|1|0|通话录音|call1.mp3|2024-03-03 17:00:00|00:05:12
            50005|1|0|录屏取证|scr1.mp4|2024-03-04 18:00:00|00:02:00
            30001|1|2|新闻网页取证|web1.html|2024-03-01 12:00:00|
            30001|0|2|公告网页取证|web2.html|2024-03-05 12:00:00|
            30001|1|2|商品网页取证|web3.html|2024-03-06 12:00:00|
            30002|1|1|视频网页取证|web4.mp4|2024-03-06 12:30:00|00:04:00
            20003|0|0|合同脱敏件|doc1.pdf|2024-03-02 08:00:00|
            20003|0|0|身份证脱敏件|doc2.jpg|2024-03-03 08:00:00|
            20003|1|0|发票脱敏件|doc3.pdf|2024-03-04 08:00:00|
            """;
    /** Seed messages, oldest first: type|title|desc|pushTime; type 2 is not shown in the message center. */
    private static final String MSGS = """
            1|欢迎使用|欢迎使用互联网公证处，开始您的第一次取证。|2024-02-01 08:00:00
            1|实名认证成功|您的实名认证已通过审核。|2024-02-03 09:00:00
            2|设备绑定|内部推送消息。|2024-02-05 08:00:00
            1|账户充值到账|您的充值已到账，可在消费中心查看。|2024-02-08 10:00:00
            1|取证套餐上线|新的取证套餐已上线，欢迎选购。|2024-02-12 09:30:00
            1|录音取证提醒|录音取证完成后请及时保全。|2024-02-15 14:00:00
            1|证书生成完成|您的证据证书已生成，可在列表中查看。|2024-02-18 16:00:00
            1|网页取证完成|您提交的网页取证已完成。|2024-02-20 11:00:00
            1|春节服务安排|春节期间取证服务照常，客服延迟回复。|2024-02-22 08:00:00
            1|安全提示|请勿向他人透露验证码。|2024-02-25 08:00:00
            1|存储空间提醒|本地证据较多，请及时上传保全。|2024-02-28 08:00:00
            1|系统升级通知|服务将于本周六凌晨升级，期间暂停取证。|2024-03-01 08:00:00
            1|证据保全完成|您的证据已完成保全，可在列表中查看证书。|2024-03-03 10:30:00
            """;
    /** Price in cents of one web snapshot (30001), the only product whose charge is checked. */
    private static final long SNAPSHOT_PRICE = 1000;
    /** A 1x1 PNG, served for images. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final HttpServer server;
    private final List<JSONObject> items = new ArrayList<>(), messages = new ArrayList<>();
    private final List<JSONObject> recharges = new ArrayList<>(), consumptions = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long balance;
    private int nextPk = 1001, orders;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        for (int n = 1; n <= 12; n++) {
            String file = "img" + n + (n % 3 == 0 ? ".jpg" : ".png");
            addItem(50001, n % 5 == 3 ? 0 : n % 5 == 4 ? 2 : 1, 0, "现场照片" + n, file, PNG, String.format("2024-03-%02d 09:%02d:00", n, n * 4), "", "北京市海淀区");
        }
        for (String line : SEED.split("\n")) {
            String[] f = line.split("\\|", -1);
            byte[] bytes = f[4].matches(".*\\.(png|jpg)$") ? PNG : ("IP360 evidence file: " + f[3]).getBytes(UTF_8);
            addItem((int) num(f[0]), (int) num(f[1]), (int) num(f[2]), f[3], f[4], bytes, f[5], f[6], "北京市海淀区");
        }
        for (String line : MSGS.split("\n")) {
            String[] f = line.split("\\|");
            messages.add(0, obj("messageId", "" + (messages.size() + 1), "type", num(f[0]), "title", f[1], "desc", f[2], "pushTime", f[3], "isRead", 0));
        }
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("IP360 stand-in backend at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8360).baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds cents to the balance and a recharge record: the only way money comes in. */
    public synchronized void fund(long cents) {
        balance += cents;
        recharges.add(0, record("账户充值", cents));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            out = files.get(path.substring(1));
            if (out == null) {
                out = certificate(path);
            }
            if (out != null) {
                type = path.endsWith(".html") ? "text/html; charset=utf-8" : path.matches(".*\\.(png|jpg)$") ? "image/png" : "application/octet-stream";
            } else {
                Map<String, String> p = form(ex.getRequestURI().getRawQuery());
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("multipart/")) {
                    multipart(body, ct, p);
                } else {
                    p.putAll(form(new String(body, UTF_8)));
                }
                JSONObject r = api(path, p);
                if (r == null) {
                    status = 404;
                    r = res(404, "no such path");
                }
                out = r.toJSONString().getBytes(UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            out = res(500, String.valueOf(e)).toJSONString().getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JSONObject api(String path, Map<String, String> p) {
        switch (path) {
            case "/api/cloudEvidence":
                return ok(page(p, items, i -> i.getLongValue("fileType") == num(p.get("type"))));
            case "/api/webEvidence":
                return data(obj("datas", page(p, items, i -> i.getIntValue("fileType") / 10 == 3000 && i.getLongValue("dataType") == num(p.get("dataType")))));
            case "/api/evidence":
                String key = p.getOrDefault("keyword", "").trim();
                return ok(page(p, items, i -> i.getLongValue("fileType") == num(p.get("productCode")) && i.getString("fileTitle").contains(key)));
            case "/api/certificate": {
                JSONObject i = item(p.get("pkValue"));
                return i == null ? res(404, "证书不存在") : ok(obj("certificateUrl", baseUrl() + "/certs/cert" + i.get("pkValue") + ".html"));
            }
            case "/api/accountStatus":
                return ok(obj("status", balance >= SNAPSHOT_PRICE * Math.max(1, num(p.get("count"))) ? 1 : 0));
            case "/api/snapshot": {
                String name = p.getOrDefault("name", "").trim(), url = p.getOrDefault("url", "").trim();
                long cost = SNAPSHOT_PRICE, time = num(p.get("time"));
                if (name.isEmpty() || url.isEmpty()) {
                    return data(inner(400, "证据名称和网址不能为空", null));
                } else if (balance < cost) {
                    return data(inner(402, "余额不足，请充值", null));
                }
                charge(cost, "网页取证：" + name);
                JSONObject i = addItem(30001, 1, 2, name, "page.html", ("<html><body>" + url + "</body></html>").getBytes(UTF_8),
                        fmt.format(new Date(time > 0 ? time : System.currentTimeMillis())), "", url);
                i.put("remarkText", p.getOrDefault("desc", ""));
                return data(inner(200, "ok", obj("pkValue", i.get("pkValue"))));
            }
            case "/api/personal":
                return ok(obj("accountBalance", balance));
            case "/api/messages":
                return data(inner(200, "ok", page(p, messages, m -> true)));
            case "/api/message": {
                JSONObject m = messages.stream().filter(x -> x.getString("messageId").equals(p.get("messageId"))).findFirst().orElse(null);
                if (m != null) {
                    m.put("isRead", 1);
                }
                return data(m == null ? inner(404, "消息不存在", null) : inner(200, "ok", m));
            }
            case "/api/rename": {
                JSONObject i = item(p.get("pkValue"));
                String name = p.getOrDefault("name", "").trim();
                if (i == null || name.isEmpty()) {
                    return i == null ? res(404, "证据不存在") : res(400, "名称不能为空");
                }
                i.put("fileTitle", name);
                return res(200, "ok");
            }
            case "/api/buyPackage": {
                long cost;
                try {
                    cost = new BigDecimal(p.get("money")).movePointRight(2).setScale(0, RoundingMode.UP).longValueExact();
                } catch (RuntimeException e) {
                    cost = -1;
                }
                JSONObject r;
                if (!p.getOrDefault("payWay", "").matches("[12]") || cost <= 0) {
                    r = obj("status", 2, "showText", "支付方式或金额无效");
                } else if (balance < cost) {
                    r = obj("status", 1, "showText", "余额不足");
                } else {
                    charge(cost, "购买套餐" + p.get("packageNumber") + "×" + p.get("sum"));
                    r = obj("status", 0, "showText", "支付成功");
                }
                return data(inner(200, "ok", r));
            }
            case "/api/payOrder": {
                String no = "SO" + (++orders), payType = p.getOrDefault("payType", "");
                if (payType.equals("6")) {
                    return ok(obj("payType", payType, "package", "Sign=WXPay", "appid", "stand-in", "partnerid", "stand-in", "prepayid", no,
                            "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", "" + System.currentTimeMillis() / 1000,
                            "paySign", "unsigned").toJSONString());
                } else if (payType.equals("1")) {
                    return ok(obj("payType", payType, "aliPayText", "out_trade_no=" + no + "&total_amount=" + p.get("money")
                            + "&subject=" + p.get("packageNumber")).toJSONString());
                }
                return res(400, "不支持的支付方式");
            }
            case "/api/addToBase": {
                // Status 0 is "not yet in the evidence base"; adding moves an item of the given product to status 1.
                int n = 0;
                for (Object o : JSON.parseArray(p.getOrDefault("codes", "[]"))) {
                    JSONObject c = (JSONObject) o, i = item(c.getString("pkValue"));
                    if (i != null && i.getString("fileType").equals(c.getString("productCode")) && i.getIntValue("status") == 0) {
                        i.put("status", 1);
                        n++;
                    }
                }
                return data(inner(200, "ok", obj("success", n > 0, "msg", n > 0 ? n + "份证据已加入证据库" : "所选证据已在证据库中或不存在")));
            }
            case "/api/login":
                if (p.getOrDefault("phone", "").isEmpty() || p.getOrDefault("password", "").isEmpty()) {
                    return res(400, "请输入手机号和密码");
                }
                return data(obj("token", UUID.randomUUID().toString(), "userId", "u" + p.get("phone")));
            case "/api/upload": {
                String file = p.get("@file");
                if (file == null || file.isEmpty()) {
                    return res(400, "缺少文件");
                }
                // A desensitised file (20003) starts outside the evidence base (status 0); the client's path is kept.
                int type = (int) num(p.get("type"));
                JSONObject i = addItem(type, type == 20003 ? 0 : 1, 0, p.getOrDefault("fileName", file), file,
                        p.get("@data").getBytes(ISO_8859_1), p.getOrDefault("date", fmt.format(new Date())), "", p.getOrDefault("location", ""));
                i.put("clientFilePath", p.get("clientFilePath"));
                return data(inner(200, "ok", obj("pkValue", i.get("pkValue"))));
            }
            case "/api/rechargeRecords":
                return data(inner(200, "ok", page(p, recharges, r -> true)));
            case "/api/consumptionRecords":
                return data(inner(200, "ok", page(p, consumptions, r -> true)));
            default:
                return null;
        }
    }

    private JSONObject addItem(int type, int status, int dataType, String title, String file, byte[] bytes, String date, String time, String location) {
        int pk = nextPk++;
        file = file.substring(file.lastIndexOf('/') + 1);
        files.put("files/" + pk + "/" + file, bytes);
        String cert = baseUrl() + "/certs/cert" + pk + ".jpg";
        JSONObject i = obj("pkValue", pk, "fileType", type, "status", status, "dataType", dataType, "fileTitle", title,
                "fileSize", bytes.length, "fileDate", date, "fileTime", time, "fileLocation", location, "linkCount", 1, "remarkText", "",
                "fileFormat", file.substring(file.lastIndexOf('.') + 1), "certificateUrl", cert, "ossCertificateUrl", cert,
                "fileUrl", baseUrl() + "/files/" + pk + "/" + URLEncoder.encode(file, UTF_8).replace("+", "%20"));
        items.add(0, i);
        return i;
    }

    private JSONObject item(String pk) {
        return items.stream().filter(i -> i.getLongValue("pkValue") == num(pk)).findFirst().orElse(null);
    }

    private void charge(long cents, String title) {
        balance -= cents;
        consumptions.add(0, record(title, cents));
    }

    private JSONObject record(String title, long cents) {
        return obj("title", title, "amount", cents, "createTime", fmt.format(new Date()));
    }

    /**
     * Item N's certificate, made from its current data: certs/certN.jpg is an image with its pkValue and date
     * drawn on it; certs/certN.html is a page with its name, type, date, pkValue and that image, whose script
     * calls the app's JavaScript bridge (android.toActivity) once loaded. Null for any other path.
     */
    private byte[] certificate(String path) {
        Matcher m = Pattern.compile("/certs/cert(\\d+)\\.(jpg|html)").matcher(path);
        JSONObject i = m.matches() ? item(m.group(1)) : null;
        if (i == null) {
            return null;
        }
        String pk = i.getString("pkValue"), date = i.getString("fileDate");
        if (m.group(2).equals("html")) {
            String title = i.getString("fileTitle").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                    + "<h3>" + title + "</h3><p>类型：" + i.get("fileType") + "</p><p>日期：" + date + "</p><p>编号：" + pk + "</p>"
                    + "<img src=\"cert" + pk + ".jpg\" width=\"100%\">"
                    + "<script>window.onload = function () { android.toActivity(\"" + pk + "\"); };</script></body></html>").getBytes(UTF_8);
        }
        BufferedImage image = new BufferedImage(360, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 360, 200);
        g.setColor(new Color(0x2196F3));
        g.drawRect(8, 8, 343, 183);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        g.drawString("No. " + pk, 28, 86);
        g.drawString(date, 28, 136);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static List<JSONObject> page(Map<String, String> p, List<JSONObject> src, Predicate<JSONObject> keep) {
        long size = num(p.get("size")) > 0 ? num(p.get("size")) : 10, page = Math.max(1, num(p.get("page")));
        return src.stream().filter(keep).skip((page - 1) * size).limit(size).toList();
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject res(int code, String message) {
        return obj("code", code, "message", message);
    }

    private static JSONObject ok(Object datas) {
        return res(200, "ok").fluentPut("datas", datas);
    }

    /** The answer whose "data" is the given object as a JSON string. */
    private static JSONObject data(JSONObject d) {
        return res(200, "ok").fluentPut("data", d.toJSONString());
    }

    private static JSONObject inner(int code, String msg, Object datas) {
        return obj("code", code, "msg", msg, "datas", datas);
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
        return m;
    }

    /** Form fields into p; the file part's name goes to "@file" and its bytes (as ISO-8859-1) to "@data". */
    private static void multipart(byte[] body, String ct, Map<String, String> p) {
        String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) {
                continue;
            }
            String head = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8);
            String value = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("; filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                p.put("@file", file.group(1));
                p.put("@data", value);
            } else if (name.find()) {
                p.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
            }
        }
    }
}
