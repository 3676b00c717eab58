/*
 * Tests countdown entries: adding and editing them through the time-picker dialog, listing them,
 * deleting them, and the service that rings when one is due. Helpers insert and read rows of
 * my_alarm_time directly through MyAlarmHelper, drag the picker's four wheels with synthetic
 * touches, and inspect scheduled alarms through the shadow AlarmManager. Expected rows are
 * pipe-joined column strings whose times come from sec, so they follow the current year and the
 * system time zone.
 */
package com.torderen.xiaoyuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.torderen.xiaoyuan.Alarm.*;
import com.torderen.xiaoyuan.activitys.*;
import com.torderen.xiaoyuan.util.SharedPreferencesUtil;
import com.torderen.xiaoyuan.wheelview.WheelView;

import java.time.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CountDownTest {
    /**
     * The last minute of the current year, in epoch seconds. It is what the picker reaches when
     * every wheel is dragged to its end.
     */
    static final long END = sec(12, 31, 23, 59);

    static Context c() { return RuntimeEnvironment.getApplication(); }

    static SQLiteDatabase db() { return new MyAlarmHelper(c()).getWritableDatabase(); }

    static ShadowAlarmManager am() { return shadowOf((AlarmManager) c().getSystemService(Context.ALARM_SERVICE)); }

    static long sec(int mo, int d, int h, int mi) {
        return LocalDateTime.of(Year.now().getValue(), mo, d, h, mi).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    static void row(int num, String t, long time, int on) {
        db().execSQL("insert into my_alarm_time(num,title,content,datetime,isStart) values(?,?,?,?,?)",
                new Object[] {num, t, t + "!", time, on});
    }

    static String get(int id) {
        // Reads id, num, title, content, datetime and isStart in that order, each followed by a
        // bar. A missing id gives an empty string, which the delete test relies on.
        Cursor r = db().rawQuery("select * from my_alarm_time where id=" + id, null);
        String s = "";
        if (r.moveToFirst()) for (int i = 0; i < 6; i++) s += r.getString(i) + "|";
        r.close();
        return s;
    }

    static Dialog picker(Activity a) {
        a.findViewById(R.id.count_time).performClick();
        return ShadowDialog.getLatestDialog();
    }

    // drags a wheel by n items (a large n reaches its end)
    static void drag(Dialog d, int id, int n) {
        WheelView w = d.findViewById(id);
        // Takes a seventh of the wheel height as one item, or 40 pixels if the wheel has not been
        // laid out yet.
        int h = w.getHeight() > 0 ? w.getHeight() / 7 : 40;
        // Sends DOWN at y 5000, then MOVE and UP at 5000 - n*h; a positive n pushes toward later
        // values. With h = 40, n = 99 moves 3960 pixels, beyond every wheel's end, and n = -99
        // lands on the first values.
        for (int act : new int[] {0, 2, 1}) w.onTouchEvent(MotionEvent.obtain(0, 0, act, 1, act == 0 ? 5000 : 5000 - n * h, 0));
    }

    static void all(Dialog d, int n) {
        for (int id : new int[] {R.id.month, R.id.day, R.id.hour, R.id.min}) drag(d, id, n);
    }

    static Activity save(Activity a, Dialog d, String t) {
        ((EditText) a.findViewById(R.id.count_title)).setText(t);
        ((EditText) a.findViewById(R.id.count_note)).setText(t + "!");
        d.findViewById(R.id.ok_time).performClick();
        a.findViewById(R.id.title_right).performClick();
        return a;
    }

    static Activity add(String t, int n) {
        Activity a = Robolectric.buildActivity(AddCountDownActivity.class).setup().get();
        Dialog d = picker(a);
        all(d, n);
        return save(a, d, t);
    }

    static ActivityController<CountDownListActivity> list() {
        return Robolectric.buildActivity(CountDownListActivity.class).setup();
    }

    static Activity open(Activity l, int pos) {
        ListView v = l.findViewById(R.id.listView_countdown);
        v.performItemClick(null, pos, pos);
        return Robolectric.buildActivity(AddCountDownActivity.class, shadowOf(l).getNextStartedActivity()).setup().get();
    }

    @Test
    public void addStoresPickedSecondsAndSetsAlarmOnlyForTheFuture() {
        assertTrue(add("考试", 99).isFinishing());
        assertEquals("1|0|考试|考试!|" + END + "|1|", get(1));
        ShadowAlarmManager.ScheduledAlarm al = am().peekNextScheduledAlarm();
        // The trigger time is in milliseconds, hence the factor of 1000, and the alarm starts
        // MyService.
        assertEquals(END * 1000, al.triggerAtTime);
        assertEquals(MyService.class.getName(), shadowOf(al.operation).getSavedIntent().getComponent().getClassName());
        add("过去", -99);
        // Dragging by -99 gives 1 January 00:00, which is already past. The row is stored with
        // isStart 0 and no second alarm is scheduled, while my_count still advances to 2.
        assertEquals("2|1|过去|过去!|" + sec(1, 1, 0, 0) + "|0|", get(2));
        assertEquals(1, am().getScheduledAlarms().size());
        assertEquals(2, SharedPreferencesUtil.get(c(), "my_count", 0));
    }

    @Test
    public void listShowsRowsMarksPastOnesAndOpensAddOrEdit() {
        // A year far ahead keeps this row in the future on any run date, while 1000 seconds after
        // the epoch is always past.
        long t = LocalDateTime.of(2099, 5, 6, 7, 8).atZone(ZoneId.systemDefault()).toEpochSecond();
        row(4, "新", t, 1);
        row(8, "旧", 1000, 0);
        ActivityController<CountDownListActivity> ctl = list();
        Activity l = ctl.get();
        ListView v = l.findViewById(R.id.listView_countdown);
        View past = v.getAdapter().getView(0, null, v), next = v.getAdapter().getView(1, null, v);
        assertEquals("旧", ((TextView) past.findViewById(R.id.alarm_title)).getText().toString());
        assertEquals(View.VISIBLE, past.findViewById(R.id.end).getVisibility());
        assertEquals("2099-05-06  07:08", ((TextView) next.findViewById(R.id.alarm_time)).getText().toString());
        assertEquals(View.GONE, next.findViewById(R.id.end).getVisibility());
        l.findViewById(R.id.title_right).performClick();
        assertEquals(AddCountDownActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
        v.performItemClick(next, 1, 1);
        Intent i = shadowOf(l).getNextStartedActivity();
        // Tapping a row opens the editor with type 1 and the row's id, num, time, title and note
        // as extras.
        assertEquals("1 1 4 " + t + " 新 新!", i.getIntExtra("MY_ALARM_TYPE", 0) + " " + i.getIntExtra("id", 0) + " "
                + i.getIntExtra("num", 0) + " " + i.getLongExtra("datetime", 0) + " " + i.getStringExtra("count_title") + " " + i.getStringExtra("count_note"));
        row(9, "再", t, 1);
        // Pausing and resuming reloads the rows, so the row inserted meanwhile appears as the
        // third.
        ctl.pause().resume();
        assertEquals(3, v.getAdapter().getCount());
    }

    @Test
    public void editUpdatesTheRowKeepsItsNumAndDayFollowsMonth() {
        row(5, "旧", 1000, 0);
        Activity a = open(list().get(), 0);
        assertEquals("旧!", ((EditText) a.findViewById(R.id.count_note)).getText().toString());
        Dialog d = picker(a);
        all(d, 99);
        // With 31 December selected, one month back gives November, and the day is held to 30.
        drag(d, R.id.month, -1);
        assertEquals(Year.now() + "-11-30  23:59", ((TextView) a.findViewById(R.id.count_time)).getText().toString());
        drag(d, R.id.month, 1);
        // Moving the month forward and then the day forward by one restores 31 December, so the
        // saved time equals END.
        drag(d, R.id.day, 1);
        save(a, d, "新");
        assertEquals("1|5|新|新!|" + END + "|1|", get(1));
        // The rescheduled alarm uses the row's num, 5, as its request code, kept through the edit.
        assertEquals(5, shadowOf(am().peekNextScheduledAlarm().operation).getRequestCode());
    }

    @Test
    public void deleteAsksThenRemovesTheRowAndItsAlarm() {
        add("考试", 99);
        Activity a = open(list().get(), 0);
        a.findViewById(R.id.delete_alarm).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The button with id dialog_identify only closes the dialog and keeps the row;
        // dialog_cancel below is the one that deletes.
        d.findViewById(R.id.dialog_identify).performClick();
        assertFalse(d.isShowing());
        assertFalse(get(1).isEmpty());
        a.findViewById(R.id.delete_alarm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertEquals("", get(1));
        assertTrue(am().getScheduledAlarms().isEmpty());
        assertTrue(a.isFinishing());
    }

    @Test
    public void alarmRingsForTheEarliestActiveRowUntilCancelled() throws Exception {
        // Every media source reports a 1000 ms length, so the player can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Started before any row exists, the service stops itself.
        assertTrue(shadowOf(Robolectric.buildService(MyService.class).create().startCommand(0, 1).get()).isStoppedBySelf());
        add("考试", 99);
        row(7, "早", END - 60, 1);
        // Row 7 is the earliest active entry; row 8 is earlier still but inactive, so it must be
        // skipped.
        row(8, "旧", END - 120, 0);
        Intent i = shadowOf(am().peekNextScheduledAlarm().operation).getSavedIntent();
        ServiceController<MyService> sc = Robolectric.buildService(MyService.class, i).create().startCommand(0, 1);
        MyService s = sc.get();
        KeyguardManager.KeyguardLock kl = ((KeyguardManager) c().getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("t");
        // The keyguard is disabled while ringing and enabled again only when the service is
        // destroyed.
        assertFalse(shadowOf(kl).isEnabled());
        MediaPlayer mp = ReflectionHelpers.getField(s, "mediaPlayer");
        // Playback starts asynchronously, so this polls up to 500 times at 10 ms, idling the main
        // looper each time.
        for (int k = 0; k < 500 && !mp.isPlaying(); k++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mp.isPlaying());
        assertEquals("2|7|早|早!|" + (END - 60) + "|0|", get(2));
        // Only the row that rang is switched off; the later entry keeps isStart 1.
        assertTrue(get(1).endsWith("|1|"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("早!", shadowOf(d).getMessage());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertTrue(shadowOf(s).isStoppedBySelf());
        sc.destroy();
        assertTrue(shadowOf(kl).isEnabled());
    }
}
