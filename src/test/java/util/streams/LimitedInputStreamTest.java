/*
 * Checks that a limited stream ends after exactly its limit: from 1,049,077 bytes capped at
 * 20,000, 8,192-byte reads return 8,192, 8,192 and 3,616, then -1.
 */
package util.streams;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class LimitedInputStreamTest {

    @Test
    public void stopsAtTheGivenLimit() throws IOException {
        InputStream limited = ByteStreams.limit(new ByteArrayInputStream(new byte[1048577 + 500]), 20000);
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int n; (n = limited.read(buffer, 0, buffer.length)) != -1; ) {
            total += n;
        }
        assertEquals(20000, total);
        assertEquals(-1, limited.read());
    }
}
