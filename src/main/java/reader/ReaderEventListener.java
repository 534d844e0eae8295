package reader;

/**
 * Receives errors raised while the reader loads or pages a book.
 */
public interface ReaderEventListener {

    /** Returns true when the error was handled. */
    boolean handleException(Throwable e);
}
