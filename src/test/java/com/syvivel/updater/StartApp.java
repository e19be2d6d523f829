/*
 * Drives AppHost toward StartUpActivity. For each screen it prints the class name, walks the decor
 * view for visible texts and renders the view into a bitmap. The NATIVE graphics mode makes the
 * drawing produce real pixels for the PNG files.
 */
package com.syvivel.updater;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvivel.updater.activity.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches the app from its launcher activity under Robolectric, runs it until the
 * home screen is up, and prints the visible texts of each screen it reaches, with a PNG of each in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The screens.dir system property overrides the folder. The result of mkdirs is ignored,
        // so a folder that cannot be made shows up later as a caught write error.
        File folder = new File(System.getProperty("screens.dir", "target/screens"));
        folder.mkdirs();
        AppHost.launch(StartUpActivity.class, activity -> {
            System.out.println("== " + activity.getClass().getSimpleName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            try {
                writePng(activity, root, new File(folder, activity.getClass().getSimpleName() + ".png"));
            } catch (Exception e) {
                System.out.println("(no picture: " + e + ")");
            }
        });
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so its children are never visited.
        // Empty texts are skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void writePng(Activity activity, View root, File file) throws Exception {
        int width = 1080, height = 1920;
        // Measures and lays out at a fixed 1080 by 1920 with EXACTLY, so every screen is drawn at
        // that size whatever size its window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + file.getPath() + ")");
    }
}
