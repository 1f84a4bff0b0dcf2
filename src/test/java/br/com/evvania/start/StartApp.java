package br.com.evvania.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import br.com.evvania.TestUtil;
import br.com.evvania.view.login.LoginActivity;
import companyserver.CompanyServer;

/**
 * Starts the app as the Android host here does: the company server replacement, then the launcher
 * (LoginActivity) on a fresh install, and whatever screen it opens on top. Prints the texts the
 * screen shows, saves it as target/start-screen.png, and stops. Kept out of the normal test run;
 * run alone with {@code mvn -B -ntp test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestUtil.freshInstall();
        CompanyServer server = CompanyServer.start();
        try {
            System.out.println("Company server replacement: http://" + server.address() + "/ws-finance-mobile/");
            // The Firebase console's remote config, and the storage permission a person grants.
            FirebaseDatabase.getInstance().getReference("config/config_app_version_code").setValue(82);
            FirebaseDatabase.getInstance().getReference("config/config_ws_version_name").setValue("1.0.0");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup().visible();
            TestUtil.await(() -> true);
            printTexts(login.get());
            Activity shown = login.get();
            Intent next = shadowOf(login.get()).getNextStartedActivity();
            if (next != null) {
                // A fresh install has no company: the launcher opens the registration on top of itself.
                login.pause().stop();
                shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().visible().get();
                TestUtil.await(() -> true);
                printTexts(shown);
            }
            saveScreen(shown, new File("target/start-screen.png"));
        } finally {
            server.stop();
        }
    }

    private static void printTexts(Activity activity) {
        System.out.println("Screen " + activity.getClass().getSimpleName() + ":");
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("  " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("  [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void saveScreen(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
