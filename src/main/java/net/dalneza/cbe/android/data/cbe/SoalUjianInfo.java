package net.dalneza.cbe.android.data.cbe;

public class SoalUjianInfo {

    public EJenisSoal Jenis;
    public int NJawaban;
}
