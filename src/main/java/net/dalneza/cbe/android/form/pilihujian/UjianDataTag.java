package net.dalneza.cbe.android.form.pilihujian;

/**
 * What a row of the exam list knows of its exam, handed to the row's cell click.
 */
public class UjianDataTag {

    public int IdUjian;
    public int IdUjianSerta;
    public int IdRemedUjian;
    public int IdJadwalUjian;
    public int StatusUjian;
    public int JumlahSoal;
    public String Judul;
    public int ServerDownloadStatus;
    public int DownloadStarted;
    public int LocalDownloadStatus;
}
