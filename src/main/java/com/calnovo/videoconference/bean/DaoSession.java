/*
 * Gives each session its own copies of the DAO configs, so identity caches are not shared between
 * sessions. It then builds the two DAOs and registers each under its entity class.
 * AbstractDaoSession's generic insert, update and load calls use that registration to find the
 * right DAO.
 */
package com.calnovo.videoconference.bean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * DAO session, in greenDAO's generated form.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig accountDaoConfig;
    private final DaoConfig callRecordDaoConfig;

    private final AccountDao accountDao;
    private final CallRecordDao callRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope sets the scope on this session's copy only. The
        // master's config stays untouched for later sessions.
        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);

        callRecordDaoConfig = daoConfigMap.get(CallRecordDao.class).clone();
        callRecordDaoConfig.initIdentityScope(type);

        accountDao = new AccountDao(accountDaoConfig, this);
        callRecordDao = new CallRecordDao(callRecordDaoConfig, this);

        registerDao(Account.class, accountDao);
        registerDao(CallRecord.class, callRecordDao);
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    public CallRecordDao getCallRecordDao() {
        return callRecordDao;
    }

}
