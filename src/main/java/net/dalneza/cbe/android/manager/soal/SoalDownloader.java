/*
 * Downloads a list of exam questions one at a time from the CBE server on a worker thread and
 * inserts each into the local SQLite soal table. The work goes constructor (compile insert), then
 * start, then optionally stop. Each loop pass sends one request, then waits up to fifteen seconds,
 * so the HTTP callbacks, running elsewhere, can update _iDownload and _nError. The loop reads both
 * counters to decide whether to advance, retry or give up. Every reply is checked against its MD5
 * checksum before it is stored.
 */
package net.dalneza.cbe.android.manager.soal;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import net.dalneza.cbe.android.data.cbe.LoadSoalData;
import net.dalneza.cbe.android.data.protocol.AndroidDataProtocol;
import net.dalneza.cbe.android.data.protocol.AndroidSession;
import net.dalneza.cbe.android.data.protocol.AndroidState;
import net.dalneza.cbe.android.data.protocol.RequestSoalData;
import net.dalneza.cbe.android.include.AppPref;
import net.dalneza.cbe.android.include.Const;
import net.dalneza.cbe.android.manager.db.DbManager;
import net.dalneza.cbe.android.manager.http.HttpManager;
import net.dalneza.cbe.android.manager.http.HttpManagerListener;
import net.dalneza.cbe.android.util.ErrorHandler;
import net.dalneza.cbe.android.util.ImageUtil;
import net.dalneza.cbe.android.util.Md5Util;

public class SoalDownloader {

    private boolean _isStarted;
    private List<DownloadSoalInfo> _lsDownload;
    /**
     * Milliseconds passed to Object.wait after each request; stop() can cut the wait short with
     * notify.
     */
    private final int WAIT_BETWEEN_DOWNLOAD = 15000;
    private final Object _syncToken = new Object();
    private String _urlCbeServer;

    private SQLiteStatement _insSoal;
    private Thread _thread;

    private AndroidSession _session;

    /**
     * Advances only when a reply passes the checksum and has Status "1". A failed item is
     * therefore requested again on the next pass.
     */
    private int _iDownload = 0;
    /**
     * Counts every failure across the whole run and is never reset per item. Five failures in
     * total, on any mix of items, end the loop.
     */
    private int _nError = 0;

    public SoalDownloader(List<DownloadSoalInfo> lsDls, AndroidSession session) {
        try {
            this._lsDownload = lsDls;
            this._session = session;
            this._urlCbeServer = Const.getUrlCbeServer(AppPref.IpCbeServer);

            InitStatement();
        } catch (Exception ex) {
            ErrorHandler.Log("SoalDownloader", ex.getMessage(), ex);
        }
    }

    private void InitStatement() {
        SQLiteDatabase conn = DbManager.getConnection();
        // Without a connection _insSoal stays null, so every later save throws inside OnResponse
        // and is counted as an error.
        if (conn == null) return;

        _insSoal = conn.compileStatement("INSERT INTO soal " +
                "(userid, idsoal, idujianserta, jenis, bobot, jenisessay, " +
                "departemen, " +
                " idpelajaran, pelajaran, idtingkat, tingkat, idsemester, semester, idkategori, kategori, " +
                " idindikator, indikator, idtema, tema, njawaban, soal, soalthumb, penjelasan, dbid, tanggal) " +
                " VALUES (?,?,?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,DATETIME('now'))");

    }

    private void Log(String source, String msg) {
        Log.d("#CBE_SoalDownloader_" + source, msg);
    }

    public void start() {
        // Repeated calls while running are ignored, so only one worker thread exists per instance.
        if (_isStarted) return;

        try {
            _isStarted = true;

            _thread = new Thread(new StartDownload());
            _thread.start();
        } catch (Exception ex) {
            ErrorHandler.Log("start", ex.getMessage(), ex);
        }
    }

    public void stop() {
        if (!_isStarted) return;

        try {
            // Clearing the flag ends the loop at its next condition check, and the notify wakes
            // the worker from its wait so that check happens without the full delay.
            _isStarted = false;

            synchronized (_syncToken) {
                _syncToken.notify();
            }
        } catch (Exception ex) {
        }
    }

    private class StartDownload implements Runnable {

