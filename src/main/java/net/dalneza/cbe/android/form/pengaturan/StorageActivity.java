/*
 * Android settings screen that shows the size of the local SQLite database and lets the user
 * delete finished rows of the soal table that are older than a chosen number of days. onCreate
 * opens the database, builds the views and restores the session, whose UserId and Info scope every
 * per-user query. The delete button runs clearDataSoalConfirm, which counts matching rows and asks
 * for confirmation; only the positive answer calls clearDataSoal, which deletes, runs VACUUM and
 * refreshes the displayed size. If reading the size fails, _isServiceAvailable turns false and the
 * delete button only shows a toast.
 */
package net.dalneza.cbe.android.form.pengaturan;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedHashMap;

import net.dalneza.cbe.android.R;
import net.dalneza.cbe.android.data.protocol.AndroidSession;
import net.dalneza.cbe.android.manager.db.DbManager;
import net.dalneza.cbe.android.util.Box;
import net.dalneza.cbe.android.util.ErrorHandler;
import net.dalneza.cbe.android.util.FileUtil;
import net.dalneza.cbe.android.util.Logger;
import net.dalneza.cbe.android.util.SimpleDialog;
import net.dalneza.cbe.android.util.SimpleDialogListener;
import net.dalneza.cbe.android.util.SpinnerLoader;

public class StorageActivity extends AppCompatActivity
{
    private AndroidSession _session;
    private SpinnerLoader _spDurasiSoal;

    /**
     * Starts true and is set false only in showStorageSize's catch block; once false, the delete
     * button never reaches the confirmation dialog.
     */
    private boolean _isServiceAvailable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // The database connection has to exist before initComponent, because initComponent
            // calls showStorageSize, which queries DbManager.
            initPreferences();
            initComponent();

