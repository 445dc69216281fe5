/*
 * Lists the exams available for offline download from the CBE server in a data grid, and lets the
 * user start downloading one of them. onStart, the list button and a spinner change each send a
 * "daftar" request. The nested HttpListener sends each reply to the matching process method based
 * on the request's tag string. Tapping a row's download cell first runs local checks. If a local
 * record already exists, it opens DownloadUjianOfflineActivity directly. Otherwise it asks the
 * server through "checkallowujianoffline", asks the user to confirm, sends "initujianoffline",
 * stores the returned exam data and then opens the download activity. _session, _currUjianDataTag
 * and the _btStartClicked guard are shared across these asynchronous steps.
 */
package net.dalneza.cbe.android.form.ujianoffline;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;

import net.dalneza.cbe.android.R;
import net.dalneza.cbe.android.data.cbe.UjianData;
import net.dalneza.cbe.android.data.protocol.AndroidDataProtocol;
import net.dalneza.cbe.android.data.protocol.AndroidSession;
import net.dalneza.cbe.android.data.protocol.AndroidState;
import net.dalneza.cbe.android.data.protocol.StartUjianData;
import net.dalneza.cbe.android.form.menu.MenuActivity;
import net.dalneza.cbe.android.form.pilihujian.DaftarUjianData;
import net.dalneza.cbe.android.form.pilihujian.DownloadUjianOfflineActivity;
import net.dalneza.cbe.android.form.pilihujian.RequestDaftarData;
import net.dalneza.cbe.android.form.pilihujian.UjianDataTag;
import net.dalneza.cbe.android.include.AppPref;
import net.dalneza.cbe.android.include.Const;
import net.dalneza.cbe.android.library.datagrid.CellListener;
import net.dalneza.cbe.android.library.datagrid.CellStyle;
import net.dalneza.cbe.android.library.datagrid.CellTag;
import net.dalneza.cbe.android.library.datagrid.ColumnStyle;
import net.dalneza.cbe.android.library.datagrid.DataGridContainer;
import net.dalneza.cbe.android.library.datagrid.DataGridLayout;
import net.dalneza.cbe.android.library.datagrid.DataGridRow;
import net.dalneza.cbe.android.library.datagrid.DataGridTable;
import net.dalneza.cbe.android.manager.db.DbManager;
import net.dalneza.cbe.android.manager.http.HttpManager;
import net.dalneza.cbe.android.manager.http.HttpManagerListener;
import net.dalneza.cbe.android.util.Box;
import net.dalneza.cbe.android.util.DbCursorReader;
import net.dalneza.cbe.android.util.ErrorHandler;
import net.dalneza.cbe.android.util.FailureMessageHandler;
import net.dalneza.cbe.android.util.Logger;
import net.dalneza.cbe.android.util.MessageBox;
import net.dalneza.cbe.android.util.SimpleDialog;
import net.dalneza.cbe.android.util.SimpleDialogListener;
import net.dalneza.cbe.android.util.SpinnerLoader;

public class BatchDaftarUjianOfflineActivity extends AppCompatActivity {
    private LinearLayout _lyBatchDaftarUjianOffline;
    private TextView _tvStatus;
    private SpinnerLoader _spJenisUjian;

    /**
     * Set to true when the initujianoffline request is sent, and reset on that request's failure
     * paths and in HttpListener.OnError.
     */
    private boolean _ujianStarted;
    /**
     * Stays false until the user first touches the activity, so spinner selection events that
     * arrive earlier do not trigger a reload.
     */
    private boolean _userIsInteracting;
    /**
     * Guards against double taps. A cell click is ignored while this is true, and most refusal and
     * error paths reset it so another cell can be tapped.
     */
    private boolean _btStartClicked;
    /**
     * The row the user last tapped. The confirmation dialog reads it when the user presses OK, so
     * it must be set before that dialog opens.
     */
    private UjianDataTag _currUjianDataTag;

