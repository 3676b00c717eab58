package com.torderen.xiaoyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.torderen.xiaoyuan.activitys.*;
import com.torderen.xiaoyuan.util.SharedPreferencesUtil;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: the manifest's launcher activity, as the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    private Activity launch() throws Exception {
        TestSupport.server();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.torderen.xiaoyuan");
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void labels(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                labels(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void launcherShowsItsButtonsAndAScreenshot() throws Exception {
        Activity activity = launch();
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        labels(root, text);
        System.out.print(text);
        assertTrue(text.toString().contains("登录\n创业项目\n所有课表\n天天社区\n全职\n选择学校\n选择专业\n倒计时"));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("test.screenshot"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void eachButtonOpensItsScreenWithItsExtras() throws Exception {
        SharedPreferencesUtil.put(RuntimeEnvironment.getApplication(), "SCHOOL_NAME", "北京大学");
        Activity main = launch();
        Object[][] buttons = {
                {R.id.main_login, LoginActivity.class}, {R.id.main_entrepreneurship, EntrepreneurshipActivity.class},
                {R.id.main_allschedule, AllScheduleActivity.class}, {R.id.main_bbs, BBSEverydayActivity.class},
                {R.id.main_fulltime, FullTimeActivity.class}, {R.id.main_school, SchoolMajorActivity.class},
                {R.id.main_major, SchoolMajorActivity.class}, {R.id.main_countdown, CountDownListActivity.class}};
        Intent[] started = new Intent[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById((Integer) buttons[i][0]).performClick();
            started[i] = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) buttons[i][1]).getName(), started[i].getComponent().getClassName());
        }
        assertEquals(1, started[4].getIntExtra("jobType", 0));
        assertEquals("全职", started[4].getStringExtra("jobTypeName"));
        assertEquals("school", started[5].getStringExtra("flag"));
        assertEquals("major", started[6].getStringExtra("flag"));
        assertEquals("北京大学", started[6].getStringExtra("school"));
    }
}
