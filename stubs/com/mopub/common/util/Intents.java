// Stand-in for the MoPub SDK's intent helper: starts the intent, in a new task when the context is
// not an activity.
package com.mopub.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Intents {
    private Intents() {
    }

    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
