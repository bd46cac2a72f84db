// Stand-in for EmojiconEditText (github.ankushsachdeva emojicon library, not served here): an
// EditText for text with emoji.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText into which the emoji popup inserts emoji. The emoji are plain Unicode text, drawn by
 * the system font; the library's own emoji images are not part of this stand-in.
 */
public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
