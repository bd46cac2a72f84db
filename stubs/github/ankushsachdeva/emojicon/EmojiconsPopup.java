// Stand-in for EmojiconsPopup (github.ankushsachdeva emojicon library, not served here): a popup
// emoji keyboard shown at the bottom of the screen, in place of the soft keyboard.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

/**
 * A PopupWindow holding a backspace button and a grid of emoji (the Unicode emoticons block).
 * After setSizeForSoftKeyboard() it watches the root view: when the soft keyboard opens it takes
 * the keyboard's height and reports the opening, when it closes it reports that. showAtBottom()
 * shows it over the bottom of the root view; showAtBottomPending() waits for the keyboard to open.
 */
public class EmojiconsPopup extends PopupWindow {

    /** Told when the soft keyboard opens (with its height in px) and when it closes. */
    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    /** Told when the popup's backspace button is tapped. */
    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /** A keyboard is assumed open when it covers more than this many px of the root view. */
    private static final int MIN_KEYBOARD_HEIGHT = 100;

    private final View mRootView;
    private final EmojiconGridView mGrid;
    private OnSoftKeyboardOpenCloseListener mKeyboardListener;
    private OnEmojiconBackspaceClickedListener mBackspaceListener;
    private boolean mKeyboardOpen = false;
    private boolean mPendingOpen = false;

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        mRootView = rootView;
        Emojicon[] emojicons = new Emojicon[0x50];
        for (int i = 0; i < emojicons.length; i++) {
            emojicons[i] = Emojicon.fromCodePoint(0x1F600 + i);
        }
        mGrid = new EmojiconGridView(context, emojicons);
        ImageButton backspace = new ImageButton(context);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackspaceListener != null) {
                    mBackspaceListener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(backspace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0f));
        layout.addView(mGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Until the keyboard's height is known, a third of the screen.
        setHeight(context.getResources().getDisplayMetrics().heightPixels / 3);
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        mGrid.setOnEmojiconClickedListener(listener);
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        mBackspaceListener = listener;
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        mKeyboardListener = listener;
    }

    public boolean isKeyBoardOpen() {
        return mKeyboardOpen;
    }

    /** Shows the popup over the bottom of the root view. */
    public void showAtBottom() {
        showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
    }

    /** Shows the popup now if the keyboard is open, else as soon as it opens. */
    public void showAtBottomPending() {
        if (isKeyBoardOpen()) {
            showAtBottom();
        } else {
            mPendingOpen = true;
        }
    }

    /**
     * Watches the root view's visible frame to learn when the soft keyboard opens or closes, and
     * sizes the popup to the keyboard's height.
     */
    public void setSizeForSoftKeyboard() {
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                mRootView.getWindowVisibleDisplayFrame(visible);
                int keyboardHeight = mRootView.getRootView().getHeight() - visible.bottom;
                if (keyboardHeight > MIN_KEYBOARD_HEIGHT) {
                    setHeight(keyboardHeight);
                    if (!mKeyboardOpen && mKeyboardListener != null) {
                        mKeyboardListener.onKeyboardOpen(keyboardHeight);
                    }
                    mKeyboardOpen = true;
                    if (mPendingOpen) {
                        mPendingOpen = false;
                        showAtBottom();
                    }
                } else {
                    if (mKeyboardOpen && mKeyboardListener != null) {
                        mKeyboardListener.onKeyboardClose();
                    }
                    mKeyboardOpen = false;
                }
            }
        });
    }
}
