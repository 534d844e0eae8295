package com.pelverix.core;

/**
 * A screen showing a book. BookReadingActivityNew keeps a static list of them
 * (addReaderCallback / clearReaderCallbacks).
 */
public interface ReaderCallback {
}
