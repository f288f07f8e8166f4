/*
 * RoboSpice retry policy that allows zero retries and no delay, so a request using it, such as the
 * statistics request, ends after its first attempt.
 */
package ru.vellanix.proximabox.network.requests;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.RetryPolicy;

final class NoRetryPolicy implements RetryPolicy {

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public long getDelayBeforeRetry() {
        return 0L;
    }

    @Override
    public void retry(SpiceException e) {
        // do nothing
    }
}
