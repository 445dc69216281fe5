package net.dalneza.cbe.android.form.pilihujian;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import net.dalneza.cbe.android.R;
import net.dalneza.cbe.android.data.cbe.UjianData;
import net.dalneza.cbe.android.data.protocol.AndroidSession;
import net.dalneza.cbe.android.manager.db.DbManager;
import net.dalneza.cbe.android.manager.soal.SoalManager;
import net.dalneza.cbe.android.util.ErrorHandler;

/**
 * Downloads the questions of one offline exam, saved before by UjianOfflineFunc, and shows how
 * many are stored. When all are, the exam's downloadstatus becomes 1.
 */
public class DownloadUjianOfflineActivity extends AppCompatActivity {
    private static final int REFRESH_INTERVAL = 1000;

    private TextView _tvDownloadStatus;
    private AndroidSession _session;
    private int _idUjianSerta;
    private int _nSoal;
    private SoalManager _soalManager;
    private final Handler _handler = new Handler(Looper.getMainLooper());

    private final Runnable _refresh = new Runnable() {
        @Override
        public void run() {
            showProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            DbManager.connect(getApplicationContext());

            setContentView(R.layout.activity_download_ujian_offline);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            _tvDownloadStatus = (TextView) findViewById(R.id.tvDownloadStatus);

            _idUjianSerta = getIntent().getIntExtra("idUjianSerta", 0);
            _session = AndroidSession.fromJson(getIntent().getStringExtra("session"));

            String json = DatabaseUtils.stringForQuery(DbManager.getConnection(),
                    "SELECT ujiandata FROM offlineujian WHERE userid = ? AND idujianserta = ? AND dbid = ?",
                    new String[] { _session.UserId, String.valueOf(_idUjianSerta), _session.Info });
            UjianData uData = UjianData.fromJson(json);
            _nSoal = uData.LsSoalUjian.size();

            _soalManager = new SoalManager(this, _session);
            _soalManager.startDownloadSoal(uData);

            showProgress();
        } catch (Exception ex) {
            ErrorHandler.Inform(getApplicationContext(), "DownloadUjianOffline_onCreate", ex.getMessage(), ex);
        }
    }

    @Override
    protected void onDestroy() {
        _handler.removeCallbacks(_refresh);
        if (_soalManager != null)
            _soalManager.stopDownloadSoal();

        super.onDestroy();
    }

    private void showProgress() {
        String[] args = new String[] { _session.UserId, String.valueOf(_idUjianSerta), _session.Info };
        int stored = (int) DatabaseUtils.longForQuery(DbManager.getConnection(),
                "SELECT COUNT(DISTINCT idsoal) FROM soal WHERE userid = ? AND idujianserta = ? AND dbid = ?", args);

        if (stored < _nSoal) {
            _tvDownloadStatus.setText("Download soal .. " + stored + " dari " + _nSoal + " soal tersimpan");
            _handler.postDelayed(_refresh, REFRESH_INTERVAL);
            return;
        }

        DbManager.getConnection().execSQL("UPDATE offlineujian SET downloadstatus = 1 " +
                "WHERE userid = ? AND idujianserta = ? AND dbid = ?", args);
        _tvDownloadStatus.setText("Download soal selesai, " + stored + " dari " + _nSoal + " soal tersimpan");
    }
}
