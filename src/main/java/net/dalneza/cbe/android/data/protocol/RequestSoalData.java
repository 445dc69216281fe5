package net.dalneza.cbe.android.data.protocol;

import com.google.gson.Gson;

public class RequestSoalData {

    public int IdUjianSerta;
    public int IdSoal;

    public String toJson() {
        return new Gson().toJson(this);
    }
}
