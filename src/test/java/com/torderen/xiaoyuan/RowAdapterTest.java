package com.torderen.xiaoyuan;

import static android.view.View.MeasureSpec.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.*;

import com.torderen.xiaoyuan.adapter.*;

import java.time.*;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The row binders without a screen, in a laid-out ListView. */
@RunWith(RobolectricTestRunner.class)
public class RowAdapterTest {

    static ArrayList<JSONObject> rows(String... json) throws Exception {
        ArrayList<JSONObject> out = new ArrayList<>();
        for (String j : json) {
            out.add(new JSONObject(j));
        }
        return out;
    }

    static ListView list(BaseAdapter adapter) {
        ListView l = new ListView(RuntimeEnvironment.getApplication());
        l.setAdapter(adapter);
        l.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        l.layout(0, 0, 480, 800);
        return l;
    }

    static String text(ListView l, int row, int id) {
        return ((TextView) l.getChildAt(row).findViewById(id)).getText().toString();
    }

    static int shown(ListView l, int row, int id) {
        return l.getChildAt(row).findViewById(id).getVisibility();
    }

    @Test
    public void courseRowsShowCancelWhenAddedAndReportTheirPosition() throws Exception {
        AddCourseTwoAdapter a = new AddCourseTwoAdapter(RuntimeEnvironment.getApplication());
        a.setData(rows("{id:1,title:'高等数学',teacher:'王建国',classroom:'教一101',xingqi:1,astart:1,aend:2,weeks:'1-16',grade:1,semester:1}",
                "{id:3,title:'数据结构',teacher:'张伟',classroom:'理科楼305',xingqi:7,astart:5,aend:6,weeks:'2-17',grade:2,semester:2}"),
                new ArrayList<>(List.of("1")));
        List<String> heard = new ArrayList<>();
        a.setClickListener(new AddCourseTwoAdapter.ClickListener() {
            public void addCourse(View v, int p) {
                heard.add("add" + p);
            }

            public void cancel(View v, int p) {
                heard.add("cancel" + p);
            }
        });
        ListView l = list(a);
        assertEquals(View.VISIBLE, shown(l, 0, R.id.schedule_cancel));
        assertEquals(View.GONE, shown(l, 0, R.id.schedule_add));
        assertEquals(View.GONE, shown(l, 1, R.id.schedule_cancel));
        assertEquals(View.VISIBLE, shown(l, 1, R.id.schedule_add));
        assertEquals("数据结构", text(l, 1, R.id.schedule_name));
        assertEquals("节数：周日  5-6节", text(l, 1, R.id.schedule_number));
        assertEquals("学年：大二  第二学期", text(l, 1, R.id.schedule_year));
        l.getChildAt(1).findViewById(R.id.schedule_add).performClick();
        l.getChildAt(0).findViewById(R.id.schedule_cancel).performClick();
        assertEquals(List.of("add1", "cancel0"), heard);
    }

    @Test // a recycled row gets the project's own title and detail link, with or without an image
    public void projectRowWithoutImageStillBindsTitleAndLink() throws Exception {
        android.app.Activity c = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        EntrepreneurshipAdapter a = new EntrepreneurshipAdapter(c);
        a.setData(rows("{id:1,title:'A',img:'xiangmu.png'}", "{id:2,title:'B'}"));
        View v = a.getView(1, a.getView(0, null, null), null);
        assertEquals("B", ((TextView) v.findViewById(R.id.entrepren_name)).getText().toString());
        v.findViewById(R.id.entrepren_more).performClick();
        assertEquals(2, Shadows.shadowOf(c).getNextStartedActivity().getIntExtra("id", 0));
    }

    @Test
    public void friendRowsShowNameSchoolAndMajor() throws Exception {
        MakeFriendsAdapter a = new MakeFriendsAdapter(RuntimeEnvironment.getApplication());
        a.setData(rows("{img:'1.png',name:'alice',school:'北京大学',professional:'计算机科学与技术'}",
                "{img:'',name:'bob',school:'清华大学',professional:'电子工程'}"));
        ListView l = list(a);
        assertEquals("bob", text(l, 1, R.id.mf_name));
        assertEquals("清华大学", text(l, 1, R.id.mf_school));
        assertEquals("计算机科学与技术", text(l, 0, R.id.mf_professional));
    }

    @Test
    public void messageRowsShowDateAndUnreadMarkerOnlyForViewZero() throws Exception {
        long t = LocalDateTime.of(2024, 3, 1, 9, 5).atZone(ZoneId.systemDefault()).toEpochSecond();
        MessageAdapter a = new MessageAdapter(RuntimeEnvironment.getApplication());
        a.setData(rows("{avatar:'2.png',name:'bob',content:'你好',date:'" + t + "',view:0}",
                "{avatar:'1.png',name:'alice',content:'在吗',date:" + t + ",view:1}"));
        ListView l = list(a);
        assertEquals("bob", text(l, 0, R.id.msg_title));
        assertEquals("在吗", text(l, 1, R.id.msg_content));
        assertEquals("03-01 09:05", text(l, 0, R.id.msg_date));
        assertEquals(View.VISIBLE, shown(l, 0, R.id.msg_isread));
        assertEquals(View.GONE, shown(l, 1, R.id.msg_isread));
    }
}
