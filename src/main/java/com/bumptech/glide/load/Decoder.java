/*
 * handles checks whether a source can be decoded with the given options; decode then builds a
 * Resource for the requested width and height.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * Both methods may throw IOException, which callers must handle or propagate.
 */
public interface Decoder<T, Z> {
  boolean handles(T source, Options options) throws IOException;
  Resource<Z> decode(T source, int width, int height, Options options) throws IOException;
}
