/*
 * Builds the form fields for a POST that records a subscription purchase, with concrete subclasses
 * supplying the result type. Each instance holds the receipt JSON, the plan type and a price
 * level, and getHttpEntity turns them into a string map. The user id comes from the active user in
 * the database. The plan type picks both the month count and which of the two prices getPrice
 * returns.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;
import android.util.Base64;

import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base class for all tasks which involve posting a purchase.
 */
public abstract class BasePostPurchase<ResultType> extends StringVolleyTask<ResultType> {
	private Context ctx;
	private int type;
	private int subLevel;
	private int priceLevel;
	private JSONObject receiptObject;
	private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();

	/**
	 * The sub level is not a parameter: every purchase posted through this class sends sub_level
	 * 2.
	 */
	BasePostPurchase(Context ctx, TaskListener<ResultType> listener, JSONObject receiptObject, int type, int priceLevel) {
		super(com.android.volley.Request.Method.POST, ctx, listener);
		this.ctx = ctx;
		this.receiptObject = receiptObject;
		this.type = type;
		this.priceLevel = priceLevel;
		this.subLevel = 2;
	}

	@Override
	protected Map<String, String> getHttpEntity() {
		Map<String, String> params = new HashMap<>();

		// Reads the active user from the content resolver each time the form is built, so it
		// reflects whoever is active when the request body is produced.
		params.put("user_id", "" + mRMRDbHelper.getActiveUser(ctx.getContentResolver()).getUserId());
		params.put("sub_level", String.valueOf(subLevel));
		params.put("pay_source", "googleplay");
		// Date.toString() gives the device's local time in its default text format, not a numeric
		// timestamp.
		params.put("pay_date", new Date().toString());

		// type 1 = monthly, type 2 = annual
		if (type == 1) {
			params.put("months", "1");
		} else if (type == 2) {
			params.put("months", "12");
		}

		params.put("price", getPrice());
		// The whole receipt object is serialised to JSON text and then Base64-encoded.
		params.put("receipt_data", Base64.encodeToString(receiptObject.toString().getBytes(), Base64.DEFAULT));
		return params;
	}


	/**
	 * Maps the price level to a price string, then chooses by plan type; for example level 36 with
	 * type 1 gives "3.99", and with type 2 gives "29.99". Any type other than 1 takes the second
	 * price.
	 */
	private String getPrice() {
		switch (priceLevel) {
			case 1:
			case 2:
			case 55:
				return type == 1 ? "7.99" : "79.99";
			case 14:
				return type == 1 ? "4.99" : "35.99";
			case 35:
				return type == 1 ? "4.99" : "35.99";
			case 36:
				return type == 1 ? "3.99" : "29.99";
			case 37:
				return type == 1 ? "2.99" : "24.99";
			case 38:
				return type == 1 ? "1.99" : "19.99";
			case 56:
				return type == 1 ? "9.99" : "99.99";
			// Unlisted levels fall back to the same prices as levels 1, 2 and 55.
			default:
				return type == 1 ? "7.99" : "79.99";
		}
	}

	public int getType() {
		return type;
	}

	@Override
	protected String getRequestUrl() {
		return "https://api.stridebeat.example/2.9/subscription_info?json=1";
	}
}
