/*
 * Checks that DefaultImageHeaderParser, reached through ImageHeaderParserChain, reads the Exif
 * orientation and the JPEG type from a minimal JPEG held in memory. LruArrayPool supplies the
 * parser's buffers for both calls.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageHeaderTest {

    @Test
    public void readsOrientationAndTypeFromJpegHeader() throws Exception {
        // SOI, an APP1 Exif segment (big-endian TIFF, one IFD entry: Orientation = 6), EOI.
        byte[] jpeg = {
                (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 36,
                'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 0x2A, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0,
                (byte) 0xFF, (byte) 0xD9};
        List<ImageHeaderParser> parsers = Collections.singletonList(new DefaultImageHeaderParser());
        LruArrayPool pool = new LruArrayPool();

        // Each call gets its own stream because reading the header advances it.
        assertEquals(6, ImageHeaderParserChain.getOrientation(parsers, new ByteArrayInputStream(jpeg), pool));
        assertEquals(ImageHeaderParser.ImageType.JPEG, ImageHeaderParserChain.getType(parsers, new ByteArrayInputStream(jpeg), pool));
    }
}
