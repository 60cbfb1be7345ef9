package util.streams;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class LimitedInputStreamTest {

    @Test
    public void stopsAtItsFixedLimit() throws IOException {
        InputStream limited = new LimitedInputStream(new ByteArrayInputStream(new byte[1048577 + 500]), 10);
        byte[] buffer = new byte[8192];
        long total = 0;
        for (int n; (n = limited.read(buffer, 0, buffer.length)) != -1; ) {
            total += n;
        }
        assertEquals(1048577, total);
        assertEquals(-1, limited.read());
    }
}
