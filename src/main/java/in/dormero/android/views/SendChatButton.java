package in.dormero.android.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Send button of the live-stream chat: the comment send button ("Send", then a done mark for two
 * seconds after a message went out), with its own listener type for the stream screens.
 */
public class SendChatButton extends SendCommentButton {

    public SendChatButton(Context context) {
        super(context);
    }

    public SendChatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnSendClickListener extends SendCommentButton.OnSendClickListener {
    }
}
