package reader;

/**
 * One laid-out line of a chapter: its text, its kind and where it was drawn on screen.
 */
public class ReaderLine {

    /** A normal text line. */
    public static final int TYPE_TEXT = 0;
    /** A chapter title line. */
    public static final int TYPE_TITLE = 1;
    /** A tappable notice line (for example the reload / buy hint of a chapter that is not loaded). */
    public static final int TYPE_NOTICE = 2;

    private String text;
    private int type;
    private float rawStartY;
    private float rawEndY;

    public ReaderLine() {
    }

    public ReaderLine(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text == null ? "" : text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Top of the line on screen, in pixels. */
    public float getRawStartY() {
        return rawStartY;
    }

    /** Bottom of the line on screen, in pixels. */
    public float getRawEndY() {
        return rawEndY;
    }

    public void setRawY(float rawStartY, float rawEndY) {
        this.rawStartY = rawStartY;
        this.rawEndY = rawEndY;
    }
}
