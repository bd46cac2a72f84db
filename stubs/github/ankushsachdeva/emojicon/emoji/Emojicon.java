// Stand-in for Emojicon (github.ankushsachdeva emojicon library, not served here): one emoji, held
// as the text that shows it.
package github.ankushsachdeva.emojicon.emoji;

/**
 * One emoji of the emoji popup, as its text (one Unicode code point).
 */
public class Emojicon {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    /** The emoji made from this Unicode code point. */
    public static Emojicon fromCodePoint(int codePoint) {
        return new Emojicon(new String(Character.toChars(codePoint)));
    }

    /** The text of the emoji, to insert into an EditText. */
    public String getEmoji() {
        return emoji;
    }
}
