package net.dalneza.cbe.android.data.protocol;

import com.google.gson.Gson;

/**
 * The login session. Info is the school's database id (dbid).
 */
public class AndroidSession {

    public String UserId;
    public String Info;

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static AndroidSession fromJson(String json) {
        return new Gson().fromJson(json, AndroidSession.class);
    }
}
