package net.dalneza.cbe.android.include;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPref {

    public static String IpCbeServer;

    public static void SaveIpCbeServer(Context context, String ipCbeServer) {
        SharedPreferences sp = context.getSharedPreferences("CbePref", Context.MODE_PRIVATE);
        sp.edit().putString("IpCbeServer", ipCbeServer).apply();

        IpCbeServer = ipCbeServer;
    }
}
