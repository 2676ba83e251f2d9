/*
 * Asks Firebase for the current instance ID and logs its token when the asynchronous task
 * completes; nothing is returned or stored, so the log line is the only output. A failed task logs
 * its exception and stops, and an empty or null token is not logged.
 */
package com.teltator.legends.push;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.teltator.legends.bratadex.utils.LogUtils;

public class FcmUtil {
    private static final String TAG = "FcmUtil";
    public static void  fetchFcmToken(){
        try {
            // The listener runs later, after this method has returned, so the surrounding try only
            // catches errors raised while starting the request.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        LogUtils.error(TAG, "getInstanceId failed:" + task.getException());
                        return;
                    }

                    // Get new Instance ID token
                    String token = task.getResult().getToken();

                    if (!TextUtils.isEmpty(token)) {
                        LogUtils.info(TAG, "getToken %s", token);
                    }

                }
            });
        }catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}
