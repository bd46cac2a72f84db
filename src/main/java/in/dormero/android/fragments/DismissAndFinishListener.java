/*
 * Dialog button handler that dismisses the dialog first and then finishes the fragment's host
 * activity, closing the screen from the dialog.
 */
package in.dormero.android.fragments;

import android.content.DialogInterface;

class DismissAndFinishListener implements DialogInterface.OnClickListener {
    final broadcastFragment fragment;

    DismissAndFinishListener(broadcastFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        fragment.getActivity().finish();
    }
}
