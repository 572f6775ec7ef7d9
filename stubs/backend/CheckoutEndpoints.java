/*
 * Stand-in for the shop backend (see StubBackend): the checkout's calls. The member's addresses
 * and attentions are kept in the member's row ("addresses", "attentions"), placed orders and
 * requested quotations too ("orders", "quotations"); the cart is the catalogue's (CatalogEndpoints:
 * "cart" rows {"product", "quantity"}). Placing an order or requesting a quotation checks the cart
 * the app saw against the member's cart ("7003": it changed) and the stock ("7004": not enough; the
 * cart is cut to what is left), the discount against those offered and the points against the
 * member's balance, then empties the cart; an order also takes the stock and the points.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.StubBackend.CODES;
import static backend.StubBackend.data;
import static backend.StubBackend.each;

final class CheckoutEndpoints {

    private CheckoutEndpoints() {
    }

    static void register(Map<String, StubBackend.Endpoint> endpoints, Set<String> memberCalls) {
        endpoints.put("getBankList", c -> data.getJSONArray("bank_accounts"));
        endpoints.put("getHowToPayment", c -> data.getString("how_to_payment"));
        endpoints.put("getShippingAddress", c -> rows(c.member, "addresses"));
        endpoints.put("getQuotationAttention", c -> rows(c.member, "attentions"));
        endpoints.put("getPointSetting", c -> new JSONObject().put("point_rate", data.getJSONObject("point_setting").getInt("point_rate"))
                .put("point", c.member.getInt("point")));
        endpoints.put("createShippingAddress", c -> {
            JSONObject address = new JSONObject().put("name", required(c, "name")).put("email", email(c))
                    .put("telephone", required(c, "telephone")).put("address", required(c, "address"))
                    .put("latitude", optional(c, "latitude")).put("longitude", optional(c, "longitude"));
            return add(c.member, "addresses", "addr", address, "name", "telephone", "address");
        });
        endpoints.put("createQuotationAttention", c -> {
            JSONObject attention = new JSONObject().put("name", required(c, "name")).put("email", email(c))
                    .put("telephone", optional(c, "telephone")).put("address", optional(c, "address")).put("tax_id", optional(c, "tax_id"));
            return add(c.member, "attentions", "att", attention, "name", "tax_id", "address");
        });
        endpoints.put("sendOrder", c -> {
            JSONObject address = c.find(rows(c.member, "addresses"), "shipping address", c.param("shipping"));
            JSONObject order = checkout(c, true).put("shipping", address.getString("code")).put("message", optional(c, "message"));
            rows(c.member, "orders").put(order.put("code", "ORD-" + (rows(c.member, "orders").length() + 1)));
            return order;
        });
        endpoints.put("requestQuotation", c -> {
            JSONObject attention = c.find(rows(c.member, "attentions"), "attention", c.param("attention"));
            String name = required(c, "name");
            JSONObject quotation = checkout(c, false).put("name", name).put("attention", attention.getString("name"));
            rows(c.member, "quotations").put(quotation.put("code", "QT-" + (rows(c.member, "quotations").length() + 1)));
            return quotation;
        });
        for (String call : new String[]{"getShippingAddress", "getQuotationAttention", "getPointSetting", "createShippingAddress",
                "createQuotationAttention", "sendOrder", "requestQuotation"}) {
            memberCalls.add(call);
        }
    }

    private static JSONArray rows(JSONObject member, String name) throws JSONException {
        if (!member.has(name)) member.put(name, new JSONArray());
        return member.getJSONArray(name);
    }

    private static String optional(StubBackend.Call c, String name) {
        String value = c.params.get(name);
        return value == null ? "" : value.trim();
    }

    private static String required(StubBackend.Call c, String name) throws StubBackend.Failure {
        String value = optional(c, name);
        if (value.isEmpty()) throw new StubBackend.Failure(CODES.otherErrorCode, "Please fill in the " + name.replace('_', ' ') + ".");
        return value;
    }

    private static String email(StubBackend.Call c) throws StubBackend.Failure {
        String email = optional(c, "email");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new StubBackend.Failure(CODES.otherErrorCode, "Invalid email address: " + email);
        }
        return email;
    }

    /** Adds row to the member's table unless one has the same keys (case and spaces aside); answers the table. */
    private static JSONArray add(JSONObject member, String table, String prefix, JSONObject row, String... keys) throws JSONException, StubBackend.Failure {
        JSONArray rows = rows(member, table);
        for (JSONObject other : each(rows)) {
            boolean same = true;
            for (String key : keys) {
                same &= other.optString(key).trim().toLowerCase(Locale.ROOT).equals(row.getString(key).toLowerCase(Locale.ROOT));
            }
            if (same) throw new StubBackend.Failure(CODES.duplicateErrorCode, "You already have this one: " + row.getString("name"));
        }
        int id = 0;
        for (JSONObject other : each(rows)) id = Math.max(id, other.getInt("id"));
        rows.put(row.put("id", id + 1).put("code", prefix + "-" + (id + 1)));
        return rows;
    }

    /**
     * Checks the cart the app saw ("cart": "uuid:quantity,...") against the member's, the stock,
     * the discount and the points; empties the cart (an order also takes the stock and the points).
     * Answers {"items" (the lines), "quantity", "total", "created"}.
     */
    private static JSONObject checkout(StubBackend.Call c, boolean order) throws JSONException, StubBackend.Failure {
        JSONObject state = CatalogEndpoints.state(c.member);
        JSONArray lines = state.getJSONArray("cart");
        StringBuilder seen = new StringBuilder();
        for (JSONObject line : each(lines)) {
            seen.append(seen.length() == 0 ? "" : ",").append(line.getString("uuid")).append(':').append(line.getInt("quantity"));
        }
        if (lines.length() == 0 || !seen.toString().equals(optional(c, "cart"))) {
            throw new StubBackend.Failure("7003", "Your cart has changed. Please check it again.");
        }
        JSONArray cart = CatalogEndpoints.cart(c.member);
        for (JSONObject line : each(lines)) {
            int left = line.getInt("stock") == 0 ? 0 : line.getInt("stock") == 2 ? line.getInt("stock_quantity") : Integer.MAX_VALUE;
            if (line.getInt("quantity") > left) {
                JSONArray cut = new JSONArray();
                for (JSONObject row : each(cart)) {
                    if (row.getString("product").equals(line.getString("uuid"))) row.put("quantity", left);
                    if (row.getInt("quantity") > 0) cut.put(row);
                }
                c.member.put("cart", cut);
                throw new StubBackend.Failure("7004", "Not enough " + line.getString("name") + " in stock. Your cart was updated.");
            }
        }
        double total = 0;
        int quantity = 0;
        for (JSONObject line : each(lines)) {
            total += Double.parseDouble(line.getString("price")) * line.getInt("quantity");
            quantity += line.getInt("quantity");
        }
        String discount = optional(c, "discount");
        if (!discount.isEmpty() && !discount.equals("0")) {
            total += c.find(data.getJSONArray("discounts"), "discount", discount).getDouble("amount");
        }
        int points = Integer.parseInt(optional(c, "point").isEmpty() ? "0" : optional(c, "point"));
        if (points < 0 || points > c.member.getInt("point")) throw new StubBackend.Failure(CODES.alertErrorCode, "Not enough points");
        total -= points / data.getJSONObject("point_setting").getInt("point_rate");
        if (order) {
            c.member.put("point", c.member.getInt("point") - points);
            for (JSONObject line : each(lines)) {
                for (JSONObject group : each(data.getJSONArray("product_groups"))) {
                    for (JSONObject item : each(group.getJSONArray("items"))) {
                        if (item.getString("product_uuid").equals(line.getString("uuid")) && item.getInt("stock") == 2) {
                            item.put("quantity", item.getInt("quantity") - line.getInt("quantity"));
                        }
                    }
                }
            }
        }
        c.member.put("cart", new JSONArray());
        c.member.put("cart_count", 0);
        return new JSONObject().put("items", lines).put("quantity", quantity).put("total", total)
                .put("created", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new java.util.Date()));
    }
}
