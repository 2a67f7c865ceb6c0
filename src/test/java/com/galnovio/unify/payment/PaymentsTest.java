package com.galnovio.unify.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovio.ahome.testing.Hosts;
import com.galnovio.stubs.PaymentServer;
import com.galnovio.unify.account.RegisterActivity;
import com.galnovio.unify.charge.ChargeActivity;
import com.galnovio.unify.util.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = Hosts.prepare();
    }

    private PaymentsActivity open() {
        PaymentInfo info = new PaymentInfo();
        info.setMoney(50);
        info.setPayname("theme");
        info.setPackagename("com.example.ahome.theme.forest");
        Intent intent = new Intent(mApp, PaymentsActivity.class).putExtra(PaymentsActivity.EXTRA_KEY_PAYMENTINFO, info);
        return Robolectric.buildActivity(PaymentsActivity.class, intent).setup().get();
    }

    private static LinearLayout form(PaymentsActivity pay) {
        return (LinearLayout) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Fills the form and presses OK; returns the dialog that the answer brings. */
    private static AlertDialog pay(PaymentsActivity pay, String user, String password) throws Exception {
        LinearLayout form = form(pay);
        ((EditText) form.getChildAt(2)).setText(user);
        ((EditText) form.getChildAt(3)).setText(password);
        form.getChildAt(4).performClick();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        if (shadowOf(shown).getMessage() == null || shadowOf(shown).getMessage().length() == 0) {
            Hosts.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != shown);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void payFlowEndsUnpaidAndOpensTheChargeScreen() throws Exception {
        PaymentsActivity screen = open();
        assertEquals("本次支付: 50兑换卷（价值5.00元）", ((TextView) form(screen).getChildAt(1)).getText().toString());
        assertEquals("用户名不能为空", message(pay(screen, "", "")));
        assertEquals("密码不能为空", message(pay(screen, "alice", "")));

        AlertDialog answer = pay(screen, "alice", "secret");
        assertEquals("支付失败，余额不足", message(answer));
        assertTrue(PrefUtil.isLogin(mApp));
        assertEquals("alice", PrefUtil.getGFanUsername(mApp));
        assertEquals(0, PrefUtil.getGFanUID(mApp));
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.waitUntil(() -> true);
        assertEquals(ChargeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void eachServerAnswerHasItsDialog() throws Exception {
        Object[][] answers = { { 200, "12-340", "支付成功" }, { 205, "", "支付失败,提交信息有误" },
                { 204, "", "支付失败,用户验证错误" }, { 203, "77", "支付失败，开发者ID和产品包名未绑定" },
                { 202, "0", "支付失败，余额不足" }, { 500, "error", "支付失败,请检查网络连接后重新再试" },
                { 0, "", "支付失败,请检查网络连接后重新再试" } };
        for (Object[] answer : answers) {
            PaymentServer.answerNext((Integer) answer[0], (String) answer[1]);
            assertEquals(String.valueOf(answer[0]), answer[2], message(pay(open(), "bob", "pw")));
        }
    }

    @Test
    public void missingPaymentShowsTheErrorAndRegisterOpensItsScreen() throws Exception {
        PaymentsActivity broken = Robolectric.buildActivity(PaymentsActivity.class).setup().get();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("错误的参数", message(error));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.waitUntil(() -> true);
        assertTrue(broken.isFinishing());

        PaymentsActivity screen = open();
        LinearLayout buttons = (LinearLayout) form(screen).getChildAt(5);
        buttons.getChildAt(0).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        buttons.getChildAt(1).performClick();
        assertEquals("机锋支付说明", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }
}
