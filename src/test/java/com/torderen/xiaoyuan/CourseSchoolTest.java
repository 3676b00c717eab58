/*
 * Tests the course schedule list and the school and major picker against the campus server. open
 * starts the server, stores the uid the screens read, adds string extras and drains pending work
 * before returning. rows flattens every visible TextView of a list into one pipe-joined string, so
 * a whole list can be compared in one equals. resume fetches a user's resume page to confirm what
 * a save stored on the server.
 */
package com.torderen.xiaoyuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torderen.xiaoyuan.activitys.*;
import com.torderen.xiaoyuan.util.SharedPreferencesUtil;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseSchoolTest {
    final Context app = RuntimeEnvironment.getApplication();

    <T extends Activity> T open(Class<T> c, int uid, String... extras) throws Exception {
        TestSupport.server();
        SharedPreferencesUtil.put(app, "USER_UID", uid);
        Intent i = new Intent(app, c);
        // Extras come as key and value pairs; an odd count throws.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        T a = Robolectric.buildActivity(c, i).setup().get();
        TestSupport.drain();
        return a;
    }

    static void text(View v, StringBuilder b) {
        // A hidden view and everything under it is skipped, so invisible labels and rows do not
        // count.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), b);
    }

    static String rows(PullToRefreshListView p) {
        StringBuilder b = new StringBuilder();
        text(p.getRefreshableView(), b);
        return b.toString();
    }

    static void drag(View v, int dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Presses at y 100, moves five times by dy and releases at 100 + 5*dy. With dy = 60 that
        // is a 300-pixel downward pull, which the tests use to trigger a refresh.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, 0, 50, 100, 0));
        for (int i = 1; i < 6; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, 2, 50, 100 + dy * i, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, 1, 50, 100 + dy * 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.drain();
    }

    static String now() {
        // Uses the same minute-resolution format as the refresh label, so the two compare
        // directly.
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date());
    }

    static String resume(int uid) throws Exception {
        return new String(new URL("http://campus.example/index-resume.html?uid=" + uid).openStream().readAllBytes(), "UTF-8");
    }

    /**
     * Expected flattened text of one schedule row, including its delete button label.
     */
    static final String HIGH = "高等数学|老师：王建国|教室：教一101|节数：周一  1-2节|周数：1-16 周|学年：大一  第一学期|删除|";
    static final String ENG = "大学英语|老师：李梅|教室：外语楼203|节数：周三  3-4节|周数：1-16 周|学年：大一  第一学期|删除|";

    @Test // a page a request: last row loads the next, pull reloads from the first, label shows the load time
    public void scheduleLoadsPageByPageAndReloadsOnPull() throws Exception {
        AllScheduleActivity a = open(AllScheduleActivity.class, 1);
        PullToRefreshListView p = a.findViewById(R.id.listView_allschedule);
        assertEquals(HIGH, rows(p));
        // Reporting the scroll as idle at the list's end asks for the next page, which appends the
        // second course.
        p.onScrollStateChanged(p.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.drain();
        assertEquals(HIGH + ENG, rows(p));
        String t = now();
        drag(p, 60);
        // A pull reloads from the first page, dropping the second course again.
        assertEquals(HIGH, rows(p));
        String label = ((TextView) p.findViewById(R.id.pull_to_refresh_sub_text)).getText().toString();
        // Accepts the minute before or after the pull, in case the clock crosses a minute boundary
        // during it.
        assertTrue(label, label.equals(t) || label.equals(now()));
    }

    @Test // an error answer to a pull still ends the refresh
    public void scheduleRefreshEndsOnAnErrorAnswer() throws Exception {
        // uid 99 has no user, so the server answers with an error.
        PullToRefreshListView p = open(AllScheduleActivity.class, 99).findViewById(R.id.listView_allschedule);
        drag(p, 60);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isRefreshing());
    }

    @Test // delete withdraws the course on the server and the list reloads without it
    public void scheduleDeleteWithdrawsTheCourse() throws Exception {
        AllScheduleActivity a = open(AllScheduleActivity.class, 1);
        PullToRefreshListView p = a.findViewById(R.id.listView_allschedule);
        // findViewById returns the first row's delete button, which belongs to the first course.
        p.findViewById(R.id.schedule_delete).performClick();
        TestSupport.drain();
        assertEquals(ENG, rows(p));
    }

    static void type(EditText e, String s) throws Exception {
        // Appending one character at a time fires a text change for each character, as typing
        // would.
        for (char c : s.toCharArray()) e.append("" + c);
        TestSupport.drain();
    }

    static void tap(PullToRefreshListView p, int row) throws Exception {
        ListView l = p.getRefreshableView();
        l.performItemClick(l.getChildAt(row), row, row);
        TestSupport.drain();
    }

    @Test // all schools listed, typing filters, a tap fills, save stores it and moves the push tags
    public void schoolIsFilteredPickedAndSaved() throws Exception {
        SharedPreferencesUtil.put(app, "SCHOOL_NAME", "复旦大学");
        // Seeding the old school as a tag lets the test see the save swap it for the new school
        // while keeping the other tag.
        com.baidu.android.pushservice.PushManager.setTags(app, List.of("复旦大学", "x"));
        SchoolMajorActivity a = open(SchoolMajorActivity.class, 3, "flag", "school");
        PullToRefreshListView p = a.findViewById(R.id.listView_schoolMajor);
        assertEquals("北京大学|清华大学|北京师范大学|复旦大学|", rows(p));
        EditText e = a.findViewById(R.id.school_edit);
        type(e, "北京");
        assertEquals("北京大学|北京师范大学|", rows(p));
        type(e, "x"); // nothing matches: the rows stay, and a tap picks from them
        tap(p, 2);
        assertEquals("北京师范大学", e.getText().toString());
        a.findViewById(R.id.save_schoolMajor).performClick();
        TestSupport.drain();
        assertTrue(a.isFinishing());
        assertEquals("北京师范大学", SharedPreferencesUtil.get(app, "SCHOOL_NAME", ""));
        assertEquals(Set.of("北京师范大学", "x"), app.getSharedPreferences("push_tags", 0).getStringSet("tags", null));
        assertTrue(resume(3).contains("学校：北京师范大学<"));
    }

    @Test // a school's majors listed, filtered, picked and saved for the user
    public void majorIsFilteredPickedAndSaved() throws Exception {
        SchoolMajorActivity a = open(SchoolMajorActivity.class, 2, "flag", "major", "school", "清华大学");
        PullToRefreshListView p = a.findViewById(R.id.listView_schoolMajor);
        assertEquals("计算机科学与技术|电子工程|建筑学|", rows(p));
        type(a.findViewById(R.id.major_edit), "学");
        assertEquals("计算机科学与技术|建筑学|", rows(p));
        tap(p, 2);
        a.findViewById(R.id.save_schoolMajor).performClick();
        TestSupport.drain();
        assertTrue(a.isFinishing());
        assertTrue(resume(2).contains("学校：清华大学</p>\n<p class=\"major\">专业：建筑学<"));
    }

    @Test // no school typed, or a major with no school: save only tells the user to pick a school
    public void saveWithoutSchoolOnlyWarns() throws Exception {
        String[] flags = {"school", "major"};
        for (int i = 0; i < 2; i++) {
            SchoolMajorActivity a = open(SchoolMajorActivity.class, 2, "flag", flags[i]);
            a.findViewById(R.id.save_schoolMajor).performClick();
            TestSupport.drain();
            // The toast count grows by exactly one per save, so the warning is shown once each
            // time.
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("你还没有选择学校，请先选择学校", ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        }
        // Neither refused save changed uid 2's stored school and major.
        assertTrue(resume(2).contains("学校：清华大学</p>\n<p class=\"major\">专业：电子工程<"));
    }
}
