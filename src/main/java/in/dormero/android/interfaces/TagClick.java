package in.dormero.android.interfaces;

/**
 * Receives taps on a clickable part (a tag or a name) of a caption built by
 * TagSelectingTextView.addClickablePart.
 */
public interface TagClick {
    void clickedTag(String tag);
}
