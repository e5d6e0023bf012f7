/*
 * Supplies DialerFragment with data from the SIP layer and the call record database. subscribe
 * asks the view to rebuild its history list, and the view then calls back into getCallRecordList.
 * That query sorts records newest first by date, and getIntegrationList groups them by number
 * while keeping that order. getLastDialNumber is a separate query that takes the record with the
 * highest id.
 */
package com.calnovo.videoconference.contract.dialer;

import com.calnovo.sipcall.sip.ISIP;
import com.calnovo.videoconference.bean.CallRecord;
import com.calnovo.videoconference.bean.CallRecordDao;
import com.calnovo.videoconference.contract.call.CallRecordItem;
import com.calnovo.videoconference.mvp.BasePresenter;
import com.calnovo.videoconference.sip.SIPModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DialerPresenter extends BasePresenter<DialerFragment> {

    DialerPresenter(DialerFragment view) {
        super(view);
    }

    @Override
    public void subscribe() {
        mView.refreshCallRecord();
    }

    @Override
    public void unSubscribe() {

    }

    ISIP.RegisterListener.RegisterState getSipRegisterState() {
        return SIPModel.getSIP(mContext).getRegisterState();
    }

    /**
     * Picks the newest record by id, not by date, so it returns the most recently stored number.
     * With an empty table it returns an empty string.
     */
    String getLastDialNumber() {
        List<CallRecord> callRecords = getDaoSession().getCallRecordDao().queryBuilder().orderDesc(CallRecordDao.Properties.Id)
                .limit(1).list();
        // 无记录时返回空字符串
        if (callRecords.isEmpty()) {
            return "";
        } else {
            return callRecords.get(0).getNumber();
        }
    }

    List<CallRecordItem> getCallRecordList() {
        List<CallRecord> callRecords = getDaoSession().getCallRecordDao().queryBuilder().orderDesc(CallRecordDao.Properties.Date).list();
        return getIntegrationList(callRecords);
    }

    /**
     * Groups keep the order in which each number first appears in the date-sorted input, so the
     * group holding the latest call comes first. Records A at t5, B at t4 and A at t3 become [A:
     * t5, t3] and [B: t4]. Each group is created with one record, so none is empty.
     */
    private ArrayList<CallRecordItem> getIntegrationList(List<CallRecord> callRecords) {
        LinkedHashMap<String, ArrayList<CallRecord>> callRecordsMap = new LinkedHashMap<>();
        // 将callRecords按照号码分组并存放在LinkedHashMap中(为保留顺序),Key为number,Value为CallRecord集合
        for (int i = 0; i < callRecords.size(); i++) {
            if (callRecordsMap.containsKey(callRecords.get(i).getNumber())) {
                callRecordsMap.get(callRecords.get(i).getNumber()).add(callRecords.get(i));
            } else {
                ArrayList<CallRecord> aList = new ArrayList<>();
                aList.add(callRecords.get(i));
                callRecordsMap.put(callRecords.get(i).getNumber(), aList);
            }
        }
        // 将每组CallRecord集合存放在CallRecordItem中
        ArrayList<CallRecordItem> callRecordItemList = new ArrayList<>();
        for (Map.Entry<String, ArrayList<CallRecord>> entry : callRecordsMap.entrySet()) {
            callRecordItemList.add(new CallRecordItem(entry.getValue()));
        }
        return callRecordItemList;
    }
}
