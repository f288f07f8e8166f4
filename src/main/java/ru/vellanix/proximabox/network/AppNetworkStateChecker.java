/*
 * Network checker for ApiRetrofitSpiceService that replaces the inherited connectivity test, so
 * RoboSpice does not hold back a request for lack of network.
 */
package ru.vellanix.proximabox.network;

import android.content.Context;

import com.octo.android.robospice.networkstate.DefaultNetworkStateChecker;

final class AppNetworkStateChecker extends DefaultNetworkStateChecker {
    AppNetworkStateChecker() {
    }

    // Always reports the network as available
    @Override
    public boolean isNetworkAvailable(Context context) {
        return true;
    }
}
