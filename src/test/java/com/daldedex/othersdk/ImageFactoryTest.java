/*
 * Robolectric tests for ImageFactory. A seeded noise bitmap is written to a temporary file with
 * storeImage. It is then read back, scaled or recompressed, and each result is checked by pixel
 * width, bitmap config, JPEG header bytes or file size in whole kilobytes. The noise helper is
 * public and static, so WeChatJobsTest reuses it to build a large image for sharing.
 */
package com.daldedex.othersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Random;

/** Jobs 16 to 18: loading, shrinking and compressing images. */
@RunWith(RobolectricTestRunner.class)
public class ImageFactoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Noise, so that JPEG quality changes the size. */
    public static Bitmap noise(int width, int height) {
        // The source is ARGB_8888, so the RGB_565 config asserted after loading must come from how
        // getBitmap decodes the file.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The seed depends only on the size, so a given width and height always give the same
        // pixels and the same compressed sizes. For example, 300×300 seeds with 9600.
        Random random = new Random(width * 31 + height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Alpha is forced to 0xff so every pixel is opaque, and nextInt(0xffffff) picks
                // the RGB part from 0 to 0xfffffe.
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        return bitmap;
    }

    private String stored(int width, int height) throws Exception {
        String path = tmp.newFile().getPath();
        // The test methods below read this file back as a JPEG, and loadsAtFullSizeAndStoresJpeg
        // checks its header.
        ImageFactory.storeImage(noise(width, height), path);
        return path;
    }

    @Test
    public void loadsAtFullSizeAndStoresJpeg() throws Exception {
        String path = stored(120, 80);
        Bitmap loaded = ImageFactory.getBitmap(path);
        assertEquals(120, loaded.getWidth());
        assertEquals(80, loaded.getHeight());
        assertEquals(Bitmap.Config.RGB_565, loaded.getConfig());
        byte[] head = java.nio.file.Files.readAllBytes(new File(path).toPath());
        // A JPEG file starts with the bytes 0xFF 0xD8. Taking byte 1 as the high byte and byte 0
        // as the low byte gives 0xd8ff.
        assertEquals(0xd8ff, (head[1] & 0xff) << 8 | (head[0] & 0xff));
    }

    @Test
    public void ratioSamplesByTheLongerSide() throws Exception {
        // {width, height, expected width}: landscape, portrait, square and small ones.
        int[][] cases = { { 400, 200, 200 }, { 200, 400, 100 }, { 300, 300, 300 }, { 400, 400, 200 },
                { 80, 60, 80 } };
        // The expected widths show the scale step is a whole number. For 400×200 the longer side
        // halves, giving width 200, and 200×400 gives 100. 300 over 200 leaves 300×300 unscaled,
        // while 400×400 halves to 200, and 80×60 already fits.
        for (int[] c : cases) {
            // The path overload and the bitmap overload must agree on every case.
            assertEquals(c[2], ImageFactory.ratio(stored(c[0], c[1]), 200f, 200f).getWidth());
            assertEquals(c[2], ImageFactory.ratio(noise(c[0], c[1]), 200f, 200f).getWidth());
        }
    }

    @Test
    public void ratioAndGenThumbWritesThumbnailAndDeletesOnlyWhenAsked() throws Exception {
        // Unlike ratio, ratioAndGenThumb is called on an instance.
        ImageFactory factory = new ImageFactory();
        String out = tmp.newFile().getPath();
        factory.ratioAndGenThumb(noise(400, 200), out, 200f, 200f);
        assertEquals(200, BitmapFactory.decodeFile(out).getWidth());

        String kept = stored(400, 200);
        // With false the source file must survive. With true it is deleted once the thumbnail is
        // written.
        factory.ratioAndGenThumb(kept, out, 200f, 200f, false);
        assertTrue(new File(kept).exists());
        String deleted = stored(200, 400);
        factory.ratioAndGenThumb(deleted, out, 200f, 200f, true);
        assertFalse(new File(deleted).exists());
        // The portrait 200×400 source gives width 100, which proves the second call overwrote out.
        assertEquals(100, BitmapFactory.decodeFile(out).getWidth());
    }

    @Test
    public void compressesToAtMostMaxKilobytes() throws Exception {
        Bitmap image = noise(300, 300);
        byte[] bytes = ImageFactory.compressAndGenImage(image, 20);
        // Sizes use integer division, so anything up to 21503 bytes passes the 20 KB limit.
        assertTrue(bytes.length / 1024 <= 20);
        // The lower bound checks that compression stops near the limit rather than far below it.
        assertTrue(bytes.length / 1024 > 10);

        String out = tmp.newFile().getPath();
        ImageFactory.compressAndGenImage(image, out, 20);
        assertTrue(new File(out).length() / 1024 <= 20);

        String src = stored(300, 300);
        new ImageFactory().compressAndGenImage(src, out, 20, false);
        assertTrue(new File(src).exists());
        new ImageFactory().compressAndGenImage(src, out, 20, true);
        assertFalse(new File(src).exists());
        assertTrue(new File(out).length() / 1024 <= 20);

        String inPlace = stored(300, 300);
        // Precondition: the stored noise must start above 20 KB, or the in-place call would prove
        // nothing.
        assertTrue(new File(inPlace).length() / 1024 > 20);
        ImageFactory.compressAndGenImage(inPlace, 20);
        assertTrue(new File(inPlace).length() / 1024 <= 20);
        // Compressing in place lowers quality but keeps the 300-pixel width.
        assertEquals(300, BitmapFactory.decodeFile(inPlace).getWidth());
    }
}
