package ru.vellanix.proximabox.network.requests;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.io.IOException;

/**
 * RoboSpice's default retries (3 more attempts, 2.5 s apart), but only for network failures. An
 * answer of the server (ApiException, ApiActionException, EmptyResponseException...) would be the
 * same on the next attempt, so it is reported at once.
 */
final class AppRetryPolicy extends DefaultRetryPolicy {

    private boolean mFinished;

    @Override
    public int getRetryCount() {
        return mFinished ? 0 : super.getRetryCount();
    }

    /**
     * RoboSpice wraps the exception thrown by loadDataFromNetwork, so its cause is checked.
     */
    @Override
    public void retry(SpiceException e) {
        if (e.getCause() instanceof IOException) {
            super.retry(e);
        } else {
            mFinished = true;
        }
    }
}