            // On first creation the session JSON comes from the launching intent; after recreation
            // it comes from the bundle written by onSaveInstanceState.
            String json = (savedInstanceState == null) ? getIntent().getStringExtra("session") : savedInstanceState.getString("session");
            _session = AndroidSession.fromJson(json);
        }
        catch (Exception e)
        {
            ErrorHandler.Inform(getApplicationContext(), "StorageAct_onCreate", e.getMessage(), e);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Persist variable to bundle
        outState.putString("session", _session.toJson());
    }


    private void initPreferences()
    {
        DbManager.connect(getApplicationContext());
    }


    private void initComponent()
    {
        setContentView(R.layout.activity_storage);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //prevent the device display to go blank
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Tapping the size text queries the database again, so the shown size can be refreshed by
        // hand.
        findViewById(R.id.tvStorageSize).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showStorageSize();
            }
        });
        showStorageSize();

        // The map keys are day thresholds that are parsed with Integer.parseInt in the SQL
        // methods, and the values are the labels. A LinkedHashMap keeps the insertion order 30,
        // 90, 180, 365.
        _spDurasiSoal = new SpinnerLoader(getApplicationContext(), (Spinner)findViewById(R.id.spDurasiSoal), null);
        LinkedHashMap<String, String> list = new LinkedHashMap<String, String>();
        list.put("30", "1 bulan yang lalu");
        list.put("90", "3 bulan yang lalu");
        list.put("180", "6 bulan yang lalu");
        list.put("365", "1 tahun yang lalu");
        _spDurasiSoal.showData(list);

        Button btHapusSoal = (Button)findViewById(R.id.btHapusSoal);
        btHapusSoal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!_isServiceAvailable)
                {
                    Toast.makeText(getApplicationContext(), "Fungsi ini tidak tersedia di versi Android yang anda digunakan!", Toast.LENGTH_LONG).show();
                    return;
                }

                clearDataSoalConfirm();
            }
        });
    }


    private void setBackDate()
    {
        try
        {
            // Two days are added to the selected threshold before the dates are shifted. For
            // example, key "30" gives 32, so every rmflag = 1 row moves 32 days back and passes a
            // 30-day age check.
            int days = Integer.parseInt(_spDurasiSoal.getSelectedKey()) + 2;
            // The day count is formatted into SQLite's date modifier, for example '-32 days'. The
            // user id and the database id are bound as parameters.
            String sql = String.format("UPDATE soal SET tanggal = date(tanggal, '-%d days' ) WHERE rmflag = 1 AND userid = ? AND dbid = ?", days);
            Logger.Log(sql);
            DbManager.getConnection().execSQL(sql, new Object[] { _session.UserId, _session.Info });
        }
        catch(Exception e)
        {
            ErrorHandler.Inform(getApplicationContext(), "StorageAct_setBackDate", e.getMessage(), e);
        }
    }


    private void showOwner()
    {
        try
        {
            _spDurasiSoal.getSelectedKey();
            // Groups the rows of the current database id by user, by flag and by whole-day age,
            // then logs one line per group with its count.
            String sql = "SELECT userid, rmflag, CAST((JulianDay('now') - JulianDay(tanggal)) As Integer) AS tsoal, COUNT(*) FROM soal WHERE dbid = ? GROUP BY userid, rmflag, tsoal";
            Logger.Log(sql);

            Cursor cursor = DbManager.getConnection().rawQuery(sql, new String[] { _session.Info });
            if (cursor.moveToFirst())
            {
                do
                {
                    Logger.Log(cursor.getString(0) + " | " + cursor.getString(1) + " | " + cursor.getString(2) + " | " + cursor.getString(3));
                }
                while (cursor.moveToNext());
            }
            // The cursor is closed only on the normal path. An exception inside the loop goes
            // straight to the catch block.
            cursor.close();
        }
        catch(Exception e)
        {
            ErrorHandler.Inform(getApplicationContext(), "StorageAct_showOwner", e.getMessage(), e);
        }
    }


    private void countRow()
    {
        try
        {
            // A row's age is the JulianDay difference cast to an integer, which truncates the
            // fraction. With key 90, a row that is 90.6 days old has age 90 and is counted.
            String sql = String.format("SELECT COUNT(*) FROM soal WHERE rmflag = 1 AND CAST((JulianDay('now') - JulianDay(tanggal)) As Integer) >= %d AND userid = ? AND dbid = ?", Integer.parseInt(_spDurasiSoal.getSelectedKey()));
            int i = queryScalarInt(sql, new String[] { _session.UserId, _session.Info });
            Logger.Log(sql);

            // Shows the raw count as a short toast.
            Toast.makeText(this, "" + i, Toast.LENGTH_SHORT).show();
        }
        catch(Exception e)
        {
            ErrorHandler.Inform(getApplicationContext(), "StorageAct_countRow", e.getMessage(), e);
        }
    }


    private void clearDataSoalConfirm()
    {
        try
        {
            // Uses the same age criterion as clearDataSoal, so the number shown in the dialog
            // matches the rows the delete targets at that moment.
            String sql = String.format("SELECT COUNT(*) FROM soal WHERE rmflag = 1 AND CAST((JulianDay('now') - JulianDay(tanggal)) As Integer) >= %d AND userid = ? AND dbid = ?", Integer.parseInt(_spDurasiSoal.getSelectedKey()));
            int i = queryScalarInt(sql, new String[] { _session.UserId, _session.Info });
            // A zero count ends with an information box, so no confirmation dialog is shown and
            // nothing is deleted.
            if (i == 0)
            {
                Box.Information(this, "Belum ada data soal yang sesuai kriteria yang dapat dihapus!");
                return;
            }

            String pesan = String.format("Ada %d data soal yang akan terhapus. Soal-soal tersebut sudah dikerjakan dalam ujian. Hapus data soal ini?", i);
            SimpleDialog sd = new SimpleDialog(this, "KONFIRMASI", pesan, new SimpleDialogListener()
            {
                public void onPositive()
                {
                    clearDataSoal();
                }

                public void onNegative()
                {
                }
            });
            // Deletion happens only through onPositive; choosing cancel does nothing.
            sd.showOkCancel();
        }
        catch(Exception e)
        {
            ErrorHandler.Inform(getApplicationContext(), "StorageAct_clearDataSoalConfirm", e.getMessage(), e);
        }
    }


    private void clearDataSoal()
    {
        try
        {
            String sql = String.format("DELETE FROM soal WHERE rmflag = 1 AND CAST((JulianDay('now') - JulianDay(tanggal)) As Integer) >= %d AND userid = ? AND dbid = ?", Integer.parseInt(_spDurasiSoal.getSelectedKey()));
            DbManager.getConnection().execSQL(sql, new Object[] { _session.UserId, _session.Info });

            // VACUUM rebuilds the database file. Without it, the deleted rows' pages stay in the
            // file and page_count does not shrink.
            DbManager.execNonQuery("VACUUM");

            // The file size is page_count times page_size. For example, 250 pages of 4096 bytes
            // gives 1,024,000 bytes.
            int fileSize = DbManager.execScalarInt("SELECT page_count * page_size as size FROM pragma_page_count(), pragma_page_size()");
            TextView tvStorageSize = (TextView)findViewById(R.id.tvStorageSize);
            tvStorageSize.setText(FileUtil.FormatFileSize(fileSize));
        }
        catch(Exception e)
        {
            ErrorHandler.Inform(getApplicationContext(), "StorageAct_clearDataSoal", e.getMessage(), e);
        }
    }


    /**
     * Returns the first column of the first row, or 0 when the query yields no rows. The finally
     * block closes the cursor even if reading it throws.
     */
    private int queryScalarInt(String sql, String[] args)
    {
        Cursor cursor = DbManager.getConnection().rawQuery(sql, args);
        try
        {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
        finally
        {
            cursor.close();
        }
    }


    private void showStorageSize()
    {
        try
        {
            int fileSize = DbManager.execScalarInt("SELECT page_count * page_size as size FROM pragma_page_count(), pragma_page_size()");
            TextView tvStorageSize = (TextView)findViewById(R.id.tvStorageSize);
            tvStorageSize.setText(FileUtil.FormatFileSize(fileSize));
        }
        catch(Exception e)
        {
            ErrorHandler.Log("StorageAct_showStorageSize", e.getMessage(), e);

            // Marks the delete feature unavailable for this screen instance, and the toast tells
            // the user straight away.
            _isServiceAvailable = false;
            Toast.makeText(getApplicationContext(), "Fungsi ini tidak tersedia di versi Android yang anda digunakan!", Toast.LENGTH_LONG).show();
        }
    }


}
