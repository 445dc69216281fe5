/*
 * Stores and reads exam question images in the local SQLite soal table, matched by dbid, question
 * id and participant exam id. The constructor connects DbManager, and every query here then goes
 * through its shared connection, so an instance must be built before any lookup or save.
 * startDownloadSoal finds which of an exam's questions have no stored row and passes only those to
 * a SoalDownloader. saveSoalToDb2 writes one downloaded question as decoded image blobs. The
 * getters decode those blobs back into Bitmaps and return placeholders when a row is absent or
 * reading fails.
 */
package net.dalneza.cbe.android.manager.soal;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import net.dalneza.cbe.android.data.cbe.EJenisSoal;
import net.dalneza.cbe.android.data.cbe.LoadSoalData;
import net.dalneza.cbe.android.data.cbe.SoalUjianInfo;
import net.dalneza.cbe.android.data.cbe.UjianData;
import net.dalneza.cbe.android.data.protocol.AndroidSession;
import net.dalneza.cbe.android.manager.db.DbManager;
import net.dalneza.cbe.android.util.ErrorHandler;
import net.dalneza.cbe.android.util.ImageUtil;

public class SoalManager
{
    /**
     * Session whose Info string is used as the dbid when checking and saving rows.
     */
    private AndroidSession _session;
    /**
     * Downloader from the latest startDownloadSoal call that found questions to fetch. It stays
     * null until then, and a call with nothing to download leaves the previous one in place.
     */
    private SoalDownloader _downloader;

    public SoalManager(Context context, AndroidSession session)
    {
        try
        {
            // The session is assigned before connecting, so it is kept even if DbManager.connect
            // throws. That failure is only logged and the constructor still returns.
            _session = session;
            DbManager.connect(context);
        }
        catch (Exception e)
        {
            ErrorHandler.Log("SoalManager", e.getMessage(), e);
        }
    }

    public void startDownloadSoal(UjianData uData)
    {
        try
        {
            int idUjianSerta = uData.Info.IdUjianSerta;
            int idPelajaran = uData.Info.IdPelajaran;
            List<DownloadSoalInfo> lsDinfo = new ArrayList<>();

            // Walks the exam's ordered question-id list. Ids with no entry in DcSoalUjian are
            // skipped, because their type and answer count are needed for the download record.
            for (int idx = 0; idx < uData.LsSoalUjian.size(); idx++)
            {
                int idSoal = uData.LsSoalUjian.get(idx);

                if (uData.DcSoalUjian.containsKey(idSoal))
                {
                    SoalUjianInfo sInfo = uData.DcSoalUjian.get(idSoal);

                    // Only questions with no stored row for this session's dbid, participant exam
                    // and subject are queued, so calling this again queues just what is still
                    // missing.
                    if (!isDbContain(_session.Info, idSoal, idUjianSerta, idPelajaran, sInfo.Jenis))
                        lsDinfo.add(new DownloadSoalInfo(idSoal, idUjianSerta, sInfo.Jenis, sInfo.NJawaban));
                }
            }

            // When every question is already stored, no downloader is created or started.
            if (lsDinfo.size() == 0)
                return;

            _downloader = new SoalDownloader(lsDinfo, _session);
            _downloader.start();
        }
        catch (Exception e)
        {
            ErrorHandler.Log("checkDownloadSoal", e.getMessage(), e);
        }
    }

    public void stopDownloadSoal()
    {
        try
        {
            // Stops only the latest downloader; any exception from stopping is swallowed.
            if (_downloader != null)
                _downloader.stop();
        }catch (Exception ex)
        {
            // ignore
        }
    }

    private Boolean isDbContain(String dbid, int idSoal, int idUjianSerta, int idPelajaran, EJenisSoal jenis)
    {
        // Matches on dbid, question, participant exam and subject; a count above zero means the
        // question is already stored.
        String sql = "SELECT COUNT(*) FROM soal WHERE dbid = ? AND idsoal = " + idSoal + "" +
                "   AND idujianserta = " + idUjianSerta + " AND idpelajaran = " + idPelajaran;

        int count = queryInt(sql, dbid);
        return count != 0;
    }

