package kcenter;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JOptionPane;

/**
 * Configure debug logging
 *
 */
public class LogConfig {

    private final String baseDir;
    private PrintStream stdOut;
    private PrintStream stdErr;
    private Handler fileHandler;

    /**
     * Keeps the original stdout and stderr so configure can restore them when file logging is
     * turned off.
     */
    LogConfig(String baseDir) {
        this.baseDir = baseDir;
        stdOut = System.out;
        stdErr = System.err;
        fileHandler = null;
    }

    /**
     * Set the root log level and enable or disable debug file logging
     * @param enableDebug log at INFO level instead of SEVERE
     * @param fileLogging write logs and stdout/stderr to the debug directory
     */
    final void configure(boolean enableDebug, boolean fileLogging) {

        // Clean-up old Java defaults
        LogManager manager = LogManager.getLogManager();
        // Removes and closes the handlers of every logger. The file handler is taken off first so
        // that it stays open, and is attached again below while file logging stays on.
        if (fileHandler != null) {
            Logger.getLogger("").removeHandler(fileHandler);
        }
        manager.reset();

        Logger rootLogger = Logger.getLogger("");

        // Debug logs INFO and above. Otherwise only SEVERE is logged.
        if (enableDebug) {
            rootLogger.setLevel(Level.INFO);
        } else {
            rootLogger.setLevel(Level.SEVERE);
        }
        if (fileLogging) {
            // Skipped when a handler already exists, so stdout and stderr are not redirected
            // twice.
            if (fileHandler == null) {
                try {
                    File debugDir = new File(baseDir + "/debug");
                    if (!debugDir.exists()) {
                        // A failed mkdir only shows a dialog. The FileHandler below then fails,
                        // and its IOException is logged.
                        if (!debugDir.mkdir()) {
                            JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("kcenter/Bundle").getString("COULDN'T_CREATE_PRIMACENTER_HOME_DIRECTORY."), ResourceBundle.getBundle("kcenter/Bundle").getString("PRIMACENTER_INITIALIZE_FAILED"), JOptionPane.ERROR_MESSAGE);
                        }
                    }

                    // Create a file logging handler
                    fileHandler = new FileHandler(baseDir + "/debug/log%g.txt", 100000, 2, true);
                    // Logs rotate between debug/log0.txt and debug/log1.txt at about 100000 bytes
                    // each, and existing files are appended to.
                    fileHandler.setFormatter(new SimpleFormatter());

                    Logger.getLogger("").addHandler(fileHandler);

                    // stdout/stderr
                    Logger stdoutLogger = Logger.getLogger("stdout");
                    // Everything printed to System.out and System.err is routed into these
                    // loggers, and from there into the log file.
                    LogStream outStream = new LogStream(stdoutLogger, LogConstants.STDOUT);
                    System.setOut(new PrintStream(outStream, true));

                    // and stderr
                    Logger stderrLogger = Logger.getLogger("stderr");
                    LogStream errStream = new LogStream(stderrLogger, LogConstants.STDERR);
                    System.setErr(new PrintStream(errStream, true));

                } catch (IOException ex) {
                    Logger.getLogger(LogConfig.class.getName()).log(Level.SEVERE, null, ex);
                } catch (SecurityException ex) {
                    Logger.getLogger(LogConfig.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                rootLogger.addHandler(fileHandler);
            }
        } else {
            // Undoes the file setup: detach and close the handler, then restore the saved streams.
            if (fileHandler != null) {
                rootLogger.removeHandler(fileHandler);
                fileHandler.flush();
                fileHandler.close();
                fileHandler = null;

                System.setOut(stdOut);
                System.setErr(stdErr);
            }

            // Console output is added only when file logging is off.
            rootLogger.addHandler(new ConsoleHandler());
        }
    }
}
