/*
 * Robolectric tests of the login screen against the Python server that TestSupport runs on port
 * 8104: entering the server address through its dialog, logging in, and the menu's navigation.
 * Before each test the database is reopened and a new server process is started, and after each
 * test that process is stopped. Replies come back asynchronously, so the tests poll with
 * TestSupport.waitFor, which runs the main looper. They then read the results from views, shared
 * preferences, the static AppPref value and the intents that the activities start.
 */
package net.dalneza.cbe.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import net.dalneza.cbe.android.data.protocol.AndroidSession;
import net.dalneza.cbe.android.form.menu.MenuActivity;
import net.dalneza.cbe.android.form.pengaturan.StorageActivity;
import net.dalneza.cbe.android.form.ujianoffline.BatchDaftarUjianOfflineActivity;
import net.dalneza.cbe.android.include.AppPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer();
    }

    /**
     * Opens the address dialog with the btCbeServer button, types the address, ticks the
     * cbUnderstand box and presses OK. It returns the dialog so that the caller can check whether
     * the dialog closed.
     */
    private DialogFragment openIpDialog(LoginActivity activity, String address) {
        activity.findViewById(R.id.btCbeServer).performClick();
        // The fragment transaction behind show is committed later, so without this call
        // findFragmentByTag would return null.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ipcbeserver");
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.etIpCbeServer)).setText(address);
        ((CheckBox) view.findViewById(R.id.cbUnderstand)).setChecked(true);
        view.findViewById(R.id.btIpCbeOk).performClick();
        return dialog;
    }

    @Test
    public void serverDialogSavesTheAddressAndShowsTheLogo() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ImageView logo = (ImageView) activity.findViewById(R.id.ivLogoSekolah);
        // No logo is shown before a server address is known.
        assertNull(logo.getDrawable());

        DialogFragment dialog = openIpDialog(activity, "127.0.0.1");
        // The dialog removes itself only after the address is accepted, so the test waits up to
        // 5000 ms for it to leave rather than checking at once.
        TestSupport.waitFor(() -> !dialog.isAdded(), 5000);

        assertNotNull(logo.getDrawable());
        // The address must be stored under IpCbeServer in the private CbePref preferences.
        assertEquals("127.0.0.1", RuntimeEnvironment.getApplication()
                .getSharedPreferences("CbePref", Context.MODE_PRIVATE).getString("IpCbeServer", null));

        // Clearing the static value and building a new activity checks that startup reloads the
        // address from preferences and shows the logo again.
        AppPref.IpCbeServer = null;
        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("127.0.0.1", AppPref.IpCbeServer);
        assertNotNull(((ImageView) restarted.findViewById(R.id.ivLogoSekolah)).getDrawable());
    }

    @Test
    public void serverDialogLooksUpADomainOffTheMainThread() throws Exception {
        // Sets a policy that flags network use on the main thread. The policy text is compared at
        // the end, so code under test that changes the thread policy must put it back.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build());
        String policy = StrictMode.getThreadPolicy().toString();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        DialogFragment dialog = openIpDialog(activity, "localhost");
        // A host name needs a name lookup, so this wait allows 15000 ms instead of 5000.
        TestSupport.waitFor(() -> !dialog.isAdded(), 15000);

        // The host name as typed, not its resolved address, is what gets saved.
        assertEquals("localhost", AppPref.IpCbeServer);
        assertEquals(policy, StrictMode.getThreadPolicy().toString());
    }

    @Test
    public void serverDialogWithoutAddressGivesFieldError() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An address of a single space must be refused like an empty one: the field shows the
        // error and the dialog stays open.
        DialogFragment dialog = openIpDialog(activity, " ");

        assertEquals("Alamat IP atau Domain CBE Server belum dimasukkan!",
                ((EditText) dialog.getView().findViewById(R.id.etIpCbeServer)).getError().toString());
        assertTrue(dialog.isAdded());
    }

    private LoginActivity login(String userId, String password) {
        AppPref.SaveIpCbeServer(RuntimeEnvironment.getApplication(), "127.0.0.1");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etUserId)).setText(userId);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btMasuk).performClick();
        return activity;
    }

    @Test
    public void loginRefusedShowsTheServerText() throws Exception {
        login("siswa01", "salah");
        // The refusal arrives asynchronously, so the looper runs until an alert appears.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);

        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        // The alert must show the server's own text unchanged.
        assertEquals("User ID atau password salah", shadowOf(box).getMessage().toString());
    }

    @Test
    public void loginWithoutUserIdGivesFieldError() {
        // An empty user ID is rejected at the click, before any request, so the error is read
        // straight away with no waiting.
        LoginActivity activity = login("", "rahasia01");
        assertEquals("User ID belum dimasukkan!",
                ((EditText) activity.findViewById(R.id.etUserId)).getError().toString());
    }

    @Test
    public void loginOpensMenuWithTheSession() throws Exception {
        LoginActivity activity = login("siswa01", "rahasia01");
        // A one-element array lets the lambda pass the started intent out, because locals captured
        // by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 5000);

        assertEquals(MenuActivity.class.getName(), next[0].getComponent().getClassName());
        // The session travels as JSON in the session extra; the user and the Info value returned
        // by the server are read back from it.
        AndroidSession session = AndroidSession.fromJson(next[0].getStringExtra("session"));
        assertEquals("siswa01", session.UserId);
        assertEquals("SMADALNEZA01", session.Info);
    }

    @Test
    public void menuOpensItsScreensWithTheSession() {
        // No server reply is needed: the menu is opened directly with TestSupport.SESSION, and
        // each button must pass that same JSON on unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class);
        intent.putExtra("session", TestSupport.SESSION);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();

        menu.findViewById(R.id.btUjianOffline).performClick();
        // getNextStartedActivity removes the intent it returns, so the second click's intent is
        // read on its own.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(BatchDaftarUjianOfflineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestSupport.SESSION, next.getStringExtra("session"));

        menu.findViewById(R.id.btPengaturan).performClick();
        next = shadowOf(menu).getNextStartedActivity();
        assertEquals(StorageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestSupport.SESSION, next.getStringExtra("session"));
    }
}
