/*
 * Shows a dialog that asks for the CBE server's IPv4 address or host name, checks it, and sends
 * one test request to the server. The OK click goes to testIpAddress. A literal IPv4 goes straight
 * to testCbeServer. A host name is first resolved on a worker thread, and the answer is handed
 * back to the UI thread before testCbeServer runs. setGui locks and unlocks the controls while a
 * request is in flight. The onTestListener callbacks finish the flow: on a reply the address is
 * saved, the logo is refreshed and the dialog closes; on failure the form is unlocked again.
 */
package net.dalneza.cbe.android.form.util;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dalneza.cbe.android.LoginActivity;
import net.dalneza.cbe.android.R;
import net.dalneza.cbe.android.data.protocol.AndroidDataProtocol;
import net.dalneza.cbe.android.data.protocol.AndroidState;
import net.dalneza.cbe.android.include.AppPref;
import net.dalneza.cbe.android.include.AppRuntime;
import net.dalneza.cbe.android.include.Const;
import net.dalneza.cbe.android.manager.db.UserInfoManager;
import net.dalneza.cbe.android.manager.http.HttpManager;
import net.dalneza.cbe.android.manager.http.HttpManagerListener;
import net.dalneza.cbe.android.util.ErrorHandler;

public class IPDialogFragment extends DialogFragment {

    private ConstraintLayout _lyIpCbeServer;
    private TextView _lbIpCbeWait;
    private Button _btOk;
    private Button _btCancel;
    private CheckBox _cbUnderstand;
    private EditText _etIp;

    /**
     * Set by testCbeServer just before the request starts, and read by onTestListener.OnResponse
     * to save the address that was actually tested.
     */
    private String _ipAddress;

    private static final String IPADDRESS_PATTERN =
            "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
                    "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

    public IPDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            ViewGroup.LayoutParams params = _lyIpCbeServer.getLayoutParams();

            // The width is 90% of the screen width, capped at 1000 px. A 720 px screen gives 648,
            // while a 1440 px screen gives 1296, which is then capped to 1000. ScreenWidth stays 0
            // until AppRuntime.initializeScreenMeasure has run, which would make the width 0.
            int width = (int) (AppRuntime.ScreenWidth * .9);
            int maxWidth = 1000;

            if (width > maxWidth) width = maxWidth;

            params.width = width;

