package net.dalneza.cbe.android.data.cbe;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

/**
 * An exam as handed out for offline use: its ids and its questions, LsSoalUjian in question order.
 */
public class UjianData {

    public UjianInfo Info;
    public List<Integer> LsSoalUjian;
    public Map<Integer, SoalUjianInfo> DcSoalUjian;

    public static class UjianInfo {
        public int IdUjian;
        public int IdRemedUjian;
        public int IdUjianSerta;
        public int IdPelajaran;
    }

    public static UjianData fromJson(String json) {
        return new Gson().fromJson(json, UjianData.class);
    }
}
