package com.calnovo.videoconference.contract.call;

import android.content.Intent;
import android.widget.TextView;

import com.calnovo.videoconference.R;
import com.calnovo.videoconference.SipTestBase;
import com.calnovo.videoconference.bean.Account;
import com.calnovo.videoconference.contract.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CallTest extends SipTestBase {

    @Test
    public void callScreenShowsRemoteAccountNameFromServer() throws Exception {
        Account account = account("1001", "secret1001");
        account.setDefaultRegister(true);
        app().getDaoSession().getAccountDao().insert(account);
        final MainActivity main = startMain().get();
        waitFor(10, () -> ((TextView) main.findViewById(R.id.main_tv_sip_server_status)).getText().toString().equals(registered("1001")));

        Intent intent = new Intent(main, CallActivity.class).putExtra("intent_extra_call_number", "1002");
        final CallActivity call = Robolectric.buildActivity(CallActivity.class, intent).create().get();
        waitFor(10, () -> ((TextView) call.findViewById(R.id.call_tv_remote_account_name)).getText().toString().equals("Alice Lin"));
    }
}
