// Stand-in for Firebase Cloud Messaging (firebase-messaging), which no registry serves here: one
// push message as handed to FirebaseMessagingService.onMessageReceived.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A data message: its key/value pairs, every value a string. The host (or a test) builds one with
 * the public constructor and hands it to the service exactly as the app receives it.
 */
public final class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(data != null ? new HashMap<String, String>(data) : new HashMap<String, String>());
    }

    /**
     * The payload; empty, never null, when the message carries none.
     */
    public Map<String, String> getData() {
        return data;
    }
}