    private AndroidSession _session;
    private Gson _gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initComponent must run before loadIntent, and both must run before onStart. If _session
        // is never loaded, the later requests throw inside their own try blocks and the error is
        // reported there.
        try {
            initPreferences();
            initComponent();
            loadIntent(savedInstanceState);
        } catch (Exception ex) {
            ErrorHandler.Inform(getApplicationContext(), "BatchDaftarUjianOffline_onCreate", ex.getMessage(), ex);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return to this activity, so the list is fetched again
        // each time it becomes visible.
        showDaftarUjianOffline();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            // Stored under the same "session" key that loadIntent reads, so a recreated activity
            // keeps the same session.
            outState.putString("session", _session.toJson());
        } catch (Exception ex) {
            ErrorHandler.Inform(getApplicationContext(), "BatchDaftarUjianOffline_onSaveInstanceState", ex.getMessage(), ex);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        _userIsInteracting = true;
    }

    private void initPreferences() {
        // Opens the database that displayDaftarUjian later reads through DbManager.getConnection()
        // to look up local download records.
        DbManager.connect(getApplicationContext());
    }

    private void initComponent() {
        setContentView(R.layout.activity_batch_daftar_ujian_offline);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button btMenuUtama = (Button) findViewById(R.id.btMenuUtama);
        btMenuUtama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btMenuUtama_Clicked();
            }
        });

        Button btLihatDaftar = (Button) findViewById(R.id.btLihatDaftar);
        btLihatDaftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDaftarUjianOffline();
            }
        });

        _lyBatchDaftarUjianOffline = (LinearLayout) findViewById(R.id.lyBatchDaftarUjianOffline);
        _tvStatus = (TextView) findViewById(R.id.tvStatus);
        _spJenisUjian = new SpinnerLoader(getApplicationContext(),
                (Spinner) findViewById(R.id.spJenisUjian), new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Skips selections made before any user touch, for example one raised while the
                // spinner is being filled. Without this, the list would be requested twice on
                // startup, since onStart already loads it.
                if (!_userIsInteracting)
                    return;

                // Clears the old grid before the reply for the newly selected type arrives.
                _lyBatchDaftarUjianOffline.removeAllViews();
                showDaftarUjianOffline();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // LinkedHashMap keeps insertion order, so the spinner lists "1" before "2". Each key must
        // be numeric, because showDaftarUjianOffline parses the selected key into IdTingkat.
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("1", "Ujian Khusus");
        values.put("2", "Ujian Remedial");
        _spJenisUjian.showData(values);
    }

    private void showDaftarUjianOffline() {
        try {
            // Only IdTingkat varies between requests. For example, selecting the "Ujian Remedial"
            // entry sends IdTingkat 2. A non-numeric key would make parseInt throw, which the
            // catch below reports.
            RequestDaftarData data = new RequestDaftarData();
            data.ViewDaftarUjian = 3;
            data.IdPelajaran = 0;
            data.UjianMode = 1;
            data.IdTingkat = Integer.parseInt(_spJenisUjian.getSelectedKey());

            String url = Const.getUrlCbeServer(AppPref.IpCbeServer);
            HttpManager manager = new HttpManager(url, new HttpListener());
            // The first argument "daftar" is the same string HttpListener.OnResponse compares
            // against, which routes the reply to processDaftarUjian.
            manager.setData("daftar", String.valueOf(AndroidState.Reserved1), "0", _session.toJson(), data.toJson());
            manager.execute();
        } catch (Exception ex) {
            ErrorHandler.Inform(getApplicationContext(), "BatchDaftarUjianOffline_showDaftarUjianOffline()", ex.getMessage(), ex);
        }
    }

    private void btMenuUtama_Clicked() {
        try {
            Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
            intent.putExtra("session", _session.toJson());
            startActivity(intent);
            // Finishes this activity so the back button does not return to it from the menu.
            finish();
        } catch (Exception ex) {
            ErrorHandler.Inform(getApplicationContext(), "BatchDaftarUjianOffline_btMenuUtama_Clicked()", ex.getMessage(), ex);
        }
    }

    private void loadIntent(Bundle savedInstanceState) {
        // Saved state takes priority over the launching intent, so after a recreation the session
        // saved in onSaveInstanceState is used.
        String sess = savedInstanceState == null
                ? getIntent().getStringExtra("session")
                : savedInstanceState.getString("session");

        _session = AndroidSession.fromJson(sess);
    }

    private void processInitUjianOffline(String data) {
        _tvStatus.setText("");
        try {
            // Expects a reply whose Status is "1" and whose Data holds the exam as JSON. The exam
            // is saved locally before the download activity is opened with its IdUjianSerta.
            AndroidDataProtocol protocol = AndroidDataProtocol.fromJson(data);
            // A reply that does not parse clears the status flags, as a refusal does.
            if (protocol == null) {
                _ujianStarted = false;
                _btStartClicked = false;

                setGui("ready");
                return;
            }

            if (protocol.Status.equals("1")) {
                String jsonData = protocol.Data;

                UjianData ujianData = UjianData.fromJson(jsonData);
                UjianOfflineFunc.SaveUjianOfflineData(_session.Info, _session.UserId, ujianData, jsonData);

                startDownloadUjianOfflineActivity(ujianData.Info.IdUjianSerta);
            } else {
                _ujianStarted = false;
                _btStartClicked = false;

                setGui("ready");
                // For a refused request, protocol.Data carries the server's message and is shown
                // as the error text.
                ErrorHandler.Inform(getApplicationContext(), "BatchDaftarUjianOffline_processInitUjianOffline-ERR", protocol.Data, null);
            }
        } catch (Exception ex) {
            _ujianStarted = false;
            _btStartClicked = false;

            setGui("ready");
            ErrorHandler.Inform(getApplicationContext(), "BatchDaftarUjianOffline_processInitUjianOffline", ex.getMessage(), ex);
        }
    }

    /**
     * Handles the server's answer on whether this device may download the tapped exam. On success,
     * Data must be a JSON array of exactly two strings, [status, message].
     */
    private void processCheckAllowUjianOffline(String data) {
        _tvStatus.setText("");
        try {
            AndroidDataProtocol protocol = AndroidDataProtocol.fromJson(data);
            // A reply that cannot be parsed only releases the tap guard. No message is shown.
            if (protocol == null) {
                _btStartClicked = false;
                return;
            }

            if (protocol.Status.equals("1")) {
                String jsonData = protocol.Data;
                Type type = new TypeToken<List<String>>() {
                }.getType();

                List<String> result = _gson.fromJson(jsonData, type);
                // For example, ["0", "text"] shows "text" as an error and releases the guard. Any
                // other first value, such as "1", moves on to the confirmation dialog. If Data is
                // not a list, the call to size() throws and the catch releases the guard.
                if (result.size() == 2) {
                    String status = result.get(0);
                    String message = result.get(1);

                    if (status.equals("0")) {
                        _btStartClicked = false;

                        Box.Error(this, message);
                    } else {
                        confirmDownloadUjianOffline();
                    }
                } else {
                    _btStartClicked = false;

                    Box.Error(this, "Invalid return!?");
                }
            } else {
                _btStartClicked = false;

                setGui("ready");
                ErrorHandler.Inform(getApplicationContext(), "BatchDaftarUjianOffline_processCheckAllowUjianOffline:ERR", protocol.Data, null);
            }
        } catch (Exception ex) {
            _btStartClicked = false;

            setGui("ready");
            ErrorHandler.Inform(getApplicationContext(), "BatchDaftarUjianOffline_processCheckAllowUjianOffline", ex.getMessage(), ex);
        }
    }

    private void confirmDownloadUjianOffline() {
        try {
            // Builds the question from the tapped row's Judul.
            String msg = "Download soal untuk ujian " + _currUjianDataTag.Judul + "?\n\n" +
                    "Pastikan perangkat ini yang akan anda gunakan untuk mengerjakan ujian";

            SimpleDialog dlg = new SimpleDialog(this, "KONFIRMASI", msg, new SimpleDialogListener() {
                @Override
                public void onPositive() {
                    // Reads _currUjianDataTag when OK is pressed rather than when the dialog was
                    // built. A row tap in between would therefore change which exam is started,
                    // but the _btStartClicked guard blocks such taps.
                    startDownloadUjianOffline(_currUjianDataTag.IdUjian,
                            _currUjianDataTag.IdRemedUjian, _currUjianDataTag.IdUjianSerta, _currUjianDataTag.IdJadwalUjian);
                }

                @Override
                public void onNegative() {
                    // Cancelling is the only way out of the dialog that releases the tap guard.
                    _btStartClicked = false;
                }
            });

            dlg.showOkCancel();
        } catch (Exception ex) {
            _btStartClicked = false;

            ErrorHandler.Inform(getApplicationContext(), "BatchDaftarUjianOffline_confirmDownloadUjianOffline", ex.getMessage(), ex);
        }
    }

    private void startDownloadUjianOffline(int idUjian, int idRemedUjian, int idUjianSerta, int idJadwalUjian) {
        try {
            // The status text is set before the request, so it is visible while the reply is
            // pending. processInitUjianOffline clears it when the reply arrives.
            _ujianStarted = true;
            _tvStatus.setText("download ujian offline ..");
            setGui("wait");

            StartUjianData data = new StartUjianData();
            data.IdUjian = idUjian;
            data.IdRemedUjian = idRemedUjian;
            data.IdUjianSerta = idUjianSerta;
            data.IdJadwalUjian = idJadwalUjian;

            String url = Const.getUrlCbeServer(AppPref.IpCbeServer);
            HttpManager manager = new HttpManager(url, new HttpListener());
            // Sends the four ids of the confirmed row under the "initujianoffline" tag, and
            // processInitUjianOffline handles the reply.
            manager.setData("initujianoffline", String.valueOf(AndroidState.InitUjianOffline), "0", _session.toJson(), data.toJson());
            manager.execute();
        } catch (Exception ex) {
            _ujianStarted = false;
            setGui("ready");

            _tvStatus.setText("");
            ErrorHandler.Inform(getApplicationContext(), "BatchDaftarUjianOffline_startDownloadUjianOffline", ex.getMessage(), ex);
        }
    }

    private void processDaftarUjian(String data) {
        _tvStatus.setText("");
        try {
            // Logs the raw reply before parsing.
            Logger.Log(data);

            AndroidDataProtocol protocol = AndroidDataProtocol.fromJson(data);
            // An unparseable reply is dropped without a message, leaving the current grid as it
            // is.
            if (protocol == null)
                return;

            if (protocol.Status.equals("1")) {
                displayDaftarUjian(protocol.Data);
            } else {
                ErrorHandler.Inform(getApplicationContext(), "BatchDaftarUjianOffline_processDaftarUjian-ERR", protocol.Data, null);
            }
        } catch (Exception ex) {
            ErrorHandler.Inform(getApplicationContext(), "BatchDaftarUjianOffline_processDaftarUjian", ex.getMessage(), ex);
        }
    }

    private void displayDaftarUjian(String jsonData) {
        // A blank Data string counts as "no exams" and is checked before parsing, so the JSON
        // parser is never given empty input.
        if (jsonData.trim().length() == 0) {
            Toast("Tidak ditemukan ujian!");
            return;
        }
        List<DaftarUjianData> list = DaftarUjianData.fromJson(jsonData);
        displayDaftarUjian(list);
    }

    /**
     * Builds a five-column grid (number, action cell, exam, subject/participant, schedule) with
     * one row per list entry. Each row's action cell is decided by combining the server's fields
     * with a lookup of the local offlineujian table.
     */
    private void displayDaftarUjian(final List<DaftarUjianData> list) {
        if (list.size() == 0) {
            Toast("Tidak ditemukan ujian!");
            return;
        }

        ColumnStyle noStyle = new ColumnStyle();
        noStyle.FontSize = 10;
        noStyle.BgColor = "#DDDDDD";
        noStyle.FgColor = "#000000";
        noStyle.TextAlign = Gravity.CENTER | Gravity.CENTER_VERTICAL;

        final ColumnStyle ujianStyle = new ColumnStyle();
        ujianStyle.FontSize = 12;
        ujianStyle.BgColor = "#ecfbfc";
        ujianStyle.FgColor = "#000000";

        CellStyle stDownloadSoal = new CellStyle();
        stDownloadSoal.FontSize = 12;
        stDownloadSoal.BgColor = "#27b185";
        stDownloadSoal.FgColor = "#FFFFFF";

        final CellStyle stDownloadedSoal = new CellStyle();
        stDownloadedSoal.FontSize = 12;
        stDownloadedSoal.BgColor = "#b1272e";
        stDownloadedSoal.FgColor = "#FFFFFF";

        DataGridLayout layout = new DataGridLayout(this);
        layout.addTextView(120, "No", noStyle);
        layout.addButton(210, "");
        layout.addTextView(700, "Ujian", ujianStyle);
        layout.addTextView(500, "Pelajaran/Peserta");
        layout.addTextView(700, "Jadwal");

        SQLiteDatabase conn = DbManager.getConnection();

        DataGridTable table = new DataGridTable();

        // Counter for the row numbers. Pre-incrementing makes the numbering start at 1, so the
        // third entry shows "3".
        int no = 0;
        for (int i = 0; i < list.size(); i++) {
            DaftarUjianData dt = list.get(i);

            UjianDataTag tag = new UjianDataTag();
            tag.IdUjian = dt.IdUjian;
            tag.IdUjianSerta = dt.IdUjianSerta;
            tag.IdRemedUjian = dt.IdRemedUjian;
            tag.IdJadwalUjian = dt.IdJadwalUjian;
            tag.StatusUjian = dt.StatusUjian;
            tag.JumlahSoal = dt.JumlahSoal;
            tag.Judul = dt.Judul;

            // The server reports whether the exam was already downloaded on any device. This is
            // kept apart from the local status set below.
            tag.ServerDownloadStatus = dt.UjianOfflineDownloadStatus;

            // Both local flags start at 0 and are raised only if the query below finds a matching
            // local record.
            tag.DownloadStarted = 0;
            tag.LocalDownloadStatus = 0;

            // Runs one query per list entry. The record is matched on user, exam, remedial exam
            // and the session's Info value, so the same exam downloaded under another session
            // value does not count.
            String sql = "SELECT downloadstatus, idujianserta, confirmstatus FROM offlineujian " +
                    "WHERE userid = ? AND idujian = ? AND idremedujian = ? AND dbid = ?";
            String[] args = new String[] { String.valueOf(_session.UserId), String.valueOf(tag.IdUjian),
                    String.valueOf(tag.IdRemedUjian), String.valueOf(_session.Info) };

            Cursor csr = conn.rawQuery(sql, args);
            DbCursorReader reader = new DbCursorReader(csr);

            String txtUjian = "Download Soal";
            // Any matching record marks the download as started. It is treated as finished only
            // when both downloadstatus and confirmstatus are 1. For example, status 1 with confirm
            // 0 keeps "Download Soal" as the text, but sets DownloadStarted, so a tap reopens the
            // download activity.
            if (reader.moveToFirst()) {
                tag.DownloadStarted = 1;

                int status = reader.getInt("downloadstatus");
                int confirm = reader.getInt("confirmstatus");
                if (status == 1 && confirm == 1) {
                    tag.LocalDownloadStatus = 1;
                    txtUjian = "\u2713";
                }
            }

            // Closes the cursor on every iteration, because a new one is opened for each row.
            reader.close();

            // Later checks can only turn the text into the check mark, never back. An exam that is
            // done (StatusUjian 1 or 2) or downloaded elsewhere (server status 1) shows the check
            // mark even with no local record.
            if (tag.StatusUjian == 1 || tag.StatusUjian == 2) {
                txtUjian = "\u2713";
            }

            if (tag.ServerDownloadStatus == 1) {
                txtUjian = "\u2713";
            }

            DataGridRow row = DataGridRow.newRow();
            row.addText(String.valueOf(++no));
            // The cell style is chosen from the final text, so the check mark always gets the
            // downloaded style and "Download Soal" gets the download style. The row's UjianDataTag
            // is attached to the cell for the click handler to read back.
            row.addText(txtUjian, txtUjian.equals("\u2713") ? stDownloadedSoal : stDownloadSoal, tag, new CellListener() {
                @Override
                public void OnCellClick(CellTag tag) {
                    // The guard is set before any request goes out, so a second tap during a
                    // pending check is ignored.
                    if (_btStartClicked)
                        return;

                    _btStartClicked = true;
                    downloadUjianOfflineClicked(tag);
                }
            });

            row.addText(dt.UjianInfo);
            row.addText(dt.Pelajaran);
            row.addText(dt.JadwalInfo);
            table.add(row);
        }

        DataGridContainer container = new DataGridContainer(getApplicationContext(), _lyBatchDaftarUjianOffline);
        // Draws the grid into the layout that the spinner handler empties before each reload.
        container.show(layout, table);
    }

    /**
     * Casts back the UjianDataTag that displayDaftarUjian attached to the cell. It is stored first
     * so the confirmation dialog can use it later.
     */
    private void downloadUjianOfflineClicked(CellTag tag) {
        try {
            UjianDataTag uTag = (UjianDataTag) tag.Tag;
            _currUjianDataTag = uTag;

            // The checks run in a fixed order: no questions, already done, downloaded here,
            // downloaded on another device. The first one that matches shows its message and
            // releases the tap guard.
            if (uTag.JumlahSoal == 0) {
                MessageBox.ShowInformation(this, "Belum tersedia soal untuk ujian ini. Hubungi Administrator DALNEZA atau guru pelajaran yang bersangkutan");

                _btStartClicked = false;
                return;
            }

            if (uTag.StatusUjian == 1 || uTag.StatusUjian == 2) {
                MessageBox.ShowInformation(this, uTag.Judul + " sudah dikerjakan");

                _btStartClicked = false;
                return;
            }

            if (uTag.LocalDownloadStatus == 1) {
                MessageBox.ShowInformation(this, "Soal " + uTag.Judul + " sudah di download");

                _btStartClicked = false;
                return;
            }

            if (uTag.ServerDownloadStatus == 1) {
                MessageBox.ShowInformation(this, "Soal " + uTag.Judul + " sudah di download di perangkat lain");

                _btStartClicked = false;
                return;
            }

            // A local record that is started but not finished skips the server permission check
            // and resumes in the download activity. Only a row with no local record asks the
            // server.
            if (uTag.DownloadStarted == 1) {
                startDownloadUjianOfflineActivity(uTag.IdUjianSerta);
            } else {
                StartUjianData data = new StartUjianData();
                data.IdUjian = uTag.IdUjian;
                data.IdRemedUjian = uTag.IdRemedUjian;
                data.IdUjianSerta = uTag.IdUjianSerta;
                data.IdJadwalUjian = uTag.IdJadwalUjian;

                String url = Const.getUrlCbeServer(AppPref.IpCbeServer);
                HttpManager manager = new HttpManager(url, new HttpListener());
                // The reply is handled by processCheckAllowUjianOffline, which either confirms or
                // refuses.
                manager.setData("checkallowujianoffline", String.valueOf(AndroidState.CheckAllowUjianOffline), "0", _session.toJson(), data.toJson());
                manager.execute();
            }
        } catch (Exception ex) {
            _btStartClicked = false;
            ErrorHandler.Inform(getApplicationContext(), "BatchDaftarUjianOffline_downloadUjianOfflineClicked", ex.getMessage(), ex);
        }
    }

    /**
     * Passes the participant id and the serialized session to the download activity, then
     * finishes, so this list is not kept behind it.
     */
    private void startDownloadUjianOfflineActivity(int idUjianSerta) {
        try {
            Intent intent = new Intent(getApplicationContext(), DownloadUjianOfflineActivity.class);
            intent.putExtra("idUjianSerta", idUjianSerta);
            intent.putExtra("session", _session.toJson());
            startActivity(intent);
            finish();
        } catch (Exception ex) {
            // Releases the tap guard only if the activity could not be started. On success this
            // activity finishes and the guard no longer matters.
            _btStartClicked = false;
            ErrorHandler.Inform(getApplicationContext(), "BatchDaftarUjianOffline_startDownloadUjianOfflineActivity()", ex.getMessage(), ex);
        }
    }

    private void setGui(String mode) {

    }

    private void Toast(String msg) {
        // Uses the application context with the long duration, so messages such as "Tidak
        // ditemukan ujian!" stay visible while the grid is empty.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Receives the replies for all three request types used here. The tag string chooses the
     * handler, and a reply with any other tag is ignored.
     */
    private class HttpListener implements HttpManagerListener {
        @Override
        public void OnResponse(String tag, String response) {
            if (tag.equals("daftar")) {
                processDaftarUjian(response);
            } else if (tag.equals("checkallowujianoffline")) {
                processCheckAllowUjianOffline(response);
            } else if (tag.equals("initujianoffline")) {
                processInitUjianOffline(response);
            }
        }

        @Override
        public void OnError(String tag, String error, Exception ex) {
            // A network failure on any request clears both flags, so the user can tap again. It
            // then shows the error in the status line and in a dialog, and logs it.
            _ujianStarted = false;
            _btStartClicked = false;

            _tvStatus.setText(error);
            setGui("ready");
            FailureMessageHandler.Dialog(BatchDaftarUjianOfflineActivity.this, error);
            ErrorHandler.Log("BatchDaftarUjianOffline_HttpListener_OnError", error, ex);
        }
    }
}
