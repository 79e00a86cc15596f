/*
 * Checks CalcLab under Robolectric with real pixels. The first test stores a 2 x 2 picture from
 * its colour code and reads back the background and result images it writes. It then repaints the
 * stored foreground and result, stores the same picture again and checks that the painted cells
 * stay, and feeds unreadable codes for a new id. The second test checks that the current date text
 * keeps a fixed ASCII digit layout under a foreign locale and parses back to about now.
 */
package com.x32.pixel.color.number.coloring.book.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Bitmap keep and return real pixel values, and every getPixel and
 * setPixel assert here depends on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalcLabTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void createImageMakesMissingFilesKeepsProgressAndRefusesABadCode() {
        // 2 x 2: red, a white cell not to colour, a cell not in the picture, blue
        String code = "0;255.0.0|1;254.254.254|3;0.0.255";
        assertTrue(CalcLab.createImage(context, 7, 2, 2, code));
        Bitmap background = CalcLab.openImage(context, 7, "_background");
        // Red (255,0,0) is expected as grey 76 and blue (0,0,255) as grey 29: 0.299 x 255 ≈ 76 and
        // 0.114 x 255 ≈ 29, the usual luma weights.
        assertEquals(Color.rgb(76, 76, 76), background.getPixel(0, 0));
        assertEquals(Color.WHITE, background.getPixel(1, 0));
        // Cells are indexed row by row, so with width 2 index 2 is (0,1), which the code leaves
        // out, and index 3 is (1,1).
        assertEquals(Color.TRANSPARENT, background.getPixel(0, 1));
        assertEquals(Color.rgb(29, 29, 29), background.getPixel(1, 1));
        // Nothing is painted yet, so the result image is transparent even where the background has
        // a colour.
        assertEquals(Color.TRANSPARENT, CalcLab.openImage(context, 7, "_result").getPixel(0, 0));

        // Painted cells survive the next store of the same picture
        for (String suffix : new String[]{"_foreground", "_result"}) {
            Bitmap painted = CalcLab.openImage(context, 7, suffix);
            painted.setPixel(0, 0, Color.RED);
            // The file name is the id plus the suffix, e.g. "7_foreground.png", the same name
            // openImage reads for id 7 and that suffix.
            CalcLab.saveImage(context, painted, 7 + suffix + ".png", true);
        }
        assertTrue(CalcLab.createImage(context, 7, 2, 2, code));
        assertEquals(Color.RED, CalcLab.openImage(context, 7, "_foreground").getPixel(0, 0));
        assertEquals(Color.RED, CalcLab.openImage(context, 7, "_result").getPixel(0, 0));

        // Unreadable codes write nothing
        for (String bad : new String[]{"", "0;255.0", "0;red", "4;1.2.3", "0-1.2.3"}) {
            assertFalse(bad, CalcLab.createImage(context, 8, 2, 2, bad));
        }
        // Id 8 is kept apart from 7 so that no file from above can pass, and null shows nothing
        // was written.
        assertNull(CalcLab.openImage(context, 8, "_background"));
        assertNull(CalcLab.openImage(context, 8, "_result"));
    }

    @Test
    public void datesAreStoredAsSortableText() {
        Locale locale = Locale.getDefault();
        try {
            // Digits stay ASCII in a locale that writes others, so the text keeps sorting
            Locale.setDefault(new Locale("ar", "EG"));
            String now = CalcLab.getCurrentDateTime();
            // Java's \d matches only ASCII 0-9 unless UNICODE_CHARACTER_CLASS is set, so
            // Arabic-Indic digits fail here.
            assertTrue(now, now.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
            // The text keeps whole seconds, so the parsed time can trail now by up to a second;
            // 2000 ms leaves room for the run.
            assertTrue(Math.abs(CalcLab.storeToDateTime(now).getTime() - new Date().getTime()) < 2000);
        } finally {
            // The default locale is JVM-wide, so it is restored for later tests even when an
            // assert fails.
            Locale.setDefault(locale);
        }
        // A day.month.year text does not fit the stored layout and gives null rather than an
        // exception.
        assertNull(CalcLab.storeToDateTime("09.03.2024"));
    }
}