            _lyIpCbeServer.setLayoutParams(params);
        } catch (Exception e) {
            ErrorHandler.Inform(getActivity(), "#CBE_IPDialogFragment_onResume", e.getMessage(), e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ipdialog_layout, container, false);

        _lyIpCbeServer = (ConstraintLayout) view.findViewById(R.id.lyIpCbeServerFragment);
        _btOk = (Button) view.findViewById(R.id.btIpCbeOk);
        _btCancel = (Button) view.findViewById(R.id.btIpCbeCancel);
        _etIp = (EditText) view.findViewById(R.id.etIpCbeServer);
        _lbIpCbeWait = (TextView) view.findViewById(R.id.lbIpCbeWait);
        _cbUnderstand = (CheckBox) view.findViewById(R.id.cbUnderstand);

        _btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The checkbox must be ticked before any address is checked; otherwise an
                    // error mark is shown on the box and nothing else happens.
                    if (!_cbUnderstand.isChecked()) {
                        _cbUnderstand.setError("baca dan pilih");
                        return;
                    }

                    testIpAddress();
                } catch (Exception ex) {
                    ErrorHandler.Inform(IPDialogFragment.this.getActivity(), "#CBE_IPDialogFragment", ex.getMessage(), ex);
                }

            }
        });

        _btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Runs after the views are bound, because it writes into _etIp.
        readConfig();

        return view;
    }

    private void readConfig() {
        SharedPreferences sp = this.getActivity().getSharedPreferences("CbePref", Context.MODE_PRIVATE);
        // Pre-fills the field only when a value was stored earlier; with no stored value the field
        // keeps its layout default.
        String ip = sp.getString("IpCbeServer", null);

        if (ip != null)
            _etIp.setText(ip);
    }

    private void testIpAddress() {
        // The input is trimmed first, so input that is only spaces counts as empty.
        final String address = this._etIp.getText().toString().trim();

        if (TextUtils.isEmpty(address)) {
            _etIp.setError("Alamat IP atau Domain CBE Server belum dimasukkan!");
            return;
        }

        final Pattern pattern = Pattern.compile(IPADDRESS_PATTERN);
        Matcher matcher = pattern.matcher(address);

        if (!matcher.matches()) {
            // Check if a domain. The name is looked up off the UI thread, and the answer comes
            // back to it.
            setGui("wait");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Returns an empty string when the lookup fails, and that empty string is the
                    // failure signal checked below.
                    final String hostIp = getIpFromHostname(address);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (!hostIp.equals("")) {
                                Matcher m = pattern.matcher(hostIp);

                                // Only a resolved IPv4 string passes. An IPv6-only answer falls
                                // through to the format error. The server is then contacted with
                                // the name as typed, not with the resolved IP, so the lookup
                                // serves only as a validity check.
                                if (m.matches()) {
                                    // Is IP, go on
                                    testCbeServer(address);
                                    return;
                                }
                            }

                            // Reached when the lookup failed or produced a non-IPv4 address; it
                            // undoes the "wait" state set before the thread started.
                            setGui("ready");
                            _etIp.setError("Format IP atau Domain CBE Server belum benar!");
                        }
                    });
                }
            }).start();
            return;
        }

        testCbeServer(address);
    }

    /**
     * Both entry paths end here on the UI thread. The controls stay locked until one of the
     * onTestListener callbacks unlocks them or the dialog is dismissed.
     */
    private void testCbeServer(String address) {
        setGui("wait");

        _ipAddress = address;

        HttpManager http = new HttpManager(Const.getUrlCbeServer(address), new onTestListener());
        http.SetConnectionTimeOut(5000);
        http.setData("test", String.valueOf(AndroidState.Test), "0", "", "");
        http.execute();
    }

    private String getIpFromHostname(String hostname) {
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            InetAddress ipAddress = InetAddress.getByName(hostname);

            return ipAddress.getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "wait" disables OK, Cancel and the text field and shows the wait label; "ready" reverses all
     * four. Any other string changes nothing.
     */
    private void setGui(String status) {
        if (status.equals("wait")) {
            _lbIpCbeWait.setVisibility(View.VISIBLE);
            _btOk.setEnabled(false);
            _btCancel.setEnabled(false);
            _etIp.setEnabled(false);
        } else if (status.equals("ready")) {
            _lbIpCbeWait.setVisibility(View.GONE);
            _btOk.setEnabled(true);
            _btCancel.setEnabled(true);
            _etIp.setEnabled(true);
        }
    }

    /**
     * Receives the reply to the single test request sent by testCbeServer.
     */
    private class onTestListener implements HttpManagerListener {

        @Override
        public void OnResponse(String tag, String content) {
            try {
                // The address is saved before the content is parsed, so any reply counts as a
                // success, even one that does not parse or has a Status other than "1".
                AppPref.SaveIpCbeServer(getActivity(), _ipAddress);

                AndroidDataProtocol dp = AndroidDataProtocol.fromJson(content);

                if (dp != null) {
                    // The school logo is stored only when Status is "1" and Data is not empty.
                    if (dp.Status.equals("1")) {
                        String logoSekolah = dp.Data;

                        if (!logoSekolah.equals("")) {
                            UserInfoManager.saveLogoSekolah(logoSekolah);
                        }
                    }
                }

                ((LoginActivity) getActivity()).loadLogoSekolah();

                // Dismissal comes after the logo reload. If the host activity is not a
                // LoginActivity, the cast throws, and control goes to the catch, which re-enables
                // the form instead.
                dismiss();
            } catch (Exception ex) {
                setGui("ready");
                ErrorHandler.Log("IPDialogFragment_onTestListener", ex.getMessage(), ex);
            }
        }

        @Override
        public void OnError(String tag, String errorInfo, Exception exception) {
            try {
                // The form is unlocked so the user can edit the address and try again.
                setGui("ready");

                _etIp.setError("Gagal menghubungi CBE Server!");
            } catch (Exception ex) {

            }
        }
    }
}
