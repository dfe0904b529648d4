// Stand-in for the host engine's kit utilities: opening and decoding local files, and CSS colours.
package com.uzmap.pkg.uzkit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {

    public static InputStream guessInputStream(String path) throws IOException {
        return new FileInputStream(path);
    }

    /** The decoded image file, null when there is none. */
    public static Bitmap getLocalImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try (InputStream in = guessInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** #RGB is read as #RRGGBB; anything else as Color.parseColor reads it. */
    public static int parseCssColor(String css) {
        if (css.length() == 4 && css.charAt(0) == '#') {
            StringBuilder full = new StringBuilder("#");
            for (int i = 1; i < 4; i++) {
                full.append(css.charAt(i)).append(css.charAt(i));
            }
            css = full.toString();
        }
        return Color.parseColor(css);
    }
}
