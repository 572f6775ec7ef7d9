/*
 * Part of the stub shop backend (see StubBackend): the information feed's calls (FeedItem), a
 * keyword search over name and detail, a category's items (the category by uuid or id), one item
 * by uuid or id; all pages are of MyApplication.pageSize rows. Data: the seed's "information" rows.
 */
package backend;

import static backend.StubBackend.data;
import static backend.StubBackend.each;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

final class InformationEndpoints {
    static void register(Map<String, StubBackend.Endpoint> endpoints) {
        endpoints.put("searchInformations", c -> {
            String keyword = c.param("keyword").toLowerCase(Locale.ROOT);
            JSONArray found = new JSONArray();
            for (JSONObject item : each(data.getJSONArray("information"))) {
                String text = item.getString("name") + " " + item.getString("detail").replaceAll("<[^>]*>", "");
                if (text.toLowerCase(Locale.ROOT).contains(keyword)) found.put(item);
            }
            return c.page(found);
        });
        endpoints.put("loadInformations", c -> {
            String category = c.find("categories", c.param("category")).getString("uuid");
            JSONArray items = new JSONArray();
            for (JSONObject item : each(data.getJSONArray("information"))) {
                if (category.equals(item.getString("category"))) items.put(item);
            }
            return c.page(items);
        });
        endpoints.put("loadInformation", c -> c.find("information", c.param("information")));
    }
}
