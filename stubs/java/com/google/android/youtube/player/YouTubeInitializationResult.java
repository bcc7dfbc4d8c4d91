// Stand-in for the YouTube Android Player API, which no registry serves here: the outcome of
// initialising a player.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS,
    /** The developer key given to initialize was empty. */
    DEVELOPER_KEY_INVALID,
    /** No YouTube service on the device; the user could install it. */
    SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    /**
     * A dialog explaining the error. The stand-in has nothing to install, so it only informs.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("YouTube indisponivel: " + name())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
