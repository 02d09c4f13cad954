package com.google.firebase.a.a;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.firebase.FirebaseException;

@KeepForSdk
public class a_2 extends FirebaseException
{
    /**
     * Only carries a message up to FirebaseException.
     */
    public a_2(final String message) {
        super(message);
    }
}
