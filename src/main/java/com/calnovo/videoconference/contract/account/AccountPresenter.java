/*
 * Presenter for the account screen. It keeps SIP accounts in the database through the DAO session
 * and drives registration through the shared SIP model. It also reads and writes the codec order
 * strings and the auto-answer flag in local storage. Those storage calls use the fragment's host
 * activity as the context, so they need the fragment to be attached.
 */
package com.calnovo.videoconference.contract.account;

import com.calnovo.videoconference.bean.Account;
import com.calnovo.videoconference.bean.AccountDao;
import com.calnovo.videoconference.model.Model;
import com.calnovo.videoconference.mvp.BasePresenter;
import com.calnovo.videoconference.sip.SIPModel;

import java.util.List;

class AccountPresenter extends BasePresenter<AccountFragment> {
    AccountPresenter(AccountFragment view) {
        super(view);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unSubscribe() {
    }

    /**
     * 加载全部用户
     *
     * @return 账户列表
     */
    List<Account> getAccountList() {
        // Returns every stored account in the DAO's default order.
        return getDaoSession().getAccountDao().loadAll();
    }

    /**
     * 保存用户
     *
     * @param account 用户实体类
     */
    void saveAccount(Account account) {
        // Works as an upsert by primary key: an existing row with this id is updated, and
        // otherwise the account is inserted.
        Account exist = getDaoSession().getAccountDao().load(account.getId());
        if (exist == null) {
            getDaoSession().getAccountDao().insert(account);
        } else {
            getDaoSession().getAccountDao().update(account);
        }
    }

    /**
     * 保存默认注册账户
     *
     * @param account 用户实体类
     */
    void saveAsDefaultAccount(Account account) {

        // Every account flagged as default is unflagged first, so only the given account ends as
        // default. For example, if A and B are flagged and C is saved, A and B end false and C
        // ends true.
        List<Account> accountList = getDaoSession().getAccountDao().queryBuilder()
                .where(AccountDao.Properties.DefaultRegister.eq(true))
                .list();
        //清除原有的默认注册账户
        for (int i = 0; i < accountList.size(); i++) {
            Account exist = accountList.get(i);
            exist.setDefaultRegister(false);
            getDaoSession().getAccountDao().update(exist);
        }

        // Saving through saveAccount means a new account is inserted and an existing one is
        // updated.
        account.setDefaultRegister(true);
        saveAccount(account);
    }

    /**
     * 删除用户
     *
     * @param account 用户实体类
     */
    void deleteAccount(Account account) {
        // Unregistering before the delete keeps the SIP side from holding a registration for a row
        // that no longer exists.
        if (SIPModel.getSIP(mContext).isRegister(account)) {
            SIPModel.getSIP(mContext).unRegister(account);
        }
        getDaoSession().getAccountDao().delete(account);
    }

    /**
     * 注册用户
     *
     * @param account 用户实体类
     */
    void register(Account account) {
        SIPModel.getSIP(mContext).register(account);
    }

    /**
     * 注销用户
     *
     * @param account 用户实体类
     */
    void unRegister(Account account) {
        SIPModel.getSIP(mContext).unRegister(account);
    }

    /**
     * 判断用户是否正在注册或已注册
     *
     * @param account 账户实体类
     * @return 是否已注册
     */
    boolean isRegisteringOrRegistered(Account account) {
        // With no current account nothing is registering, and this check also avoids dereferencing
        // null below.
        if (SIPModel.getSIP(mContext).getCurrentAccount() == null) {
            return false;
        }
        // The match is by id, not by instance, so a freshly loaded copy of the current account
        // still counts.
        return account.getId().equals(SIPModel.getSIP(mContext).getCurrentAccount().getId());
    }

    /**
     * 获取视频编码顺序串
     *
     * @return 视频编码顺序串
     */
    String getVideoCode() {
        // getActivity() returns null once the fragment is detached, so call this only while the
        // fragment is attached.
        return Model.getLocalData().getVideoCode(mView.getActivity());
    }

    /**
     * 获取音频编码顺序串
     *
     * @return 音频编码顺序串
     */
    String getAudioCode() {
        return Model.getLocalData().getAudioCode(mView.getActivity());
    }

    /**
     * 保存音频编码顺序串
     *
     * @param audioCode 音频编码顺序串
     */
    void saveAudioCode(String audioCode) {
        Model.getLocalData().saveAudioCode(mView.getActivity(), audioCode);
    }

    /**
     * 保存视频编码顺序串
     *
     * @param videoCode 视频编码顺序串
     */
    void saveVideoCode(String videoCode) {
        Model.getLocalData().saveVideoCode(mView.getActivity(), videoCode);
    }

    /**
     * @return 是否自动应答
     */
    boolean getAutoAnswer() {
        return Model.getLocalData().getAutoAnswer(mView.getActivity());
    }

    /**
     * 保存是否自动应答
     *
     * @param autoAnswer 是否自动应答
     */
    void saveAutoAnswer(boolean autoAnswer) {
        Model.getLocalData().saveAutoAnswer(mView.getActivity(), autoAnswer);
    }
}
