/*
 * Finds an image's orientation or type by trying a list of header parsers in order. Each public
 * entry point wraps its input in an OrientationReader or TypeReader that runs one parser and
 * restores the input, then getOrientationInternal or getTypeInternal loops over the parsers with
 * it. Descriptor inputs open a new buffered stream per parser and rewind the descriptor before and
 * after; stream inputs mark once and reset after every parser; a ByteBuffer is passed through as
 * it is. An IOException from any parser or from reset ends the whole lookup.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs ImageHeaderParsers in list order and returns the first real result. Orientation -1 or
 * ImageType.UNKNOWN means a parser did not recognize the image.
 */
public final class ImageHeaderParserChain {

    /**
     * This is the per-parser step for type lookups, so getTypeInternal can share one loop across
     * descriptor, stream and buffer inputs.
     */
    private interface TypeReader {
        /**
         * Implementations run one parser and must leave the input readable from the same start for
         * the next parser; an UNKNOWN answer lets the loop move on.
         */
        ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException;
    }

    /**
     * This is the per-parser step for orientation lookups, so getOrientationInternal can share one
     * loop across descriptor and stream inputs.
     */
    private interface OrientationReader {
        /**
         * Implementations run one parser and restore the input; returning -1 tells
         * getOrientationInternal to try the next parser.
         */
        int getOrientationAndRewind(ImageHeaderParser parser) throws IOException;
    }

