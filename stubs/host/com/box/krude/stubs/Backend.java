// Stand-in for the app's backend server, which we don't have. A small HTTP server on 127.0.0.1
// holding its data in memory, seeded from backend/seed.json (products, delivery areas, slider
// images, the order discount). It serves every path the app calls; the host name is ignored,
// since the app's three hosts are one backend. A uid it hasn't seen is a new customer whose phone
// number is that uid.
package com.box.krude.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the app's HTTP calls from in-memory maps: handle splits the request path on '/', serves
 * files under images from bundled resources, and hands every other path, with the parsed POST
 * body, to route, whose first segment picks the handler. The constructor loads products and
 * delivery areas once from the seed; carts, addresses, customers and orders start empty and last
 * only as long as the object, with address ids counting from 1 and order ids from 1001. handle is
 * synchronized, so requests change this shared state one at a time. Any failure becomes a 400
 * reply carrying the exception message, except an IOException, such as a missing resource, which
 * gives a 404.
 */
public final class Backend {

    private final JSONObject seed;
    private final Map<Integer, JSONObject> products = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> areas = new LinkedHashMap<>();
    private final Map<String, JSONObject> customers = new LinkedHashMap<>();
    /** uid -> product id -> {qty_id, qty} */
    private final Map<String, Map<Integer, int[]>> carts = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> addresses = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> orders = new LinkedHashMap<>();
    private int nextAddressId = 1;
    private int nextOrderId = 1001;
    private HttpServer server;

    public Backend() throws IOException, JSONException {
        seed = new JSONObject(new String(resource("backend/seed.json"), StandardCharsets.UTF_8));
        JSONArray list = seed.getJSONArray("products");
        for (int i = 0; i < list.length(); i++) {
            products.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
        }
        list = seed.getJSONArray("delivery_areas");
        for (int i = 0; i < list.length(); i++) {
            areas.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
        }
    }

    /** Starts serving on 127.0.0.1 at the given port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        int port = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in serving on http://127.0.0.1:" + port);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String[] p = exchange.getRequestURI().getPath().substring(1).split("/");
            JSONObject in = "POST".equals(exchange.getRequestMethod())
                    ? new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)) : null;
            if (p[0].equals("images")) {
                body = resource("backend/images/" + p[1]);
                type = "image/png";
            } else {
                Object out = route(p, in);
                body = (out == null ? "" : out.toString()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException | JSONException | IOException e) {
            status = e instanceof IOException ? 404 : 400;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private Object route(String[] p, JSONObject in) throws JSONException {
        switch (p[0]) {
            case "homeslider": return slider();
            case "products":
                if (p.length == 2) return productList(null, p[1]);
                if (p[1].equals("cart")) return cart(p[2]);
                if (p[1].equals("cartprice")) return new JSONArray().put(new JSONObject().put("cart_total", money(cartTotal(p[2]))));
                return productList(p[1], p[2]);
            case "addtocart":
            case "updatecart":
                if (in.getInt("product_qty") < 1) throw new IllegalArgumentException("quantity must be at least 1");
                option(product(in.getInt("product_id")), in.getInt("qty_id"));
                cartOf(in.getString("customer_id")).put(in.getInt("product_id"), new int[]{in.getInt("qty_id"), in.getInt("product_qty")});
                return "";
            case "deletefromcart":
                cartOf(in.getString("customer_id")).remove(in.getInt("product_id"));
                return "";
            case "address":
                if (p[1].equals("setdefault")) {
                    setDefault(p[2], Integer.parseInt(p[3]));
                    return "";
                }
                return addressList(p[1], false);
            case "defaultaddress": return addressList(p[1], true);
            case "deleteaddress":
                addresses.remove(Integer.parseInt(p[1]));
                return "";
            case "updateaddress": return updateAddress(in);
            case "deliveryareas": return deliveryAreas();
            case "customer":
                if (p[1].equals("update")) {
                    customer(in.getString("id")).put("first_name", in.getString("first_name"))
                            .put("last_name", in.getString("last_name")).put("cus_email", in.getString("email"));
                    return "";
                }
                return customer(p[2]);
            case "placeorder": return placeOrder(in);
            case "getorders": return orderList(p[1]);
            case "getorderdetails": return order(Integer.parseInt(p[1])).getJSONArray("lines");
            default: throw new IllegalArgumentException("no such path: " + p[0]);
        }
    }

    private JSONArray slider() throws JSONException {
        JSONArray slides = seed.getJSONArray("slider"), out = new JSONArray();
        for (int i = 0; i < slides.length(); i++) {
            JSONObject s = slides.getJSONObject(i);
            out.put(new JSONObject().put("h_image_id", s.getInt("id")).put("h_image_name", s.getString("name"))
                    .put("h_image_url", seed.getString("image_base") + s.getString("image")));
        }
        return out;
    }

    /** The products of a category (all when null), each with the customer's cart quantity and option. */
    private JSONArray productList(String category, String uid) throws JSONException {
        JSONArray out = new JSONArray();
        Map<Integer, int[]> cart = cartOf(uid);
        for (JSONObject product : products.values()) {
            if (category != null && !category.equals(product.getString("category"))) continue;
            List<String> codes = new ArrayList<>(), values = new ArrayList<>(), prices = new ArrayList<>();
            int[] entry = cart.get(product.getInt("id"));
            int position = 0;
            if (product.optBoolean("in_stock", true)) {
                JSONArray options = product.getJSONArray("options");
                for (int i = 0; i < options.length(); i++) {
                    JSONArray option = options.getJSONArray(i);
                    codes.add(String.valueOf(option.getInt(0)));
                    values.add(option.getString(1));
                    prices.add(String.valueOf(option.getInt(2)));
                    if (entry != null && entry[0] == option.getInt(0)) position = i + 1;
                }
            }
            out.put(new JSONObject().put("product_id", product.getInt("id")).put("product_name", product.getString("name"))
                    .put("product_image", seed.getString("image_base") + product.getString("image"))
                    .put("qty_codes", String.join("--", codes)).put("qty_values", String.join("--", values))
                    .put("prices", String.join("--", prices)).put("cart_qty", entry == null ? 0 : entry[1])
                    .put("cart_qty_id", entry == null ? 0 : entry[0]).put("position", position));
        }
        return out;
    }