    /**
     * Returns the first column of the first result row, narrowed to int; here it only reads
     * COUNT(*) results.
     */
    private static int queryInt(String sql, String... args)
    {
        return (int) DatabaseUtils.longForQuery(DbManager.getConnection(), sql, args);
    }

    /**
     * Reads column 0 of the first row, or returns null when the query yields no rows; the cursor
     * is closed on every path.
     */
    private static byte[] queryBlob(String sql, String... args)
    {
        Cursor cursor = DbManager.getConnection().rawQuery(sql, args);
        try
        {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
        finally
        {
            cursor.close();
        }
    }

    public Bitmap getSoalBitmap(String dbid, int idSoal, int idUjianSerta, int idPelajaran,
                                                 EJenisSoal jenis, boolean blind)
    {
        try
        {
            // This existence check matches dbid, question and participant exam, without the
            // subject used by isDbContain.
            String sqlCount = "SELECT COUNT(*) FROM soal WHERE dbid = ? " +
                    "AND idsoal = " + idSoal + " AND idujianserta = " + idUjianSerta;

            if (queryInt(sqlCount, dbid) == 0)
            {
                // When blind is true, a missing row yields a 400x200 bitmap carrying the not-found
                // message instead of null.
                if (blind)
                    return ImageUtil.createTextBitmap("Data soal tidak ditemukan di perangkat ini!", 400, 200);
                else
                    return null;
            }

            String sql = "SELECT soal FROM soal WHERE idsoal = " + idSoal + " AND idujianserta = " + idUjianSerta + " " +
                    "AND dbid = ?";

            // If the stored blob is null, data.length throws and the catch returns the 2x2 blank
            // bitmap; bytes that cannot be decoded make decodeByteArray return null.
            byte[] data = queryBlob(sql, dbid);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        catch (Exception e)
        {
            ErrorHandler.Log("SoalManager.", e.getMessage(), e);
            // Any query or decode exception gives a 2x2 blank bitmap rather than null.
            return ImageUtil.createBlankBitmap(2, 2);
        }
    }

    public Bitmap getSoalThumbBitmap(String dbid, int idSoal, int idUjianSerta, int idPelajaran,
                                     EJenisSoal jenis)
    {
        try
        {
            String sqlCount = "SELECT COUNT(*) FROM soal WHERE idsoal = " + idSoal + " AND idujianserta = " + idUjianSerta + " " +
                    "AND dbid = ?";

            // Unlike getSoalBitmap, a missing row here always yields the 400x200 not-found text
            // bitmap.
            if (queryInt(sqlCount, dbid) == 0)
                return ImageUtil.createTextBitmap("Data soal tidak ditemukan di perangkat ini!", 400, 200);

            String sql = "SELECT soalthumb FROM soal WHERE idsoal = " + idSoal + " AND idujianserta = " + idUjianSerta + " " +
                    "AND dbid = ?";

            byte[] data = queryBlob(sql, dbid);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        catch (Exception e)
        {
            ErrorHandler.Log("SoalManager.", e.getMessage(), e);
            return ImageUtil.createBlankBitmap(2, 2);
        }
    }

    public Bitmap getPenjelasanBitmap(String dbid, int idSoal, int idUjianSerta, int idPelajaran,
                                      EJenisSoal jenis)
    {
        try
        {
            String sqlCount = "SELECT COUNT(*) FROM soal WHERE idsoal = " + idSoal + " AND idujianserta = " + idUjianSerta + " " +
                    "AND dbid = ?";

            // A question with no stored row returns null, while exceptions still give the 2x2
            // blank bitmap.
            if (queryInt(sqlCount, dbid) == 0)
                return null;

            String sql = "SELECT penjelasan FROM soal WHERE idsoal = " + idSoal + " AND idujianserta = " + idUjianSerta + " " +
                    "AND dbid = ?";

            byte[] data = queryBlob(sql, dbid);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        catch (Exception e)
        {
            ErrorHandler.Log("SoalManager.", e.getMessage(), e);
            return ImageUtil.createBlankBitmap(2, 2);
        }
    }

    private byte[] decodeBase64(String base)
    {
        try
        {
            // Any decoding exception is logged, and the method returns null so the caller can
            // substitute a placeholder.
            return Base64.decode(base, Base64.DEFAULT);
        }
        catch (Exception e)
        {
            ErrorHandler.Log("SoalManager.DecodeBase64", e.getMessage(), e);
        }

        return null;
    }

    /**
     * Replaces one downloaded question: the row for the same user, question, participant exam and
     * session dbid is deleted first, then a fresh row is inserted.
     */
    public void saveSoalToDb2(String userid, int idUjianSerta, LoadSoalData item)
    {
        byte[] soal = decodeBase64(item.Soal);
        byte[] soalthumb = decodeBase64(item.SoalThumb);
        byte[] penjelasan = decodeBase64(item.Penjelasan);

        // Each image that failed to decode is stored as the encoded bytes of a 2x2 blank bitmap,
        // so no blob column is bound from a null array.
        if (soal == null)
            soal = ImageUtil.toByteArray(ImageUtil.createBlankBitmap(2, 2));
        if (soalthumb == null)
            soalthumb = ImageUtil.toByteArray(ImageUtil.createBlankBitmap(2, 2));
        if (penjelasan == null)
            penjelasan = ImageUtil.toByteArray(ImageUtil.createBlankBitmap(2, 2));

        // The delete also matches userid, while the read methods match on dbid, question and
        // participant exam only.
        String sqlDelete = "DELETE FROM soal WHERE userid = ? AND idsoal = ? AND idujianserta = " +
                "? AND dbid = ?";
        DbManager.getConnection().execSQL(sqlDelete, new Object[] {
                userid, String.valueOf(item.IdSoal), String.valueOf(idUjianSerta), _session.Info });

        // Twenty-five placeholders bind the columns userid through dbid in order; tanggal is
        // filled by SQLite with the current UTC date and time.
        String sql = "INSERT INTO soal (userid, idsoal, idujianserta, jenis, bobot, jenisessay, departemen, " +
                " idpelajaran, pelajaran, idtingkat, tingkat, idsemester, semester, idkategori, kategori, " +
                " idindikator, indikator, idtema, tema, njawaban, soal, soalthumb, penjelasan, visible, dbid, tanggal) " +
                " VALUES (?,?,?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,?, ?,?, DATETIME('now'))";

        SQLiteDatabase connection = DbManager.getConnection();

        SQLiteStatement statement = connection.compileStatement(sql);
        statement.bindString(1, userid);
        statement.bindLong(2, item.IdSoal);
        statement.bindLong(3, idUjianSerta);
        statement.bindLong(4, item.Jenis);
        statement.bindLong(5, item.Bobot);
        statement.bindLong(6, item.JenisEssay);
        statement.bindString(7, item.Departemen);
        statement.bindLong(8, item.IdPelajaran);
        statement.bindString(9, item.Pelajaran);
        statement.bindLong(10, item.IdTingkat);
        statement.bindString(11, item.Tingkat);
        statement.bindLong(12, item.IdSemester);
        statement.bindString(13, item.Semester);
        statement.bindLong(14, item.IdKategori);
        statement.bindString(15, item.Kategori);
        statement.bindLong(16, item.IdIndikator);
        statement.bindString(17, item.Indikator);
        statement.bindLong(18, item.IdTema);
        statement.bindString(19, item.Tema);
        statement.bindLong(20, item.NJawaban);
        statement.bindBlob(21, soal);
        statement.bindBlob(22, soalthumb);
        statement.bindBlob(23, penjelasan);
        // visible is always written as 1.
        statement.bindLong(24, 1);
        statement.bindString(25, _session.Info);
        // Exceptions from the delete, the binds or the insert are not caught here and reach the
        // caller.
        statement.executeInsert();
        statement.close();
    }

    private void Log(String method, String message)
    {
        android.util.Log.d("#CBE_SoalManager_"+method, message);
    }
}
