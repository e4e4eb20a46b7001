package kcenter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Modal dialog with a message and a progress bar. run executes a BackgroundTask on a worker
 * thread, calls its finish on the event thread, then closes.
 */
public class BusyTaskDialog extends JDialog {

    // Steps of the bar before -1 wraps it around.
    private static final int PROGRESS_STEPS = 20;

    private final JLabel messageLabel;
    private final JProgressBar progressBar;
    // The value execute returned; -1 when it threw.
    private volatile int result = -1;
    // Set on the event thread once the task has finished and the dialog is closed.
    private boolean closed = false;

    public BusyTaskDialog(Frame owner, String title) {
        super(owner, title, true);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        messageLabel = new JLabel(" ");
        progressBar = new JProgressBar(0, PROGRESS_STEPS);
        progressBar.setPreferredSize(new Dimension(300, progressBar.getPreferredSize().height));

        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(messageLabel, BorderLayout.NORTH);
        panel.add(progressBar, BorderLayout.CENTER);
        setContentPane(panel);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * May be called from any thread.
     */
    public final void setMessage(final String message) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                messageLabel.setText(message);
                // Longer messages widen the dialog.
                if (isDisplayable() && getPreferredSize().width > getWidth()) {
                    pack();
                }
            }
        });
    }

    /**
     * May be called from any thread. 0 resets the bar, -1 steps it by one and wraps around.
     */
    public final void setProgress(final int progress) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (progress == -1) {
                    int next = progressBar.getValue() + 1;
                    if (next > progressBar.getMaximum()) {
                        next = progressBar.getMinimum();
                    }
                    progressBar.setValue(next);
                } else {
                    progressBar.setValue(progress);
                }
            }
        });
    }

    /**
     * Shows the dialog until the task is done and returns the value execute returned. Works on
     * the event thread and on any other thread.
     */
    public final int run(final BackgroundTask task) {
        if (SwingUtilities.isEventDispatchThread()) {
            return runOnEventThread(task);
        }
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    runOnEventThread(task);
                }
            });
        } catch (InterruptedException ex) {
            Logger.getLogger(BusyTaskDialog.class.getName()).log(Level.WARNING, ex.toString());
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException ex) {
            Logger.getLogger(BusyTaskDialog.class.getName()).log(Level.WARNING, ex.toString());
        }
        return result;
    }

    private int runOnEventThread(final BackgroundTask task) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                int value = -1;
                try {
                    value = task.execute(BusyTaskDialog.this);
                } catch (Throwable ex) {
                    Logger.getLogger(BusyTaskDialog.class.getName()).log(Level.WARNING, ex.toString());
                }
                result = value;
                // Queued behind any pending message and progress updates.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.finish();
                        } catch (RuntimeException ex) {
                            Logger.getLogger(BusyTaskDialog.class.getName()).log(Level.WARNING, ex.toString());
                        } finally {
                            closed = true;
                            dispose();
                        }
                    }
                });
            }
        }, "BusyTaskDialog worker");
        worker.setDaemon(true);
        worker.start();

        // The closing event cannot run before this, since it waits for the event thread, which
        // the modal loop of setVisible keeps serving until dispose.
        if (!closed) {
            setVisible(true);
        }
        return result;
    }
}
