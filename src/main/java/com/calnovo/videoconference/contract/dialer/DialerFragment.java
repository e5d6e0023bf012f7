/*
 * Shows a number entry field with a list of recent calls, and starts SIP video calls.
 * DialerPresenter supplies the SIP registration state, the last dialed number and the call history
 * grouped by number. refreshCallRecord turns up to ten of those groups into rows, and clicking a
 * row dials its number. A dial press either fills an empty field with the last number or, once
 * registration has succeeded, passes the typed number to dial. dial releases the host activity's
 * camera and then asks SIPCallManager to place the call; the host is cast to MainActivity, so this
 * fragment needs that activity.
 */
package com.calnovo.videoconference.contract.dialer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calnovo.sipcall.sip.ISIP;
import com.calnovo.videoconference.R;
import com.calnovo.videoconference.bean.CallRecord;
import com.calnovo.videoconference.contract.MainActivity;
import com.calnovo.videoconference.contract.call.CallRecordItem;
import com.calnovo.videoconference.mvp.BaseFragment;
import com.calnovo.videoconference.sip.SIPCallManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DialerFragment extends BaseFragment<DialerPresenter> {

    @BindView(R.id.dialer_et_dial_number)
    EditText dialer_et_dial_number;

    @BindView(R.id.dialer_root_call_record)
    LinearLayout dialer_root_call_record;

    /**
     * Holds the groups from the most recent refresh; each call to refreshCallRecord replaces it.
     */
    private List<CallRecordItem> mCallRecordList;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialer, container, false);
    }

    @Override
    public void initView() {
        dialer_et_dial_number.requestFocus();
    }

    /**
     * Redialing takes two presses: with an empty field, the first press only fills in the
     * presenter's last number, and the second press dials it. With no history the presenter
     * returns an empty string, so the field stays empty and nothing is dialed.
     */
    @OnClick(R.id.dialer_iv_dial)
    public void onDialClick() {
        // edittext内容为空时点拨号为播最近一个电话号码
        if (dialer_et_dial_number.getText().toString().isEmpty()) {
            dialer_et_dial_number.setText(mPresenter.getLastDialNumber());
        }
        // 有号码时直接拨号
        else {
            final String strDialNumber = dialer_et_dial_number.getText().toString();
            // The field is cleared before the registration check, so a number typed while the SIP
            // account is not registered is dropped along with the toast.
            dialer_et_dial_number.setText("");
            if (strDialNumber.isEmpty()) {
                showToast(getString(R.string.toast_dial_number_empty));
            } else if (mPresenter.getSipRegisterState() != ISIP.RegisterListener.RegisterState.REGISTER_SUCCESS) {
                showToast(getString(R.string.toast_dial_number_no_server));
            } else {
                dial(strDialNumber);
            }
        }
    }

    /**
     * Rebuilds the history rows from scratch; removeAllViews runs first so that repeated refreshes
     * do not stack duplicate rows.
     */
    @SuppressLint("SetTextI18n")
    void refreshCallRecord() {
        dialer_root_call_record.removeAllViews();
        mCallRecordList = mPresenter.getCallRecordList();
        for (int i = 0; i < mCallRecordList.size(); i++) {
            // Only the first ten groups are shown, so a history with 25 distinct numbers yields
            // ten rows.
            if (i == 10) {
                break;
            } else {
                // Each row shows the first record of its group; the presenter starts every group
                // with one record, so index 0 exists.
                final CallRecord record = mCallRecordList.get(i).getCallRecords().get(0);
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.dialer_item_call_record, dialer_root_call_record, false);
                TextView tvNum = itemView.findViewById(R.id.dialer_item_tv_number);
                TextView tvDate = itemView.findViewById(R.id.dialer_item_tv_date);
                TextView tvCountTime = itemView.findViewById(R.id.dialer_item_tv_status);
                View linearLayout = itemView.findViewById(R.id.dialer_item_root);
                // 号码
                tvNum.setText(record.getNumber());
                // 时间
                tvDate.setText(formatDate(record.getDate()));
                // 点击监听
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dial(record.getNumber());
                    }
                });
                // 持续时间 未接通时才显示“未接通”
                if (record.getPeriod() == 0) {
                    // A period of zero seconds marks a call that never connected, which gets the
                    // fail color and text instead of a duration.
                    tvCountTime.setTextColor(getResources().getColor(R.color.serverStatusRegisterFailColor));
                    tvCountTime.setText(mContext.getString(R.string.dial_mo_fail));
                }
                // 否则显示“通话x分y秒”
                else {
                    tvCountTime.setTextColor(getResources().getColor(R.color.serverStatusRegisterSuccessColor));
                    tvCountTime.setText(mContext.getString(R.string.dial_mo_success, formatCallPeriod(record.getPeriod())));
                }
                dialer_root_call_record.addView(itemView);
                // 有通话记录时向上导航到拨号框
                if (i == 0) {
                    // Only the top row links upward to the dial field, so pressing up on it with a
                    // remote or keypad returns focus to number entry.
                    linearLayout.setNextFocusUpId(R.id.dialer_et_dial_number);
                }
            }
        }
        // 刷新通话记录后焦点回到拨号框
        dialer_et_dial_number.requestFocus();
    }

    /**
     * Picks a label by comparing the record's calendar year and day of year with now. The same day
     * gives HH:mm, one day earlier gives the yesterday string, two days earlier gives the
     * day-before-yesterday string, older days in the same year give month and day, and any other
     * year gives the locale's long date. For example, with today as day 100, a call on day 99
     * yields yesterday.
     */
    private String formatDate(long dateTimeStamp) {
        String result;
        // 获取现在时间
        Calendar cal1 = Calendar.getInstance();
        // 获取通话记录时间
        Calendar cal2 = Calendar.getInstance();
        Date date = new Date(dateTimeStamp);
        cal2.setTime(date);
        // 年份相同则为同年
        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)) {
            // 天数相同则为今天
            if (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", mContext.getResources().getConfiguration().locale);
                result = simpleDateFormat.format(date);
            }
            // 相差一天则为昨天
            else if (cal1.get(Calendar.DAY_OF_YEAR) - 1 == cal2.get(Calendar.DAY_OF_YEAR)) {
                result = mContext.getString(R.string.yesterday);
            }
            // 相差两天则为前天
            else if (cal1.get(Calendar.DAY_OF_YEAR) - 2 == cal2.get(Calendar.DAY_OF_YEAR)) {
                result = mContext.getString(R.string.the_day_before_yesterday);
            }
            // 大于两天显示具体的月份日期
            else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "MM" + mContext.getString(R.string.month) +
                                "dd" + mContext.getString(R.string.day), mContext.getResources().getConfiguration().locale);
                result = simpleDateFormat.format(date);
            }
        }
        // 不同年显示年月日
        else {
            result = DateFormat.getDateInstance(DateFormat.LONG, mContext.getResources().getConfiguration().locale).format(date);
        }
        return result;
    }

    /**
     * Splits the seconds into the largest units needed: 59 gives 59 seconds, 125 gives 2 minutes 5
     * seconds, and 3725 gives 1 hour (3725 / 3600), 2 minutes (125 / 60) and 5 seconds.
     */
    private String formatCallPeriod(int seconds) {
        String result;
        if (seconds < 60) {
            result = seconds + " " + mContext.getString(R.string.second);
        } else if (seconds < 60 * 60) {
            result = seconds / 60 + " " + mContext.getString(R.string.minute) + " " + seconds % 60 + " " + mContext.getString(R.string.second);
        } else {
            result = seconds / 60 / 60 + " " + mContext.getString(R.string.hour) +
                    " " + seconds % 3600 / 60 + " " + mContext.getString(R.string.minute) +
                    " " + seconds % 3600 % 60 + " " + mContext.getString(R.string.second);
        }
        return result;
    }

    /**
     * Both the dial button and the history rows use this. The host activity's camera is released
     * before SIPCallManager starts the video call to the number.
     */
    private void dial(String number) {
        ((MainActivity) getActivity()).releaseCamera();
        SIPCallManager.getInstance().videoCall(getActivity(), number);
    }


}
