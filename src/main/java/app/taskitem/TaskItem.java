package app.taskitem;

/**
 * A list-dispatch task that the order screen answers with the driver's key (BidTask,
 * MessageTask); tasks without it, such as WakeTask, are only reported.
 */
public interface TaskItem {
}
