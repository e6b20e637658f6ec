// Stand-in for the payment gateway (a billing service that can't be had): on localhost, it answers the
// SDK's websocket "wm" requests (TxHandler.ashx), its SOAP requests (ws1.asmx) and the verification API
// in the formats the SDK parses, coded with the SDK's own codec. It keeps merchants, sales and receipts
// in memory and decides from each request: a wrong password is refused, an unknown sale is not found.
package com.mivanor.standin;

import com.mivanor.wisepad.sdk.dialog.WisepadUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class GatewayStandIn {

    /** A merchant of the gateway. */
    public static class Merchant {
        public final String id, name, refId, token;
        public String password;

        Merchant(String id, String password, String name, String refId, String token) {
            this.id = id; this.password = password; this.name = name; this.refId = refId; this.token = token;
        }
    }

    /** A sale the gateway took (card, cash or cheque), as fields by name. */
    public final List<Map<String, String>> sales = new ArrayList<Map<String, String>>();
    public final Map<String, Merchant> merchants = new LinkedHashMap<String, Merchant>();
    /** Every request seen: act and its decoded fields, for a look after a job. */
    public final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();

    /** The last OTP sent to the merchant's mobile (wm148), until it is used (wm149). */
    public String otp;

    private HttpServer http;
    private WebSocketServer socket;
    private int stan = 100;

    public static GatewayStandIn start() throws Exception {
        GatewayStandIn g = new GatewayStandIn();
        g.merchants.put("9876543210", new Merchant("9876543210", "123456", "Test Merchant", "REF1001", "TOK" + System.nanoTime()));
        g.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        g.http.createContext("/", ex -> {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            byte[] out = g.answerHttp(ex.getRequestURI().getPath(), body).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        });
        g.http.start();
        g.socket = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            // the gateway greets a new connection (the SDK skips that first message) before any answer
            @Override public void onOpen(WebSocket conn, ClientHandshake hs) {
                new java.util.Timer(true).schedule(new java.util.TimerTask() { public void run() { greet(conn); } }, 200);
            }
            void greet(WebSocket conn) {
                synchronized (conn) {
                    if (conn.getAttachment() == null && conn.isOpen()) { conn.send("connected"); conn.setAttachment(Boolean.TRUE); }
                }
            }
            @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {}
            @Override public void onMessage(WebSocket conn, String message) { greet(conn); conn.send(g.answerSocket(message, null)); }
            @Override public void onMessage(WebSocket conn, ByteBuffer message) {
                byte[] b = new byte[message.remaining()];
                message.get(b);
                greet(conn);
                conn.send(g.answerSocket(null, b));
            }
            @Override public void onError(WebSocket conn, Exception ex) { ex.printStackTrace(); }
            @Override public void onStart() {}
        };
        g.socket.setReuseAddr(true);
        g.socket.start();
        for (int i = 0; i < 200 && g.socket.getPort() == 0; i++) Thread.sleep(10);
        Thread.sleep(100);
        return g;
    }

    /** The setting that points the SDK's gateway URLs (AppPreferences.applyEnvironment) at this stand-in. */
    public void pointSdkAt() {
        System.setProperty("mswipe.gateway", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        System.setProperty("mswipe.gateway.socket", "ws://127.0.0.1:" + socket.getPort() + "/TxHandler.ashx");
    }

    public void stop() throws Exception {
        http.stop(0);
        socket.stop(1000);
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- codec: the SDK's own (prefix codec for single values, shuffle codec for payloads)
    static String value(String coded) {
        try { return coded == null || coded.isEmpty() ? "" : WisepadUtils.crypt(coded, 1, 0); } catch (Exception e) { return ""; }
    }

    static String payload(String coded) throws Exception { return WisepadUtils.crypt(coded, 2, 0); }

    static String coded(String xml) {
        try { return WisepadUtils.crypt(xml, 2, 1); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).replaceAll("^<!\\[CDATA\\[(.*)\\]\\]>$", "$1") : "";
    }

    /** A request's fields as the gateway's XML reader takes them: a body that is not well-formed XML is refused, entities are read. */
    static Map<String, String> fields(String zz) throws Exception {
        javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(zz)));
        Map<String, String> out = children(zz, "zz");
        out.replaceAll((k, v) -> v.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&"));
        return out;
    }

    /** Direct children of the first element named parent, by tag name. */
    static Map<String, String> children(String xml, String parent) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        Matcher m = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL).matcher(tag(xml, parent));
        while (m.find()) out.put(m.group(1), m.group(2).replaceAll("^<!\\[CDATA\\[(.*)\\]\\]>$", "$1"));
        return out;
    }

    static String xml(Map<String, String> fields, String root) {
        StringBuilder sb = new StringBuilder("<" + root + ">");
        for (Map.Entry<String, String> e : fields.entrySet()) sb.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
        return sb.append("</").append(root).append(">").toString();
    }

    public static Map<String, String> map(String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    public static String now(String format) { return new SimpleDateFormat(format, Locale.US).format(new Date()); }

    Merchant merchantByRef(String refId) {
        for (Merchant m : merchants.values()) if (m.refId.equals(refId) || m.id.equals(refId)) return m;
        return null;
    }

    // ---- websocket requests: <d act="wmNN"><a><b>P</b><c>P</c><d>P</d></a><b><c>S(<zz>..</zz>)</c></b></d>
    synchronized String answerSocket(String text, byte[] binary) {
        try {
            String frame = text;
            if (binary != null) { // "wm48" + 4-digit xml length + xml + image
                int len = Integer.parseInt(new String(binary, 4, 4, StandardCharsets.US_ASCII));
                frame = new String(binary, 8, len, StandardCharsets.UTF_8);
            }
            Matcher am = Pattern.compile("act=\"(wm\\d+)\"").matcher(frame);
            String act = am.find() ? am.group(1) : (binary != null ? "wm48" : "");
            String header = tag(frame, "a");
            Map<String, String> req = new LinkedHashMap<String, String>();
            req.put("act", act);
            req.put("key", value(tag(header, "b")));
            req.put("version", value(tag(header, "c")));
            req.put("id", value(tag(header, "d")));
            String body = tag(frame.substring(frame.indexOf("</a>")), "c");
            if (body.length() > 0) req.putAll(fields(payload(body)));
            requests.add(req);
            return GatewayJobs.socket(this, act, req);
        } catch (RefusedException e) {
            return "false|" + e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            return "false|" + e;
        }
    }

    // ---- SOAP requests to ws1.asmx: <wmNN xmlns="MSWIPEGATEWAY"><p1>escaped <de><mt1>..</mt1><mt2><t1>S(<mt3>..</mt3>)</t1></mt2></de></p1>
    synchronized String answerHttp(String path, String body) {
        try {
            if (body.contains("<VerifyTxnUsingRefNo ")) return GatewayJobs.verifyTxn(this, body);
            if (path.contains("VerificationApi")) return GatewayJobs.verification(this, body);
            Matcher am = Pattern.compile("<(wm\\d+) xmlns=\"MSWIPEGATEWAY\">").matcher(body);
            String act = am.find() ? am.group(1) : "";
            String inner = tag(body, "p1").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            Map<String, String> req = new LinkedHashMap<String, String>();
            req.put("act", act);
            Map<String, String> mt1 = children(inner, "mt1");
            req.put("t1", value(mt1.get("t1")));
            req.put("version", value(mt1.get("t2")));
            req.put("t3", value(mt1.get("t3")));
            String mt2 = tag(tag(inner, "mt2"), "t1");
            if (mt2.length() > 0) for (Map.Entry<String, String> e : children(payload(mt2), "mt3").entrySet()) req.put("p" + e.getKey(), e.getValue());
            requests.add(req);
            String result;
            try {
                result = coded(GatewayJobs.soap(this, act, req));
            } catch (RefusedException e) {
                result = "false|" + e.getMessage();
            }
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body><"
                    + act + "Response xmlns=\"MSWIPEGATEWAY\"><" + act + "Result>" + result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    + "</" + act + "Result></" + act + "Response></soap:Body></soap:Envelope>";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** A request the gateway turns down; its message goes back to the SDK. */
    static class RefusedException extends Exception {
        RefusedException(String message) { super(message); }
    }

    synchronized String nextStan() { return String.valueOf(++stan); }
}
