/*
 * Declares one method that takes a boolean and returns a Task of GetTokenResult.
 */
package com.google.firebase.a;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;

@KeepForSdk
public interface a_2
{
    Task<GetTokenResult> a(final boolean forceRefresh);
}
