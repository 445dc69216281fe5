package net.dalneza.cbe.android.data.protocol;

import com.google.gson.Gson;

public class StartUjianData {

    public int IdUjian;
    public int IdRemedUjian;
    public int IdUjianSerta;
    public int IdJadwalUjian;

    public String toJson() {
        return new Gson().toJson(this);
    }
}
