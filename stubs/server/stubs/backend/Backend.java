// Stand-in for the Ambassador backend (a host that can't be had): an in-memory HTTP JSON API (the paths of
// constants.Urls) and the websocket that logs the app in and pushes tasks ("/prod"), both behind one
// localhost port chosen at start, the app's setting "ambassador.server". Its state (db) is seed.json plus what
// the app sends; every answer is built from that state. What the app sent is kept in db lists a test can read:
// uploads (and their bytes in files), positions, attendance, shifts, next_day_attendance, password_resets,
// sms (the OTPs sent), tickets, calls, challans, audits, training, speeding, cash_notifications; a task's
// next-stage bodies in its "sent"; the PIN posted to a new address in its ambassador's "address_pin".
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

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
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

import javax.imageio.ImageIO;

public class Backend extends WebSocketServer {
    public static final String SEED = "stubs/server/stubs/backend/seed.json";

    /** The state: the seed and what the app sent (positions, uploads, attendance, tickets ...). */
    public final JsonObject db = new JsonObject();
    /** Files the app uploaded, by "bucket/[folder/]name". */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final HttpServer http;
    /** The server's URL, "http://127.0.0.1:port": the HTTP API there, the websocket at ws://127.0.0.1:port/prod. */
    public String url;
    private final ServerSocket front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final Map<Integer, WebSocket> sockets = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private int connections;
    private static Backend running;

    Backend() throws IOException {
        super(new InetSocketAddress("127.0.0.1", 0));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /**
     * Starts the backend on a free port, once a JVM since the app reads its setting once (start it before the
     * app's classes load, e.g. in @BeforeClass), points the setting at it and loads the state anew from seed.json.
     */
    public static synchronized Backend begin() throws Exception {
        if (running == null) {
            Backend b = new Backend();
            b.setReuseAddr(true);
            b.start();
            b.http.start();
            b.started.await();
            b.url = "http://127.0.0.1:" + b.front.getLocalPort();
            System.setProperty("ambassador.server", b.url);
            S3.begin();
            new Thread(b::route).start();
            running = b;
        }
        running.load();
        return running;
    }

    /** Runs the backend alone until stopped, e.g. for a look with curl. */
    public static void main(String[] args) throws Exception {
        System.out.println("Ambassador backend stand-in at " + begin().url);
    }

    /** The state from seed.json: dates given in days or months ago resolved, seeded pictures served under files/seed/. */
    synchronized void load() throws IOException {
        db.keySet().clear();
        files.clear();
        sockets.clear();
        JsonObject seed = JsonParser.parseString(Files.readString(Path.of(SEED))).getAsJsonObject();
        for (String k : seed.keySet()) db.add(k, pictures(seed.get(k)));
        for (JsonElement e : db.getAsJsonArray("ambassadors")) {
            for (JsonElement h : e.getAsJsonObject().getAsJsonArray("history"))
                h.getAsJsonObject().addProperty("date", day(-i(h.getAsJsonObject(), "days_ago")));
            for (JsonElement m : e.getAsJsonObject().getAsJsonArray("payments"))
                m.getAsJsonObject().addProperty("month", java.time.YearMonth.now().minusMonths(i(m.getAsJsonObject(), "months_ago")).toString());
        }
    }

    /** Replaces each picture name ("x.jpg") in the seed by its URL here and makes the picture: a plain coloured JPEG. */
    JsonElement pictures(JsonElement e) throws IOException {
        if (e.isJsonPrimitive() && e.getAsString().matches("[\\w.-]+\\.jpg")) {
            BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(e.getAsString().hashCode() | 0x404040));
            g.fillRect(0, 0, 320, 240);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", o);
            files.put("seed/" + e.getAsString(), o.toByteArray());
            return new com.google.gson.JsonPrimitive(url + "/files/seed/" + e.getAsString());
        }
        if (e.isJsonArray())
            for (int k = 0; k < e.getAsJsonArray().size(); k++) e.getAsJsonArray().set(k, pictures(e.getAsJsonArray().get(k)));
        if (e.isJsonObject())
            for (String k : e.getAsJsonObject().keySet()) e.getAsJsonObject().add(k, pictures(e.getAsJsonObject().get(k)));
        return e;
    }

