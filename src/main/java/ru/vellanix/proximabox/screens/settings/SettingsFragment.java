/*
 * Shows the settings tiles in a horizontal grid and starts the matching screen when a tile is
 * clicked. In onCreate the fragment looks up the network settings activity class, builds an
 * ItemFactory and fills the adapter without the developer tile. Key events given to
 * dispatchKeyEvent go to DeveloperModeHelper, whose listener rebuilds the list with the developer
 * tile once the sequence is complete. The grid is bound in onViewCreated and released in
 * onDestroyView, while the adapter and helper live as long as the fragment.
 */
package ru.vellanix.proximabox.screens.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.SystemHelper;
import ru.vellanix.proximabox.screens.home.BaseFragment;
import ru.vellanix.proximabox.ui.abstractcollection.AbstractCollectionItem;
import ru.vellanix.proximabox.ui.abstractcollection.AbstractCollectionListAdapter;
import ru.vellanix.proximabox.widget.interfaces.KeyEventListener;

public final class SettingsFragment extends BaseFragment implements KeyEventListener {

    /**
     * Static, so the lookup is shared by every instance in the process. A null result is not
     * cached and is looked up again on the next onCreate.
     */
    private static Class<?> sNetworkSettingsActivityClass;

    private final AbstractCollectionListAdapter mAdapter;
    private final DeveloperModeHelper mDeveloperModeHelper;

    private ItemFactory mItemFactory;

    @BindView(R.id.content_view)
    HorizontalGridView mContentView;

    private Unbinder mUnbinder;

    public SettingsFragment() {
        super();
        // Created with the fragment rather than the view, so its items survive view re-creation
        // and can be set in onCreate before any view exists.
        mAdapter = new AbstractCollectionListAdapter(1);
        mDeveloperModeHelper = new DeveloperModeHelper();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sNetworkSettingsActivityClass == null) {
            sNetworkSettingsActivityClass = SystemHelper.getNetworkSettingsActivityClass();
        }
        mItemFactory = new ItemFactory(getResources(), sNetworkSettingsActivityClass);
        mAdapter.setItems(mItemFactory.createItems(false));
        // The listener can fire only once per helper, so the list is rebuilt at most once per
        // fragment.
        mDeveloperModeHelper.setDeveloperModeListener(this::onDeveloperModeEnabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUnbinder = ButterKnife.bind(this, view);
        final Resources res = getResources();
        mContentView.setHorizontalSpacing((int) res.getDimension(R.dimen.horizontal_list_item_spacing));
        mContentView.setItemAnimator(null);
        mContentView.setAdapter(mAdapter);
        mAdapter.setItemClickListener(this::onItemClick);
    }

    @Override
    public void onDestroyView() {
        // Clears the adapter and click listener before unbinding, so the adapter keeps no link to
        // the destroyed grid or to this fragment.
        mContentView.setAdapter(null);
        mAdapter.setItemClickListener(null);
        mUnbinder.unbind();
        mUnbinder = null;
        super.onDestroyView();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns the helper's answer, which tells the caller whether the key was consumed.
        return mDeveloperModeHelper.dispatchKeyEvent(event);
    }

    /**
     * Maps a tile id to an Intent. An id with no case throws AssertionError, so every id that
     * ItemFactory can produce needs a case here.
     */
    private void onItemClick(AbstractCollectionItem collectionItem) {
        Intent intent;
        switch (collectionItem.getId()) {
            case ItemFactory.NETWORDK_SETTINGS_ID: {
                if (sNetworkSettingsActivityClass == null) {
                    // No network settings activity available, nothing to open.
                    intent = null;
                } else {
                    intent = new Intent(getContext(), sNetworkSettingsActivityClass);
                }
                break;
            }
            case ItemFactory.ANDROID_SETTINGS_ID: {
                intent = new Intent(Settings.ACTION_SETTINGS);
                break;
            }
            case ItemFactory.DEVELOPER_SETTINGS_ID: {
                intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                break;
            }
            default: {
                throw new AssertionError();
            }
        }
        // A null intent, possible only for the network tile, makes the click do nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void onDeveloperModeEnabled() {
        // Replaces the whole list; with a network class present it also adds the Android tile.
        mAdapter.setItems(mItemFactory.createItems(true));
    }
}
