/*
 * Lets a back press close an open dialog. handleBack walks the manager's fragments, dismisses the
 * first DialogFragment whose dialog is showing, and returns whether it used the press.
 */
package com.brivirel.weatherradar.fragment.dialog;

import android.app.Dialog;
import android.support.v4.app.*;

public class DialogBackHandler {
    public static boolean handleBack(FragmentManager fm) {
        for (Fragment fragment : fm.getFragments()) {
            Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                return true;
            }
        }
        return false;
    }
}
