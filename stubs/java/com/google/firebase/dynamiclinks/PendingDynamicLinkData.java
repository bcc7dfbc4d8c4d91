// Stand-in for Firebase Dynamic Links (firebase-dynamic-links), which no registry serves here: the
// deep link carried by a dynamic link that opened the app.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    /**
     * The deep link the dynamic link points to.
     */
    public Uri getLink() {
        return link;
    }
}
