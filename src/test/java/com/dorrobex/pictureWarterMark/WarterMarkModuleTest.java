/*
 * Robolectric tests of the watermark module's page-facing methods. Each call builds a
 * UZModuleContext whose callback pushes the JSON answer onto a queue, and answer() blocks for the
 * next one, so the module may answer from another thread. Input pictures are solid-colour bitmaps
 * written into the activity's files directory, and results are decoded back to check their sizes
 * and pixel colours. One module instance keeps the picture loaded by getPictureSize for its later
 * mark calls, while a fresh module with nothing loaded is expected to answer status false.
 */
package com.dorrobex.pictureWarterMark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.webkit.ValueCallback;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WarterMarkModuleTest {
    /**
     * Unbounded queue filled by the callback and drained by answer(); the blocking poll lets a
     * test wait for an answer delivered asynchronously.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final UZWebView page = new UZWebView(activity);

    private UZModuleContext call(String arguments) throws Exception {
        return new UZModuleContext(page, new JSONObject(arguments), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                answers.add(value);
            }
        });
    }

    private JSONObject answer() throws Exception {
        // poll gives null once 10 seconds pass with no answer, so a test never waits longer than
        // that for one.
        return new JSONObject(answers.poll(10, TimeUnit.SECONDS));
    }

    private File picture(String name, int w, int h, int color, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the solid colour exactly, while JPEG may shift it slightly; near()
            // tolerates that shift.
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    private static Bitmap decode(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Only the red, green and blue channels are compared, each within 39 levels, and alpha is
     * ignored; for example expected blue (0,0,255) accepts (10,5,230).
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    private String mark(String rect) {
        // The text "hi" goes at (2,40) in green at size 8, and mark.png is placed by the rect JSON
        // spliced in raw, so passing "{}" gives an empty rect object.
        return "{\"watermark\":{\"text\":\"hi\",\"textAttribute\":{\"point\":{\"x\":2,\"y\":40},\"textSize\":8,\"textColor\":\"#0F0\"},"
                + "\"image\":\"fs://mark.png\",\"rect\":" + rect + "}}";
    }

    /** How many of this process's open file descriptors point at the file (Linux). */
    private static long openOn(File file) throws Exception {
        // The canonical path is used so that it can match the fully resolved targets of the
        // descriptor links.
        String path = file.getCanonicalPath();
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().equals(path);
                } catch (Exception gone) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void getPictureSizeAnswersTheSizeOfThePicture() throws Exception {
        File photo = picture("photo.jpg", 64, 48, Color.RED, Bitmap.CompressFormat.JPEG);
        new WarterMarkModule(page).jsmethod_getPictureSize(call("{\"path\":\"fs://photo.jpg\"}"));
        JSONObject size = answer();
        assertEquals(64, size.getInt("w"));
        assertEquals(48, size.getInt("h"));
        // No descriptor may stay open on the photo once the size has been answered.
        assertEquals(0, openOn(photo));
    }

    @Test
    public void markDrawsTheWatermarkOnACopyOfTheOriginal() throws Exception {
        File photo = picture("photo.png", 60, 50, Color.RED, Bitmap.CompressFormat.PNG);
        picture("mark.png", 4, 4, Color.BLUE, Bitmap.CompressFormat.PNG);
        WarterMarkModule module = new WarterMarkModule(page);
        // Loads the picture by absolute path; its answer is drained so the next answer() returns
        // the mark result.
        module.jsmethod_getPictureSize(call("{\"path\":\"" + photo.getAbsolutePath() + "\"}"));
        answer();

        module.jsmethod_mark(call(mark("{\"x\":5,\"y\":5,\"w\":10,\"h\":10}")));
        JSONObject marked = answer();
        assertTrue(marked.getBoolean("status"));
        String first = marked.getString("path");
        // The result is a new .jpg under the external cache directory, not the original file.
        assertTrue(first, first.endsWith(".jpg") && first.contains(activity.getExternalCacheDir().getAbsolutePath()));
        Bitmap out = decode(first);
        assertEquals(60, out.getWidth());
        assertEquals(50, out.getHeight());
        // Pixel (10,10) lies inside the rect 5..15, so the blue mark image covers it; (30,10) is
        // outside the rect and stays red.
        assertTrue(near(Color.BLUE, out.getPixel(10, 10)));
        assertTrue(near(Color.RED, out.getPixel(30, 10)));

        Thread.sleep(5);
        module.jsmethod_mark(call(mark("{\"x\":30,\"y\":5,\"w\":10,\"h\":10}")));
        // The second mark is drawn on the loaded original, not on the first result: (10,10) is red
        // again, and only (35,10), inside the new rect 30..40, is blue.
        out = decode(answer().getString("path"));
        assertTrue(near(Color.RED, out.getPixel(10, 10)));
        assertTrue(near(Color.BLUE, out.getPixel(35, 10)));
        // The source picture on disk is left unchanged.
        assertTrue(near(Color.RED, decode(photo.getAbsolutePath()).getPixel(10, 10)));
    }

    @Test
    public void markWithoutALoadedPictureAnswersFalse() throws Exception {
        new WarterMarkModule(page).jsmethod_mark(call(mark("{}")));
        JSONObject answer = answer();
        assertFalse(answer.getBoolean("status"));
        assertFalse(answer.has("path"));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        WarterMarkModule module = new WarterMarkModule(page);
        File cache = new File(activity.getExternalCacheDir(), "wartermark");
        // createNewFile fails when the parent folder is missing, so the wartermark folder must
        // already exist once the module has been constructed.
        assertTrue(new File(cache, "old.jpg").createNewFile());
        assertTrue(new File(cache, "older.jpg").createNewFile());
        module.jsmethod_clearCache(call("{}"));
        // Polls up to 100 times, 50 ms apart (about 5 seconds), because the test allows clearing
        // to finish after the call has returned.
        for (int i = 0; i < 100 && cache.list().length > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, cache.list().length);
    }
}
