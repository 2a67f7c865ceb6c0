/*
 * Starts the app under Robolectric as Android starts it: the activity named by the system property
 * start.activity (the console's launcher activity by default) from its intent, after starting the
 * stand-in servers of stubs/, laid out at phone size; the pay screen gets a sample payment, as its
 * caller would hand it. It saves a PNG of the screen as target/screen.png and prints the texts shown.
 */
package com.galnovio.ahome.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnovio.stubs.StubServers;
import com.galnovio.unify.payment.PaymentInfo;
import com.galnovio.unify.payment.PaymentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServers.start();
        String name = System.getProperty("start.activity", "com.galnovio.ahome.console.aHomeConsole");
        if (!name.contains(".")) {
            name = "com.galnovio.ahome.console." + name;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(name);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
        if (activityClass == PaymentsActivity.class) {
            // The caller's part: the payment that a caller hands the pay screen, with sample values.
            PaymentInfo info = new PaymentInfo();
            info.setMoney(50);
            info.setDid("sample-device");
            info.setPackagename("com.example.ahome.theme.forest");
            info.setPayname("Forest theme");
            info.setPayid("sample-1");
            info.setPaytype("theme");
            info.setRid("sample");
            intent.putExtra(PaymentsActivity.EXTRA_KEY_PAYMENTINFO, info);
        }
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen of " + name + " saved to " + out.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
