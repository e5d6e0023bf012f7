/*
 * Gives every caller the one BareSIPImpl as its ISIP; the context is not read.
 */
package com.calnovo.videoconference.sip;

import android.content.Context;

import com.calnovo.sipcall.sip.ISIP;

public class SIPModel {

    public static ISIP getSIP(Context context) {
        return BareSIPImpl.getInstance();
    }


}
