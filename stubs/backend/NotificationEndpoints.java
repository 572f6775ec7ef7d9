/*
 * Part of the stub shop backend (see StubBackend): the calls of the notification targets, from
 * the seed's ebooks, events, point_items, coupons, galleries and members. EbookData.load
 * (loadEbook; a withdrawn ebook answers the close code), EventItem.load (loadEvent, by key or old
 * numeric id; an event this app is too old for answers the outdated code), ApiData.fetchDetail
 * (fetchPointItem), Coupon.load (loadCoupon), Gallery.fetchGallery (loadGallery), Member.signIn
 * (signIn: the member whose data match every field given) and the member calls Member.redeem
 * (redeemPoint: checks the scanned code and the balance, then books the
 * points) and PointHistory.requestPointHistory (loadPointHistory, newest first).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;

final class NotificationEndpoints {

    static void register(Map<String, StubBackend.Endpoint> endpoints, Set<String> memberCalls) {
        endpoints.put("loadEbook", c -> {
            JSONObject ebook = c.find("ebooks", c.param("ebook"));
            if (ebook.optInt("closed") == 1) throw new StubBackend.Failure(StubBackend.CODES.closeErrorCode, "This ebook is no longer available");
            return ebook;
        });
        endpoints.put("loadEvent", c -> {
            String key = c.param("event");
            for (JSONObject event : StubBackend.each(StubBackend.data.getJSONArray("events"))) {
                if (key.equals(event.getString("id")) || key.equals(String.valueOf(event.getInt("numeric_id")))) {
                    if (event.optInt("requires_update") == 1) throw new StubBackend.Failure(StubBackend.CODES.apiErrorOutdated, "Please update the app to see this event");
                    return event;
                }
            }
            throw new StubBackend.Failure(StubBackend.CODES.noDataCode, "No event " + key);
        });
        endpoints.put("fetchPointItem", c -> c.find("point_items", c.param("point_item")));
        endpoints.put("loadCoupon", c -> c.find("coupons", c.param("coupon")));
        endpoints.put("loadGallery", c -> c.find("galleries", c.param("gallery")).getJSONArray("images"));
        endpoints.put("signIn", c -> {
            c.param("email");
            for (JSONObject member : StubBackend.each(StubBackend.data.getJSONArray("members"))) {
                boolean same = true;
                for (Map.Entry<String, String> field : c.params.entrySet()) {
                    same &= field.getValue().isEmpty() || field.getValue().equalsIgnoreCase(member.optString(field.getKey()));
                }
                if (same) return member;
            }
            throw new StubBackend.Failure(StubBackend.CODES.alertErrorCode, "No member with these details");
        });
        endpoints.put("redeemPoint", c -> {
            JSONObject item = c.find("point_items", c.param("point_item"));
            String code = c.params.containsKey("redeem_code") ? c.params.get("redeem_code") : "";
            if (item.getInt("scan_required") == 1 && !item.getString("redeem_code").equals(code)) {
                throw new StubBackend.Failure(StubBackend.CODES.redeemErrorCode, "This code is not for " + item.getString("name"));
            }
            int balance = c.member.getInt("point");
            if (balance < item.getInt("point")) {
                throw new StubBackend.Failure(StubBackend.CODES.redeemErrorCode, "Not enough points: you have " + balance + ", " + item.getString("name") + " needs " + item.getInt("point"));
            }
            JSONArray history = c.member.getJSONArray("point_history");
            int id = history.length() + 1;
            history.put(new JSONObject().put("id", id).put("uuid", "ph-" + id).put("user", c.member.getInt("id")).put("point", -item.getInt("point"))
                    .put("note", item.getString("name")).put("ref_item", item.getInt("id")).put("created", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
            c.member.put("point", balance - item.getInt("point"));
            return new JSONObject().put("member", c.member).put("point", c.member.getInt("point"));
        });
        endpoints.put("loadPointHistory", c -> {
            JSONArray history = c.member.getJSONArray("point_history");
            JSONArray newestFirst = new JSONArray();
            for (int i = history.length() - 1; i >= 0; i--) newestFirst.put(history.get(i));
            return newestFirst;
        });
        memberCalls.add("redeemPoint");
        memberCalls.add("loadPointHistory");
    }
}
