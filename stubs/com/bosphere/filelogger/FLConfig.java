// Stand-in for the file logger com.bosphere.filelogger (not served): its configuration builder.
package com.bosphere.filelogger;

import android.content.Context;

import java.io.File;

public class FLConfig {
    final String defaultTag;
    final int minLevel;
    final boolean logToFile;
    final FileFormatter formatter;
    final File dir;
    final int retentionPolicy;
    final long maxTotalSize;

    FLConfig(Builder builder) {
        defaultTag = builder.defaultTag;
        minLevel = builder.minLevel;
        logToFile = builder.logToFile;
        formatter = builder.formatter;
        dir = builder.dir;
        retentionPolicy = builder.retentionPolicy;
        maxTotalSize = builder.maxTotalSize;
    }

    public static class Builder {
        private String defaultTag;
        private int minLevel = FLConst.Level.V;
        private boolean logToFile;
        private FileFormatter formatter;
        private File dir;
        private int retentionPolicy = FLConst.RetentionPolicy.NONE;
        private long maxTotalSize;

        public Builder(Context context) {
            defaultTag = context.getPackageName();
        }

        public Builder defaultTag(String tag) {
            defaultTag = tag;
            return this;
        }

        public Builder minLevel(int level) {
            minLevel = level;
            return this;
        }

        public Builder logToFile(boolean enabled) {
            logToFile = enabled;
            return this;
        }

        public Builder formatter(FileFormatter formatter) {
            this.formatter = formatter;
            return this;
        }

        public Builder dir(File dir) {
            this.dir = dir;
            return this;
        }

        public Builder retentionPolicy(int policy) {
            retentionPolicy = policy;
            return this;
        }

        public Builder maxTotalSize(long bytes) {
            maxTotalSize = bytes;
            return this;
        }

        public FLConfig build() {
            return new FLConfig(this);
        }
    }
}
