package in.dormero.android.views;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import in.dormero.android.interfaces.TagClick;

/**
 * Turns the #hashtags and @mentions of a text into coloured, clickable parts that report the
 * tapped tag to a {@link TagClick}. The text view showing the result needs a LinkMovementMethod.
 */
public class TagSelectingTextView {

    private static final Pattern TAG_PATTERN = Pattern.compile("[#@][\\p{L}\\p{N}_]+");

    /**
     * Returns the text with every tag from position start on made clickable in the colour
     * colorHex (e.g. "#c0392b").
     */
    public CharSequence addClickablePart(Spanned text, final TagClick listener, int start, String colorHex) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        final int color = Color.parseColor(colorHex);
        Matcher matcher = TAG_PATTERN.matcher(builder);
        int from = Math.max(0, Math.min(start, builder.length()));
        while (matcher.find(from)) {
            final String tag = matcher.group();
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.clickedTag(tag);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = matcher.end();
        }
        return builder;
    }
}
