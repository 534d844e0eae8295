package reader;

/**
 * What the reader view calls back on its host screen: text-selection actions, load progress and
 * errors.
 */
public interface ReaderCallback extends TextSelectionListener, ReaderLoadCallback, ReaderEventListener {
}
