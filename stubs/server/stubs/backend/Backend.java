// Stand-in for the Ambassador backend (a host that can't be had): an in-memory HTTP JSON API (the paths of
// constants.Urls) and the websocket that logs the app in and pushes tasks ("/prod"), both behind one
// localhost port chosen at start, the app's setting "ambassador.server". Its state is seed.json plus what
// the app sends; every answer is built from that state.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

public class Backend extends WebSocketServer {
    public static final String SEED = "stubs/server/stubs/backend/seed.json";

    /** The state: the seed and what the app sent (positions, uploads, attendance, tickets ...). */
    public final JsonObject db;
    /** Files the app uploaded, by "bucket/[folder/]name". */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final HttpServer http;
    /** The server's URL, "http://127.0.0.1:port": the HTTP API there, the websocket at ws://127.0.0.1:port/prod. */
    public String url;
    private final ServerSocket front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final Map<Integer, WebSocket> sockets = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private int connections;

    public Backend(JsonObject seed) throws IOException {
        super(new InetSocketAddress("127.0.0.1", 0));
        db = seed;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts the backend on a free port, fed by seed.json, and points the app's setting at it. */
    public static Backend begin() throws Exception {
        Backend b = new Backend(JsonParser.parseString(Files.readString(Path.of(SEED))).getAsJsonObject());
        b.setReuseAddr(true);
        b.start();
        b.http.start();
        b.started.await();
        b.url = "http://127.0.0.1:" + b.front.getLocalPort();
        System.setProperty("ambassador.server", b.url);
        new Thread(b::route).start();
        return b;
    }

    public void end() throws Exception {
        front.close();
        http.stop(0);
        stop(1000);
    }

    /** The one port: a connection whose request line asks for /prod goes to the websocket, any other to the HTTP API. */
    void route() {
        while (!front.isClosed()) {
            try {
                Socket c = front.accept();
                new Thread(() -> {
                    try (c; InputStream in = c.getInputStream()) {
                        StringBuilder line = new StringBuilder();
                        for (int ch; (ch = in.read()) != -1 && ch != '\n'; ) line.append((char) ch);
                        Socket s = new Socket(InetAddress.getLoopbackAddress(), line.toString().startsWith("GET /prod") ? getPort() : http.getAddress().getPort());
                        s.getOutputStream().write((line + "\n").getBytes(StandardCharsets.ISO_8859_1));
                        new Thread(() -> pipe(s, c)).start();
                        pipe(c, s);
                    } catch (IOException ignored) {
                    }
                }).start();
            } catch (IOException ignored) {
            }
        }
    }

    static void pipe(Socket from, Socket to) {
        try (to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    // ---------- websocket ----------

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        sockets.values().remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        e.printStackTrace();
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        JsonObject m = JsonParser.parseString(message).getAsJsonObject();
        JsonObject d = m.has("data") ? m.getAsJsonObject("data") : m;
        if (!d.has("password")) return;
        JsonObject a = null;
        for (JsonElement e : db.getAsJsonArray("ambassadors")) {
            JsonObject det = e.getAsJsonObject().getAsJsonObject("amb_details");
            if (s(det, "mobile").equals(s(d, "mobile")) && digits(s(det, "country_code")).equals(digits(s(d, "country_code"))))
                a = e.getAsJsonObject();
        }
        JsonObject r = reply(a != null && s(a, "password").equals(s(d, "password")),
                a == null ? "This mobile number is not registered" : "Login successful");
        r.addProperty("res_type", "login");
        r.addProperty("connection_id", "conn-" + ++connections);
        if (!r.get("success").getAsBoolean()) {
            if (a != null) r.addProperty("msg", "Incorrect password");
            conn.send(r.toString());
            conn.close(1008, s(r, "msg"));
            return;
        }
        JsonObject det = a.getAsJsonObject("amb_details");
        if (s(det, "device_id").isEmpty() || d.has("change_device") && d.get("change_device").getAsBoolean())
            det.addProperty("device_id", s(d, "device_id"));
        String today = day(0);
        String dob = s(det, "date_of_birth");
        det.addProperty("show_birthday_popup", dob.length() == 10 && dob.substring(4).equals(today.substring(4))
                && !today.equals(s(det, "next_birthday_update")) && today.compareTo(s(det, "next_birthday_update")) >= 0);
        det.addProperty("daily_check_in_status", today.equals(s(det, "last_login_date")));
        sockets.put(i(det, "amb_id"), conn);
        r.add("data", data(a));
        conn.send(r.toString());
        push(a);
    }

    /** The ambassador's answer data: amb_details, the current task (or the tasks waiting to be accepted) and a pre-assigned offer. */
    JsonObject data(JsonObject a) {
        JsonObject d = new JsonObject();
        d.add("amb_details", a.get("amb_details").deepCopy());
        JsonArray waiting = new JsonArray();
        for (JsonObject t : open(a)) {
            if (i(t, "stage") > 0) d.add("task_data", view(t));
            else if (t.has("pre_assigned") && !t.has("accepted")) {
                if (!d.has("pre_assign_queue_data")) d.add("pre_assign_queue_data", view(t));
            } else waiting.add(view(t));
        }
        if (!d.has("task_data") && waiting.size() > 0) {
            JsonObject t = waiting.get(0).getAsJsonObject().deepCopy();
            if (waiting.size() > 1) t.add("task_list", waiting);
            d.add("task_data", t);
        }
        return d;
    }

    /** The ambassador's tasks that are neither done, rejected nor cancelled. */
    java.util.List<JsonObject> open(JsonObject a) {
        java.util.List<JsonObject> l = new java.util.ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("tasks"))
            if (i(e.getAsJsonObject(), "amb_id") == i(a.getAsJsonObject("amb_details"), "amb_id") && !e.getAsJsonObject().has("status"))
                l.add(e.getAsJsonObject());
        return l;
    }

    /** The task as the app reads it, at its stage of the flow: [screen id, queue state]. */
    static JsonObject view(JsonObject t) {
        JsonObject v = t.getAsJsonObject("task").deepCopy();
        JsonArray at = t.getAsJsonArray("flow").get(i(t, "stage")).getAsJsonArray();
        v.addProperty("screen_id", at.get(0).getAsInt());
        v.addProperty("queue_state", at.get(1).getAsInt());
        return v;
    }

    JsonObject task(int queueId) {
        for (JsonElement e : db.getAsJsonArray("tasks"))
            if (i(e.getAsJsonObject().getAsJsonObject("task"), "queue_id") == queueId && !e.getAsJsonObject().has("status")) return e.getAsJsonObject();
        return null;
    }

    /** Sends the ambassador its tasks over the websocket when it is checked in and on shift. */
    void push(JsonObject a) {
        push(a, "task");
    }

    void push(JsonObject a, String type) {
        JsonObject det = a.getAsJsonObject("amb_details"), r = reply(true, "", data(a));
        WebSocket w = sockets.get(i(det, "amb_id"));
        if (w == null || !w.isOpen() || !det.get("daily_check_in_status").getAsBoolean() || !det.get("amb_on_shift").getAsBoolean()
                || type.equals("task") && !r.getAsJsonObject("data").has("task_data") && !r.getAsJsonObject("data").has("pre_assign_queue_data")) return;
        r.addProperty("res_type", type);
        a.addProperty("refresh", true);
        w.send(r.toString());
    }

    /** The customer cancels a task: it leaves the ambassador's list and the app is told by a push notification. */
    public synchronized void cancel(int queueId) {
        JsonObject t = task(queueId), a = amb(i(t, "amb_id"));
        t.addProperty("status", "cancelled");
        a.getAsJsonObject("amb_details").addProperty("notification", "Task " + queueId + " was cancelled by the customer");
        push(a, "push_notification");
        a.getAsJsonObject("amb_details").remove("notification");
    }

    /** The next stage of a task, or its acceptance or rejection. */
    JsonObject next(JsonObject a, JsonObject in) {
        JsonObject t = task(i(in, "queue_id"));
        if (t == null || i(t, "amb_id") != i(in, "amb_id")) return reply(false, "Task " + i(in, "queue_id") + " is not assigned to you");
        boolean accept = !in.has("accept_task") || in.get("accept_task").getAsBoolean();
        if (in.has("pre_assigned") && in.get("pre_assigned").getAsBoolean() || !accept) {
            if (accept) t.addProperty("accepted", true);
            else t.addProperty("status", "rejected");
            return reply(true, accept ? "Task accepted" : "Task rejected", data(a));
        }
        for (JsonObject o : open(a))
            if (o != t && i(o, "stage") > 0) return reply(false, "Finish task " + i(o.getAsJsonObject("task"), "queue_id") + " first");
        int state = view(t).get("queue_state").getAsInt();
        if (i(in, "queue_stage") != state) return reply(false, "Task " + i(in, "queue_id") + " is at stage " + state);
        if (view(t).get("screen_id").getAsInt() == 1)
            for (JsonElement l : t.getAsJsonObject("task").getAsJsonArray("locations"))
                if (!l.getAsJsonObject().get("done").getAsBoolean()) {
                    l.getAsJsonObject().addProperty("done", true);
                    break;
                }
        if (!t.has("sent")) t.add("sent", new JsonArray());
        t.getAsJsonArray("sent").add(in);
        t.addProperty("stage", i(t, "stage") + 1);
        if (i(t, "stage") == t.getAsJsonArray("flow").size()) {
            t.addProperty("stage", i(t, "stage") - 1);
            t.addProperty("status", "done");
            return reply(true, "Task " + i(in, "queue_id") + " completed", data(a));
        }
        return reply(true, "", data(a));
    }

    // ---------- HTTP ----------

    void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring(1), query = x.getRequestURI().getRawQuery();
        byte[] body = x.getRequestBody().readAllBytes();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        int status = 200;
        byte[] out;
        try {
            if (path.startsWith("files/")) {
                out = files.get(path.substring(6));
                if (out == null) throw new IllegalArgumentException("No such file");
            } else {
                JsonObject in = type.startsWith("multipart/") ? multipart(body, type)
                        : body.length > 0 ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
                if (path.matches(".*/\\d+")) {
                    in.addProperty("amb_id", path.substring(path.lastIndexOf('/') + 1));
                    path = path.substring(0, path.lastIndexOf('/'));
                }
                for (String q : query == null ? new String[0] : query.split("&"))
                    in.addProperty(q.substring(0, q.indexOf('=')), URLDecoder.decode(q.substring(q.indexOf('=') + 1), StandardCharsets.UTF_8));
                synchronized (this) {
                    out = answer(path, in).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            JsonObject r = reply(false, "Internal Server Error: " + e);
            r.addProperty("message", s(r, "msg"));
            out = r.toString().getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", path.startsWith("files/") ? "image/jpeg" : "application/json");
        x.sendResponseHeaders(status, out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    JsonObject answer(String p, JsonObject in) {
        int id = i(in, "amb_id");
        JsonObject a = amb(id), det = a == null ? null : a.getAsJsonObject("amb_details");
        if (p.equals("ambassador/forgot_password")) {
            for (JsonElement e : db.getAsJsonArray("ambassadors")) {
                JsonObject d = e.getAsJsonObject().getAsJsonObject("amb_details");
                if (s(d, "mobile").equals(s(in, "mobile")) && digits(s(d, "country_code")).equals(digits(s(in, "country_code")))) {
                    log("password_resets", in);
                    return reply(true, "A link to reset your password has been sent to +" + s(d, "country_code") + " " + s(d, "mobile"));
                }
            }
            return reply(false, "This mobile number is not registered");
        }
        if (p.equals("file/upload")) {
            String key = s(in, "bucketname") + "/" + (s(in, "folder").isEmpty() ? "" : s(in, "folder") + "/") + s(in, "file_name");
            files.put(key, in.remove("file").getAsString().getBytes(StandardCharsets.ISO_8859_1));
            in.addProperty("key", key);
            log("uploads", in);
            JsonObject r = reply(true, "File uploaded"), d = new JsonObject();
            r.addProperty("status", 200);
            d.addProperty("image_url", url + "/files/" + key);
            r.add("data", d);
            return r;
        }
        if (p.startsWith("task/otp_") || p.equals("task/confirm_otp")) {
            JsonObject t = task(i(in, "queue_id"));
            if (t == null) return reply(false, "No such task");
            if (in.has("otp")) return s(t, "otp").equals(s(in, "otp")) ? reply(true, "OTP verified") : reply(false, "Incorrect OTP");
            JsonObject task = t.getAsJsonObject("task");
            String to = p.startsWith("task/otp_svc") ? s(in, "vehicle_recipient_number") : s(task, "customer_mobile");
            t.addProperty("otp", String.format("%04d", new java.util.Random().nextInt(10000)));
            in.addProperty("to", to);
            in.addProperty("otp", s(t, "otp"));
            log("sms", in);
            return reply(true, "OTP sent to " + to.replaceAll(".(?=.{4})", "*"));
        }
        if (a == null) return reply(false, "Unknown ambassador " + id);
        in.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        switch (p) {
            case "ambassador/profile": {
                JsonObject d = a.getAsJsonObject("profile").deepCopy();
                for (String k : new String[]{"amb_name", "amb_rating", "address"}) d.add(k, det.get(k));
                return reply(true, "", d);
            }
            case "ambassador/shift": {
                boolean on = in.get("extend_shift").getAsBoolean();
                if (!on && open(a).stream().anyMatch(t -> i(t, "stage") > 0)) return reply(false, "Finish your task before ending the shift");
                if (on && !det.get("amb_on_shift").getAsBoolean()) det.addProperty("login_time", in.get("time").getAsString().substring(11));
                String msg = on ? det.get("amb_on_shift").getAsBoolean() ? "Shift extended" : "Shift started" : "Shift ended";
                det.addProperty("amb_on_shift", on);
                log("shifts", in);
                push(a);
                return reply(true, msg);
            }
            case "ambassador/next_day_attendance":
                det.addProperty("show_attendance_popup", false);
                in.addProperty("date", day(1));
                log("next_day_attendance", in);
                return reply(true, i(in, "is_present") == 1 ? "Marked present for " + day(1) : "Marked absent for " + day(1));
            case "ambassador/birthday":
                det.addProperty("show_birthday_popup", false);
                det.addProperty("next_birthday_update", (Integer.parseInt(day(0).substring(0, 4)) + 1) + s(det, "date_of_birth").substring(4));
                return reply(true, "Happy birthday, " + s(det, "amb_name") + "!");
            case "ambassador/device":
                a.add("device", in);
                return reply(true, "Device details updated");
            case "ambassador/temperature":
                return reply(true, "", country(det).getAsJsonObject("temperature"));
            case "ambassador/face_detection": {
                String today = s(in, "bucket") + "/" + s(in, "source"), before = s(in, "bucket") + "/" + s(in, "target");
                if (!files.containsKey(today)) return reply(false, "Selfie " + s(in, "source") + " was not uploaded");
                if (today.equals(before) || !files.containsKey(before)) return reply(true, "Face registered");
                return reply(true, "Face matched");
            }
            case "ambassador/attendance": {
                JsonObject t = country(det).getAsJsonObject("temperature");
                float temp = in.get("body_temp").getAsFloat();
                if (temp > t.get("temp_max_value").getAsFloat())
                    return reply(false, "Body temperature " + temp + "°" + s(t, "temp_unit") + " is above " + s(t, "temp_max_value") + "°" + s(t, "temp_unit") + ": you cannot check in today");
                det.addProperty("daily_check_in_status", true);
                det.addProperty("last_login_date", day(0));
                log("attendance", in);
                push(a);
                return reply(true, "Attendance marked");
            }
            case "ambassador/free_asp":
                if (i(det, "is_ambassador") == 1) return reply(false, "Only ASP users are freed");
                det.addProperty("amb_on_shift", false);
                det.addProperty("device_id", "");
                WebSocket w = sockets.remove(id);
                if (w != null) w.close(1000, "Logged out");
                return reply(true, "Logged out");
            case "task/next_stage":
                return next(a, in);
            case "ambassador/position":
                log("positions", in);
                return reply(true, "Position saved");
            case "ambassador/refresh":
                a.remove("refresh");
                return reply(true, "Refresh cleared");
        }
        return reply(false, "No such endpoint: " + p);
    }

    // ---------- helpers ----------

    JsonObject amb(int id) {
        for (JsonElement e : db.getAsJsonArray("ambassadors"))
            if (i(e.getAsJsonObject().getAsJsonObject("amb_details"), "amb_id") == id) return e.getAsJsonObject();
        return null;
    }

    JsonObject country(JsonObject det) {
        return db.getAsJsonObject("countries").getAsJsonObject(s(det, "country_code"));
    }

    void log(String list, JsonObject entry) {
        if (!db.has(list)) db.add(list, new JsonArray());
        db.getAsJsonArray(list).add(entry);
    }

    static JsonObject reply(boolean ok, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("success", ok);
        r.addProperty("msg", msg);
        return r;
    }

    static JsonObject reply(boolean ok, String msg, JsonElement data) {
        JsonObject r = reply(ok, msg);
        r.add("data", data);
        return r;
    }

    static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    static int i(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    static String digits(String s) {
        return s.replaceAll("\\D", "");
    }

    /** Today plus the given days, yyyy-MM-dd. */
    static String day(int plus) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + plus * 86400000L));
    }

    /** A multipart/form-data body: its fields, the file's bytes (ISO-8859-1) as "file" and its name as "file_name". */
    static JsonObject multipart(byte[] body, String type) {
        JsonObject in = new JsonObject();
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), value = part.substring(h + 4, part.length() - 2);
            String name = head.replaceAll("(?s).*; name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) in.addProperty("file_name", head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
            else value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            in.addProperty(name, value);
        }
        return in;
    }
}
