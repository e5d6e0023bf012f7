/*
 * Registration tests that run the app against the in-process SIP server held in server. Accounts
 * are inserted into the database before launch. Each test follows the server status texts the main
 * screen reports, gathered by statusTexts, while turning the account page's active switch. The
 * cases are registration at start for a default account, register then unregister from the switch,
 * a wrong password, activation with no account, and re-registration after the server restarts.
 */
package com.calnovo.videoconference.contract;

import com.calnovo.videoconference.R;
import com.calnovo.videoconference.SipTestBase;
import com.calnovo.videoconference.bean.Account;
import com.evvonia.SipManager;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.server.Server;

import static com.calnovo.videoconference.Screens.launch;
import static com.calnovo.videoconference.Screens.app;
import static com.calnovo.videoconference.Screens.open;
import static com.calnovo.videoconference.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegistrationTest extends SipTestBase {

    /**
     * Opens page 0 of the main screen and returns the active switch found on it.
     */
    private static SwitchButton activeSwitch(MainActivity main) {
        open(main, 0);
        return main.findViewById(R.id.account_switch_active);
    }

    @Test
    public void storedDefaultAccountRegistersAtStart() throws Exception {
        registeredMain();
        // registeredMain must end with 1001 registered on the server, with no switch touched in
        // this test.
        assertTrue(server.isRegistered("1001"));
    }

    @Test
    public void activeSwitchRegistersThenUnregisters() throws Exception {
        app().getDaoSession().getAccountDao().insert(account("1001", "secret1001"));
        MainActivity main = launch();
        List<String> texts = statusTexts(main);
        SwitchButton active = activeSwitch(main);
        active.setChecked(true);
        // The exact list check below shows that only two statuses came out, in this order:
        // registering, then registered.
        waitFor(10, () -> texts.contains(registered("1001")));
        assertEquals(Arrays.asList(app().getString(R.string.main_server_registering), registered("1001")), texts);
        // Turning the switch on also stores the account as the default to register.
        assertTrue(app().getDaoSession().getAccountDao().loadAll().get(0).getDefaultRegister());

        active.setChecked(false);
        waitFor(10, () -> texts.contains(app().getString(R.string.main_server_unregister)));
        // Unregistering is checked both on screen and on the server side.
        waitFor(10, () -> !server.isRegistered("1001"));
    }

    @Test
    public void wrongPasswordFails() throws Exception {
        app().getDaoSession().getAccountDao().insert(account("1001", "wrong"));
        MainActivity main = launch();
        // With the re-register count max at 0, the expected list holds just the registering text
        // and then the failure text.
        SipManager.getInstance().setReRegisterCountMax(0);
        List<String> texts = statusTexts(main);
        activeSwitch(main).setChecked(true);
        waitFor(10, () -> texts.contains(app().getString(R.string.main_server_register_fail)));
        assertEquals(Arrays.asList(app().getString(R.string.main_server_registering), app().getString(R.string.main_server_register_fail)), texts);
    }

    @Test
    public void activeSwitchWithoutAccountToasts() throws Exception {
        SwitchButton active = activeSwitch(launch());
        active.setChecked(true);
        // With no account stored, the switch is refused: a toast names the reason and the switch
        // is turned back off.
        assertEquals(app().getString(R.string.account_toast_active_disable_no_account), ShadowToast.getTextOfLatestToast());
        assertFalse(active.isChecked());
    }

    @Test
    public void lostRegistrationIsRetriedAtTheSetInterval() throws Exception {
        Account account = account("1001", "secret1001");
        account.setDefaultRegister(true);
        app().getDaoSession().getAccountDao().insert(account);
        MainActivity main = launch();
        // Interval 30 and one retry: the server comes back at once, yet the second registered
        // status must not come before about 29 s have passed.
        SipManager.getInstance().setReRegisterInterval(30);
        SipManager.getInstance().setReRegisterCountMax(1);
        List<String> texts = statusTexts(main);
        waitFor(10, () -> texts.contains(registered("1001")));

        server.stop();
        long lost = System.currentTimeMillis();
        // A new server from the same users file replaces the stopped one, which held the
        // registration; the wait below allows up to 40 s for the second registered status.
        server = new Server(Paths.get("stubs/users.txt"));
        server.start(DOMAIN, Server.SIP_PORT);
        waitFor(40, () -> Collections.frequency(texts, registered("1001")) == 2);
        // 29000 ms, one second under the 30 s interval, allows for timing jitter.
        assertTrue(System.currentTimeMillis() - lost >= 29000);
        assertTrue(server.isRegistered("1001"));
    }
}
