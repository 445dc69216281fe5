package net.dalneza.cbe.android.form.pilihujian;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * One row of the CBE Server's list of exams.
 */
public class DaftarUjianData {

    public int IdUjian;
    public int IdUjianSerta;
    public int IdRemedUjian;
    public int IdJadwalUjian;
    public int StatusUjian;
    public int JumlahSoal;
    public String Judul;
    public int UjianOfflineDownloadStatus;
    public String UjianInfo;
    public String Pelajaran;
    public String JadwalInfo;

    public static List<DaftarUjianData> fromJson(String json) {
        return new Gson().fromJson(json, new TypeToken<List<DaftarUjianData>>() {
        }.getType());
    }
}
