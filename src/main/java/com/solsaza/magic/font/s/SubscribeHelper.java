package com.solsaza.magic.font.s;

import android.app.Activity;

import app.activity.ActivityStack;

public class SubscribeHelper {
    // Closes the subscribe page once the user is a subscriber.
    public static void onSubscribed() {
        Activity top = ActivityStack.instance.getTopActivity();
        if (top instanceof SubscribeUI) {
            top.finish();
        }
    }
}
