package com.mivorio.dev232445.app387456;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
	private NetworkUtils() {
	}

	/**
	 * Whether the active network is a connected Wi-Fi network; false when there is none or the
	 * connectivity service is not there.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