    /**
     * @param parsers list of parsers that should be used to parse orientation from file
     * @param rewinder rewinder of the file descriptor to read from
     * @param byteArrayPool an array byte pool to use when reading from the {@link java.io.InputStream}
     * @return image orientation, or -1 if no parser recognizes it
     * @throws java.io.IOException if one of the parsers fails to read the stream
     */
    public static int getOrientation(List<ImageHeaderParser> parsers,
                                     final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        // Each parser reads through a fresh stream opened on the descriptor after rewinding it.
        return getOrientationInternal(
                parsers,
                new OrientationReader() {
                    @Override
                    public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                        // Starts null so the finally block skips close when rewindAndGet or the
                        // stream construction throws before a stream exists.
                        InputStream is = null;
                        // Rewinding before opening puts the parser at offset 0 even if the
                        // descriptor was left elsewhere; the buffered wrapper takes its buffer
                        // from byteArrayPool.
                        try {
                            is = new RecyclableBufferedInputStream(
                                    new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                                    byteArrayPool);
                            // If the parser throws, finally still closes and rewinds, and the
                            // exception leaves the whole chain, so later parsers are not tried.
                            return parser.getOrientation(is, byteArrayPool);
                        } finally {
                            if (is != null) {
                                try {
                                    // A failed close is swallowed so it cannot replace the
                                    // parser's result or exception.
                                    is.close();
                                } catch (IOException ignored) {
                                    // Ignored
                                }
                            }
                            // Rewinds again after closing, leaving the descriptor at its start for
                            // the next parser or the caller.
                            rewinder.rewindAndGet();
                        }
                    }
                });
    }

    /**
     * Uses a list of {@link ImageHeaderParser}s to determine the orientation
     * for the image from the given wrapped InputStream, which will be read to determine
     * the image orientation.
     *
     * @param parsers list of parsers to obtain the orientation for the parsed file
     * @param is      wrapped InputStream
     * @param byteArrayPool an array byte pool to optionally use when reading from the {@link java.io.InputStream}
     * @return image orientation, or -1 if the stream is null or no parser recognizes it
     * @throws java.io.IOException if one of the parsers fails to read the stream
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is,
                                     final ArrayPool byteArrayPool) throws IOException {
        // A null stream gives -1 at once, whatever parsers are in the list.
        if (is == null) {
            return -1;
        }
        // The stream is reset to its start offset after each parser
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Mark the current position in the stream.
        is.mark(5242880);

        // mark(5242880) allows 5 MiB (5 * 1024 * 1024) of reading before reset. A parser reading
        // further can make reset throw. finalIs exists because is is reassigned, and the anonymous
        // class needs an effectively final reference.
        final InputStream finalIs = is;
        // All parsers read the one marked stream in turn, and the reset after each means the
        // second parser sees the same first bytes as the first. When the caller's own stream
        // supports mark, it is left at the marked position on return.
        return getOrientationInternal(
                parsers,
                new OrientationReader() {
                    @Override
                    public int getOrientationAndRewind(ImageHeaderParser parser) throws IOException {
                        try {
                            // The same pool is passed to every parser.
                            return parser.getOrientation(finalIs, byteArrayPool);
                        } finally {
                            // Resets in finally, so the next parser starts at the marked position.
                            finalIs.reset();
                        }
                    }
                });
    }

    /**
     * Linear search costing one reader call per parser up to the first hit.
     */
    private static int getOrientationInternal(
            List<ImageHeaderParser> parsers,
            OrientationReader reader) throws IOException {
        // Stops at the first parser that returns something other than -1. An empty list yields -1.
        for (int i = 0, size = parsers.size(); i < size; i++) {
            // An IOException here propagates at once; the remaining parsers are skipped rather
            // than tried as a fallback.
            int orientation = reader.getOrientationAndRewind(parsers.get(i));
            // Example: parsers answering -1, 6 and 3 give 6, and the third parser is never called.
            // Any value other than -1, including 0, counts as a result.
            if (orientation != -1) {
                return orientation;
            }
        }
        // Reached only when every parser answered -1.
        return -1;
    }

    /**
     * @param parsers    list of parsers that should be used to parse the type from file
     * @param rewinder  rewinder of the file descriptor to read from
     * @param byteArrayPool  an array byte pool to use when reading from the {@link java.io.InputStream}
     * @return image type
     * @throws java.io.IOException if one of the parsers fails to read the stream
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
                                                      final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        // Each parser gets a fresh stream over the rewound descriptor, so parser order decides
        // only which answer wins, not which bytes each parser sees.
        return getTypeInternal(
                parsers,
                new TypeReader() {
                    @Override
                    public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser)
                            throws IOException {
                        // Same pattern as the orientation lookup: a fresh stream per parser, then
                        // the descriptor is rewound afterwards.
                        InputStream is = null;
                        try {
                            is = new RecyclableBufferedInputStream(
                                    new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                                    byteArrayPool);
                            // Unlike the orientation call, getType receives only the stream; here
                            // the pool serves only the buffered wrapper.
                            return parser.getType(is);
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException ignored) {
                                    // Ignored.
                                }
                            }
                            // Leaves the descriptor at its start for the next parser or the
                            // caller.
                            rewinder.rewindAndGet();
                        }
                    }
                });
    }


    /**
     * Uses a list of {@link ImageHeaderParser}s to determine the type for
     * the image from the given wrapped InputStream.
     *
     * @param parsers list of parsers to obtain the type for the parsed file
     * @param is      input steam
     * @param byteArrayPool an array byte pool to optionally use when reading from the {@link java.io.InputStream}
     * @return the image type if possible, otherwise {@link ImageHeaderParser.ImageType#UNKNOWN}
     * @throws java.io.IOException
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
                                                      InputStream is, final ArrayPool byteArrayPool) throws IOException {
        // Null input ends the lookup before any wrapping or marking, returning UNKNOWN even for a
        // non-empty parser list.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // The stream is reset to its start offset after each parser
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Mark the current position in the stream.
        is.mark(5242880);

        // Same 5 MiB mark limit and final copy as in the stream getOrientation.
        final InputStream finalIs = is;
        // Parsers read the stream from the mark one after another; the first answer other than
        // UNKNOWN wins and the rest are skipped.
        return getTypeInternal(
                parsers,
                new TypeReader() {
                    @Override
                    public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser)
                            throws IOException {
                        try {
                            // An exception from getType still passes through the reset in finally;
                            // if reset itself throws, its exception is the one that escapes.
                            return parser.getType(finalIs);
                        } finally {
                            // Resets in finally, so each parser sees the stream from the marked
                            // position.
                            finalIs.reset();
                        }
                    }
                });
    }

    /**
     * Unlike the stream and descriptor forms, nothing restores the buffer between parsers, so any
     * position or limit change one parser makes is what the next parser sees.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final ByteBuffer buffer) throws IOException {
        // A null buffer gives UNKNOWN without consulting any parser.
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(
                parsers,
                new TypeReader() {
                    @Override
                    public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser parser) throws IOException {
                        // Every parser receives the same buffer instance.
                        return parser.getType(buffer);
                    }
                });
    }

    /**
     * Same first-hit search as getOrientationInternal, with UNKNOWN in the role of -1.
     */
    private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> parsers,
                                                         TypeReader reader) throws IOException {
        // Returns the first type other than UNKNOWN. An empty list yields UNKNOWN.
        for (int i = 0, size = parsers.size(); i < size; i++) {
            ImageHeaderParser.ImageType type = reader.getTypeAndRewind(parsers.get(i));
            // Example: parsers answering UNKNOWN, then a known type, then another type give the
            // second answer, and the third parser is never asked.
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        // Reached only when every parser answered UNKNOWN.
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
