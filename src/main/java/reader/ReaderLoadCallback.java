package reader;

/**
 * Told how far the reader has got while loading a book.
 */
public interface ReaderLoadCallback {

    /** percent is 0..100; 100 means the book is loaded. */
    void onLoadFinished(long percent);
}
