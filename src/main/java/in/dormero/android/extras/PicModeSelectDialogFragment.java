package in.dormero.android.extras;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import in.dormero.android.R;

/**
 * Dialog that asks where a new picture comes from, "Camera" or "Gallery", and hands the choice to
 * its listener.
 */
public class PicModeSelectDialogFragment extends DialogFragment {

    /**
     * Gets the chosen mode, one of the R.array.pic_modes entries ("Camera" or "Gallery").
     */
    public interface IPicModeSelectListener {
        void onPicModeSelected(String mode);
    }

    private IPicModeSelectListener iPicModeSelectListener;

    public void setiPicModeSelectListener(IPicModeSelectListener iPicModeSelectListener) {
        this.iPicModeSelectListener = iPicModeSelectListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] modes = getResources().getStringArray(R.array.pic_modes);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pic_mode_title)
                .setItems(modes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (iPicModeSelectListener != null) {
                            iPicModeSelectListener.onPicModeSelected(modes[which]);
                        }
                    }
                })
                .create();
    }
}
