package net.dalneza.cbe.android.data.cbe;

import com.google.gson.Gson;

/**
 * One question as the CBE Server sends it. Soal, SoalThumb and Penjelasan are base64 PNG.
 */
public class LoadSoalData {

    public int IdSoal;
    public int Jenis;
    public int Bobot;
    public int JenisEssay;
    public String Departemen;
    public int IdPelajaran;
    public String Pelajaran;
    public int IdTingkat;
    public String Tingkat;
    public int IdSemester;
    public String Semester;
    public int IdKategori;
    public String Kategori;
    public int IdIndikator;
    public String Indikator;
    public int IdTema;
    public String Tema;
    public int NJawaban;
    public String Soal;
    public String SoalThumb;
    public String Penjelasan;

    public static LoadSoalData fromJson(String json) {
        return new Gson().fromJson(json, LoadSoalData.class);
    }
}
