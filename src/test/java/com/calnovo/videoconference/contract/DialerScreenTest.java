/*
 * Robolectric tests of the dialer screen, driven by call records written straight to the database
 * before the screen opens. One test checks that the dial button fills an empty number box with the
 * latest record's number. A second press, with no account registered, shows a toast, clears the
 * box and starts nothing. The other test stores thirteen records and checks the recent-calls list:
 * ten rows, newest first, each with a date label chosen by age and a duration or not-connected
 * status.
 */
package com.calnovo.videoconference.contract;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnovo.videoconference.R;
import com.calnovo.videoconference.bean.CallRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static com.calnovo.videoconference.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialerScreenTest {

    /**
     * Moves the current local time back by whole calendar days, so 0 is now and 1 is the same
     * clock time yesterday; the expected date labels rest on this.
     */
    private static long daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -days);
        return cal.getTimeInMillis();
    }

    /**
     * Inserts one call record through the app's DAO; period is the call length in seconds, and 0
     * shows as not connected in the list checks below.
     */
    private static void record(String number, long date, int period) {
        CallRecord record = new CallRecord();
        record.setNumber(number);
        record.setDate(date);
        record.setPeriod(period);
        app().getDaoSession().getCallRecordDao().insert(record);
    }

    @Test
    public void dialLastNumberOnEmptyBoxThenToastWithoutServer() throws Exception {
        MainActivity a = launch();
        // 2002 is dated today, so it is the latest record and the one the empty-box press must
        // recall.
        record("2001", daysAgo(1), 30);
        record("2002", daysAgo(0), 12);
        open(a, DIAL);
        View dial = a.findViewById(R.id.dialer_iv_dial);

        // With the box empty, this press recalls the last number instead of dialing.
        click(dial);
        assertEquals("2002", text(a, R.id.dialer_et_dial_number));

        // Now the box holds a number but nothing is registered, so the call is refused: the toast
        // appears, the box is cleared and no call screen is started.
        click(dial);
        assertEquals("Not registered with the server", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.dialer_et_dial_number));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void recentCallsShowTenNumbersLatestFirstWithDateAndDuration() throws Exception {
        MainActivity a = launch();
        // Twelve ages in days; 800 and above put the last eight numbers more than two years back,
        // in an earlier calendar year, so they take the long date form.
        int[] days = {0, 1, 2, 3, 800, 801, 802, 803, 804, 805, 806, 807};
        String[] status = {"Duration 1 min 5 s", "Not connected", "Duration 1 h 2 min 5 s", "Duration 42 s"};
        int[] periods = {65, 0, 3725, 42};
        long[] dates = new long[days.length];
        // Stored oldest first; number 30k was last called days[k] days ago.
        for (int k = days.length - 1; k >= 0; k--) {
            dates[k] = daysAgo(days[k]);
            // k / 10 and k % 10 give two digits, so k = 7 stores 3007 and k = 11 stores 3011; only
            // k below 4 takes a period from periods, the rest store 0.
            record("30" + k / 10 + k % 10, dates[k], k < 4 ? periods[k] : 0);
        }
        // A second, older record for 3000 must not take a row, because the check below expects row
        // 4 to be 3004; each number appears once, at its latest call.
        record("3000", daysAgo(5), 0);
        open(a, DIAL);

        LinearLayout rows = a.findViewById(R.id.dialer_root_call_record);
        // The thirteen records hold twelve distinct numbers, so the list stops at ten and the two
        // oldest, 3010 and 3011, are left out.
        assertEquals(10, rows.getChildCount());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (int k = 0; k < 10; k++) {
            View row = rows.getChildAt(k);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dates[k]);
            // Expected label: a call today shows HH:mm, a call in another year shows the locale's
            // long date, and within this year the label is yesterday, the day before, or MM/dd.
            // The year test comes before the yesterday cases, so early in January rows 1 and 2
            // expect the long form.
            String date = k == 0 ? new SimpleDateFormat("HH:mm").format(dates[k])
                    : cal.get(Calendar.YEAR) != year ? DateFormat.getDateInstance(DateFormat.LONG).format(dates[k])
                    : k == 1 ? "Yesterday" : k == 2 ? "The day before yesterday"
                    : new SimpleDateFormat("MM/dd").format(dates[k]);
            assertEquals("30" + k / 10 + k % 10, ((TextView) row.findViewById(R.id.dialer_item_tv_number)).getText().toString());
            assertEquals(date, ((TextView) row.findViewById(R.id.dialer_item_tv_date)).getText().toString());
            // Rows 0 to 3 turn periods 65, 0, 3725 and 42 seconds into status text, for example
            // 3725 s = 1 h 2 min 5 s.
            assertEquals(k < 4 ? status[k] : "Not connected",
                    ((TextView) row.findViewById(R.id.dialer_item_tv_status)).getText().toString());
        }
    }
}
