package protocol;

/**
 * Posted on the EventBus when the job state has changed; the pages that show it redraw on
 * receipt. It carries no data: each page reads the state from AppState itself.
 */
public class CommandHelper {
}
