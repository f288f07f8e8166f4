/*
 * Builds the settings tiles as ContentCollectionItem objects. Each tile has an id string, an order
 * id, a title and optional summary read from resources, and a drawable icon turned into a Uri.
 * createItems picks which tiles appear from two inputs: whether a network settings activity class
 * was supplied, and whether the developer tile is wanted. The id constants are what
 * SettingsFragment switches on when a tile is clicked, so the two must stay in step.
 */
package ru.vellanix.proximabox.screens.settings;

import android.content.res.Resources;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import ru.vellanix.proximabox.ProximaApplication;
import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.ui.abstractcollection.AbstractCollectionItem;
import ru.vellanix.proximabox.ui.abstractcollection.ContentCollectionItem;
import ru.vellanix.proximabox.utility.UriUtils;

final class ItemFactory {

    /**
     * SettingsFragment.onItemClick matches these strings, so renaming one here needs the same
     * change there.
     */
    public static final String NETWORDK_SETTINGS_ID = "network_settings";
    public static final String ANDROID_SETTINGS_ID = "android_settings";
    public static final String DEVELOPER_SETTINGS_ID = "developer_settings";

    /**
     * Fixed order ids, one per tile kind, passed to every item.
     */
    public static final long NETWORDK_SETTINGS_ORDER_ID = 0L;
    public static final long ANDROID_SETTINGS_ORDER_ID = 1L;
    public static final long DEVELOPER_SETTINGS_ORDER_ID = 2L;

    private final Resources mResources;
    /**
     * May be null. A null class drops the network tile and makes the Android tile depend on the
     * home-category check.
     */
    private final Class<?> mNetworkSettingsActivityClass;

    public ItemFactory(Resources resources, Class<?> networkSettingsActivityClass) {
        super();
        mResources = resources;
        mNetworkSettingsActivityClass = networkSettingsActivityClass;
    }

    /**
     * Cases: class set and false gives [network]; class set and true gives [network, android,
     * developer]; no class and false gives [android] only when isCategoryHome is true, otherwise
     * an empty list; no class and true gives [android, developer]. Three tiles is the most
     * possible, hence the capacity.
     */
    List<AbstractCollectionItem> createItems(boolean withDeveloperItem) {
        final List<AbstractCollectionItem> abstractCollectionItems = new ArrayList<>(3);
        if (mNetworkSettingsActivityClass != null) {
            abstractCollectionItems.add(createNetworkSettingsItem());
            if (withDeveloperItem) {
                abstractCollectionItems.add(createAndroidSettingsItem());
            }
        } else {
            final boolean showAndroidItem = ProximaApplication.isCategoryHome() || withDeveloperItem;
            if (showAndroidItem) {
                abstractCollectionItems.add(createAndroidSettingsItem());
            }
        }
        if (withDeveloperItem) {
            abstractCollectionItems.add(createDeveloperSettingsItem());
        }
        return abstractCollectionItems;
    }

    private AbstractCollectionItem createNetworkSettingsItem() {
        final String title = mResources.getString(R.string.settings_network);
        final String summary = mResources.getString(R.string.settings_wifi_or_ethernet);
        final Uri iconUri = UriUtils.getUriForResourceId(
                R.drawable.vc_settings_network);
        return new ContentCollectionItem(NETWORDK_SETTINGS_ID, NETWORDK_SETTINGS_ORDER_ID, title, summary,
                iconUri);
    }

    /**
     * The developer and Android tiles pass null as the summary; only the network tile has one.
     */
    private AbstractCollectionItem createDeveloperSettingsItem() {
        final String title = mResources.getString(R.string.settings_developer);
        final Uri iconUri = UriUtils.getUriForResourceId(
                R.drawable.vc_settings_developer);
        return new ContentCollectionItem(DEVELOPER_SETTINGS_ID, DEVELOPER_SETTINGS_ORDER_ID, title,
                null, iconUri);
    }

    private AbstractCollectionItem createAndroidSettingsItem() {
        final String title = mResources.getString(R.string.settings_android);
        final Uri iconUri = UriUtils.getUriForResourceId(
                R.drawable.vc_settings_android);
        return new ContentCollectionItem(ANDROID_SETTINGS_ID, ANDROID_SETTINGS_ORDER_ID, title, null,
                iconUri);
    }
}
