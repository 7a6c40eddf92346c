package com.nd.dianjin;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * Stand-in for the offers (points) ad service. No offers and no server: the balance is kept on
 * the device and starts at 0 (unpaid); only a test's own call to award adds points. Amounts are
 * in tenths of a point.
 */
public class PointsService {

	private static SharedPreferences store;

	public static void init(Context context) {
		store = context.getSharedPreferences("points_service", Context.MODE_PRIVATE);
	}

	public static void release() {
		store = null;
	}

	public static int getBalance(Context context) {
		init(context);
		return store.getInt("balance", 0);
	}

	// Refuses, and takes nothing, when the balance is too small.
	public static boolean spend(Context context, int amount) {
		int balance = getBalance(context);
		if (amount > balance) {
			return false;
		}
		return store.edit().putInt("balance", balance - amount).commit();
	}

	// For tests only.
	public static void award(Context context, int amount) {
		int balance = getBalance(context);
		store.edit().putInt("balance", balance + amount).commit();
	}

	public static void showOfferWall(Context context) {
		Toast.makeText(context, "暂无可下载的推荐应用", Toast.LENGTH_LONG).show();
	}
}
