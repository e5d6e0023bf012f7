/*
 * Drives the account screen of MainActivity through its views under Robolectric. Accounts are
 * written straight to the DAO store after launch. Each test builds its own rows, opens the account
 * menu item and, after clicks on save, delete, the account picker and the codec dialogs, checks
 * the form fields, the toasts and the stored rows. Rows are numbered from 1 in insertion order,
 * which the reload of row 1 and the index checks rely on.
 */
package com.calnovo.videoconference.contract;

import android.widget.EditText;

import com.calnovo.videoconference.R;
import com.calnovo.videoconference.bean.Account;
import com.calnovo.videoconference.bean.AccountDao;
import com.calnovo.videoconference.model.Model;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.calnovo.videoconference.Screens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {

    private static AccountDao dao() {
        return app().getDaoSession().getAccountDao();
    }

    /** Called after launch, so MainActivity's start does not register a default account. */
    private static void account(String alias, String username, boolean isDefault) {
        Account account = new Account();
        account.setAlias(alias);
        account.setUsername(username);
        // Passwords follow the pattern "pw" + username, which the picker test reads back as
        // pw1001.
        account.setPassword("pw" + username);
        account.setDomain("sip.test");
        account.setDefaultRegister(isDefault);
        dao().insert(account);
    }

    /**
     * Sets the text directly, without clicks or key events.
     */
    private static void type(MainActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void assertForm(MainActivity a, String title, String username) {
        assertEquals(title, text(a, R.id.account_tv_multi_selection_sip_account));
        assertEquals(username, text(a, R.id.account_et_username));
    }

    @Test
    public void saveStoresTheTypedAccountAndRefusesAnEmptyUsername() throws Exception {
        MainActivity a = launch();
        account("Home", "1001", true);
        account("Lab", "1002", false);
        open(a, ACCOUNT);
        SwitchButton save = a.findViewById(R.id.account_switch_save);
        // The default account is shown when the screen opens.
        assertForm(a, "Home", "1001");

        // An empty username is refused: a toast appears, focus goes back to the field and the
        // switch ends unchecked.
        type(a, R.id.account_et_username, "");
        click(save);
        assertEquals("Username is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.account_et_username).isFocused());
        assertFalse(save.isChecked());

        // Saving the shown account updates its row, and it stays shown.
        type(a, R.id.account_et_username, "1001");
        type(a, R.id.account_et_password, "changed");
        click(save);
        // The switch going back to unchecked marks the end of the save, so the test waits for it
        // in real time.
        waitFor(5, () -> !save.isChecked());
        assertEquals("Account saved", ShadowToast.getTextOfLatestToast());
        assertForm(a, "Home", "1001");
        // detachAll drops the session's cached entities, so load reads row 1 from the database
        // instead of returning the cached object.
        dao().detachAll();
        assertEquals("changed", dao().load(1L).getPassword());

        click(a.findViewById(R.id.account_root_multi_selection_sip_account));
        // Index 2 comes after the two stored accounts: the create-new entry.
        pick(R.id.common_root_single_choice_item, 2);
        type(a, R.id.account_et_alias, "Office");
        type(a, R.id.account_et_username, "1003");
        type(a, R.id.account_et_password, "secret");
        type(a, R.id.account_et_domain, "sip.test");
        click(save);
        waitFor(5, () -> !save.isChecked());
        assertForm(a, "Office", "1003");
        List<Account> stored = dao().loadAll();
        // A third row rather than an update of the second, and it is last in load order.
        assertEquals(3, stored.size());
        Account office = stored.get(2);
        assertEquals("Office|1003|secret|sip.test", office.getAlias() + "|" + office.getUsername()
                + "|" + office.getPassword() + "|" + office.getDomain());
    }

    @Test
    public void accountDialogPicksAnAccountOrCreateNew() throws Exception {
        MainActivity a = launch();
        account("Office", "1001", false);
        account("", "1002", false);
        open(a, ACCOUNT);
        // Neither row is the default, so the form shows the last one, and an empty alias falls
        // back to the username as the title.
        assertForm(a, "1002", "1002");

        click(a.findViewById(R.id.account_root_multi_selection_sip_account));
        pick(R.id.common_root_single_choice_item, 0);
        assertForm(a, "Office", "1001");
        assertEquals("pw1001", text(a, R.id.account_et_password));

        click(a.findViewById(R.id.account_root_multi_selection_sip_account));
        pick(R.id.common_root_single_choice_item, 2);
        // Create new clears the fields, the domain included.
        assertForm(a, "Create new account", "");
        assertEquals("", text(a, R.id.account_et_domain));
    }

    @Test
    public void deleteShowsTheDefaultOrLastAccountOrTheEmptyForm() throws Exception {
        MainActivity a = launch();
        account("Office", "1002", true);
        account("Lab", "1003", false);
        open(a, ACCOUNT);
        SwitchButton delete = a.findViewById(R.id.account_switch_delete);
        assertForm(a, "Office", "1002");

        // Deleting the shown default leaves Lab, which the form then shows.
        click(delete);
        waitFor(5, () -> !delete.isChecked());
        assertEquals("Account deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dao().loadAll().size());
        assertForm(a, "Lab", "1003");

        click(delete);
        waitFor(5, () -> !delete.isChecked());
        assertTrue(dao().loadAll().isEmpty());
        // With no rows left, the form falls back to create new.
        assertForm(a, "Create new account", "");
    }

    @Test
    public void codecChoiceIsSavedAndAnEmptyChoiceRefused() throws Exception {
        MainActivity a = launch();
        open(a, ACCOUNT);

        click(a.findViewById(R.id.account_root_multi_selection_audio_code));
        pick(R.id.common_root_multi_choice_item, 2);
        pick(R.id.common_root_multi_choice_item, 0);
        // OK applies the choice to both the label and the stored setting.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.common_tv_dialog_ok));
        assertEquals("pcmu,g722", text(a, R.id.account_tv_multi_selection_audio_code));
        assertEquals("pcmu,g722", Model.getLocalData().getAudioCode(a));

        click(a.findViewById(R.id.account_root_multi_selection_video_code));
        // Row 0 is h264, the only video codec selected, so toggling it leaves nothing chosen; OK
        // is refused with a toast and the old choice stays.
        pick(R.id.common_root_multi_choice_item, 0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.common_tv_dialog_ok));
        assertEquals("Choose at least one video codec", ShadowToast.getTextOfLatestToast());
        assertEquals("h264", text(a, R.id.account_tv_multi_selection_video_code));
        assertEquals("h264", Model.getLocalData().getVideoCode(a));
    }

    @Test
    public void autoAnswerSwitchIsSaved() throws Exception {
        MainActivity a = launch();
        open(a, ACCOUNT);
        // The switch stores its state on click, with no separate save step.
        click(a.findViewById(R.id.account_switch_auto_answer_call));
        assertTrue(Model.getLocalData().getAutoAnswer(a));
    }
}
