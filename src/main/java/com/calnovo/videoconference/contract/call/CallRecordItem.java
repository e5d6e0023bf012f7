/*
 * Holds a list of call records; the constructor keeps the given list and the getter returns that
 * same list, not a copy.
 */
package com.calnovo.videoconference.contract.call;

import com.calnovo.videoconference.bean.CallRecord;

import java.util.ArrayList;

public class CallRecordItem {
    private ArrayList<CallRecord> callRecords;

    public CallRecordItem(ArrayList<CallRecord> callRecords) {
        this.callRecords = callRecords;
    }

    public ArrayList<CallRecord> getCallRecords() {
        return callRecords;
    }
}
