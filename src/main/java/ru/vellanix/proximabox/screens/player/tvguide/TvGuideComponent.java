/*
 * Builds the TV guide screen. build creates the model on the app's SpiceManager and starts loading
 * programmes for the channel. It then creates the presenter over that model with placeholder and
 * item factories and hands it to the view. The component only keeps the three parts so the caller
 * can reach the model and presenter afterwards.
 */
package ru.vellanix.proximabox.screens.player.tvguide;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;

import ru.vellanix.proximabox.providers.appcomponts.Components;
import ru.vellanix.proximabox.screens.tv.list.ItemFactory;
import ru.vellanix.proximabox.utility.PlaceholderFactory;

final class TvGuideComponent {
    private final TvGuideContract.View view;
    private final TvGuideContract.Presenter presenter;
    private final TvGuideContract.Model model;

    private TvGuideComponent(
            final TvGuideContract.View view,
            final TvGuideContract.Presenter presenter,
            final TvGuideContract.Model model) {
        this.view = view;
        this.presenter = presenter;
        this.model = model;
    }

    public TvGuideContract.View getView() {
        return view;
    }

    public TvGuideContract.Presenter getPresenter() {
        return presenter;
    }

    public TvGuideContract.Model getModel() {
        return model;
    }

    public static TvGuideComponent build(final Context context,
                                         final TvGuideContract.View view,
                                         final String channelId,
                                         final Long targetOrderId,
                                         final String targetItemId) {
        final SpiceManager spiceManager = Components.appComponents(context).spiceManager();
        final TvGuideModel model = new TvGuideModel(spiceManager);
        // Loading starts here, before the presenter exists, with a null start time so the list is
        // loaded around targetOrderId only; a null targetOrderId is passed on unchanged.
        model.loadItems(channelId, targetOrderId, null);

        final PlaceholderFactory placeholderFactory = new PlaceholderFactory(context);
        final ItemFactory itemFactory = new ItemFactory();
        final TvGuidePresenter presenter
                = new TvGuidePresenter(view, model, placeholderFactory, itemFactory);
        // The item id goes to the presenter, while the order id above goes to the model for
        // loading.
        presenter.setTargetItemId(targetItemId);
        // This must happen before build returns: TvGuideFragment.onCreate uses mPresenter on the
        // very next lines.
        view.setPresenter(presenter);

        return new TvGuideComponent(view, presenter, model);
    }
}
