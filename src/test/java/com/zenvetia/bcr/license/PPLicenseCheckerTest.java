/*
 * Tests licence registration in two ways. One test drives the settings screen's activation-code
 * dialog against a licence server whose URL comes from a system property, and expects a refusal
 * that changes no stored state. The other calls doServerChecker directly against a local HTTP
 * server, records the request body and maps a series of set replies to return codes. tearDown
 * stops whichever server ran, clears the property, and resets the static purchase flag and
 * AppTesting's state.
 */
package com.zenvetia.bcr.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenvetia.bcr.worldcard.AppTesting;
import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.SettingActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.utilities.ProtectionUtil;
import com.zenvetia.device.LicenseServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class PPLicenseCheckerTest {
    private HttpServer mServer;
    /**
     * The body the local server sends for the next request.
     */
    private String mReply;
    /**
     * The last request body, decoded from Base64 to text.
     */
    private String mReceived;
    private LicenseServerStandIn mLicenseServer;

    @After
    public void tearDown() throws Exception {
        if (mServer != null) {
            mServer.stop(0);
        }
        if (mLicenseServer != null) {
            // Cleared so later tests do not reach a server that has been stopped.
            System.clearProperty(PPLicenseChecker.PROPERTY_LICENSE_URL);
            mLicenseServer.stop();
        }
        // Static fields outlive a single test, so they are reset here.
        MainActivity.mIsLitePurchased = false;
        AppTesting.reset();
    }

    @Test
    public void activationCodeInSettingsIsRefused() throws Exception {
        mLicenseServer = new LicenseServerStandIn();
        System.setProperty(PPLicenseChecker.PROPERTY_LICENSE_URL, mLicenseServer.getLicenseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("buyer@example.com", "com.google"));
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.frameLayout_SettingFragment);
        Preference accode = settings.findPreference("main_setting_accode_key");
        assertTrue(accode.isEnabled());
        accode.getOnPreferenceClickListener().onPreferenceClick(accode);
        // Runs the posted work so the dialog fragment exists before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment fragment = (DialogFragment) settings.getFragmentManager().findFragmentByTag("active_code");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        int[] parts = {R.id.product_sn1, R.id.product_sn2, R.id.product_sn3, R.id.product_sn4};
        for (int id : parts) {
            ((EditText) dialog.findViewById(id)).setText("AB12");
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView error = (TextView) dialog.findViewById(R.id.active_code_error_message);
        // Polls up to 1000 times at 10 ms, about 10 s, and idles the main looper each round so
        // that results posted to it take effect.
        for (int i = 0; i < 1000 && error.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The licence server has issued no such serial number.
        assertEquals(app.getString(R.string.Menu_active_code_error_sn_not_found), error.getText().toString());
        // A refusal leaves the dialog open, the entry enabled, activation mode 0 and no licence.
        assertTrue(dialog.isShowing());
        assertTrue(accode.isEnabled());
        assertEquals(0, AppPreferenceManager.getInstance().getActivationMode(app));
        assertFalse(MainActivity.mIsLitePurchased);
        assertFalse(ProtectionUtil.checkLicense(app));
    }

    private int check(String aReply) throws Exception {
        mReply = aReply;
        Application app = RuntimeEnvironment.getApplication();
        String data = PPLicenseChecker.getUrlData(PPLicenseChecker.PARAM_CMD_REGISTER, "AB12AB12AB12AB12", "BUYER@EXAMPLE.COM",
                PPLicenseChecker.PARAM_DTYPE_ANDROID, "buyer@example.com");
        // Posts to the local server on the port it was given; the data directory is passed with a
        // trailing separator.
        return new PPLicenseChecker().doServerChecker(app, "http://127.0.0.1:" + mServer.getAddress().getPort() + "/",
                data, "BUYER@EXAMPLE.COM", app.getApplicationInfo().dataDir + File.separator);
    }

    @Test
    public void serverRepliesAreReadAsRefusals() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress() reads back.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The request body arrives as URL-safe Base64; decoding it gives the plain command
            // text.
            mReceived = new String(Base64.getUrlDecoder().decode(body.toByteArray()), "UTF-8");
            byte[] reply = mReply.getBytes("UTF-8");
            // For this server a length of -1 means no response body, so an empty reply sends none.
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        mServer.start();

        // An ng:-21 reply must map to the serial-number error.
        assertEquals(PPLicenseChecker.RET_REGISTER_SN_ERR, check("ng:-21"));
        // The command is key:value lines, each ending in a newline, built from the fields passed
        // in check().
        assertEquals("cmd:register\nsnid:AB12AB12AB12AB12\nhwid:BUYER@EXAMPLE.COM\ndtype:2\nemail:buyer@example.com\n", mReceived);
        // A non-numeric ng code, an empty body and text that is not hex each give an error code.
        assertEquals(PPLicenseChecker.RET_LICENSE_CHECKER_UNKNOW_ERROR, check("ng:xx"));
        assertEquals(PPLicenseChecker.RET_LICENSE_CHECKER_RECEIVE_DATA_NULL_ERROR, check(""));
        assertEquals(PPLicenseChecker.RET_LICENSE_CHECKER_UNKNOW_ERROR, check("not hex"));
        // A hex reply is only required not to read as registered or as already active.
        int licence = check("0A1b2C3d");
        assertNotEquals(PPLicenseChecker.RET_REGISTER_OK, licence);
        assertNotEquals(PPLicenseChecker.RET_QUERY_ACTIVED, licence);
    }
}