    private JSONArray cart(String uid) throws JSONException {
        JSONArray out = new JSONArray();
        for (Map.Entry<Integer, int[]> e : cartOf(uid).entrySet()) {
            JSONObject product = product(e.getKey());
            JSONArray option = option(product, e.getValue()[0]);
            out.put(new JSONObject().put("product_id", e.getKey()).put("product_name", product.getString("name"))
                    .put("product_image", seed.getString("image_base") + product.getString("image"))
                    .put("cart_qty", e.getValue()[1]).put("product_price", option.getInt(2))
                    .put("qty_id", e.getValue()[0]).put("qty_val", option.getString(1)));
        }
        return out;
    }

    private double cartTotal(String uid) throws JSONException {
        double total = 0;
        for (Map.Entry<Integer, int[]> e : cartOf(uid).entrySet()) {
            total += option(product(e.getKey()), e.getValue()[0]).getInt(2) * e.getValue()[1];
        }
        return total;
    }

    private JSONArray addressList(String uid, boolean defaultOnly) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : addresses.values()) {
            if (!a.getString("cus_id").equals(uid) || (defaultOnly && a.getInt("default_address") != 1)) continue;
            out.put(new JSONObject(a.toString()).put("cod_available", areas.get(a.getInt("area_id")).getInt("cod")));
        }
        return out;
    }

    private void setDefault(String uid, int addressId) throws JSONException {
        address(uid, addressId);
        for (JSONObject a : addresses.values()) {
            if (a.getString("cus_id").equals(uid)) a.put("default_address", a.getInt("address_id") == addressId ? 1 : 0);
        }
    }

    /** Address id 0 inserts a new address (the customer's first becomes the default); any other id updates it. */
    private String updateAddress(JSONObject in) throws JSONException {
        String uid = in.getString("cus_id");
        if (!areas.containsKey(in.getInt("area_id"))) throw new IllegalArgumentException("no such delivery area");
        JSONObject a;
        if (in.getInt("address_id") == 0) {
            a = new JSONObject().put("address_id", nextAddressId++).put("cus_id", uid)
                    .put("default_address", addressList(uid, false).length() == 0 ? 1 : 0);
            addresses.put(a.getInt("address_id"), a);
        } else {
            a = address(uid, in.getInt("address_id"));
        }
        a.put("area_id", in.getInt("area_id")).put("house_no", in.getString("house_no"))
                .put("street_1", in.getString("street_line_1")).put("street_2", in.getString("street_line_2"))
                .put("landmark", in.getString("landmark")).put("city", in.getString("city"))
                .put("pincode", in.getString("pincode")).put("lat", in.getDouble("lat")).put("lng", in.getDouble("lng"));
        return String.valueOf(a.getInt("address_id"));
    }

    private JSONArray deliveryAreas() throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : areas.values()) {
            out.put(new JSONObject().put("area_id", a.getInt("id")).put("area_name", a.getString("name"))
                    .put("area_lat", a.getString("lat")).put("area_lon", a.getString("lon"))
                    .put("pincode", a.getString("pincode")).put("city", a.getString("city")).put("area_range", a.getInt("range")));
        }
        return out;
    }

    /**
     * Places the cart as an order to one of the customer's addresses, with the seed's discount
     * on a large enough subtotal, and empties the cart.
     */
    private JSONObject placeOrder(JSONObject in) throws JSONException {
        String uid = in.getString("customer_id");
        JSONObject address = address(uid, in.getInt("address_id"));
        if (cartOf(uid).isEmpty()) throw new IllegalArgumentException("the cart is empty");
        if (in.getString("payment_method").equals("Cash on Delivery") && areas.get(address.getInt("area_id")).getInt("cod") != 1) {
            throw new IllegalArgumentException("cash on delivery is not offered at this address");
        }
        double subtotal = cartTotal(uid);
        JSONObject discount = seed.getJSONObject("discount");
        double pct = subtotal >= discount.getDouble("min_subtotal") ? discount.getDouble("pct") : 0;
        double off = Math.round(subtotal * pct * 100) / 100.0;
        JSONArray lines = new JSONArray();
        JSONArray items = cart(uid);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            lines.put(new JSONObject().put("product_image", item.getString("product_image"))
                    .put("product_name", item.getString("product_name")).put("qty_val", item.getString("qty_val"))
                    .put("order_qty", item.getInt("cart_qty")).put("item_price", money(item.getDouble("product_price"))));
        }
        JSONObject order = new JSONObject().put("order_id", nextOrderId++).put("cus_id", uid)
                .put("order_date", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()))
                .put("order_status", "Placed").put("payment_method", in.getString("payment_method"))
                .put("house_no", address.getString("house_no")).put("street_1", address.getString("street_1"))
                .put("street_2", address.getString("street_2")).put("city", address.getString("city"))
                .put("pincode", address.getString("pincode")).put("delivery_slot", in.getString("delivery_slot"))
                .put("subtotal", subtotal).put("discount", off).put("disc_pct", pct).put("order_amount", subtotal - off)
                .put("lines", lines);
        orders.put(order.getInt("order_id"), order);
        cartOf(uid).clear();
        return new JSONObject().put("order_id", order.getInt("order_id")).put("order_amount", money(subtotal - off));
    }

    private JSONArray orderList(String uid) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : orders.values()) {
            if (o.getString("cus_id").equals(uid)) {
                JSONObject row = new JSONObject(o.toString());
                row.remove("lines");
                out.put(row);
            }
        }
        return out;
    }

    private JSONObject customer(String uid) throws JSONException {
        if (!customers.containsKey(uid)) {
            customers.put(uid, new JSONObject().put("first_name", "").put("last_name", "").put("cus_email", "").put("cus_phone", uid));
        }
        return customers.get(uid);
    }

    private Map<Integer, int[]> cartOf(String uid) {
        return carts.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private JSONObject product(int id) {
        if (!products.containsKey(id)) throw new IllegalArgumentException("no such product: " + id);
        return products.get(id);
    }

    /** The product's option [qty_id, value, price] with that qty_id. */
    private static JSONArray option(JSONObject product, int qtyId) throws JSONException {
        JSONArray options = product.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            if (options.getJSONArray(i).getInt(0) == qtyId) return options.getJSONArray(i);
        }
        throw new IllegalArgumentException("no such option: " + qtyId);
    }

    private JSONObject address(String uid, int id) throws JSONException {
        JSONObject a = addresses.get(id);
        if (a == null || !a.getString("cus_id").equals(uid)) throw new IllegalArgumentException("no such address: " + id);
        return a;
    }

    private JSONObject order(int id) {
        if (!orders.containsKey(id)) throw new IllegalArgumentException("no such order: " + id);
        return orders.get(id);
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = Backend.class.getClassLoader().getResourceAsStream(name);
        if (in == null) throw new IOException("no such file: " + name);
        try (InputStream stream = in) {
            return readAll(stream);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
