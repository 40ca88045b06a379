package com.talsalio.viralsub4subpro.notification;

import android.util.Log;

import com.talsalio.viralsub4subpro.utils.DatabasePaths;
import com.google.android.gms.b.e;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.l;
import com.google.firebase.database.f;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService
{
    private String tag="MyFirebaseInstanceIdService";

    /**
     * Writes only when firebaseUser is non-null. With no user, the token is not stored here.
     */
    @Override
    public void a()
    {
        super.a();
        l firebaseUser=FirebaseAuth.getInstance().a();
        if (firebaseUser!=null)
        {
            // The map holds only the tokenId key.
            Map<String,Object> updateTokenMap=new HashMap<String, Object>();
            updateTokenMap.put("tokenId", FirebaseInstanceId.a().d());
            f.a().b().a(DatabasePaths.getViralUserPath(firebaseUser.a())).a(updateTokenMap)
                    .a(new com.google.android.gms.b.a<Void>()
                    {
                        @Override
                        public void a(e<Void> task)
                        {
                            // The outcome is only logged. A failed write is not retried here.
                            if (task.b())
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
