/*
 * Stand-in for the restaurant's HTTP server, which can't be had here. It serves the paths of
 * Config.URL on 127.0.0.1 (a free port) for the tests and the start command, keeps its state
 * (tables, orders, catalogue, PINs, received invoices) seeded from seed.json, and computes each
 * answer from that state and the request. Its images are the placeholder files in images/.
 */
package com.elsavex.salepoint.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RestaurantServer {
    /** The server's state: groups, tables, orders, items, sets, subsets, links, pins. */
    public final JSONObject data;
    public final JSONArray invoices = new JSONArray();
    public final JSONArray invoiceLines = new JSONArray();
    private final HttpServer server;
    private int nextDocNo = 1000;

    public RestaurantServer() throws IOException, JSONException {
        data = new JSONObject(new String(resource("/seed.json"), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JSONObject table(int id) {
        return find("tables", "tabel", "" + id);
    }

    public synchronized JSONObject order(int docNo) {
        return find("orders", "DocNo", "" + docNo);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            String path = exchange.getRequestURI().getPath();
            body = answer(path.substring(path.lastIndexOf('/') + 1), params(exchange));
        } catch (Fault fault) {
            status = fault.status;
            body = new JSONObject(Map.of("message", fault.getMessage()));
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = new JSONObject(Map.of("message", "" + e.getMessage()));
        }
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String name, Map<String, String> p) throws JSONException, IOException {
        switch (name) {
            case "TabelsGroup.php": return data.getJSONArray("groups");
            case "TabelsStatus.php": return tables(p.getOrDefault("group", ""));
            case "newOrder.php": return newOrder(tableOf(p.get("TABLE")));
            case "ResalerPIN.php": {
                JSONObject pin = find("pins", "PIN", p.get("PIN"));
                return pin == null ? new JSONArray() : new JSONArray().put(new JSONObject().put("ACCOUNT", pin.get("ACCOUNT")));
            }
            case "sendOrderItems.php": return sendOrderItems(p);
            case "viewInv.php": return lines(p.get("DocNo"), "CATNAME", "CATQTY", "CATPRICE", "TOTAL");
            case "move_table.php": return moveTable(orderOf(p.get("docno")), tableOf(p.get("new_table")));
            case "merge_table.php": return mergeTable(orderOf(p.get("docno")), orderOf(p.get("new_docno")));
            case "CategoryT.php": return data.getJSONArray("items");
            case "catBasicSetT.php": return data.getJSONArray("sets");
            case "CATSETSCLASST.php": return data.getJSONArray("subsets");
            case "CATSETST.php": return data.getJSONArray("links");
            case "readImages.php": return imageNames("items", "CATID", ".JPG");
            case "readSetImages.php": return imageNames("subsets", "SETID", ".png");
            case "view_category_image.php": return image(imageNames("items", "CATID", ".JPG"), p.get("file"), "/images/item.jpg");
            case "viewset_image.php": return image(imageNames("subsets", "SETID", ".png"), p.get("file"), "/images/set.png");
            case "Inv.php": return receive(invoices, p, "DocNo");
            case "CateSInvDocDetT.php":
                if (p.containsKey("Serial"))
                    return receive(invoiceLines, p, "Serial");
                return lines(required(p, "DOCNO"), "DOCNO", "CATID", "CATUNIT", "CATQTY", "CATPRICE");
            default: throw new Fault(404, "no such path: " + name);
        }
    }

    private JSONArray tables(String group) throws JSONException {
        JSONArray all = data.getJSONArray("tables"), answer = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (group.isEmpty() || group.equals(all.getJSONObject(i).getString("group")))
                answer.put(all.getJSONObject(i));
        return answer;
    }

    private String newOrder(JSONObject table) throws JSONException {
        if (table.getInt("DocNo") != 0)
            throw new Fault(409, "table " + table.getString("label") + " holds order " + table.getInt("DocNo"));
        int docNo = nextDocNo++;
        data.getJSONArray("orders").put(new JSONObject().put("DocNo", docNo).put("tabel", table.getInt("tabel")).put("lines", new JSONArray()));
        table.put("DocNo", docNo);
        return "" + docNo;
    }

    private JSONObject sendOrderItems(Map<String, String> p) throws JSONException {
        JSONObject table = tableOf(p.get("TABLE")), order = orderOf(p.get("DOCNO"));
        required(p, "RESALERID");
        int docNo = order.getInt("DocNo");
        if (table.getInt("DocNo") != 0 && table.getInt("DocNo") != docNo)
            throw new Fault(409, "table " + table.getString("label") + " holds order " + table.getInt("DocNo"));
        JSONArray lines = new JSONArray();
        for (int i = 0; p.containsKey("CATID[" + i + "]"); i++) {
            double qty = Double.parseDouble(required(p, "CATQTY[" + i + "]")), price = Double.parseDouble(required(p, "CATPRICE[" + i + "]"));
            lines.put(new JSONObject().put("CATID", p.get("CATID[" + i + "]")).put("CATNAME", required(p, "CATNAME[" + i + "]"))
                    .put("UNIT", required(p, "UNIT[" + i + "]")).put("CATQTY", qty).put("CATPRICE", price).put("NOTE", p.getOrDefault("NOTE[" + i + "]", "")));
        }
        for (int i = 0; i < lines.length(); i++)
            order.getJSONArray("lines").put(lines.get(i));
        order.put("tabel", table.getInt("tabel"));
        table.put("DocNo", docNo);
        return new JSONObject().put("message", "ok");
    }

    private JSONObject moveTable(JSONObject order, JSONObject table) throws JSONException {
        if (table.getInt("DocNo") != 0)
            throw new Fault(409, "table " + table.getString("label") + " is not free");
        table(order.getInt("tabel")).put("DocNo", 0);
        table.put("DocNo", order.getInt("DocNo"));
        order.put("tabel", table.getInt("tabel"));
        return new JSONObject().put("message", "ok");
    }

    private JSONObject mergeTable(JSONObject order, JSONObject into) throws JSONException {
        if (order == into)
            throw new Fault(400, "an order can't be merged into itself");
        JSONArray lines = order.getJSONArray("lines");
        for (int i = 0; i < lines.length(); i++)
            into.getJSONArray("lines").put(lines.get(i));
        table(order.getInt("tabel")).put("DocNo", 0);
        JSONArray orders = data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++)
            if (orders.getJSONObject(i) == order)
                orders.remove(i);
        return new JSONObject().put("message", "ok");
    }

    /** The order's lines with the keys asked for; TOTAL is qty x price, CATUNIT the line's UNIT. */
    private JSONArray lines(String docNo, String... keys) throws JSONException {
        JSONObject order = find("orders", "DocNo", docNo);
        JSONArray answer = new JSONArray();
        for (int i = 0; order != null && i < order.getJSONArray("lines").length(); i++) {
            JSONObject line = order.getJSONArray("lines").getJSONObject(i), row = new JSONObject();
            for (String key : keys) {
                if (key.equals("TOTAL")) row.put(key, line.getDouble("CATQTY") * line.getDouble("CATPRICE"));
                else if (key.equals("DOCNO")) row.put(key, order.getInt("DocNo"));
                else row.put(key, line.get(key.equals("CATUNIT") ? "UNIT" : key));
            }
            answer.put(row);
        }
        return answer;
    }

    private JSONArray imageNames(String list, String key, String ending) throws JSONException {
        JSONArray rows = data.getJSONArray(list), names = new JSONArray();
        for (int i = 0; i < rows.length(); i++)
            names.put(rows.getJSONObject(i).getString(key) + ending);
        return names;
    }

    private byte[] image(JSONArray names, String file, String placeholder) throws IOException {
        for (int i = 0; i < names.length(); i++)
            if (names.optString(i).equals(file))
                return resource(placeholder);
        throw new Fault(404, "no image " + file);
    }

    private JSONObject receive(JSONArray into, Map<String, String> p, String key) throws JSONException {
        if (!p.containsKey(key))
            return new JSONObject().put("result", 0);
        into.put(new JSONObject(p));
        return new JSONObject().put("result", 1);
    }

    private JSONObject tableOf(String id) {
        JSONObject table = find("tables", "tabel", required(id, "table"));
        if (table == null) throw new Fault(400, "no table " + id);
        return table;
    }

    private JSONObject orderOf(String docNo) {
        JSONObject order = find("orders", "DocNo", required(docNo, "order"));
        if (order == null) throw new Fault(400, "no open order " + docNo);
        return order;
    }

    private JSONObject find(String list, String key, String value) {
        JSONArray rows = data.optJSONArray(list);
        for (int i = 0; i < rows.length(); i++)
            if (rows.optJSONObject(i).optString(key).equals(value))
                return rows.optJSONObject(i);
        return null;
    }

    private static String required(Map<String, String> p, String key) {
        return required(p.get(key), key);
    }

    private static String required(String value, String what) {
        if (value == null || value.isEmpty()) throw new Fault(400, "missing " + what);
        return value;
    }

    /** The query's and the form body's fields. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : (exchange.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0)
                p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = RestaurantServer.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static class Fault extends RuntimeException {
        final int status;

        Fault(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
