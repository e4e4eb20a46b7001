package kcenter;

import java.util.logging.Level;

/**
 * Levels for what the program prints to stdout and stderr. Both lie a little above INFO, so they
 * are logged when debug logging is on.
 */
public final class LogConstants {

    public static final Level STDOUT = new StreamLevel("STDOUT", Level.INFO.intValue() + 10);
    public static final Level STDERR = new StreamLevel("STDERR", Level.INFO.intValue() + 20);

    private LogConstants() {
    }

    private static final class StreamLevel extends Level {

        private static final long serialVersionUID = 1L;

        StreamLevel(String name, int value) {
            super(name, value);
        }
    }
}
