/*
 * The start command (README): plays the Android host under Robolectric. It starts the server
 * stand-in, points the app at it as the settings screen does, launches the manifest's launcher
 * activity, prints the table groups and tables its first screen shows and saves a screenshot of
 * the screen to target/start.png.
 */
package com.elsavex.salepoint.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsavex.salepoint.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        RestaurantServer server = new RestaurantServer();
        Context context = RuntimeEnvironment.getApplication();
        com.elsavex.salepoint.Config.setIP(context, "127.0.0.1");
        com.elsavex.salepoint.Config.setDevPort(context, "" + server.port());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ViewGroup groups = activity.findViewById(R.id.recycler_view_group), tables = activity.findViewById(R.id.grid_tables);
        // The answers come on the network's threads: run the main looper until both lists show.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && (groups.getChildCount() == 0 || tables.getChildCount() == 0); Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Table groups: " + texts(groups));
        System.out.println("Tables: " + texts(tables));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        server.stop();
    }

    private static String texts(ViewGroup list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.append(i == 0 ? "" : ", ").append(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText());
        return texts.toString();
    }
}
