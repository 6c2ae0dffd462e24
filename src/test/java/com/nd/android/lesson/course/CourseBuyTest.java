package com.nd.android.lesson.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.hy.up91.android.edu.AppChain;
import com.hy.up91.android.edu.Walk;
import com.hy.up91.android.edu.view.activity.HomeActivty;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.hermes.frame.Loopers;
import com.nd.smartcan.accountclient.UCManager;
import com.up591.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import server.StandInServer;

/** Buying from a course's detail: a free course opens at once, a paid one leaves its order unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CourseBuyTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        AppChain.initServicesAndAccount(RuntimeEnvironment.getApplication());
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @After
    public void tearDown() {
        UCManager.getInstance().logoutForce();
    }

    /** The course's detail screen, loaded, by taps: home → 课堂 → the course's card. */
    public static Activity detail(long courseId, String title) throws Exception {
        Activity detail = card(title, CourseDetailActivityV2.class);
        Loopers.idleUntil(() -> ((android.support.design.widget.TabLayout) detail.findViewById(R.id.tl_course_detail)).getTabCount() > 0);
        return detail;
    }

    /** Home → 课堂 → the card of the title tapped: the screen of the type it starts (home also starts its survey). */
    public static Activity card(String title, Class<?> type) throws Exception {
        HomeActivty home = Walk.home();
        home.findViewById(R.id.radio_classroom).performClick();
        android.support.v7.widget.RecyclerView cards = home.findViewById(com.nd.android.lesson.R.id.recyclerView);
        View[] row = new View[1];
        Loopers.idleUntil(() -> {
            cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            cards.layout(0, 0, 480, 3000);
            for (int i = 0; i < cards.getChildCount(); i++) {
                TextView name = cards.getChildAt(i).findViewById(com.nd.android.lesson.R.id.tv_course_name);
                if (name != null && title.equals(name.getText().toString())) row[0] = cards.getChildAt(i);
            }
            return row[0] != null;
        });
        row[0].performClick();
        return com.nd.android.lesson.course.classroom.ClassroomTabTest.next(home, type);
    }

    /** The view of a dialog fragment shown on the screen under the tag, once it is there. */
    static View dialog(FragmentActivity screen, String tag) {
        Loopers.idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null
                && screen.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    @Test
    public void aFreeCourseOpensAtOnce() throws Exception {
        Activity detail = detail(304, "财务管理入门");
        List<JSONObject> orders = server.stored("lesson_orders");
        int before = orders.size();
        Activity study = Walk.tap(detail, R.id.tv_buy_course);
        assertEquals(CourseStudyActivity.class, study.getClass());
        JSONObject order = orders.get(before);
        assertEquals(304, order.getLong("course_id"));
        assertEquals(1, order.getInt("order_status"));
        // the study screen shows the opened course's catalog and orders nothing more
        android.support.v7.widget.RecyclerView catalog = study.findViewById(R.id.rv_course_study);
        Loopers.idleUntil(() -> catalog.getAdapter() != null && catalog.getAdapter().getItemCount() > 0);
        long end = System.currentTimeMillis() + 2000;
        Loopers.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(before + 1, orders.size());
    }

    @Test
    public void aPaidCourseWithHandoutsIsOrderedToTheAddressAndStaysUnpaid() throws Exception {
        FragmentActivity detail = (FragmentActivity) detail(305, "会计实务精讲（赠纸质讲义）");
        detail.findViewById(R.id.tv_buy_course).performClick();
        View chapters = dialog(detail, "CourseBuyDialogFragment");
        Loopers.idleUntil(() -> ((android.view.ViewGroup) chapters.findViewById(R.id.rl_chapter_list_container)).getChildCount() > 0);
        assertEquals("下一步", ((TextView) chapters.findViewById(R.id.btn_ensure)).getText().toString());
        // sale type 1 sells the whole course only: its row shows its name in a row that takes the tap, and its check selected
        android.widget.ListView list = chapters.findViewById(R.id.lv_chapter_list);
        Loopers.idleUntil(() -> list.getChildCount() > 0);
        assertEquals("全部课程", ((TextView) list.getChildAt(0).findViewById(R.id.tv_chapter_name)).getText().toString());
        assertTrue(list.getChildAt(0).findViewById(R.id.rl_chapter_info).getHeight() > 0 && list.getChildAt(0).findViewById(R.id.iv_chapter_check).isSelected());
        Walk.touch(chapters.getRootView(), "下一步");

        View pay = dialog(detail, "PayDialogFragment");
        Loopers.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // the address and the account (balance, coupon) come with loads of their own
            return "张三".equals(((TextView) pay.findViewById(R.id.tv_consignee)).getText().toString())
                    && "¥ 173".equals(((TextView) pay.findViewById(R.id.tv_need_to_pay_price)).getText().toString());
        });
        // the address opens its editor, whose fields show their labels; a changed detail saved shows in the dialog
        pay.findViewById(R.id.ll_package_address).performClick();
        Activity editor = Walk.next(detail);
        assertTrue(com.hy.up91.android.edu.Screens.laidOutTexts(editor).containsAll(java.util.Arrays.asList("收货地址", "保存", "收货人", "手机号码", "详细地址")));
        // its area opens the region wheels: 广东省, then its 深圳市 turned to by a finger, 确定 puts the region on the area row
        TextView area = editor.findViewById(R.id.tv_consignee_area);
        Walk.touch(editor, area.getText().toString());
        // the region dialog itself (home's ad dialog may show later than it)
        View regions = com.up91.android.exercise.practice.PracticeTest.shown((FragmentActivity) editor,
                com.nd.android.lesson.view.fragment.ModifyPlaceOfReceiptFragmentDialog.class).getDialog().getWindow().getDecorView();
        Walk.touch(regions, "广东省");
        Walk.touch(regions, "深圳市");
        Walk.touch(regions, "确定");
        assertEquals("广东省深圳市福田区 ", area.getText().toString());
        ((com.nd.hy.android.commons.ui.CustomEditText) editor.findViewById(R.id.cet_consignee_address_details)).getEditText().setText("人民路8号");
        editor.findViewById(R.id.tv_save).performClick();
        Loopers.idleUntil(() -> ((TextView) pay.findViewById(R.id.tv_consignee_address)).getText().toString().endsWith("人民路8号"));
        List<JSONObject> orders = server.stored("lesson_orders");
        int before = orders.size();
        android.support.v7.widget.RecyclerView rows = pay.findViewById(R.id.my_recycler_view);
        View total = rows.getChildAt(rows.getChildCount() - 1);
        // the chosen chapter with its price, the balance (in use) and coupon rows with their words, the amount still to pay
        assertEquals("¥ 198", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_chapter_price)).getText().toString());
        assertEquals("余额", ((TextView) ((android.view.ViewGroup) total.findViewById(R.id.rl_balance)).getChildAt(0)).getText().toString());
        assertEquals("优惠券", ((TextView) ((android.view.ViewGroup) total.findViewById(R.id.rl_coupon_root)).getChildAt(0)).getText().toString());
        TextView toPay = pay.findViewById(R.id.tv_need_to_pay_price);
        for (View row : new View[]{total.findViewById(R.id.rl_balance), total.findViewById(R.id.rl_coupon_root), toPay, pay.findViewById(R.id.tv_consignee_address)})
            assertTrue(row.isShown() && row.getHeight() > 0);
        assertEquals("¥ 173", toPay.getText().toString());
        android.widget.CompoundButton balance = total.findViewById(R.id.tb_user_balance);
        assertTrue(balance.isChecked());
        balance.performClick();
        assertEquals("¥ 188", toPay.getText().toString());
        // the coupon row opens the coupons, whose 不使用优惠券 shows its word and drops the coupon
        total.findViewById(R.id.rl_coupon_root).performClick();
        Activity coupons = Walk.next(detail);
        TextView noCoupon = coupons.findViewById(R.id.tv_no_use_coupon);
        assertEquals("不使用优惠券", noCoupon.getText().toString());
        // those for all courses are offered for 305, not the one ranged to 301
        Loopers.idleUntil(() -> com.hy.up91.android.edu.Screens.laidOutTexts(coupons).contains("无门槛券"));
        assertTrue(!com.hy.up91.android.edu.Screens.laidOutTexts(coupons).contains("会计基础专享券"));
        noCoupon.performClick();
        Loopers.idleUntil(() -> "¥ 198".equals(toPay.getText().toString()));
        // each channel row shows its name and a check, Alipay's selected; a tap on WeChat selects WeChat's
        for (int[] row : new int[][]{{R.id.rl_ali_pay, R.id.iv_ali_check}, {R.id.rl_wechat_pay, R.id.iv_wechat_check}}) {
            assertTrue(total.findViewById(row[0]).isShown() && total.findViewById(row[0]).getHeight() > 0);
            assertTrue(((android.widget.ImageView) total.findViewById(row[1])).getDrawable().getIntrinsicWidth() > 0);
        }
        assertEquals("支付宝支付", ((TextView) ((android.view.ViewGroup) total.findViewById(R.id.rl_ali_pay)).getChildAt(0)).getText().toString());
        assertEquals("微信支付", ((TextView) ((android.view.ViewGroup) total.findViewById(R.id.rl_wechat_pay)).getChildAt(0)).getText().toString());
        assertTrue(total.findViewById(R.id.iv_ali_check).isSelected() && !total.findViewById(R.id.iv_wechat_check).isSelected());
        total.findViewById(R.id.rl_wechat_pay).performClick();
        assertTrue(total.findViewById(R.id.iv_wechat_check).isSelected() && !total.findViewById(R.id.iv_ali_check).isSelected());
        pay.findViewById(R.id.btn_ensure).performClick();
        Loopers.idleUntil(() -> orders.size() == before + 1);
        JSONObject order = orders.get(before);
        assertEquals(305, order.getLong("course_id"));
        assertTrue(order.getDouble("amount") > 0);
        assertEquals(0, order.getInt("order_status"));
        // the WeChat charge goes to the WeChat payment of raw/pay_channels, which finds no WeChat here
        Loopers.idleUntil(() -> "未安装微信".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
    }
}
