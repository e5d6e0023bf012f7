/*
 * Screen for editing SIP accounts, codec choices and the auto-answer setting. mAccountList and
 * mCurrentAccount are the shared state: the refresh methods reload the list from the presenter and
 * pick the current account, and showAccountInfo or showAccountEmpty copy that choice into the
 * form. The save and delete switches act as buttons. Each one runs presenter work on a background
 * thread behind a progress dialog, then refreshes the form and resets itself on the main thread.
 * The active switch registers or unregisters the current account. The codec pickers save
 * comma-joined selections, and the left menu decides which of the three panels is visible.
 */
package com.calnovo.videoconference.contract.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.kyleduo.switchbutton.SwitchButton;
import com.calnovo.videoconference.R;
import com.calnovo.videoconference.bean.Account;
import com.calnovo.videoconference.common.utils.UIUtils;
import com.calnovo.videoconference.model.Model;
import com.calnovo.videoconference.mvp.BaseFragment;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AccountFragment extends BaseFragment<AccountPresenter> {

    @BindView(R.id.account_left_menu_list)
    LinearLayout account_left_menu_list;
    @BindView(R.id.account_root_normal)
    View account_root_normal;
    @BindView(R.id.account_root_code)
    View account_root_code;
    @BindView(R.id.account_root_call)
    View account_root_call;
    @BindView(R.id.account_tv_multi_selection_audio_code)
    TextView account_tv_multi_selection_audio_code;
    @BindView(R.id.account_tv_multi_selection_video_code)
    TextView account_tv_multi_selection_video_code;
    @BindView(R.id.account_tv_multi_selection_sip_account)
    TextView account_tv_multi_selection_sip_account;

    @BindView(R.id.account_et_alias)
    EditText account_et_alias;
    @BindView(R.id.account_et_username)
    EditText account_et_username;
    @BindView(R.id.account_et_password)
    EditText account_et_password;
    @BindView(R.id.account_et_domain)
    EditText account_et_domain;

    @BindView(R.id.account_switch_delete)
    SwitchButton account_switch_delete;
    @BindView(R.id.account_switch_active)
    SwitchButton account_switch_active;
    @BindView(R.id.account_switch_save)
    SwitchButton account_switch_save;

    @BindView(R.id.account_switch_auto_answer_call)
    SwitchButton account_switch_auto_answer_call;

    /**
     * The list last loaded from the presenter. Indexes in the account picker map straight onto it,
     * and index size() stands for "create new".
     */
    private List<Account> mAccountList;
    /**
     * The account whose fields the form shows. Null means the form describes a new account, which
     * a save then creates.
     */
    private Account mCurrentAccount;

    /**
     * One field is shared by the save and delete dialogs, so the delete path first closes any
     * dialog still showing before it replaces the field.
     */
    private ProgressDialog mSaveAccountProgressDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void initView() {
        // The account data is filled in before the switch listeners below are attached. The fill
        // also uses no-event setters, so loading the form never triggers a register, save or
        // delete.
        initLeftMenuOptions();
        refreshAccountData();
        initAudioVideoCode();

        account_switch_save.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton btn, boolean checked) {
                // The switch works as a push button: only turning it on starts a save. Turning it
                // off, which the code does after each attempt, returns here without doing
                // anything.
                if (!checked) {
                    return;
                }
                String alias = account_et_alias.getText().toString();
                String username = account_et_username.getText().toString();
                String password = account_et_password.getText().toString();
                String domain = account_et_domain.getText().toString();

                // Fields are checked in the order username, password, domain. The first empty one
                // gets a toast and the focus, and the switch is turned back off, which re-enters
                // this listener with false and returns at once. Alias may stay empty.
                if (username.isEmpty()) {
                    //提示
                    Toast.makeText(mContext, R.string.account_toast_username_empty, Toast.LENGTH_SHORT).show();
                    account_et_username.requestFocus();
                    btn.setChecked(false);
                    return;
                } else if (password.isEmpty()) {
                    //提示
                    Toast.makeText(mContext, R.string.account_toast_password_empty, Toast.LENGTH_SHORT).show();
                    account_et_password.requestFocus();
                    btn.setChecked(false);
                    return;
                } else if (domain.isEmpty()) {
                    //提示
                    Toast.makeText(mContext, R.string.account_toast_domain_empty, Toast.LENGTH_SHORT).show();
                    account_et_domain.requestFocus();
                    btn.setChecked(false);
                    return;
                }

                // When the form shows a new account, a fresh Account is created here. The same
                // object is then filled in and passed to saveAccount, so after a save it is the
                // account that stays shown.
                if (mCurrentAccount == null) {
                    mCurrentAccount = new Account();
                }
                mCurrentAccount.setAlias(alias);
                mCurrentAccount.setUsername(username);
                mCurrentAccount.setPassword(password);
                mCurrentAccount.setDomain(domain);

                // The last two arguments make the dialog determinate and not cancelable, so only
                // onNext or onError can close it.
                mSaveAccountProgressDialog = ProgressDialog.show(mContext, "", getString(R.string.account_dialog_account_save), false, false);
                mSaveAccountProgressDialog.show();

                // The save runs on the io scheduler. The one-second delay only holds back the
                // success result, so the dialog stays up for at least about a second. delay does
                // not hold back errors, so a failure reaches onError at once.
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        // An exception thrown by saveAccount is passed by Observable.create to
                        // onError instead of crashing the background thread.
                        mPresenter.saveAccount(mCurrentAccount);
                        e.onNext(true);
                        e.onComplete();
                    }
                }).delay(1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Boolean>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Boolean value) {
                                if (value) {
                                    Toast.makeText(mContext, R.string.account_dialog_save_success, Toast.LENGTH_SHORT).show();
                                    // The saved account, inserted or updated, stays shown.
                                    refreshAccountDataShowSave();
                                }
                                // The no-event setter resets the switch without calling the
                                // listener again, so no second save starts.
                                account_switch_save.setCheckedImmediatelyNoEvent(false);
                                mSaveAccountProgressDialog.dismiss();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // An error closes the dialog, tells the user and turns the switch
                                // back off.
                                if (mSaveAccountProgressDialog != null && mSaveAccountProgressDialog.isShowing()) {
                                    mSaveAccountProgressDialog.dismiss();
                                }
                                Toast.makeText(mContext, R.string.account_toast_save_fail, Toast.LENGTH_SHORT).show();
                                account_switch_save.setCheckedImmediatelyNoEvent(false);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });

        account_switch_active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // With no current account, the toast differs by whether any accounts exist at
                    // all. The switch is then reset silently and nothing is registered.
                    if (mCurrentAccount == null) {
                        if (mAccountList == null || mAccountList.isEmpty()) { //账户空
                            Toast.makeText(mContext, R.string.account_toast_active_disable_no_account, Toast.LENGTH_SHORT).show();
                        } else {
                            //提示 请创建账号
                            Toast.makeText(mContext, R.string.account_toast_active_disable_current_create_new, Toast.LENGTH_SHORT).show();
                        }
                        account_switch_active.setCheckedImmediatelyNoEvent(false);
                        return;
                    }

                    // Marking the account as default makes refreshAccountData select it, and it is
                    // the account MainPresenter.registerServer registers.
                    mPresenter.register(mCurrentAccount);
                    mPresenter.saveAsDefaultAccount(mCurrentAccount);
                } else {
                    // Turning the switch off while the form shows a new account does nothing.
                    if (mCurrentAccount != null) {
                        mPresenter.unRegister(mCurrentAccount);
                    }
                }
            }
        });

        account_switch_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // Like save, only turning the switch on acts. The code resets it after each
                // attempt.
                if (!isChecked) {
                    return;
                }
                if (mSaveAccountProgressDialog != null && mSaveAccountProgressDialog.isShowing()) {
                    mSaveAccountProgressDialog.dismiss();
                }
                mSaveAccountProgressDialog = ProgressDialog.show(mContext, "", getString(R.string.account_dialog_account_delete), false, false);
                mSaveAccountProgressDialog.show();

                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        // An exception from deleteAccount goes to onError in the same way as in
                        // the save path.
                        mPresenter.deleteAccount(mCurrentAccount);
                        e.onNext(true);
                        e.onComplete();
                    }
                }).delay(1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Boolean>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Boolean value) {
                                if (value) {
                                    Toast.makeText(mContext, R.string.account_dialog_delete_success, Toast.LENGTH_SHORT).show();
                                    // After a delete, refreshAccountData selects the default
                                    // account, else the last one remaining, else an empty form.
                                    refreshAccountData();
                                }
                                account_switch_delete.setCheckedImmediatelyNoEvent(false);
                                mSaveAccountProgressDialog.dismiss();
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (mSaveAccountProgressDialog != null && mSaveAccountProgressDialog.isShowing()) {
                                    mSaveAccountProgressDialog.dismiss();
                                }
                                Toast.makeText(mContext, R.string.account_toast_delete_fail, Toast.LENGTH_SHORT).show();
                                // The list is reloaded on failure too, so the form matches what is
                                // actually stored.
                                refreshAccountData();
                                account_switch_delete.setCheckedImmediatelyNoEvent(false);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });

        // The stored value is shown without an event, so opening the screen writes nothing back.
        // After that, every toggle is saved at once.
        account_switch_auto_answer_call.setCheckedImmediatelyNoEvent(mPresenter.getAutoAnswer());
        account_switch_auto_answer_call.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mPresenter.saveAutoAnswer(isChecked);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initLeftMenuOptions() {

        ArrayList<UIUtils.MenuOptionsItem> leftMenuOptionsList = new ArrayList<>();

        leftMenuOptionsList.add(new UIUtils.MenuOptionsItem(getString(R.string.account_options_normal),
                new UIUtils.MenuOptionsItemFocusedListener() {

                    @Override
                    public void onFocused() {
                        focusNormalMenu();
                    }
                }));

        leftMenuOptionsList.add(new UIUtils.MenuOptionsItem(getString(R.string.account_options_code),
                new UIUtils.MenuOptionsItemFocusedListener() {

                    @Override
                    public void onFocused() {
                        focusCodeMenu();
                    }
                }));

        leftMenuOptionsList.add(new UIUtils.MenuOptionsItem(getString(R.string.account_options_call),
                new UIUtils.MenuOptionsItemFocusedListener() {

                    @Override
                    public void onFocused() {
                        focusCallMenu();
                    }
                }));

        // Focusing a menu item calls its listener, which switches the visible panel.
        UIUtils.showLeftMenu(leftMenuOptionsList, account_left_menu_list, getActivity());
    }

    private void initAudioVideoCode() {
        // Both labels show the stored codec strings exactly as saved, comma-joined by the pickers
        // below.
        account_tv_multi_selection_audio_code.setText(mPresenter.getAudioCode());
        account_tv_multi_selection_video_code.setText(mPresenter.getVideoCode());
    }

    private void refreshAccountData() {
        mAccountList = mPresenter.getAccountList();

        // If several accounts are flagged as default, the last flagged one in the list wins. If
        // none is flagged, the last account is used. For example, [A, B(default), C] gives B, and
        // [A, B, C] gives C.
        if (mAccountList == null || mAccountList.isEmpty()) {
            showAccountEmpty();
        } else {
            mCurrentAccount = null;
            for (int i = 0; i < mAccountList.size(); i++) {
                if (mAccountList.get(i).getDefaultRegister()) {
                    mCurrentAccount = mAccountList.get(i);
                }
            }
            if (mCurrentAccount == null) {
                mCurrentAccount = mAccountList.get(mAccountList.size() - 1);
            }
            showAccountInfo();
        }
    }

    /**
     * 保存账户的情况下刷新显示，显示刚才保存的账户
     */
    private void refreshAccountDataShowSave() {
        mAccountList = mPresenter.getAccountList();

        if (mAccountList == null || mAccountList.isEmpty()) {
            showAccountEmpty();
        } else {
            // Unlike refreshAccountData, the default flag is ignored here: mCurrentAccount is the
            // account just saved.
            showAccountInfo();
        }
    }

    private void showAccountEmpty() {
        // Clearing mCurrentAccount makes the next save create a new account. The delete switch is
        // made unclickable and the active switch is turned off silently.
        mCurrentAccount = null;
        account_tv_multi_selection_sip_account.setText(R.string.account_create_new);
        account_et_alias.setText("");
        account_et_username.setText("");
        account_et_password.setText("");
        account_et_domain.setText("");
        account_switch_delete.setClickable(false);
        account_switch_active.setCheckedImmediatelyNoEvent(false);
    }

    private void showAccountInfo() {
        account_tv_multi_selection_sip_account.setText(mCurrentAccount.getName());
        // A null alias becomes an empty string. The other fields are set exactly as stored.
        account_et_alias.setText(mCurrentAccount.getAlias() == null ? "" : mCurrentAccount.getAlias() );
        account_et_username.setText(mCurrentAccount.getUsername());
        account_et_password.setText(mCurrentAccount.getPassword());
        account_et_domain.setText(mCurrentAccount.getDomain());
        account_switch_delete.setClickable(true);

        // The active switch mirrors the SIP state for this account, set silently so it does not
        // register it again.
        if (mPresenter.isRegisteringOrRegistered(mCurrentAccount)) {
            account_switch_active.setCheckedImmediatelyNoEvent(true);
        } else {
            account_switch_active.setCheckedImmediatelyNoEvent(false);
        }
    }

    /**
     * Each focus method leaves exactly one of the three panels visible.
     */
    private void focusNormalMenu() {
        account_root_normal.setVisibility(View.VISIBLE);
        account_root_code.setVisibility(View.GONE);
        account_root_call.setVisibility(View.GONE);
    }

    private void focusCodeMenu() {
        account_root_normal.setVisibility(View.GONE);
        account_root_code.setVisibility(View.VISIBLE);
        account_root_call.setVisibility(View.GONE);
    }

    private void focusCallMenu() {
        account_root_normal.setVisibility(View.GONE);
        account_root_code.setVisibility(View.GONE);
        account_root_call.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.account_root_multi_selection_audio_code)
    public void onAudioCodeClick() {
        String[] audioCode = getResources().getStringArray(R.array.config_array_audio_code);

        // An entry starts checked when the stored audio codec value contains its name. The stored
        // value is read again for each entry.
        Boolean[] audioCodeEnable = new Boolean[audioCode.length];
        for (int i = 0; i < audioCode.length; i++) {
            audioCodeEnable[i] = Model.getLocalData().getAudioCode(getActivity()).contains(audioCode[i]);
        }

        UIUtils.showMultiChoiceFocusedDialog(getActivity(), getString(R.string.account_right_item_audio_code), audioCode, audioCodeEnable, new UIUtils.OnMultiChoiceFocusedListener() {

            @Override
            public void onClickOk(ArrayList<String> dataSelect) {
                // An empty selection is rejected with a toast. The label and the stored value stay
                // unchanged.
                if (dataSelect.isEmpty()) {
                    showToast(getString(R.string.toast_no_audio_code));
                    return;
                }
                // The selections are joined with a trailing comma each, and the last comma is then
                // removed: ["a", "b"] becomes "a,b," and then "a,b". The list is never empty at
                // this point, so deleteCharAt has a character to remove.
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < dataSelect.size(); i++) {
                    stringBuilder.append(dataSelect.get(i)).append(",");
                }
                stringBuilder = stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                account_tv_multi_selection_audio_code.setText(stringBuilder.toString());
                mPresenter.saveAudioCode(stringBuilder.toString());
            }

            @Override
            public void onClickCancel(ArrayList<String> dataSelect) {
            }

        });
    }

    @OnClick(R.id.account_root_multi_selection_video_code)
    public void onVideoCodeClick() {
        String[] videoCode = getResources().getStringArray(R.array.config_array_video_code);

        // Preselection works as in onAudioCodeClick, against the stored video codec value.
        Boolean[] videoCodeEnable = new Boolean[videoCode.length];
        for (int i = 0; i < videoCode.length; i++) {
            videoCodeEnable[i] = Model.getLocalData().getVideoCode(getActivity()).contains(videoCode[i]);
        }

        UIUtils.showMultiChoiceFocusedDialog(getActivity(), getString(R.string.account_right_item_video_code), videoCode, videoCodeEnable, new UIUtils.OnMultiChoiceFocusedListener() {
            @Override
            public void onClickOk(ArrayList<String> dataSelect) {
                if (dataSelect.isEmpty()) {
                    showToast(getString(R.string.toast_no_video_code));
                    return;
                }
                // The same join as for audio codecs, for example ["x"] gives "x," and then "x".
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < dataSelect.size(); i++) {
                    stringBuilder.append(dataSelect.get(i)).append(",");
                }
                stringBuilder = stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                account_tv_multi_selection_video_code.setText(stringBuilder.toString());
                mPresenter.saveVideoCode(stringBuilder.toString());
            }

            @Override
            public void onClickCancel(ArrayList<String> dataSelect) {
            }
        });
    }

    @OnClick(R.id.account_root_multi_selection_sip_account)
    public void onSelectSIPAccount() {
        // With no stored accounts the picker is not shown. The form is already the empty "create
        // new" state.
        if (mAccountList == null || mAccountList.isEmpty()) {
            return;
        }
        ArrayList<String> accountNamesList = new ArrayList<>();
        for (int i = 0; i < mAccountList.size(); i++) {
            accountNamesList.add(mAccountList.get(i).getName());
        }
        // The extra last entry means a picked index equal to mAccountList.size() stands for
        // "create new".
        accountNamesList.add(getString(R.string.account_create_new));

        int selectPosition;
        // The preselected row is "create new" when the form shows a new account. Otherwise it is
        // the row whose id equals the current account's id, or -1 if no id matches.
        if (mCurrentAccount == null) {
            selectPosition = mAccountList.size();
        } else {
            selectPosition = -1;
            for (int i = 0; i < mAccountList.size(); i++) {
                if (mCurrentAccount.getId().equals(mAccountList.get(i).getId())) {
                    selectPosition = i;
                }
            }
        }

        UIUtils.showSingleChoiceFocusedDialog(mContext, getString(R.string.account_select), accountNamesList.toArray(new String[0]), selectPosition, new UIUtils.OnSingleChoiceFocusedListener() {
            @Override
            public void onClick(int which) {
                // Picking an account only shows it. It becomes the default only when the active
                // switch is turned on.
                if (which == mAccountList.size()) { //新建账户
                    showAccountEmpty();
                } else {
                    mCurrentAccount = mAccountList.get(which);
                    showAccountInfo();
                }
            }
        });
    }
}
