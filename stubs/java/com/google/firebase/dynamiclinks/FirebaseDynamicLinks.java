// Stand-in for Firebase Dynamic Links (firebase-dynamic-links), which no registry serves here:
// reads the deep link out of the dynamic link that opened an activity.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * A dynamic link here is any hierarchical URL in the intent's data whose query has a "link"
 * parameter; that parameter is the deep link. Any other intent has no dynamic link, and the task
 * then succeeds with null, as the real SDK's does.
 */
public class FirebaseDynamicLinks {

    public static final String PARAMETRO_LINK = "link";

    private static FirebaseDynamicLinks instancia;

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instancia == null) {
            instancia = new FirebaseDynamicLinks();
        }
        return instancia;
    }

    /**
     * An already-completed task with the link's data, or with null when the intent carries none.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        PendingDynamicLinkData dados = null;
        Uri uri = intent != null ? intent.getData() : null;
        if (uri != null && uri.isHierarchical()) {
            String link = uri.getQueryParameter(PARAMETRO_LINK);
            if (!TextUtils.isEmpty(link)) {
                dados = new PendingDynamicLinkData(Uri.parse(link));
            }
        }
        return Tasks.forResult(dados);
    }
}
