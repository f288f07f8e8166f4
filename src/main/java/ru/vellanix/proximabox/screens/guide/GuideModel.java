/*
 * Records in the default shared preferences which guide version the user has finished, and
 * compares it with CURRENT_GUIDE_VERSION to decide whether the guide must be shown.
 */
package ru.vellanix.proximabox.screens.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GuideModel {
    private static final String TAG = "GuideModel";

    private static final String SHOWN_GUIDE_VERSION = "GuideModel.shownGuideVersion";
    private static final int CURRENT_GUIDE_VERSION = 0;

    private final SharedPreferences mPreferences;

    public GuideModel(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    void onGuideShown() {
        mPreferences.edit().putInt(SHOWN_GUIDE_VERSION, CURRENT_GUIDE_VERSION).apply();
    }

    public boolean shouldShowGuide() {
        // With nothing stored, the default Integer.MIN_VALUE is below 0, so a fresh install gets
        // true; after onGuideShown writes 0, 0 < 0 gives false.
        final int shown = mPreferences.getInt(SHOWN_GUIDE_VERSION, Integer.MIN_VALUE);
        return shown < CURRENT_GUIDE_VERSION;
    }
}
