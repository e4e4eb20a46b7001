package kcenter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An OutputStream that logs each complete line written to it, without its line end, at one
 * level. A partial line waits for its end; flush does not log it.
 */
public final class LogStream extends OutputStream {

    // Set while this thread logs, so a handler writing back here cannot loop.
    private static final ThreadLocal<Boolean> LOGGING = new ThreadLocal<>();

    private final Logger logger;
    private final Level level;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public LogStream(Logger logger, Level level) {
        this.logger = logger;
        this.level = level;
    }

    @Override
    public final void write(int b) {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public final void write(byte[] bytes, int offset, int length) {
        if (LOGGING.get() != null) {
            return;
        }
        List lines = new ArrayList();
        // Lines are cut under the lock and logged outside it.
        synchronized (line) {
            int start = offset;
            int end = offset + length;
            for (int i = offset; i < end; i++) {
                if (bytes[i] == '\n') {
                    line.write(bytes, start, i - start);
                    lines.add(takeLine());
                    start = i + 1;
                }
            }
            line.write(bytes, start, end - start);
        }
        log(lines);
    }

    /**
     * Does nothing: a partial line is logged once it is complete.
     */
    @Override
    public final void flush() {
    }

    /**
     * Logs what is left of an unfinished line.
     */
    @Override
    public final void close() {
        List lines = new ArrayList();
        synchronized (line) {
            if (line.size() > 0) {
                lines.add(takeLine());
            }
        }
        log(lines);
    }

    private String takeLine() {
        String text = new String(line.toByteArray(), Charset.defaultCharset());
        line.reset();
        if (text.endsWith("\r")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    private void log(List lines) {
        if (lines.isEmpty()) {
            return;
        }
        LOGGING.set(Boolean.TRUE);
        try {
            for (Iterator iter = lines.iterator(); iter.hasNext();) {
                logger.log(level, (String) iter.next());
            }
        } finally {
            LOGGING.remove();
        }
    }
}
