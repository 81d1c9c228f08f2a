/*
 * Resolves the launcher activity from the package manager's launch intent and sets it up as the
 * launcher would. It reads the text of each row in the start list, prints it and saves a
 * native-graphics screenshot. It then taps each row in turn, checks that the matching gallery
 * class was started, and builds that gallery to compare its title with the row text.
 */
package com.mivorio.dev921509.app1058451;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does, prints what the start screen shows and saves a picture of
 * it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launcherListsTheGalleriesAndATapOpensEach() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity start = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();

        // The list is expected to be the only or first view in the content frame. Any other layout
        // fails on this cast.
        ListView list = (ListView) ((android.view.ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
        List<String> shown = new ArrayList<>();
        // getChildCount counts only rows that have been laid out, so the size assertion below also
        // requires all four galleries to fit on screen.
        for (int i = 0; i < list.getChildCount(); i++)
            shown.add(((TextView) list.getChildAt(i)).getText().toString());
        System.out.println("Start screen \"" + start.getTitle() + "\" shows: " + shown);
        saveScreenshot(start, new File("target/start.png"));

        List<Class<?>> galleries = Arrays.<Class<?>>asList(Gallery223892.class, Gallery223893.class, Gallery224089.class, Gallery224090.class);
        assertEquals(galleries.size(), shown.size());
        for (int i = 0; i < galleries.size(); i++) {
            // Uses the row position as both the position and the id, so the listener sees the same
            // values a real tap would give.
            list.performItemClick(list.getChildAt(i), i, i);
            Intent opened = shadowOf(start).getNextStartedActivity();
            assertEquals(galleries.get(i).getName(), opened.getComponent().getClassName());
            // The gallery is built from the intent the start screen sent, so its title reflects
            // what that launch produces.
            Activity gallery = Robolectric.buildActivity(galleries.get(i).asSubclass(Activity.class), opened).setup().get();
            assertEquals(shown.get(i), gallery.getTitle().toString());
        }
    }

    static void saveScreenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size. A zero width or height would make createBitmap
        // throw, so this must only be called after setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the target folder if it is missing, so the output stream can open the file.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the saved picture.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