        @Override
        public void run() {
            // Initialize
            _iDownload = 0;
            _nError = 0;

            do {
                try {
                    // An empty list throws here; the exception is logged, and the while condition
                    // (0 < 0) then ends the loop.
                    DownloadSoalInfo dsi = _lsDownload.get(_iDownload);

                    // Mulai download
                    downloadSoal(dsi);

                    synchronized (_syncToken) {
                        try {
                            _syncToken.wait(WAIT_BETWEEN_DOWNLOAD);
                        } catch (Exception ex) {
                        }
                    }

                    // An exact match is used, so the count must land on 5 at this check. For
                    // example, with three items where the third fails every time, the loop stops
                    // after the fifth failed attempt.
                    if (_nError == 5) break;

                } catch (Exception ex) {
                    ErrorHandler.Log("StartDownload_run", ex.getMessage(), ex);
                }

            } while (_isStarted && _iDownload < _lsDownload.size());

            _isStarted = false;

            // Closed on the main thread, after the reply that ended the loop has been saved there.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (_insSoal != null)
                        _insSoal.close();
                }
            });
        }
    }

    private void downloadSoal(final DownloadSoalInfo info) {
        RequestSoalData rsd = new RequestSoalData();
        rsd.IdUjianSerta = info.IdUjianSerta;
        rsd.IdSoal = info.IdSoal;

        HttpManager http = new HttpManager(_urlCbeServer, new HttpManagerListener() {
            @Override
            public void OnResponse(String tag, String content) {
                try {
                    AndroidDataProtocol dp = AndroidDataProtocol.fromJson(content);
                    if (dp == null) return;

                    String checksum = Md5Util.Hash(dp.Data);
                    // A reply whose Data does not hash to its Checksum is dropped, and the same
                    // item is retried on the next pass.
                    if (!checksum.equals(dp.Checksum)) {
                        _nError++;
                        return;
                    }

                    if (dp.Status.equals("1")) {
                        // The index is advanced before the save. If the insert throws, the catch
                        // below adds an error, but the loop still moves on to the next item.
                        _iDownload++;
                        saveSoalToDb2(_session.Info, _session.UserId, info.IdUjianSerta, dp.Data);
                    } else {
                        _nError++;
                        ErrorHandler.Log("downloadSoal_OnResponse", dp.Data, null);
                    }
                } catch (Exception ex) {
                    _nError++;
                    ErrorHandler.Log("downloadSoal_OnResponse:ERROR", ex.getMessage(), ex);
                }
            }

            @Override
            public void OnError(String tag, String errorInfo, Exception exception) {
                _nError++;
                ErrorHandler.Log("downloadSoal_OnResponse:ERROR", errorInfo, exception);
            }
        });

        http.setData("requestsoal", String.valueOf(AndroidState.RequestSoal), "0",
                _session.toJson(), rsd.toJson());

        http.execute();
    }

    /**
     * dbid receives _session.Info. The bind positions 1–24 follow the column order of the compiled
     * INSERT, and tanggal is filled by DATETIME('now') in the SQL itself.
     */
    public void saveSoalToDb2(String dbid, String userid, int idujianserta, String jsonSoalInfo) {
        LoadSoalData lsd = LoadSoalData.fromJson(jsonSoalInfo);

        byte[] bSoal = ImageUtil.base64Decode(lsd.Soal);
        byte[] bThumb = ImageUtil.base64Decode(lsd.SoalThumb);
        byte[] bPenjelasan = ImageUtil.base64Decode(lsd.Penjelasan);

        // Any image that decodes to null is replaced by the bytes of a blank 2×2 bitmap, so the
        // three blob columns get image data rather than null.
        if (bSoal == null)
            bSoal = ImageUtil.toByteArray(
                    ImageUtil.createBlankBitmap(2, 2));

        if (bThumb == null)
            bThumb = ImageUtil.toByteArray(
                    ImageUtil.createBlankBitmap(2, 2));

        if (bPenjelasan == null)
            bPenjelasan = ImageUtil.toByteArray(
                    ImageUtil.createBlankBitmap(2, 2));

        _insSoal.bindString(1, userid);
        _insSoal.bindLong(2, lsd.IdSoal);
        _insSoal.bindLong(3, idujianserta);
        _insSoal.bindLong(4, lsd.Jenis);
        _insSoal.bindLong(5, lsd.Bobot);
        _insSoal.bindLong(6, lsd.JenisEssay);

        _insSoal.bindString(7, lsd.Departemen);

        _insSoal.bindLong(8, lsd.IdPelajaran);
        _insSoal.bindString(9, lsd.Pelajaran);

        _insSoal.bindLong(10, lsd.IdTingkat);
        _insSoal.bindString(11, lsd.Tingkat);

        _insSoal.bindLong(12, lsd.IdSemester);
        _insSoal.bindString(13, lsd.Semester);

        _insSoal.bindLong(14, lsd.IdKategori);
        _insSoal.bindString(15, lsd.Kategori);

        _insSoal.bindLong(16, lsd.IdIndikator);
        _insSoal.bindString(17, lsd.Indikator);

        _insSoal.bindLong(18, lsd.IdTema);
        _insSoal.bindString(19, lsd.Tema);

        _insSoal.bindLong(20, lsd.NJawaban);

        _insSoal.bindBlob(21, bSoal);
        _insSoal.bindBlob(22, bThumb);
        _insSoal.bindBlob(23, bPenjelasan);

        _insSoal.bindString(24, dbid);

        // The same compiled statement is reused for every row; the next save overwrites all 24
        // bindings before it runs.
        _insSoal.executeInsert();
    }
}
