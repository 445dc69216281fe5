/*
 * A plain holder of four public fields that the constructor sets as given, with no checks and no
 * derived values.
 */
package net.dalneza.cbe.android.manager.soal;

import net.dalneza.cbe.android.data.cbe.EJenisSoal;

public class DownloadSoalInfo {

    public int IdSoal;
    public int IdUjianSerta;
    public EJenisSoal Jenis;
    public int NJawaban;

    public DownloadSoalInfo(int idSoal, int idUjianSerta, EJenisSoal jenis, int nJawaban) {
        IdSoal = idSoal;
        IdUjianSerta = idUjianSerta;
        Jenis = jenis;
        NJawaban = nJawaban;
    }
}
