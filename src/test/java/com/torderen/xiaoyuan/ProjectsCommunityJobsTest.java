/*
 * Tests the project grid, the community page, publishing, the job categories, recruit lists and
 * the resume page. Pages shown in WebViews are checked by taking the last URL a WebView loaded and
 * fetching it directly, so assertions read the server's HTML rather than rendered output. Helpers
 * start an activity and drain, assert the next started activity and return its intent, and drive
 * pulls with raw touch sequences followed by half a second of main-looper time.
 */
package com.torderen.xiaoyuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.torderen.xiaoyuan.activitys.*;
import com.torderen.xiaoyuan.util.SharedPreferencesUtil;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ProjectsCommunityJobsTest {

    static <T extends Activity> T open(Class<T> c, Intent i) throws Exception {
        T a = Robolectric.buildActivity(c, i).setup().get();
        TestSupport.drain();
        return a;
    }

    /**
     * Fails unless the next started activity is of class c, then returns its intent for building
     * that screen.
     */
    static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static String page(Activity a, int id) throws Exception {
        // Try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(url(a, id)).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    static String url(Activity a, int id) {
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    static void login(int uid) {
        TestSupport.server();
        SharedPreferencesUtil.put(RuntimeEnvironment.getApplication(), "USER_UID", uid);
    }

    static void idle() {
        // Advances the main looper clock by 500 ms, running any posts that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void drag(View v, int from, int to) {
        // Moves in ten equal steps: DOWN at from, MOVE in between, UP at to. to - from must be a
        // non-zero multiple of ten so y lands exactly on to; for example, 400 to 0 steps by -40.
        for (int y = from, s = (to - from) / 10; ; y += s) {
            int act = y == from ? 0 : y == to ? 1 : 2;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, 100, y, 0));
            if (act == 1) break;
        }
        idle();
    }

    @Test
    public void projectsLoadByEightsWithImagesPullUpForMorePullDownToReload() throws Exception {
        TestSupport.server();
        EntrepreneurshipActivity a = open(EntrepreneurshipActivity.class, null);
        idle();
        // The loading dialog is gone once the first page has arrived, and that page holds eight
        // projects.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        PullToRefreshGridView p = a.findViewById(R.id.textual_gridview);
        GridView g = p.getRefreshableView();
        assertEquals(8, g.getCount());
        assertEquals("校园二手书交换平台", ((TextView) g.getChildAt(0).findViewById(R.id.entrepren_name)).getText());
        String img = "http://files.example/attachment/image/xiangmu.png";
        // The image is fetched in the background, so this waits up to about five seconds for it to
        // reach the disk cache.
        for (int i = 0; i < 100 && DiskCacheUtils.findInCache(img, ImageLoader.getInstance().getDiskCache()) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(DiskCacheUtils.findInCache(img, ImageLoader.getInstance().getDiskCache()));
        g.setSelection(7);
        idle();
        // With the last item selected, pulling up from 400 to 0 loads the next page, which adds
        // two projects.
        drag(p, 400, 0);
        TestSupport.drain();
        assertEquals(10, g.getCount());
        // Grid items are JSONObjects; position 9 is the second project of page two.
        assertEquals("校园文创设计", ((org.json.JSONObject) g.getItemAtPosition(9)).getString("title"));
        g.setSelection(0);
        idle();
        // From the top, a pull down reloads only the first page, bringing the count back to eight.
        drag(p, 50, 600);
        TestSupport.drain();
        assertEquals(8, g.getCount());
        System.setProperty("http.proxyHost", "localhost"); // no proxy listens there: the reload fails
        System.setProperty("http.proxyPort", "9");
        try {
            drag(p, 50, 600);
            TestSupport.drain();
        } finally {
            System.clearProperty("http.proxyHost");
        }
        // The failed reload still ends the refreshing state.
        assertFalse(p.isRefreshing());
    }

    @Test // logged out a tap asks to log in; back from logging in, it opens the project
    public void projectTapAsksLoginThenOpensDetailAsDoesItsIntro() throws Exception {
        TestSupport.server();
        ActivityController<EntrepreneurshipActivity> c = Robolectric.buildActivity(EntrepreneurshipActivity.class).setup();
        EntrepreneurshipActivity a = c.get();
        TestSupport.drain();
        idle();
        GridView g = ((PullToRefreshGridView) a.findViewById(R.id.textual_gridview)).getRefreshableView();
        g.performItemClick(g.getChildAt(1), 1, 1);
        // Pausing puts the grid in the background during login, and the later resume brings it
        // back as returning from login would.
        c.pause();
        Activity l = Robolectric.buildActivity(LoginActivity.class, next(a, LoginActivity.class)).setup().get();
        ((EditText) l.findViewById(R.id.user_edit)).setText("alice");
        ((EditText) l.findViewById(R.id.pwd_edit)).setText("secret1");
        l.findViewById(R.id.login).performClick();
        TestSupport.drain();
        assertTrue(l.isFinishing());
        c.resume();
        g.performItemClick(g.getChildAt(1), 1, 1);
        // The second item carries project id 2 in the detail intent.
        assertEquals(2, next(a, EntreprenDetailActivity.class).getIntExtra("id", 0));
        // The more link of the first project opens the same detail screen, whose page shows that
        // project.
        g.getChildAt(0).findViewById(R.id.entrepren_more).performClick();
        Activity d = open(EntreprenDetailActivity.class, next(a, EntreprenDetailActivity.class));
        assertTrue(page(d, R.id.entre_content).contains("<h1>校园二手书交换平台</h1>"));
    }

    @Test
    public void communityShowsTypeOneBackWalksHistoryPublishGetsTheType() throws Exception {
        login(1);
        BBSEverydayActivity a = open(BBSEverydayActivity.class, null);
        String s = page(a, R.id.luntan);
        assertTrue(s.contains("图书馆三楼今天开放自习室") && !s.contains("转让九成新自行车一辆"));
        WebView w = a.findViewById(R.id.luntan);
        ShadowWebView sw = shadowOf(w);
        // Calling onPageFinished directly is what gives the screen its type, which publish then
        // receives as "1".
        sw.getWebViewClient().onPageFinished(w, url(a, R.id.luntan));
        a.findViewById(R.id.title_right).performClick();
        assertEquals("1", next(a, PublishInfoActivity.class).getStringExtra("type"));
        sw.getWebViewClient().shouldOverrideUrlLoading(w, url(a, R.id.luntan) + "&page=2");
        sw.setCanGoBack(true);
        // While the WebView can go back, the title back button steps back in it instead of closing
        // the screen.
        a.findViewById(R.id.back_left).performClick();
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(a.isFinishing());
        sw.getWebViewClient().shouldOverrideUrlLoading(w, url(a, R.id.luntan) + "&page=3");
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        assertEquals(2, sw.getGoBackInvocations()); // one page back, not two
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(0, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(a.isFinishing());
        assertEquals(WebSettings.LOAD_DEFAULT, w.getSettings().getCacheMode());
        sw.setCanGoBack(false);
        // With no history left, the back key closes the screen.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    static PublishInfoActivity publish(Intent i, String text) {
        PublishInfoActivity p = Robolectric.buildActivity(PublishInfoActivity.class, i).setup().get();
        ((EditText) p.findViewById(R.id.publish_content)).setText(text);
        p.findViewById(R.id.publish).performClick();
        return p;
    }

    @Test
    public void publishRefusesEmptyShowsServerMsgAndTheReloadedCommunityHoldsThePost() throws Exception {
        login(1);
        ActivityController<BBSEverydayActivity> c = Robolectric.buildActivity(BBSEverydayActivity.class).setup();
        BBSEverydayActivity b = c.get();
        b.findViewById(R.id.title_right).performClick(); // page not finished yet: no type
        PublishInfoActivity p = publish(next(b, PublishInfoActivity.class), "x");
        TestSupport.drain();
        // Without a type, the server rejects the post and the screen stays open.
        assertEquals("分类无效", ShadowToast.getTextOfLatestToast());
        assertFalse(p.isFinishing());
        WebView w = b.findViewById(R.id.luntan);
        shadowOf(w).getWebViewClient().onPageFinished(w, url(b, R.id.luntan));
        b.findViewById(R.id.title_right).performClick();
        Intent i = next(b, PublishInfoActivity.class);
        p = publish(i, "  ");
        // Blank content is refused on the screen itself before any request, so no drain is needed.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        p = publish(i, "周五晚上操场放电影");
        TestSupport.drain();
        assertTrue(p.isFinishing());
        // Blanking the WebView first shows that the pause and resume load the page afresh, now
        // holding the post.
        w.loadUrl("about:blank");
        c.pause().resume();
        assertTrue(page(b, R.id.luntan).contains("周五晚上操场放电影"));
    }

    static FullTimeActivity fullTime(int jobType, String name) throws Exception {
        return open(FullTimeActivity.class, new Intent().putExtra("jobType", jobType).putExtra("jobTypeName", name));
    }

    @Test
    public void fullTimeTitleAndElevenCategoriesOpenTheirRecruitList() throws Exception {
        FullTimeActivity a = fullTime(1, "全职");
        assertEquals("全职分类", ((TextView) a.findViewById(R.id.title_label)).getText().toString());
        // The eleven category TextViews are the children of the sales view's parent, in the order
        // of type numbers 1 to 11.
        ViewGroup list = (ViewGroup) a.findViewById(R.id.sales).getParent();
        StringBuilder words = new StringBuilder();
        for (int t = 1; t <= 11; t++) {
            TextView v = (TextView) list.getChildAt(t - 1);
            words.append(v.getText());
            v.performClick();
            Intent i = next(a, RecruitListActivity.class);
            assertEquals(t, i.getIntExtra("type", 0));
            // Each category passes on the screen's jobType along with its own type.
            assertEquals(1, i.getIntExtra("jobType", 0));
        }
        assertEquals("销售导购文员翻译行政美容中介客服餐饮物流其他", words.toString());
    }

    @Test
    public void recruitListShowsTheCategorysJobs() throws Exception {
        TestSupport.server();
        FullTimeActivity f = fullTime(2, "兼职");
        f.findViewById(R.id.clerk).performClick();
        Activity r = open(RecruitListActivity.class, next(f, RecruitListActivity.class));
        // The clerk category is type 3, sent with jobType 2 from the intent.
        assertEquals("http://campus.example/index-recruit.html?jobType=2&type=3", url(r, R.id.recruit_web));
        String s = page(r, R.id.recruit_web);
        assertTrue(s.contains("行政文员（兼职）") && s.contains("前台接待（周末）") && !s.contains("销售代表"));
        r.findViewById(R.id.back).performClick();
        assertTrue(r.isFinishing());
    }

    @Test
    public void resumeShowsTheSavedUsersNameSchoolAndMajor() throws Exception {
        login(2);
        FullTimeActivity f = fullTime(1, "全职");
        f.findViewById(R.id.title_right).performClick();
        Activity r = open(ResumeActivity.class, next(f, ResumeActivity.class));
        String s = page(r, R.id.resume_web);
        // uid 2 is bob, whose saved school and major appear on the page.
        assertTrue(s.contains("<h1>bob</h1>") && s.contains("清华大学") && s.contains("电子工程"));
    }
}
