package net.dalneza.cbe.android.form.pilihujian;

import com.google.gson.Gson;

public class RequestDaftarData {

    public int ViewDaftarUjian;
    public int IdPelajaran;
    public int UjianMode;
    public int IdTingkat;

    public String toJson() {
        return new Gson().toJson(this);
    }
}
