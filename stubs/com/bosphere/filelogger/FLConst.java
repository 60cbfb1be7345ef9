// Stand-in for the file logger com.bosphere.filelogger (not served): its levels and retention
// policies.
package com.bosphere.filelogger;

public final class FLConst {
    private FLConst() {
    }

    public static final class Level {
        public static final int V = 0, D = 1, I = 2, W = 3, E = 4;
    }

    public static final class RetentionPolicy {
        public static final int NONE = 0, FILE_COUNT = 1, TOTAL_SIZE = 2;
    }
}
