/*
 * Stores two accounts through the app's DAO session, runs the helper's upgrade step from the
 * current schema version to the next on that same database, then reads the accounts back through a
 * fresh session to check that every stored column survives unchanged.
 */
package com.calnovo.videoconference.greendao;

import com.calnovo.videoconference.bean.Account;
import com.calnovo.videoconference.bean.AccountDao;
import com.calnovo.videoconference.bean.DaoMaster;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.calnovo.videoconference.Screens.app;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    @Test
    public void upgradeKeepsTheStoredAccounts() {
        AccountDao dao = app().getDaoSession().getAccountDao();
        for (String username : new String[]{"1001", "1002"}) {
            Account account = new Account();
            account.setAlias("A" + username);
            account.setUsername(username);
            account.setPassword("pw" + username);
            account.setDomain("sip.test");
            // Only 1002 is the default, so each row carries a different flag, and a swapped or
            // reset boolean column shows up in the checks below.
            account.setDefaultRegister(username.equals("1002"));
            dao.insert(account);
        }
        Database db = app().getDaoSession().getDatabase();

        new GreenDaoHelper(app(), "videoconference.db", null).onUpgrade(db, DaoMaster.SCHEMA_VERSION, DaoMaster.SCHEMA_VERSION + 1);

        // A new session starts with an empty identity cache, so the rows come from the upgraded
        // table rather than from the objects inserted above.
        List<Account> kept = new DaoMaster(db).newSession().getAccountDao().queryBuilder()
                .orderAsc(AccountDao.Properties.Id).list();
        assertEquals(2, kept.size());
        assertEquals("1|A1001|1001|pw1001|sip.test|false", line(kept.get(0)));
        assertEquals("2|A1002|1002|pw1002|sip.test|true", line(kept.get(1)));
    }

    private static String line(Account a) {
        return a.getId() + "|" + a.getAlias() + "|" + a.getUsername() + "|" + a.getPassword() + "|" + a.getDomain()
                + "|" + a.getDefaultRegister();
    }
}
