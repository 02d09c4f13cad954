// Stand-in for firebase-jobdispatcher (com.firebase.jobdispatcher), which no registry here serves:
// what a job was started with.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {

    String getService();

    String getTag();

    Bundle getExtras();
}
