// Stand-in for Google Cloud Messaging (play-services-gcm), which no registry here serves. Plain
// stand-in: register() hands out a registration id made on the device (one per sender for the
// process) without contacting a server, and getMessageType() reads the type of a received message
// intent as GCM delivers it.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_SEND_EVENT = "send_event";

    private static GoogleCloudMessaging instance;
    private final Map<String, String> registrationIds = new HashMap<>();

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IllegalArgumentException("No senderIds");
        }
        String key = String.join(",", senderIds);
        String id = registrationIds.get(key);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            registrationIds.put(key, id);
        }
        return id;
    }

    /** The "message_type" extra of a received message; a plain message has none. */
    public String getMessageType(Intent intent) {
        // A null action also passes here; the library returns null unless the action is RECEIVE.
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()) && intent.getAction() != null) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
