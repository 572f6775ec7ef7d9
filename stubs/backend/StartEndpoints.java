/*
 * Stub shop backend (see StubBackend.java), the start's call: getShopConfig answers the shop row,
 * its theme, its menu and its member menu from the seed, for the shop id the app is built for.
 */
package backend;

import org.json.JSONObject;

import java.util.Map;

final class StartEndpoints {

    static void register(Map<String, StubBackend.Endpoint> endpoints) {
        endpoints.put("getShopConfig", c -> {
            JSONObject shop = StubBackend.data.getJSONObject("shop");
            if (!String.valueOf(shop.getInt("id")).equals(c.param("shop"))) {
                throw new StubBackend.Failure(StubBackend.CODES.noDataCode, "No shop " + c.param("shop"));
            }
            return new JSONObject().put("shop", shop).put("theme", StubBackend.data.getJSONObject("theme"))
                    .put("menu", StubBackend.data.getJSONArray("menu")).put("member_menu", StubBackend.data.getJSONArray("member_menu"));
        });
    }
}
