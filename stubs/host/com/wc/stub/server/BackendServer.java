/*
 * Stand-in for the app's backend server: a small in-memory HTTP and HTTPS server (JDK HttpServer,
 * HttpsServer + Gson) that answers the app's POSTs to /api/<name> (form or multipart bodies) with the JSON envelope
 * {"Successed","Message","Data"} the beans read, computing each reply from the request and the
 * data stored before, and serves uploaded pictures back by their path. It routes by path only,
 * whatever host the URL names; the app reaches it through the JVM proxy setting (useAsProxy),
 * https through a CONNECT tunnel to the HttpsServer, whose certificate (made by keytool for the
 * app's hosts) the JVM is set to trust.
 */
package com.wc.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    private static final int ROUND_SIZE = 3;

    /** A refused request: its message becomes the reply's Message. */
    private static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    private static class Order {
        String id, orderNo, brandId, questionId, explainId, status, wyUser, ctime, mtime;
        String grUser = "", feedback = "", comment = "";
        final List<String[]> picWy = new ArrayList<>(); // {order_image_id, path}
        final List<String[]> picGr = new ArrayList<>();
    }

    private static final String STORE_PASSWORD = "stand-in";
    private static File sStore;

    private final HttpServer server;
    private final HttpsServer secure;
    private final ServerSocket tunnel;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, JsonObject> brands = new LinkedHashMap<>();
    private final Map<String, JsonObject> questions = new LinkedHashMap<>();
    private final Map<String, JsonObject> explains = new LinkedHashMap<>();
    private final Map<String, JsonObject> meetings = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>(); // path -> bytes
    private final Map<String, String> pictureTypes = new HashMap<>();
    private final List<JsonObject> records = new ArrayList<>(); // feedbacks, meeting photos, samples
    private final Map<String, List<Double>> rounds = new HashMap<>(); // user_id -> grades this round
    private final Map<String, Integer> counters = new HashMap<>();
    /** Paths of the requests that came over plain http. */
    public final List<String> plainHttpPaths = new ArrayList<>();

    private BackendServer(int port) throws IOException {
        addUser("1", "wuye", "物业小王", "物业");
        addUser("2", "gongren", "工人老李", "工人");
        addBrand("1", "TREE-001", "香樟", "常绿乔木", "东门入口");
        addBrand("2", "TREE-002", "银杏", "落叶乔木", "中心广场");
        addBrand("3", "TREE-003", "桂花", "常绿小乔木", "北侧花坛");
        questions.put("1", row("question_id", "1", "name", "病虫害"));
        questions.put("2", row("question_id", "2", "name", "修剪"));
        explains.put("1", row("explain_id", "1", "name", "叶片发黄", "question_id", "1"));
        explains.put("2", row("explain_id", "2", "name", "虫蛀", "question_id", "1"));
        explains.put("3", row("explain_id", "3", "name", "枝条过密", "question_id", "2"));
        explains.put("4", row("explain_id", "4", "name", "枯枝", "question_id", "2"));
        meetings.put("1", row("meeting_id", "1", "name", "周例会"));
        meetings.put("2", row("meeting_id", "2", "name", "安全培训"));

        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        server.start();
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        secure.createContext("/", handler);
        secure.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = tunnel.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                connect(client);
                            }
                        }).start();
                    }
                } catch (IOException closed) {
                    // stop() closed the tunnel
                }
            }
        }).start();
    }

    /** A key pair and certificate for the app's hosts, made once per JVM by the JDK's keytool. */
    private static synchronized File store() throws IOException {
        if (sStore == null) {
            File store = File.createTempFile("backend-stand-in", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
                    "-storepass", STORE_PASSWORD, "-alias", "backend", "-keyalg", "RSA",
                    "-dname", "CN=backend stand-in", "-validity", "2", "-ext",
                    "SAN=dns:garden.example,dns:app.example,dns:service.example,"
                            + "dns:maintain-server.example,dns:api.example").inheritIO().start();
            try {
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            sStore = store;
        }
        return sStore;
    }

    private static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream(store())) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance("PKIX");
            factory.init(keys, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("no TLS for the stand-in", e);
        }
    }

    /** Answers a CONNECT and then passes bytes both ways between the client and the HttpsServer. */
    private void connect(final Socket client) {
        try {
            InputStream in = client.getInputStream();
            int ends = 0;
            while (ends < 4) {
                int b = in.read();
                if (b < 0) {
                    client.close();
                    return;
                }
                ends = (b == '\r' || b == '\n') ? ends + 1 : 0;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            final Socket backend = new Socket("127.0.0.1", secure.getAddress().getPort());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    pump(client, backend);
                }
            }).start();
            pump(backend, client);
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // either side closed
        }
        try {
            from.close();
            to.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        secure.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Sends every http and https request of this JVM (any host) to this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        try {
            System.setProperty("javax.net.ssl.trustStore", store().getPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
    }

    private void addUser(String id, String name, String nick, String type) {
        users.put(id, row("user_id", id, "user_name", name, "nick_name", nick, "type", type,
                "avater", "", "detail", "", "city", ""));
        passwords.put(id, "123456");
    }

    private void addBrand(String id, String number, String name, String category, String position) {
        brands.put(id, row("brand_id", id, "number", number, "name", name, "category", category,
                "group", "一号绿地", "position", position, "client", "阳光物业", "city", "杭州",
                "project_name", "阳光花园绿化养护"));
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!(exchange instanceof HttpsExchange)) {
            plainHttpPaths.add(path);
        }
        byte[] body = readAll(exchange.getRequestBody());
        if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/api/")) {
            JsonObject reply = new JsonObject();
            try {
                FormReader form = new FormReader(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                JsonObject data = api(path.substring(5), form);
                reply.addProperty("Successed", true);
                reply.addProperty("Message", data == null ? "修改成功" : "操作成功");
                if (data != null) {
                    reply.add("Data", data);
                }
            } catch (Refused e) {
                reply.addProperty("Successed", false);
                reply.addProperty("Message", e.getMessage());
            }
            send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(exchange.getRequestMethod()) && pictures.containsKey(path.substring(1))) {
            send(exchange, 200, pictureTypes.get(path.substring(1)), pictures.get(path.substring(1)));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /** Answers one endpoint: the reply's Data, or null for a reply without Data. */
    private JsonObject api(String name, FormReader form) {
        Map<String, String> p = form.params;
        JsonObject data = new JsonObject();
        if (name.equals("userlogin")) {
            for (JsonObject user : users.values()) {
                if (text(user, "user_name").equals(p.get("user_name"))
                        && passwords.get(text(user, "user_id")).equals(p.get("password"))) {
                    return user.deepCopy();
                }
            }
            throw new Refused("用户名或密码错误");
        }
        JsonObject user = users.get(p.get("user_id"));
        if (user == null) {
            throw new Refused("用户不存在，请重新登录");
        }
        String userId = text(user, "user_id");
        JsonArray list = new JsonArray();
        switch (name) {
            case "changepassword":
                if (!passwords.get(userId).equals(p.get("opwd"))) {
                    throw new Refused("原密码错误");
                }
                passwords.put(userId, need(p, "npwd", "请输入新密码"));
                return null;
            case "changuserinfo":
                for (String key : new String[]{"nick_name", "detail"}) {
                    if (p.containsKey(key)) {
                        user.addProperty(key, p.get(key));
                    }
                }
                for (FormReader.FilePart part : form.files("avater")) {
                    user.addProperty("avater", store(part));
                }
                return user.deepCopy();
            case "getorderoption":
                return listOf("question", questions.values());
            case "getexplians":
                String questionId = known(questions, p, "question_id", "问题类型不存在");
                List<JsonObject> chosen = new ArrayList<>();
                for (JsonObject explain : explains.values()) {
                    if (text(explain, "question_id").equals(questionId)) {
                        chosen.add(explain);
                    }
                }
                return listOf("explain", chosen);
            case "checktreecode":
                for (JsonObject brand : brands.values()) {
                    if (text(brand, "number").equals(p.get("number"))) {
                        data.add("brand", brand.deepCopy());
                        return data;
                    }
                }
                throw new Refused("未找到该树码");
            case "submitorder":
                data.addProperty("order_id", submitOrder(userId, form));
                return data;
            case "getorderlist":
                String status = need(p, "status", "缺少工单状态");
                for (Order order : newestFirst()) {
                    if (order.status.equals(status) || (status.equals("2") && order.status.equals("5"))) {
                        JsonObject row = orderRow(order);
                        row.addProperty("status", order.status);
                        list.add(row);
                    }
                }
                data.add("orders", list);
                return data;
            case "getorderinfo":
                data.add("orderInfo", orderInfo(knownOrder(p)));
                return data;
            case "gethistoryorder":
                String brandId = known(brands, p, "brand_id", "树码不存在");
                for (Order order : newestFirst()) {
                    if (order.brandId.equals(brandId)) {
                        JsonObject row = orderRow(order);
                        row.addProperty("question", text(questions.get(order.questionId), "name"));
                        list.add(row);
                    }
                }
                data.add("orders", list);
                return data;
            case "addfeedback":
                need(p, "content", "请输入反馈内容");
                data.addProperty("feedback_id", keep("feedback", form, "image[]"));
                return data;
            case "getmeetingtype":
                return listOf("meeting", meetings.values());
            case "uploadmeetimg":
                known(meetings, p, "meeting_id", "会议类型不存在");
                data.addProperty("record_id", keep("record", form, "meet_img[]"));
                return data;
            case "createsampling":
                return createSampling(userId, form);
            default:
                throw new Refused("接口不存在");
        }
    }

    private String submitOrder(String userId, FormReader form) {
        Map<String, String> p = form.params;
        Order order;
        if (p.containsKey("order_id")) {
            order = knownOrder(p);
            if (p.containsKey("status")) {
                order.status = p.get("status");
                if (order.status.equals("2") || order.status.equals("5")) {
                    order.grUser = userId;
                }
            }
            if (p.containsKey("feedback")) {
                // A review (pass 3 / not pass 4) leaves its text as the comment; handling leaves feedback.
                if (order.status.equals("3") || order.status.equals("4")) {
                    order.comment = p.get("feedback");
                } else {
                    order.feedback = p.get("feedback");
                }
            }
        } else {
            order = new Order();
            order.brandId = known(brands, p, "brand_id", "树码不存在");
            order.questionId = known(questions, p, "question", "问题类型不存在");
            order.explainId = known(explains, p, "explain", "问题说明不存在");
            order.id = next("order");
            order.status = "1";
            order.wyUser = userId;
            order.ctime = time("yyyy-MM-dd HH:mm");
            order.orderNo = "GD" + time("yyyyMMdd") + String.format(Locale.ROOT, "%04d", Integer.parseInt(order.id));
            orders.put(order.id, order);
        }
        for (FormReader.FilePart part : form.files("pic_wy[]")) {
            order.picWy.add(new String[]{next("image"), store(part)});
        }
        // A new handling's pictures replace the earlier handling's.
        if (!form.files("pic_gr[]").isEmpty()) {
            order.picGr.clear();
        }
        for (FormReader.FilePart part : form.files("pic_gr[]")) {
            order.picGr.add(new String[]{next("image"), store(part)});
        }
        order.mtime = time("yyyy-MM-dd HH:mm");
        return order.id;
    }

    private JsonObject createSampling(String userId, FormReader form) {
        Map<String, String> p = form.params;
        String brandId = known(brands, p, "brand_id", "树码不存在");
        double grade;
        try {
            grade = Double.parseDouble(need(p, "grade", "请输入分数"));
        } catch (NumberFormatException e) {
            throw new Refused("分数格式不正确");
        }
        keep("sample", form, "check_img[]");
        List<Double> round = rounds.get(userId);
        if (round == null) {
            round = new ArrayList<>();
            rounds.put(userId, round);
        }
        round.add(grade);
        JsonObject data = new JsonObject();
        data.addProperty("brand_id", brandId);
        data.addProperty("count", String.valueOf(round.size()));
        if (round.size() == ROUND_SIZE) {
            double total = 0;
            for (double g : round) {
                total += g;
            }
            data.addProperty("total", number(total));
            data.addProperty("aveger", number(total / ROUND_SIZE));
            rounds.remove(userId);
        }
        return data;
    }

    private List<Order> newestFirst() {
        List<Order> list = new ArrayList<>();
        for (Order order : orders.values()) {
            list.add(0, order);
        }
        return list;
    }

    /** Fields shared by the task list and history rows. */
    private JsonObject orderRow(Order order) {
        JsonObject brand = brands.get(order.brandId);
        List<String[]> pics = order.picWy.isEmpty() ? order.picGr : order.picWy;
        return row("order_id", order.id, "date", order.ctime,
                "title", text(brand, "name") + "（" + text(brand, "number") + "）",
                "file_path", pics.isEmpty() ? "" : pics.get(0)[1]);
    }

    private JsonObject orderInfo(Order order) {
        JsonObject info = brands.get(order.brandId).deepCopy(); // brand_id, number, category, group, ...
        info.add("brand_name", info.remove("name"));
        JsonObject more = row("order_id", order.id, "order_no", order.orderNo, "status", order.status,
                "question", text(questions.get(order.questionId), "name"),
                "explain", text(explains.get(order.explainId), "name"),
                "comment", order.comment, "feedback", order.feedback,
                "wy_name", text(users.get(order.wyUser), "nick_name"),
                "gr_name", order.grUser.isEmpty() ? "" : text(users.get(order.grUser), "nick_name"),
                "ctime", order.ctime, "mtime", order.mtime);
        for (Map.Entry<String, JsonElement> e : more.entrySet()) {
            info.add(e.getKey(), e.getValue());
        }
        info.add("pic_wy", pictureList(order.picWy));
        info.add("pic_gr", pictureList(order.picGr));
        return info;
    }

    private static JsonArray pictureList(List<String[]> pics) {
        JsonArray list = new JsonArray();
        for (String[] pic : pics) {
            list.add(row("order_image_id", pic[0], "path", pic[1]));
        }
        return list;
    }

    private static JsonObject listOf(String key, Iterable<JsonObject> rows) {
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            list.add(row.deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add(key, list);
        return data;
    }

    private static JsonObject row(String... keysAndValues) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private static String text(JsonObject row, String key) {
        return row.get(key).getAsString();
    }

    private Order knownOrder(Map<String, String> p) {
        Order order = orders.get(p.get("order_id"));
        if (order == null) {
            throw new Refused("工单不存在");
        }
        return order;
    }

    private static String need(Map<String, String> p, String key, String message) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refused(message);
        }
        return value;
    }

    private static String known(Map<String, ?> table, Map<String, String> p, String key, String message) {
        String id = p.get(key);
        if (id == null || !table.containsKey(id)) {
            throw new Refused(message);
        }
        return id;
    }

    /** Keeps an uploaded file and gives the relative path it is served under. */
    private String store(FormReader.FilePart part) {
        String path = "upload/" + next("picture") + ".png";
        pictures.put(path, part.data);
        pictureTypes.put(path, part.type);
        return path;
    }

    /** Keeps a submitted record (its text fields and stored pictures) and gives its new id. */
    private String keep(String kind, FormReader form, String fileKey) {
        JsonObject record = new JsonObject();
        String id = next(kind);
        record.addProperty(kind + "_id", id);
        for (Map.Entry<String, String> e : form.params.entrySet()) {
            record.addProperty(e.getKey(), e.getValue());
        }
        JsonArray paths = new JsonArray();
        for (FormReader.FilePart part : form.files(fileKey)) {
            paths.add(store(part));
        }
        record.add(fileKey, paths);
        records.add(record);
        return id;
    }

    private String next(String kind) {
        Integer last = counters.get(kind);
        int id = last == null ? 1 : last + 1;
        counters.put(kind, id);
        return String.valueOf(id);
    }

    private static String time(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** "90" for whole numbers, else two decimals ("86.67"). */
    private static String number(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
