package net.dalneza.cbe.android;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import net.dalneza.cbe.android.data.protocol.AndroidDataProtocol;
import net.dalneza.cbe.android.data.protocol.AndroidState;
import net.dalneza.cbe.android.form.menu.MenuActivity;
import net.dalneza.cbe.android.form.util.IPDialogFragment;
import net.dalneza.cbe.android.include.AppPref;
import net.dalneza.cbe.android.include.AppRuntime;
import net.dalneza.cbe.android.include.Config;
import net.dalneza.cbe.android.include.Const;
import net.dalneza.cbe.android.manager.db.DbManager;
import net.dalneza.cbe.android.manager.db.UserInfoManager;
import net.dalneza.cbe.android.manager.http.HttpManager;
import net.dalneza.cbe.android.manager.http.HttpManagerListener;
import net.dalneza.cbe.android.util.Box;
import net.dalneza.cbe.android.util.ErrorHandler;
import net.dalneza.cbe.android.util.FailureMessageHandler;
import net.dalneza.cbe.android.util.ImageUtil;

/**
 * The launcher: the school logo, login to the CBE Server, and the dialog that sets its address.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText _etUserId;
    private EditText _etPassword;
    private View _btMasuk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Config.initialize(this);
            AppRuntime.initializeScreenMeasure(this);
            DbManager.connect(getApplicationContext());

            initComponent();
            loadLogoSekolah();
        } catch (Exception ex) {
            ErrorHandler.Inform(getApplicationContext(), "Login_onCreate", ex.getMessage(), ex);
        }
    }

    private void initComponent() {
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        _etUserId = (EditText) findViewById(R.id.etUserId);
        _etPassword = (EditText) findViewById(R.id.etPassword);
        _btMasuk = findViewById(R.id.btMasuk);

        _btMasuk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        findViewById(R.id.btCbeServer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new IPDialogFragment().show(getFragmentManager(), "ipcbeserver");
            }
        });
    }

    /**
     * Shows the school logo that the CBE Server sent earlier, if any.
     */
    public void loadLogoSekolah() {
        byte[] logo = ImageUtil.base64Decode(UserInfoManager.getLogoSekolah());
        if (logo == null)
            return;

        ImageView ivLogo = (ImageView) findViewById(R.id.ivLogoSekolah);
        ivLogo.setImageBitmap(BitmapFactory.decodeByteArray(logo, 0, logo.length));
    }

    private void login() {
        String userId = _etUserId.getText().toString().trim();
        if (TextUtils.isEmpty(userId)) {
            _etUserId.setError("User ID belum dimasukkan!");
            return;
        }

        JsonObject data = new JsonObject();
        data.addProperty("UserId", userId);
        data.addProperty("Password", _etPassword.getText().toString());

        _btMasuk.setEnabled(false);

        HttpManager http = new HttpManager(Const.getUrlCbeServer(AppPref.IpCbeServer), new LoginListener());
        http.setData("login", String.valueOf(AndroidState.Login), "0", "", data.toString());
        http.execute();
    }

    private class LoginListener implements HttpManagerListener {
        @Override
        public void OnResponse(String tag, String content) {
            _btMasuk.setEnabled(true);

            AndroidDataProtocol dp = AndroidDataProtocol.fromJson(content);
            if (dp == null) {
                Box.Error(LoginActivity.this, "Jawaban CBE Server tidak dikenal!");
                return;
            }

            if (!dp.Status.equals("1")) {
                Box.Error(LoginActivity.this, dp.Data);
                return;
            }

            Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
            intent.putExtra("session", dp.Data);
            startActivity(intent);
        }

        @Override
        public void OnError(String tag, String errorInfo, Exception exception) {
            _btMasuk.setEnabled(true);

            FailureMessageHandler.Dialog(LoginActivity.this, errorInfo);
            ErrorHandler.Log("Login_OnError", errorInfo, exception);
        }
    }
}
