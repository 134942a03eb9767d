/*
 * Acts as a runnable preview rather than a check. It reads system properties to sign in, finds an
 * Activity by its simple name across a fixed set of packages, and starts it with optional extras.
 * It then lets network answers and images settle, prints every visible text, and draws the window
 * to target/screen.png. The xhdpi qualifier doubles 360x640dp to the 720x1280 pixels used for
 * measuring, layout and drawing.
 */
package com.garravio.brinotra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravio.brinotra.data.UserData;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: mvn test -Dtest=Start [-Dscreen=Name] [-Dtoken=tok-alice -Dphone=13800000001] [-Dmid=100]
 * [-Dextras=key=value,...]. Starts the server stand-in, opens the screen, prints its texts and
 * saves target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {

    /**
     * Package prefixes to try; the empty prefix means the base package itself.
     */
    private static final String[] PACKAGES = { "", "activity.", "groupon.", "vipcard.", "vipcard.wfj." };

    @Test
    public void start() throws Exception {
        signIn(System.getProperty("token"), System.getProperty("mid"));
        UserData.setUserPhone(context(), System.getProperty("phone"));
        String screen = System.getProperty("screen", "MainActivity");
        Class<? extends Activity> type = null;
        // Every prefix is tried and a later hit overwrites an earlier one, so a name found in two
        // packages resolves to the last of them.
        for (String p : PACKAGES) {
            try {
                type = Class.forName("com.garravio.brinotra." + p + screen).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        Intent intent = new Intent(context(), type);
        // Extras come as comma-separated key=value pairs split at the first '=' only, so a value
        // may contain '='; an entry without '=' is skipped, and that includes the empty default.
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] kv = extra.split("=", 2);
            if (kv.length < 2)
                continue;
            // At most nine digits with an optional minus always fits in an int, so parseInt cannot
            // overflow; "mid=100" becomes int 100, while "mid=100a" or a ten-digit value stays a
            // String.
            if (kv[1].matches("-?\\d{1,9}"))
                intent.putExtra(kv[0], Integer.parseInt(kv[1]));
            else
                intent.putExtra(kv[0], kv[1]);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        View decor = activity.getWindow().getDecorView();
        // answers first, then the images that the laid-out rows ask for
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 720, 1280);
        }
        List<String> texts = new ArrayList<String>();
        collect(decor, texts);
        System.out.println("== " + screen + " shows:");
        for (String t : texts)
            System.out.println("  " + t);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/screen.png");
    }

    /**
     * Walks depth first in child order; a view that is not VISIBLE hides its whole subtree, and
     * empty texts are skipped.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
