// Stand-in for the Welnotro server (not reachable from here); see the class comment below.
package com.welnotro.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Welnotro server, which cannot be reached from here: a small working replacement
 * serving every path of UrlConstant plus login, the company Config, the VendorConfig and the
 * server's time. Its state lives in memory, loaded from a seed JSON file (stubs/server-seed.json);
 * every call but login must carry the vendor's token in its Authorization header.
 * Start: {@code main(port, seedPath)}, or {@link #start(int, String)} (port 0 = a free port) and
 * {@link #stop()}.
 */
public class WelnotroServer {

    private final JsonObject config;
    private final JsonArray vendors;
    private final JsonArray locations;
    private final JsonArray occasions;
    private final JsonArray orders;
    private final List<JsonElement> events = new ArrayList<>();
    private HttpServer http;

    public WelnotroServer(String seedPath) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        config = seed.getAsJsonObject("config");
        vendors = seed.getAsJsonArray("vendors");
        locations = seed.getAsJsonArray("locations");
        occasions = seed.getAsJsonArray("occasions");
        orders = new JsonArray();
        for (JsonElement vendor : vendors) {
            JsonObject user = vendor.getAsJsonObject().getAsJsonObject("user");
            // a token the seed does not fix is made at start, so it lasts as long as this server
            if (!user.has("auth_token")) {
                user.addProperty("auth_token", UUID.randomUUID().toString());
            }
        }
        for (JsonElement order : seed.getAsJsonArray("orders")) {
            addOrder(order.getAsJsonObject());
        }
    }

    /**
     * Starts a server on 127.0.0.1:port (0 picks a free port, see {@link #getPort()}).
     */
    public static WelnotroServer start(int port, String seedPath) throws IOException {
        WelnotroServer server = new WelnotroServer(seedPath);
        server.listen(port);
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seed = args.length > 1 ? args[1] : "stubs/server-seed.json";
        WelnotroServer server = start(port, seed);
        System.out.println("Welnotro server stand-in on http://127.0.0.1:" + server.getPort() + "/ with " + seed);
        for (JsonElement vendor : server.vendors) {
            System.out.println("  vendor login: " + vendor.getAsJsonObject().getAsJsonObject("user").get("email").getAsString()
                    + " / " + vendor.getAsJsonObject().get("password").getAsString());
        }
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange.getRequestBody());
                Reply reply = WelnotroServer.this.handle(exchange.getRequestMethod(),
                        exchange.getRequestURI().getRawPath() + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()),
                        exchange.getRequestHeaders().getFirst("Authorization"), body);
                byte[] bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(reply.status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * A status code and a JSON body.
     */
    public static class Reply {
        public final int status;
        public final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    /**
     * Answers one request; target is the path with its query, as sent ("/api/...?..").
     */
    public synchronized Reply handle(String method, String target, String token, String body) {
        String path = target;
        Map<String, String> query = new HashMap<>();
        int q = target.indexOf('?');
        if (q >= 0) {
            path = target.substring(0, q);
            for (String pair : target.substring(q + 1).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        List<String> segments = new ArrayList<>(Arrays.asList(path.replaceAll("^/+|/+$", "").split("/+")));
        if (segments.isEmpty() || !segments.get(0).equals("api")) {
            return error(404, "Not found: " + path);
        }
        segments.remove(0);
        try {
            if (segments.equals(Arrays.asList("login")) && method.equals("POST")) {
                return login(json(body));
            }
            JsonObject vendor = vendorFor(token);
            if (vendor == null) {
                return error(401, "Unauthenticated");
            }
            return route(method, segments, query, body, vendor);
        } catch (RuntimeException e) {
            // unreadable JSON, a missing field or a number that is none
            return error(400, "Bad request: " + e.getMessage());
        }
    }

    private Reply route(String method, List<String> segments, Map<String, String> query, String body, JsonObject vendor) {
        JsonObject user = vendor.getAsJsonObject("user");
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        if (get && at(segments, "config")) {
            return ok(config.deepCopy());
        }
        if (get && at(segments, "time")) {
            JsonObject time = new JsonObject();
            time.addProperty("now", now());
            return ok(time);
        }
        if (get && at(segments, "user")) {
            return ok(data(publicUser(user)));
        }
        if (get && at(segments, "occasions")) {
            return ok(data(occasions.deepCopy()));
        }
        if (get && at(segments, "vendor", "config")) {
            return ok(data(vendor.get("vendor_config").deepCopy()));
        }
        if (post && segments.size() >= 4 && at(segments.subList(0, 4), "vendor", "orders", "#", "#")) {
            return ok(orderPage(user, Integer.parseInt(segments.get(2)), Integer.parseInt(segments.get(3)), json(body)));
        }
        if (post && at(segments, "vendor", "order", "status")) {
            return changeStatus(user, json(body));
        }
        if (post && at(segments, "vendor", "order", "comment")) {
            return addComment(user, json(body));
        }
        if (get && segments.size() >= 3 && at(segments.subList(0, 3), "vendor", "order", "#")) {
            JsonObject order = order(user, Long.parseLong(segments.get(2)));
            return order == null ? error(404, "Order not found") : ok(data(order.deepCopy()));
        }
        if (get && at(segments, "vendor", "menu")) {
            return ok(menu(query));
        }
        if (method.equals("PUT") && (at(segments, "vendor", "menu", "#", "enable") || at(segments, "vendor", "menu", "#", "disable"))) {
            JsonObject product = product(vendor, Long.parseLong(segments.get(2)));
            if (product == null) {
                return error(404, "Menu item not found");
            }
            product.addProperty("active", segments.get(3).equals("enable") ? 1 : 0);
            return ok(product.deepCopy());
        }
        if (post && at(segments, "vendor", "option", "status")) {
            JsonObject request = json(body);
            JsonObject item = optionItem(vendor, request.get("option_item_id").getAsLong());
            if (item == null) {
                return error(404, "Option not found");
            }
            item.addProperty("active", request.get("active").getAsInt());
            return ok(item.deepCopy());
        }
        if (at(segments, "vendor", "enabled") && (get || post)) {
            if (post) {
                vendor.addProperty("enabled", json(body).get("enabled").getAsBoolean());
            }
            JsonObject enabled = new JsonObject();
            enabled.addProperty("enabled", vendor.get("enabled").getAsBoolean());
            return ok(enabled);
        }
        if (get && at(segments, "vendor", "sales", "print", "*")) {
            return ok(data(SalesReports.report(this, vendor, SalesReports.day(segments.get(3)))));
        }
        if (get && at(segments, "vendor", "sales", "*")) {
            return ok(SalesReports.items(this, vendor, SalesReports.day(segments.get(2))));
        }
        if (post && at(segments, "vendor", "events")) {
            JsonElement sent = JsonParser.parseString(body);
            List<JsonElement> batch = new ArrayList<>();
            if (sent.isJsonArray()) {
                for (JsonElement event : sent.getAsJsonArray()) {
                    batch.add(event);
                }
            } else {
                batch.add(sent);
            }
            for (JsonElement event : batch) {
                JsonObject stored = event.getAsJsonObject().deepCopy();
                stored.addProperty("vendor_id", user.get("id").getAsLong());
                events.add(stored);
            }
            JsonObject stored = new JsonObject();
            stored.addProperty("stored", batch.size());
            return ok(stored);
        }
        return error(404, "Not found: " + method + " /api/" + String.join("/", segments));
    }

    private Reply login(JsonObject request) {
        String email = request.has("email") ? request.get("email").getAsString().trim() : "";
        String password = request.has("password") ? request.get("password").getAsString() : "";
        for (JsonElement element : vendors) {
            JsonObject vendor = element.getAsJsonObject();
            JsonObject user = vendor.getAsJsonObject("user");
            if (user.get("email").getAsString().equalsIgnoreCase(email) && vendor.get("password").getAsString().equals(password)) {
                JsonObject reply = publicUser(user);
                reply.addProperty("auth_token", user.get("auth_token").getAsString());
                return ok(data(reply));
            }
        }
        return error(401, "Invalid email or password");
    }

    /**
     * Orders of this vendor in the asked statuses (all when none is asked), newest first, one page.
     */
    private JsonObject orderPage(JsonObject user, int page, int perPage, JsonObject filter) {
        Set<String> statuses = new HashSet<>();
        if (filter.has("status") && filter.get("status").isJsonArray()) {
            for (JsonElement status : filter.getAsJsonArray("status")) {
                statuses.add(status.getAsString());
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject order : ordersOf(user)) {
            if (statuses.isEmpty() || statuses.contains(order.get("status").getAsString())) {
                found.add(order);
            }
        }
        Collections.sort(found, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("created_at").getAsLong(), a.get("created_at").getAsLong());
            }
        });
        JsonArray pageOrders = new JsonArray();
        for (int i = Math.max(0, (page - 1) * perPage); i < found.size() && i < page * perPage; i++) {
            pageOrders.add(found.get(i).deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.add("data", pageOrders);
        return reply;
    }

    private Reply changeStatus(JsonObject user, JsonObject change) {
        JsonObject order = order(user, change.get("order_id").getAsLong());
        if (order == null) {
            return error(404, "Order not found");
        }
        String status = change.get("status").getAsString();
        // The app asks for "attention_required" when the vendor rejects an order; the stand-in
        // settles that at once as "rejected", the status the app's Rejected screen asks for.
        if (status.equals("attention_required")) {
            status = "rejected";
        }
        long now = now();
        order.addProperty("status", status);
        order.addProperty("updated_at", now);
        if (status.equals("confirmed")) {
            order.addProperty("confirmed_at", now);
            long deliveryTime = change.has("delivery_time") ? change.get("delivery_time").getAsLong() : 0;
            if (deliveryTime > 0) {
                // delivery_time is in seconds (the accept dialog sends 1800 for 30 minutes)
                order.addProperty("estimated_delivery_time", now + deliveryTime);
            }
        } else if (status.equals("processed")) {
            order.addProperty("processed_at", now);
        } else if (status.equals("delivered")) {
            order.addProperty("delivered_at", now);
            if (change.has("delivery_method")) {
                order.add("delivery_method", change.get("delivery_method"));
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("status", status);
        entry.add("message", change.get("message"));
        entry.addProperty("time", now);
        log(order, "status_history", entry);
        return ok(data(order.deepCopy()));
    }

    private Reply addComment(JsonObject user, JsonObject comment) {
        JsonObject order = order(user, comment.get("order_id").getAsLong());
        if (order == null) {
            return error(404, "Order not found");
        }
        JsonObject entry = new JsonObject();
        entry.add("comment", comment.get("comment"));
        entry.add("status", comment.get("status"));
        entry.addProperty("time", now());
        log(order, "vendor_comments", entry);
        return ok(data(order.deepCopy()));
    }

    private static void log(JsonObject order, String key, JsonObject entry) {
        if (!order.has(key)) {
            order.add(key, new JsonArray());
        }
        order.getAsJsonArray(key).add(entry);
    }

    /**
     * The vendor's products for the asked occasion (all when occasionId is 0 or missing; a
     * product without "occasions" is on every one), with the disabled ones only when
     * withDisabled=true.
     */
    private JsonObject menu(Map<String, String> query) {
        JsonObject vendor = vendorById(Long.parseLong(query.get("vendorId")));
        if (vendor == null) {
            throw new IllegalArgumentException("unknown vendorId " + query.get("vendorId"));
        }
        long occasionId = query.containsKey("occasionId") ? Long.parseLong(query.get("occasionId")) : 0;
        boolean withDisabled = "true".equals(query.get("withDisabled"));
        JsonArray products = new JsonArray();
        for (JsonElement element : vendor.getAsJsonArray("menu")) {
            JsonObject product = element.getAsJsonObject();
            if (!withDisabled && product.get("active").getAsInt() == 0) {
                continue;
            }
            if (occasionId > 0 && product.has("occasions") && !contains(product.getAsJsonArray("occasions"), occasionId)) {
                continue;
            }
            products.add(product.deepCopy());
        }
        JsonObject user = vendor.getAsJsonObject("user");
        JsonObject reply = new JsonObject();
        reply.add("id", user.get("id"));
        reply.add("name", user.get("name"));
        reply.add("menu", data(products));
        return data(reply);
    }

    // ---- state lookups (package-private for SalesReports) ----

    List<JsonObject> ordersOf(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement order : orders) {
            if (order.getAsJsonObject().get("vendor_id").getAsLong() == user.get("id").getAsLong()) {
                list.add(order.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject order(JsonObject user, long id) {
        for (JsonObject order : ordersOf(user)) {
            if (order.get("order_id").getAsLong() == id) {
                return order;
            }
        }
        return null;
    }

    JsonObject product(JsonObject vendor, long id) {
        for (JsonElement product : vendor.getAsJsonArray("menu")) {
            if (product.getAsJsonObject().get("id").getAsLong() == id) {
                return product.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject optionItem(JsonObject vendor, long id) {
        for (JsonElement product : vendor.getAsJsonArray("menu")) {
            JsonObject options = product.getAsJsonObject().getAsJsonObject("options");
            if (options == null) {
                continue;
            }
            for (JsonElement group : options.getAsJsonArray("data")) {
                for (JsonElement item : group.getAsJsonObject().getAsJsonObject("option_items").getAsJsonArray("data")) {
                    if (item.getAsJsonObject().get("id").getAsLong() == id) {
                        return item.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private JsonObject vendorFor(String token) {
        for (JsonElement vendor : vendors) {
            if (token != null && token.equals(vendor.getAsJsonObject().getAsJsonObject("user").get("auth_token").getAsString())) {
                return vendor.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject vendorById(long id) {
        for (JsonElement vendor : vendors) {
            if (vendor.getAsJsonObject().getAsJsonObject("user").get("id").getAsLong() == id) {
                return vendor.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject location(long id) {
        for (JsonElement location : locations) {
            if (location.getAsJsonObject().get("id").getAsLong() == id) {
                return location.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("auth_token");
        return copy;
    }

    // ---- for tests: what a customer's app and the server's own screens would do ----

    /**
     * Adds an order as a customer's app would place it; times may be written relative to now
     * ("now", "now-12m", "now+2h", "now-1d"); value and quantity, when missing, are summed from its
     * products, taxes and charges, and online_payment is what wallet_used leaves; "vendor",
     * "vendor_name" and "location" are filled from vendor_id and location_id.
     */
    public synchronized void addOrder(JsonObject order) {
        for (Map.Entry<String, JsonElement> field : new ArrayList<>(order.entrySet())) {
            if (field.getValue().isJsonPrimitive() && field.getValue().getAsString().startsWith("now")) {
                order.addProperty(field.getKey(), relativeTime(field.getValue().getAsString()));
            }
        }
        if (!order.has("status")) {
            order.addProperty("status", "new");
        }
        if (!order.has("updated_at")) {
            order.add("updated_at", order.get("created_at"));
        }
        if (!order.has("value") || !order.has("quantity")) {
            double value = 0;
            int quantity = 0;
            for (JsonElement line : order.getAsJsonObject("products").getAsJsonArray("data")) {
                value += line.getAsJsonObject().get("price").getAsDouble() * line.getAsJsonObject().get("quantity").getAsInt();
                quantity += line.getAsJsonObject().get("quantity").getAsInt();
            }
            for (String charge : new String[]{"cgst", "sgst", "vat", "service_tax", "container_charge", "delivery_charge"}) {
                value += order.has(charge) ? order.get(charge).getAsDouble() : 0;
            }
            if (!order.has("value")) {
                order.addProperty("value", Math.round(value * 100) / 100.0);
            }
            if (!order.has("quantity")) {
                order.addProperty("quantity", quantity);
            }
        }
        if (!order.has("online_payment")) {
            // what the wallet did not cover was paid online
            double wallet = order.has("wallet_used") ? order.get("wallet_used").getAsDouble() : 0;
            order.addProperty("online_payment", Math.round((order.get("value").getAsDouble() - wallet) * 100) / 100.0);
        }
        JsonObject vendor = vendorById(order.get("vendor_id").getAsLong());
        if (vendor != null) {
            String name = vendor.getAsJsonObject("user").get("name").getAsString();
            order.addProperty("vendor_name", name);
            JsonObject orderVendor = new JsonObject();
            orderVendor.addProperty("user_name", name);
            order.add("vendor", data(orderVendor));
        }
        JsonObject location = order.has("location_id") ? location(order.get("location_id").getAsLong()) : null;
        if (location != null) {
            order.add("location", data(location.deepCopy()));
        }
        orders.add(order);
    }

    /**
     * A copy of the order as the server holds it, or null.
     */
    public synchronized JsonObject getOrder(long id) {
        for (JsonElement order : orders) {
            if (order.getAsJsonObject().get("order_id").getAsLong() == id) {
                return order.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /**
     * Copies of the app events received so far.
     */
    public synchronized List<JsonElement> getEvents() {
        List<JsonElement> copy = new ArrayList<>();
        for (JsonElement event : events) {
            copy.add(event.deepCopy());
        }
        return copy;
    }

    // ---- helpers ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long relativeTime(String text) {
        String offset = text.substring(3).trim();
        if (offset.isEmpty()) {
            return now();
        }
        char unit = offset.charAt(offset.length() - 1);
        long amount = Long.parseLong(offset.substring(offset.charAt(0) == '+' ? 1 : 0, offset.length() - 1));
        long seconds = unit == 'd' ? 86400 : unit == 'h' ? 3600 : unit == 'm' ? 60 : 1;
        return now() + amount * seconds;
    }

    private static boolean contains(JsonArray ids, long id) {
        for (JsonElement element : ids) {
            if (element.getAsLong() == id) {
                return true;
            }
        }
        return false;
    }

    private static boolean at(List<String> segments, String... pattern) {
        if (segments.size() != pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            boolean matches = pattern[i].equals("*") || (pattern[i].equals("#") ? segments.get(i).matches("\\d+") : pattern[i].equals(segments.get(i)));
            if (!matches) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject json(String body) {
        return body == null || body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    static JsonObject data(JsonElement content) {
        JsonObject wrapper = new JsonObject();
        wrapper.add("data", content);
        return wrapper;
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    private static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        body.addProperty("status_code", status);
        return new Reply(status, body);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
