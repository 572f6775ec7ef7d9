/*
 * Models one entry in the signed-in member's point history and fetches such entries, or redemption
 * details for one entry, from the shop backend. requestPointHistory hands its result array to
 * fromJsonArray, which calls fromJson once per element. requestRedemptionInfo builds its own
 * Volley POST and reports back through ResultCallback with either data or an error, never both. It
 * reads the session member in ModuleLocator and shows or hides the host activity's loading
 * indicator around the call. The Parcelable members let parsed entries be passed between Android
 * components.
 */
package com.garronia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.common.ModuleLocator;
import com.garronia.single_theme.AbstractActivity;
import com.garronia.single_theme.AbstractFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointHistory implements Parcelable {

	/**
	 * Fields are filled only by fromJson or the Parcel constructor, so a default-constructed
	 * instance holds zeros and nulls.
	 */
	private int id;
	private String uuid;
	private int user;
	private int point;
	private String note;
	private int refItem;
	private String created;


	public interface ResultCallback {
		void onResult(ApiData apiData, ApiError apiError);
	}

	/**
	 * history is null whenever apiError is non-null, and a parsed list otherwise.
	 */
	public interface HistoryCallback {
		void onResult(List<PointHistory> history, ApiError apiError);
	}

	/** The signed-in member's point history, newest first (loadPointHistory). */
	public static void requestPointHistory(Context context, String tag, final HistoryCallback callback) {
		ShopRequest.post(context, "loadPointHistory", new HashMap<String, String>(), true, tag, new ShopRequest.Listener() {
			@Override
			public void onResult(Object data, ApiError error) {
				// The cast assumes that on success the listener's data is the JSON array of
				// entries.
				callback.onResult(error == null ? fromJsonArray((JSONArray) data) : null, error);
			}
		});
	}

	/**
	 * Missing keys give 0 for numbers and an empty string for text, so a partial object still
	 * produces an entry.
	 */
	public static PointHistory fromJson(JSONObject jsonObject) {
		if(jsonObject == null) {
			return null;
		}
		PointHistory pointHistory = new PointHistory();
		pointHistory.id = jsonObject.optInt("id");
		pointHistory.uuid = jsonObject.optString("uuid");
		pointHistory.user = jsonObject.optInt("user");
		pointHistory.point = jsonObject.optInt("point");
		pointHistory.note = jsonObject.optString("note");
		pointHistory.refItem = jsonObject.optInt("ref_item", 0);
		pointHistory.created = jsonObject.optString("created");
		return pointHistory;
	}

	/**
	 * Never returns null: a null array gives an empty list, and entries that are not JSON objects
	 * are dropped, so [{…}, 5, {…}] yields two items.
	 */
	public static List<PointHistory> fromJsonArray(JSONArray jsonArray) {
		if(jsonArray == null) {
			return new ArrayList<>();
		}
		List<PointHistory> items = new ArrayList<>();
		for(int i = 0, size = jsonArray.length(); i < size; i++) {
			PointHistory pointHistory = fromJson(jsonArray.optJSONObject(i));
			if (pointHistory != null){
				items.add(pointHistory);
			}
		}
		return items;
	}

	/**
	 * The callback gets the parsed data object with a null error on success, or null data with an
	 * error on failure.
	 */
	public static void requestRedemptionInfo(final Context context, final String uuid, String tag, final ResultCallback callback) {
		// Without a session member there is no token for the header, so it fails at once with the
		// configured session error code and sends no request.
		if(ModuleLocator.member == null) {
			ApiError apiError = new ApiError(context, MyApplication.getConfig().sessionErrorCode, "Session timeout! Please re-login again");
			callback.onResult(null, apiError);
			return;
		}

		String url = String.format("%s/getPointHistoryRedemptionInfo", MyApplication.getInstance().baseUrl);
		// Only activities of these two base types can show the spinner; other contexts skip it,
		// and each listener hides it again the same way.
		if(context instanceof AbstractFragmentActivity){
			((AbstractFragmentActivity) context).showLoading(true);
		}else if(context instanceof AbstractActivity){
			((AbstractActivity) context).showLoading(true);
		}
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if(context instanceof AbstractFragmentActivity){
					((AbstractFragmentActivity) context).showLoading(false);
				}else if(context instanceof AbstractActivity){
					((AbstractActivity) context).showLoading(false);
				}
				try {
					JSONObject jResult = new JSONObject(response);
					int status = jResult.optInt("status");
					// A status of 0 means the server rejected the call, and ApiError reads the
					// details from the same response object.
					if (status == 0) {
						ApiError apiError = new ApiError(context, jResult);
						if(callback!=null) {
							callback.onResult(null, apiError);
						}
					} else {
						ApiData apiData;
						// A success with a missing, null or non-object "data" still reports
						// success, with null data and a null error.
						if(!jResult.isNull("data")&&jResult.optJSONObject("data")!=null){
							apiData = ApiData.fromJson(jResult.optJSONObject("data"));
						}else{
							apiData = null;
						}
						if(callback!=null) {
							callback.onResult(apiData, null);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Body text that is not valid JSON becomes an error built from the localized
					// parse-failure string.
					ApiError apiError = new ApiError(context.getString(R.string.json_parse_error));
					if(callback!=null) {
						callback.onResult(null, apiError);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(context instanceof AbstractFragmentActivity){
					((AbstractFragmentActivity) context).showLoading(false);
				}else if(context instanceof AbstractActivity){
					((AbstractActivity) context).showLoading(false);
				}
				ApiError apiError = new ApiError(context, error);
				if(callback!=null) {
					callback.onResult(null, apiError);
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Authorization", MyApplication.getInstance().authorization);
				// Read when Volley builds the request, after the session check, so the member is
				// not null at that point unless it was cleared in between.
				headers.put("Token", ModuleLocator.member.token);
				return headers;
			}

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("uuid", uuid);
				return params;
			}
		};
		// Keeps this response out of Volley's cache, so each call goes to the network.
		request.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(request, tag);
	}


	public int getPoint() {
		return point;
	}

	public String getNote() {
		return note;
	}

	public int getRefItem() {
		return refItem;
	}

	public String getUuid() {
		return uuid;
	}

	public String getCreated() {
		return created;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the read order in the Parcel constructor field by field, or
	 * values land in the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeInt(id);
		parcel.writeString(uuid);
		parcel.writeInt(user);
		parcel.writeInt(point);
		parcel.writeString(note);
		parcel.writeInt(refItem);
		parcel.writeString(created);
	}

	public static final Parcelable.Creator<PointHistory> CREATOR = new Parcelable.Creator<PointHistory>()
	{
		@Override
		public PointHistory createFromParcel(Parcel parcel)
		{
			return new PointHistory(parcel);

		}

		@Override
		public PointHistory[] newArray(int size)
		{
			return new PointHistory[size];
		}
	};

	public PointHistory(Parcel parcel) {
		id = parcel.readInt();
		uuid = parcel.readString();
		user = parcel.readInt();
		point = parcel.readInt();
		note = parcel.readString();
		refItem = parcel.readInt();
		created = parcel.readString();
	}

	public PointHistory() {

	}
}
