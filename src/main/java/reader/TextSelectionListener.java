/*
 * Callbacks for actions on selected reader text; the note, underline and delete actions also carry
 * the position record of the selection.
 */
package reader;

import com.pelverix.model.PageInfoPositionRecord;

/**
 * Actions offered on text selected in the reader.
 */
public interface TextSelectionListener {

    void onTextCopied(String text);

    void onAddNote(String text, PageInfoPositionRecord record);

    void onUnderline(String text, PageInfoPositionRecord record);

    void onTranslate(String text);

    void onShareClick(String text);

    void onDeleteRecord(PageInfoPositionRecord record);
}
