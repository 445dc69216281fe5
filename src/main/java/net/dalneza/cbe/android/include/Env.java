package net.dalneza.cbe.android.include;

import android.content.Context;
import android.content.SharedPreferences;

public class Env {

    public static void initialize(Context context) {
        Config.Environment = new Env();

        SharedPreferences sp = context.getSharedPreferences("CbePref", Context.MODE_PRIVATE);
        AppPref.IpCbeServer = sp.getString("IpCbeServer", null);
    }
}
