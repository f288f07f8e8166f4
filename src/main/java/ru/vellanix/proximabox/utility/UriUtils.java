package ru.vellanix.proximabox.utility;

import android.net.Uri;

import androidx.annotation.DrawableRes;

/**
 * Uris of the form res:///id for images packaged with the app, next to the http urls of images
 * loaded from the network.
 */
public final class UriUtils {

    private static final String LOCAL_RESOURCE_SCHEME = "res";

    private UriUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static Uri getUriForResourceId(@DrawableRes int resourceId) {
        return new Uri.Builder()
                .scheme(LOCAL_RESOURCE_SCHEME)
                .path("/" + resourceId)
                .build();
    }

    public static boolean isLocalResourceUri(Uri uri) {
        return LOCAL_RESOURCE_SCHEME.equals(uri.getScheme());
    }

    /**
     * Only for uris that isLocalResourceUri accepts; throws NumberFormatException otherwise.
     */
    public static int getResourceId(Uri uri) {
        return Integer.parseInt(uri.getLastPathSegment());
    }
}
