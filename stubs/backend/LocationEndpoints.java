/*
 * Part of the stub shop backend (see StubBackend): the location calls, Category3.fetch
 * (locationCategoryByUUID) and LocationItem.fetchList (getLocation), from the seed's
 * location_categories and locations.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class LocationEndpoints {

    static void register(Map<String, StubBackend.Endpoint> endpoints) {
        endpoints.put("locationCategoryByUUID", c -> c.find("location_categories", c.param("category")));
        // category "0": every location; a category without locations answers the no-data code
        endpoints.put("getLocation", c -> {
            String category = c.param("category");
            String id = "0".equals(category) ? null : c.find("location_categories", category).getString("id");
            JSONArray locations = new JSONArray();
            for (JSONObject location : StubBackend.each(StubBackend.data.getJSONArray("locations"))) {
                if (id == null || id.equals(location.getString("category"))) locations.put(location);
            }
            if (locations.length() == 0) throw new StubBackend.Failure(StubBackend.CODES.noDataCode, "No locations");
            return locations;
        });
    }
}
