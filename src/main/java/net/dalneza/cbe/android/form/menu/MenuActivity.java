package net.dalneza.cbe.android.form.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import net.dalneza.cbe.android.R;
import net.dalneza.cbe.android.form.pengaturan.StorageActivity;
import net.dalneza.cbe.android.form.ujianoffline.BatchDaftarUjianOfflineActivity;
import net.dalneza.cbe.android.util.ErrorHandler;

/**
 * The main menu after login. Each screen it opens gets the session it was given.
 */
public class MenuActivity extends AppCompatActivity {
    private String _session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_menu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        _session = savedInstanceState == null
                ? getIntent().getStringExtra("session")
                : savedInstanceState.getString("session");

        findViewById(R.id.btUjianOffline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(BatchDaftarUjianOfflineActivity.class);
            }
        });

        findViewById(R.id.btPengaturan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(StorageActivity.class);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("session", _session);
    }

    private void open(Class<?> activity) {
        try {
            Intent intent = new Intent(getApplicationContext(), activity);
            intent.putExtra("session", _session);
            startActivity(intent);
        } catch (Exception ex) {
            ErrorHandler.Inform(getApplicationContext(), "Menu_open", ex.getMessage(), ex);
        }
    }
}
