package kcenter;

/**
 * Work run by a BusyTaskDialog: execute on a worker thread, then finish on the event thread.
 */
public interface BackgroundTask {

    int execute(BusyTaskDialog busyDialog);

    void finish();
}
