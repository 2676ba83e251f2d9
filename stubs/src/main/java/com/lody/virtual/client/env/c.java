package com.lody.virtual.client.env;

import android.content.Intent;

/**
 * Stand-in for the virtual-space engine's (com.lody.virtual) protected-broadcast naming, which no
 * registry serves: broadcasts sent from inside the space carry their action behind a prefix.
 */
public class c {

    private static final String PREFIX = "_UR_|";

    /** The action as sent from inside the space. */
    public static String f(String action) {
        return PREFIX + action;
    }

    /** Restores the intent's own action in place. */
    public static Intent c(Intent intent) {
        String action = intent.getAction();
        if (action != null && action.startsWith(PREFIX)) {
            intent.setAction(action.substring(PREFIX.length()));
        }
        return intent;
    }
}
