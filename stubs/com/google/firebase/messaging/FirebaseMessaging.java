package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging),
 * which needs Google's servers and a registered project. A topic subscription succeeds at once
 * (a completed Task of the real play-services-tasks) and is only remembered here.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Set<String> subscribedTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        subscribedTopics.add(topic);
        return Tasks.forResult(null);
    }

    /** The topics subscribed so far, in order; the live set, so a test may clear it. */
    public static Set<String> getSubscribedTopics() {
        return subscribedTopics;
    }
}
