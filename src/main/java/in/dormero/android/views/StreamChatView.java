package in.dormero.android.views;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.dormero.android.R;
import in.dormero.android.models.StreamChat;

/**
 * One line of the live-stream chat overlay: "@username comment" on a translucent bubble. The
 * comment may carry HTML entities (emoji). A system message (e.g. the Love Tsunami notice) is
 * shown in the highlight colour.
 */
public class StreamChatView extends TextView {

    public StreamChatView(Context context) {
        super(context);
        init();
    }

    public StreamChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int padding = getResources().getDimensionPixelSize(R.dimen.stream_chat_padding);
        setPadding(padding, padding / 2, padding, padding / 2);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.stream_chat_text_size));
        setBackgroundResource(R.drawable.bg_stream_chat);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = padding / 2;
        setLayoutParams(params);
    }

    /**
     * Shows the chat line; system lines use the highlight colour.
     */
    public void setChat(StreamChat chat, boolean system) {
        String name = chat.Username != null ? TextUtils.htmlEncode(chat.Username) : "";
        String comment = chat.Comment != null ? chat.Comment : "";
        setText(Html.fromHtml("<b>@" + name + "</b> " + comment), BufferType.SPANNABLE);
        setTextColor(getResources().getColor(system ? R.color.stream_chat_system_text : R.color.stream_chat_text));
    }
}
