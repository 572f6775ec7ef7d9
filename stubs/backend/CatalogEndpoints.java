/*
 * Stand-in for the shop backend (see StubBackend): the catalogue's calls. Products are the
 * product groups' variants' products (product_uuid, product_name; price = the selling price
 * price_promotion, normal_price = price; stock and quantity as the variant has them). The member's
 * cart is kept in the member's row as "cart": [{"product": product uuid, "quantity": n}]; the
 * member calls answer the member's state: {"member", "cart" (lines in CartItem2's JSON),
 * "discounts", "promotions", "notice" (after an add to the cart, the product group's notice if the
 * seed gives it one), "config" (the shop's cart settings)}.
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

final class CatalogEndpoints {

    private CatalogEndpoints() {
    }

    static void register(Map<String, StubBackend.Endpoint> endpoints, Set<String> memberCalls) {
        endpoints.put("searchProductGroup", c -> {
            String keyword = c.param("keyword").toLowerCase(Locale.ROOT);
            JSONArray groups = new JSONArray();
            for (JSONObject group : each(data.getJSONArray("product_groups"))) {
                if (group.getString("name").toLowerCase(Locale.ROOT).contains(keyword)) groups.put(StubBackend.groupInfo(group));
            }
            return c.page(groups);
        });
        endpoints.put("product", c -> {
            JSONObject category = c.find("categories", c.param("category"));
            JSONArray products = new JSONArray();
            for (JSONObject product : each(products())) {
                if (product.getInt("category") == category.getInt("id")) products.put(product);
            }
            return c.page(products);
        });
        endpoints.put("productByID", c -> c.find(products(), "product", c.param("product")));
        endpoints.put("getMember", c -> state(c.member));
        endpoints.put("addProductToCart", c -> {
            JSONObject product = c.find(products(), "product", c.param("product"));
            int quantity;
            try {
                quantity = Integer.parseInt(c.param("quantity"));
            } catch (NumberFormatException e) {
                throw new StubBackend.Failure(CODES.alertErrorCode, "Bad quantity: " + c.params.get("quantity"));
            }
            JSONArray cart = cart(c.member);
            JSONObject line = null;
            for (JSONObject row : each(cart)) {
                if (row.getString("product").equals(product.getString("uuid"))) line = row;
            }
            int inCart = line == null ? 0 : line.getInt("quantity");
            int wanted = quantity < 0 ? inCart + 1 : quantity;
            if (wanted > inCart && (product.getInt("stock") == 0 || (product.getInt("stock") == 2 && wanted > product.getInt("stock_quantity")))) {
                throw new StubBackend.Failure(CODES.alertErrorCode, "Not enough stock of " + product.getString("name"));
            }
            if (line == null) {
                line = new JSONObject().put("product", product.getString("uuid"));
                cart.put(line);
            }
            line.put("quantity", wanted);
            if (wanted == 0) cart.remove(indexOf(cart, line));
            return state(c.member).putOpt("notice", product.opt("notice"));
        });
        memberCalls.add("getMember");
        memberCalls.add("addProductToCart");
    }

    /** Every product, in the product groups' order. */
    static JSONArray products() throws JSONException {
        JSONArray products = new JSONArray();
        for (JSONObject group : each(data.getJSONArray("product_groups"))) {
            for (JSONObject item : each(group.getJSONArray("items"))) {
                products.put(new JSONObject()
                        .put("id", item.getInt("product_id")).put("uuid", item.getString("product_uuid"))
                        .put("code", item.getString("code")).put("name", item.getString("product_name"))
                        .put("detail", item.getString("detail")).put("price", item.getString("price_promotion"))
                        .put("price_promotion", item.getString("price_promotion")).put("normal_price", item.getString("price"))
                        .put("category", group.getInt("category")).put("stock_quantity", item.getInt("quantity"))
                        .put("stock", item.getInt("stock")).put("image", item.get("image")).put("gallery", item.get("gallery"))
                        .put("fit_image", item.getInt("fit_image")).put("weight", item.getInt("weight"))
                        .putOpt("notice", group.opt("notice")));
            }
        }
        return products;
    }

    /** The member's cart rows, made empty on first use. */
    static JSONArray cart(JSONObject member) throws JSONException {
        if (!member.has("cart")) member.put("cart", new JSONArray());
        return member.getJSONArray("cart");
    }

    /** The member calls' answer; keeps the member's cart_count. */
    static JSONObject state(JSONObject member) throws JSONException {
        JSONArray lines = new JSONArray();
        int count = 0;
        for (JSONObject row : each(cart(member))) {
            for (JSONObject product : each(products())) {
                if (!product.getString("uuid").equals(row.getString("product"))) continue;
                lines.put(product.put("cart", member.getInt("id")).put("product", product.getInt("id")).put("quantity", row.getInt("quantity")));
                count += row.getInt("quantity");
            }
        }
        member.put("cart_count", count);
        JSONObject info = new JSONObject(member.toString());
        for (String nested : new String[]{"cart", "addresses", "attentions", "point_history"}) info.remove(nested);
        JSONObject shop = data.getJSONObject("shop");
        return new JSONObject().put("member", info).put("cart", lines)
                .put("discounts", data.getJSONArray("discounts")).put("promotions", data.getJSONArray("promotions"))
                .put("config", new JSONObject().put("enable_cart", shop.getInt("enable_cart")).put("stock_type", shop.getInt("stock_type")));
    }

    private static int indexOf(JSONArray array, JSONObject row) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.get(i) == row) return i;
        }
        return -1;
    }
}