    public void end() throws Exception {
        running = null;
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
        JsonElement de = m.has("data") ? m.get("data") : m;
        JsonObject d = de.isJsonPrimitive() ? JsonParser.parseString(de.getAsString()).getAsJsonObject() : de.getAsJsonObject();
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
        else if (!s(det, "device_id").equals(s(d, "device_id"))) r.addProperty("msg", "Your account is active on another device");
        String today = day(0);
        String dob = s(det, "date_of_birth");
        det.addProperty("show_birthday_popup", dob.length() == 10 && dob.substring(4).equals(today.substring(4))
                && today.compareTo(s(det, "next_birthday_update")) >= 0);
        det.addProperty("daily_check_in_status", today.equals(s(det, "last_login_date")));
        sockets.put(i(det, "amb_id"), conn);
        r.add("data", data(a));
        conn.send(r.toString());
        push(a);
    }

    /** The ambassador's answer data: amb_details, the current task (or the tasks waiting to be accepted, as a task_list
     *  when more than one) and a pre-assigned task (also as a one-task list while it is only offered). */
    JsonObject data(JsonObject a) {
        JsonObject d = new JsonObject();
        d.add("amb_details", a.get("amb_details").deepCopy());
        JsonArray waiting = new JsonArray();
        JsonObject cur = current(a);
        if (cur != null) d.add("task_data", view(cur));
        for (JsonObject t : open(a)) {
            if (t == cur) continue;
            if (t.has("pre_assigned") && !d.has("pre_assign_queue_data")) {
                JsonObject v = view(t);
                v.addProperty("accepted_task", t.has("accepted"));
                d.add("pre_assign_queue_data", v);
                if (!t.has("accepted")) {
                    JsonObject l = new JsonObject();
                    l.add("task_list", new JsonArray());
                    l.getAsJsonArray("task_list").add(v);
                    d.add("pre_assign_queue_data_list", l);
                }
            } else if (!t.has("pre_assigned")) waiting.add(view(t));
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

    /** The task under way: the first one past its first stage. */
    JsonObject current(JsonObject a) {
        for (JsonObject t : open(a)) if (i(t, "stage") > 0) return t;
        return null;
    }

    /** The task as the app reads it, at its stage of the flow: [screen id, queue state]. */
    static JsonObject view(JsonObject t) {
        JsonObject v = t.getAsJsonObject("task").deepCopy();
        JsonArray at = t.getAsJsonArray("flow").get(i(t, "stage")).getAsJsonArray();
        v.addProperty("screen_id", at.get(0).getAsInt());
        v.addProperty("queue_state", at.get(1).getAsInt());
        // eta_time: the time of arrival on the way (ActiveTask, screen 1), elsewhere seconds to go
        if (at.get(0).getAsInt() == 1 && v.has("eta_time"))
            v.addProperty("eta_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 1000L * v.get("eta_time").getAsInt())));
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

    /** Pushes the ambassador's tasks now, as after login, attendance or a shift start. */
    public synchronized void push(int ambId) {
        push(amb(ambId));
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
            if (accept) {
                t.addProperty("accepted", true);
                t.addProperty("stage", 1);
            } else t.addProperty("status", "rejected");
            return reply(true, accept ? "Task accepted" : "Task rejected", data(a));
        }
        JsonObject cur = current(a);
        if (cur != null && cur != t) return reply(false, "Finish task " + i(cur.getAsJsonObject("task"), "queue_id") + " first");
        int state = view(t).get("queue_state").getAsInt();
        if (i(in, "queue_stage") != state) return reply(false, "Task " + i(in, "queue_id") + " is at stage " + state);
        if (view(t).get("screen_id").getAsInt() == 1)
            for (JsonElement l : t.getAsJsonObject("task").getAsJsonArray("locations"))
                if (!l.getAsJsonObject().get("done").getAsBoolean()) {
                    l.getAsJsonObject().addProperty("done", true);
                    break;
                }
        if (in.has("payment_mode")) t.getAsJsonObject("task").add("payment_method", in.get("payment_mode"));
        if (view(t).get("screen_id").getAsInt() == 4) {
            JsonObject task = t.getAsJsonObject("task");
            task.addProperty("payment_done", true);
            task.addProperty("payment_status", in.has("transaction_id") ? "Paid online" : "Paid in cash");
            if (!in.has("transaction_id")) {
                JsonObject c = new JsonObject();
                c.addProperty("queue_id", s(task, "queue_id"));
                c.add("vehicle_reg_no", task.get("vehicle_reg_no"));
                c.add("amount", task.get("invoice_amount"));
                c.addProperty("time_left", 86400);
                c.addProperty("payment_id", "PAY-" + s(task, "queue_id"));
                c.addProperty("cash_handover_person_name", s(task, "customer_name"));
                c.addProperty("type", 2);
                a.getAsJsonArray("cash").add(c);
            }
        }
        if (!t.has("sent")) t.add("sent", new JsonArray());
        t.getAsJsonArray("sent").add(in);
        t.addProperty("stage", i(t, "stage") + 1);
        if (i(t, "stage") == t.getAsJsonArray("flow").size()) {
            t.addProperty("stage", i(t, "stage") - 1);
            t.addProperty("status", "done");
            JsonObject task = t.getAsJsonObject("task"), h = new JsonObject();
            h.addProperty("date", day(0));
            h.addProperty("queue_id", s(task, "queue_id"));
            h.addProperty("description", s(task, "rsa_desc").isEmpty() ? s(task, "service_main_type") : s(task, "rsa_desc"));
            h.addProperty("amount", s(task, "task_amount"));
            h.addProperty("distance_travelled", i(task, "distance") / 1000f);
            h.addProperty("reason", "");
            h.addProperty("queue_state", state);
            h.addProperty("on_time", "on_time");
            h.add("route", task.get("locations"));
            a.getAsJsonArray("history").add(h);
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
            if (path.matches("notify/ambassadors/ambassadors-\\d+\\.png")) {
                String id = path.replaceAll("\\D", "");
                path = "files/seed/amb_" + id + ".jpg";
                synchronized (this) {
                    for (JsonElement e : db.has("uploads") ? db.getAsJsonArray("uploads") : new JsonArray())
                        if (s(e.getAsJsonObject(), "type").equals("amb_login") && s(e.getAsJsonObject(), "ambid").equals(id))
                            path = "files/" + s(e.getAsJsonObject(), "key");
                }
            }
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
        int id = in.has("amb_id") ? i(in, "amb_id") : i(in, "ambid");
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
        if (p.equals("task/ticket_amounts")) {
            for (JsonElement c : db.getAsJsonObject("countries").asMap().values())
                if (i(c.getAsJsonObject(), "country_id") == i(in, "country_id")) {
                    JsonObject d = new JsonObject();
                    d.add("amount_list", c.getAsJsonObject().get("fuel_amounts"));
                    return reply(true, "", d);
                }
            return reply(false, "No amounts for country " + s(in, "country_id"));
        }
        if (p.startsWith("maps/") && !p.equals("maps/session_token")) return maps(p, in);
        if (p.equals("ambassador/customer_cash/notify")) {
            for (JsonElement e : db.getAsJsonArray("ambassadors"))
                for (JsonElement c : e.getAsJsonObject().getAsJsonArray("cash"))
                    if (s(c.getAsJsonObject(), "queue_id").equals(s(in, "queue_id"))) {
                        log("cash_notifications", in);
                        return reply(true, "Approval of " + s(in, "amount") + " for task " + s(in, "queue_id") + " requested");
                    }
            return reply(false, "No cash for task " + s(in, "queue_id"));
        }
        if (p.equals("ambassador/languages")) return reply(true, "", db.get("languages"));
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
                if (!on && current(a) != null) return reply(false, "Finish your task before ending the shift");
                if (on && !det.get("amb_on_shift").getAsBoolean()) det.addProperty("login_time", in.get("time").getAsString().substring(11));
                String msg = on ? det.get("amb_on_shift").getAsBoolean() ? "Shift extended by an hour" : "Shift started" : "Shift ended";
                if (msg.startsWith("Shift extended"))
                    for (String k : new String[]{"shift_end_time", "shift_end_intimation_time"})
                        det.addProperty(k, java.time.LocalTime.parse(s(det, k)).plusHours(1).format(java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss")));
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
            case "task/next_stage": { // the task is pushed after each move, as after login
                JsonObject r = next(a, in);
                if (r.get("success").getAsBoolean()) push(a);
                return r;
            }
            case "ambassador/position":
                log("positions", in);
                return reply(true, "Position saved");
            case "ambassador/report": // 1: the task history, all months
                return i(in, "report_type") == 1 ? answer("ambassador/on_time_performance", in) : report(a, i(in, "report_type"));
            case "ambassador/goals": {
                JsonObject g = a.getAsJsonObject("goals").deepCopy(), daily = g.getAsJsonObject("daily_incentive");
                int hour = Integer.parseInt(s(in, "time").substring(11, 13));
                g.addProperty("greeting_state", hour < 12 ? 1 : hour < 18 ? 2 : 3);
                for (JsonElement h : a.getAsJsonArray("history"))
                    if (s(h.getAsJsonObject(), "date").equals(day(0))) daily.addProperty("task_count", i(daily, "task_count") + 1);
                return reply(true, "", g);
            }
            case "ambassador/payout":
                return reply(true, "", a.get("payout"));
            case "ambassador/payment_cycle":
            case "ambassador/salary_report": {
                JsonArray cycles = new JsonArray(), rows = new JsonArray();
                float total = 0;
                for (JsonElement e : a.getAsJsonArray("payments")) {
                    JsonObject c = e.getAsJsonObject();
                    if (!s(c, "month").equals(s(in, "year") + "-" + String.format("%02d", i(in, "month")))) continue;
                    cycles.add(s(c, "cycle"));
                    if (!s(in, "payment_cycle_range").isEmpty() && !s(in, "payment_cycle_range").equals(s(c, "cycle"))) continue;
                    for (JsonElement r : c.getAsJsonArray("data_list")) {
                        rows.add(r);
                        total += (s(r.getAsJsonObject(), "sign").equals("-") ? -1 : 1) * r.getAsJsonObject().get("value").getAsFloat();
                    }
                }
                if (p.endsWith("cycle")) return reply(true, "", cycles);
                JsonObject d = new JsonObject();
                d.addProperty("total_amount", total);
                d.add("data_list", rows);
                return reply(true, rows.size() == 0 ? "No payments in this month" : "", d);
            }
            case "ambassador/on_time_performance": {
                JsonObject perf = new JsonObject(), d = new JsonObject(), days = new JsonObject();
                int all = 0;
                for (String k : new String[]{"on_time_tasks", "delayed_tasks", "missed_tasks"}) perf.addProperty(k, 0);
                for (JsonElement e : a.getAsJsonArray("history")) {
                    JsonObject h = e.getAsJsonObject().deepCopy();
                    if (in.has("year") && !s(h, "date").startsWith(s(in, "year") + "-" + String.format("%02d", i(in, "month")))) continue;
                    String k = s(h, "on_time").replace("on_time", "on_time_tasks").replace("delayed", "delayed_tasks").replace("missed", "missed_tasks");
                    perf.addProperty(k, i(perf, k) + 1);
                    all++;
                    if (!days.has(s(h, "date"))) days.add(s(h, "date"), new JsonArray());
                    h.remove("route");
                    h.remove("days_ago");
                    days.getAsJsonArray(s(h, "date")).add(h);
                }
                perf.addProperty("on_time_percent", all == 0 ? 0 : 100f * i(perf, "on_time_tasks") / all);
                JsonArray list = new JsonArray();
                for (String date : days.keySet()) {
                    JsonObject t = new JsonObject();
                    t.addProperty("date", date);
                    t.add("details", days.get(date));
                    list.add(t);
                }
                d.add("performance_details", perf);
                d.add("task_details", list);
                JsonObject r = reply(true, all == 0 ? "No tasks this month" : "", d);
                r.add("message", r.get("msg"));
                return r;
            }
            case "ambassador/task_history_map":
                for (JsonElement e : a.getAsJsonArray("history"))
                    if (s(e.getAsJsonObject(), "queue_id").equals(s(in, "queue_id"))) {
                        JsonArray legs = new JsonArray(); // a place a list, the app reads its first
                        for (JsonElement r : e.getAsJsonObject().getAsJsonArray("route")) {
                            JsonObject l = r.getAsJsonObject(), f = new JsonObject(), g = new JsonObject(), pr = new JsonObject();
                            JsonArray c = new JsonArray();
                            c.add(l.get("longitude"));
                            c.add(l.get("latitude"));
                            g.add("coordinates", c);
                            pr.addProperty("description", s(l, "name") + ", " + s(l, "address"));
                            pr.addProperty("status", l.get("done").getAsBoolean() ? "reached" : "missed");
                            pr.addProperty("reached", s(l, "reached"));
                            pr.addProperty("eta", s(l, "eta"));
                            f.add("geometry", g);
                            f.add("properties", pr);
                            JsonArray leg = new JsonArray();
                            leg.add(f);
                            legs.add(leg);
                        }
                        JsonObject d = new JsonObject();
                        d.add("task_details", legs);
                        return reply(true, "", d);
                    }
                return reply(false, "No such task in your history");
            case "ambassador/customer_cash": {
                JsonArray lists = new JsonArray();
                String[] titles = {"", "Rejected", "Cash in hand", "Deposited, pending approval"};
                for (int k = 1; k < titles.length; k++) {
                    JsonObject l = new JsonObject();
                    JsonArray items = new JsonArray();
                    float total = 0;
                    for (JsonElement e : a.getAsJsonArray("cash"))
                        if (i(e.getAsJsonObject(), "type") == k) {
                            items.add(e);
                            total += e.getAsJsonObject().get("amount").getAsFloat();
                        }
                    l.addProperty("title", titles[k]);
                    l.addProperty("type", k);
                    l.addProperty("total_amount", total);
                    l.add("items", items);
                    lists.add(l);
                }
                JsonObject d = new JsonObject();
                d.add("report_list", lists);
                return reply(true, "", d);
            }
            case "ambassador/banks": {
                JsonObject d = new JsonObject();
                d.add("bank_list", db.get("banks"));
                return reply(true, "", d);
            }
            case "ambassador/customer_cash/challan": {
                String bank = null;
                for (JsonElement e : db.getAsJsonArray("banks"))
                    if (i(e.getAsJsonObject(), "id") == i(in, "bank_id")) bank = s(e.getAsJsonObject(), "bank_name");
                if (bank == null) return reply(false, "Choose the bank of the deposit");
                if (in.getAsJsonArray("queues").size() == 0) return reply(false, "Choose the tasks whose cash you deposited");
                for (JsonElement e : a.getAsJsonArray("cash"))
                    if (in.getAsJsonArray("queues").contains(e.getAsJsonObject().get("queue_id"))) {
                        e.getAsJsonObject().addProperty("type", 3);
                        e.getAsJsonObject().addProperty("bank_name", bank);
                        e.getAsJsonObject().addProperty("notes", s(in, "notes"));
                    }
                log("challans", in);
                return reply(true, "Challan of " + s(det, "currency_symbol") + " " + s(in, "deposited_cash") + " submitted for approval");
            }
            case "ambassador/audit":
                if (s(in, "comment").trim().isEmpty()) return reply(false, "Write a comment");
                log("audits", in);
                return reply(true, "Audit submitted");
            case "ambassador/language":
                for (JsonElement e : db.getAsJsonArray("languages"))
                    if (i(e.getAsJsonObject(), "id") == i(in, "language_id")) {
                        det.add("language_id", in.get("language_id"));
                        det.add("locale", e.getAsJsonObject().get("locale"));
                        return reply(true, "Language changed to " + s(e.getAsJsonObject(), "language"));
                    }
                return reply(false, "No such language");
            case "ambassador/training_status":
                det.add("training_status", in.get("training_status"));
                log("training", in);
                return reply(true, "Training progress " + s(in, "training_status") + "% saved");
            case "ambassador/news": { // the news of the ambassador's country
                JsonArray feed = new JsonArray();
                for (JsonElement e : db.getAsJsonArray("news"))
                    if (s(e.getAsJsonObject(), "country_code").equals(s(det, "country_code"))) feed.add(e);
                JsonObject d = new JsonObject();
                d.add("feed", feed);
                return reply(true, "", d);
            }
            case "ambassador/address": // the PIN is posted to the new address
                det.add("new_address", in.get("address"));
                det.addProperty("address_verified", "0");
                a.addProperty("address_pin", String.format("%04d", new java.util.Random().nextInt(10000)));
                return reply(true, "A PIN has been posted to " + s(in, "address") + ": enter it to verify the address");
            case "ambassador/address/verify":
                if (s(det, "new_address").isEmpty() || s(det, "address_verified").equals("1")) return reply(false, "No new address to verify");
                if (!s(a, "address_pin").equals(s(in, "pin"))) return reply(false, "Incorrect PIN");
                det.add("address", det.get("new_address"));
                det.addProperty("address_verified", "1");
                return reply(true, "Address verified");
            case "ambassador/vaccination": {
                JsonArray l = new JsonArray();
                l.add(a.get("vaccination"));
                return reply(true, "", l);
            }
            case "ambassador/speed_limit":
                log("speeding", in);
                return reply(true, "Over-speed recorded");
            case "task/ticket": {
                JsonObject t = task(i(in, "queue_id"));
                if (t == null || i(t, "amb_id") != id) return reply(false, "Task " + s(in, "queue_id") + " is not assigned to you");
                JsonObject task = t.getAsJsonObject("task");
                for (JsonElement e : task.getAsJsonArray("ticket_data"))
                    if (i(e.getAsJsonObject(), "id") == i(in, "ticket_type")) {
                        in.add("ticket_name", e.getAsJsonObject().get("ticket_name"));
                        in.addProperty("status", "Open");
                        log("tickets", in);
                        task.add("ticket_id", in.get("ticket_type"));
                        task.addProperty("ticket_status", 2);
                        return reply(true, s(in, "ticket_name") + ": ticket raised", data(a));
                    }
                return reply(false, "No ticket of type " + s(in, "ticket_type") + " for this task");
            }
            case "call/masked": {
                if (current(a) == null) return reply(false, "You have no task to call for");
                JsonObject t = current(a).getAsJsonObject("task");
                in.add("queue_id", t.get("queue_id"));
                log("calls", in);
                a.addProperty("last_call", System.currentTimeMillis());
                String to = s(t, "customer_name");
                for (JsonElement l : t.getAsJsonArray("locations"))
                    if (i(l.getAsJsonObject(), "sequence") == i(in, "sequence")) to = s(l.getAsJsonObject(), "name");
                return reply(true, "Connecting you to " + to + "'s " + (i(in, "exotel_call_type") == 2 ? "secondary" : "primary") + " number through a masked number");
            }
            case "call/can_call": {
                JsonObject d = new JsonObject();
                double since = a.has("last_call") ? (System.currentTimeMillis() - a.get("last_call").getAsLong()) / 60000.0 : 2;
                d.addProperty("can_make_call", since >= 2);
                d.addProperty("time_diff", since);
                return reply(true, "", d);
            }
            case "maps/session_token": {
                a.addProperty("session_token", java.util.UUID.randomUUID().toString());
                JsonObject d = new JsonObject();
                d.add("session_token", a.get("session_token"));
                return reply(true, "", d);
            }
            case "ambassador/refresh":
                a.remove("refresh");
                return reply(true, "Refresh cleared");
        }
        return reply(false, "No such endpoint: " + p);
    }

    /** The report of one type: attendance (24), bank details (23) and tickets (16) from the state, the others seeded. */
    JsonObject report(JsonObject a, int type) {
        JsonArray rows = new JsonArray();
        JsonObject d = new JsonObject(), det = a.getAsJsonObject("amb_details");
        if (type == 24 || type == 16)
            for (JsonElement e : db.has(type == 24 ? "attendance" : "tickets") ? db.getAsJsonArray(type == 24 ? "attendance" : "tickets") : new JsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (i(o, "amb_id") == i(det, "amb_id"))
                    rows.add(type == 24 ? row("Date", s(o, "time").substring(0, 10), "Login time", s(o, "time").substring(11), "Temperature", s(o, "body_temp"))
                            : row("Ticket", s(o, "ticket_name"), "Task", s(o, "queue_id"), "Raised at", s(o, "time"), "Status", s(o, "status")));
            }
        if (type == 23) {
            JsonObject pr = a.getAsJsonObject("profile");
            rows.add(row("Bank", s(pr, "bank_name"), "IFSC", s(pr, "bank_uuid"), "Account number", s(pr, "bank_account_no")));
        }
        if (a.getAsJsonObject("reports").has("" + type)) rows.addAll(a.getAsJsonObject("reports").getAsJsonArray("" + type));
        else if (type != 24 && type != 23 && type != 16) return reply(false, "No report of type " + type);
        d.add("report_list", rows);
        return reply(true, rows.size() == 0 ? "Nothing to show yet" : "", d);
    }

    static JsonArray row(String... titleValue) {
        JsonArray r = new JsonArray();
        for (int k = 0; k < titleValue.length; k += 2) {
            JsonObject o = new JsonObject();
            o.addProperty("title", titleValue[k]);
            o.addProperty("value", titleValue[k + 1]);
            r.add(o);
        }
        return r;
    }

    /** Places, their addresses and the city limits, from the seeded places and cities. */
    JsonObject maps(String p, JsonObject in) {
        JsonArray places = db.getAsJsonArray("places"), found = new JsonArray();
        JsonObject d = new JsonObject();
        double lat = in.has("lat") ? in.get("lat").getAsDouble() : 0, lng = in.has("long") ? in.get("long").getAsDouble() : in.has("lng") ? in.get("lng").getAsDouble() : 0;
        for (JsonElement e : places) {
            JsonObject o = e.getAsJsonObject(), f = new JsonObject();
            if (p.equals("maps/places") && i(o, "city_id") == i(in, "cityid") && (s(o, "name") + " " + s(o, "address")).toLowerCase().contains(s(in, "address").toLowerCase())) {
                f.addProperty("description", s(o, "name") + ", " + s(o, "address"));
                f.add("place_id", o.get("place_id"));
                found.add(f);
            }
            if (p.equals("maps/geocode") && s(o, "place_id").equals(s(in, "place_id"))) {
                d.add("address", o.get("address"));
                d.add("lat", o.get("lat"));
                d.add("lng", o.get("lng"));
                return reply(true, "", d);
            }
            if (p.equals("maps/geocode_details") && km(lat, lng, o.get("lat").getAsDouble(), o.get("lng").getAsDouble()) < 0.2) {
                f.addProperty("description", s(o, "name") + ", " + s(o, "address"));
                found.add(f);
            }
        }
        if (p.equals("maps/geofence")) {
            JsonObject c = db.getAsJsonObject("cities").getAsJsonObject(s(in, "city_id")), w = new JsonObject();
            w.addProperty("address_within_limits", c != null && km(lat, lng, c.get("lat").getAsDouble(), c.get("lng").getAsDouble()) <= c.get("radius_km").getAsDouble());
            d.add("address_within_limits", w);
            return reply(true, "", d);
        }
        if (p.equals("maps/geocode_details") && found.size() == 0) {
            JsonObject f = new JsonObject();
            f.addProperty("description", String.format("%.5f, %.5f", lat, lng));
            found.add(f);
        }
        return found.size() > 0 ? reply(true, "", found) : reply(false, p.equals("maps/geocode") ? "No such place" : "No places match " + s(in, "address"));
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    // ---------- helpers ----------

    /** The ambassador's record (password, amb_details, profile, reports ...), by amb_id. */
    public JsonObject amb(int id) {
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
