package com.bumptech.glide.load;

import options.DecodeOptions;
import resource.DecodedResource;

import java.io.IOException;

/**
 * Both methods may throw IOException, which callers must handle or propagate.
 */
public interface f_2<T, z> {
  boolean b(T source, DecodeOptions options) throws IOException;
  DecodedResource<z> a(T source, int width, int height, DecodeOptions options) throws IOException;
}
