/*
 * List row item holding a data object; the one-argument constructor leaves the state null.
 */
package listitem;

import recycler.AdapterItem;

/**
 * 书籍/发现列表中的一行。
 */
public class BookListItem extends AdapterItem {

    public BookListItem(Object data) {
        super(data, null);
    }

    public BookListItem(Object data, Object state) {
        super(data, state);
    }
}
