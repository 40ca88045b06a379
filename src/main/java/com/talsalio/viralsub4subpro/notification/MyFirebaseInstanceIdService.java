/*
 * Reacts to a refreshed Firebase Cloud Messaging registration token by copying the new token into
 * the signed-in user's database record. Only the tokenId child is written, through updateChildren,
 * so the record's other children stay as they are. The outcome of the write is only logged.
 */
package com.talsalio.viralsub4subpro.notification;

import android.util.Log;

import com.talsalio.viralsub4subpro.utils.DatabasePaths;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService
{
    private String tag="MyFirebaseInstanceIdService";

    @Override
    public void onTokenRefresh()
    {
        super.onTokenRefresh();
        // When nobody is signed in, this method does not store the new token anywhere, and nothing
        // here retries the write later.
        FirebaseUser firebaseUser=FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser!=null)
        {
            Map<String,Object> updateTokenMap=new HashMap<String, Object>();
            // The key "tokenId" matches the tokenId field of ViralUser.
            updateTokenMap.put("tokenId", FirebaseInstanceId.getInstance().getToken());
            FirebaseDatabase.getInstance().getReference().child(DatabasePaths.getViralUserPath(firebaseUser.getUid())).updateChildren(updateTokenMap)
                    .addOnCompleteListener(new OnCompleteListener<Void>()
                    {
                        @Override
                        public void onComplete(Task<Void> task)
                        {
                            // Success or failure only writes a debug log line; nothing else reacts
                            // to the result.
                            if (task.isSuccessful())
                            {
                                Log.d(tag, "token updated");
                            }
                            else
                            {
                                Log.d(tag, "token update failed");
                            }
                        }
                    });
        }

    }
}
