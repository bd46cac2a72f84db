// Stand-in for EmojiconTextView (github.ankushsachdeva emojicon library, not served here): a
// TextView for text with emoji.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView for captions and chat lines that hold emoji. The emoji are plain Unicode text, drawn
 * by the system font; the library's own emoji images are not part of this stand-in.
 */
public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
