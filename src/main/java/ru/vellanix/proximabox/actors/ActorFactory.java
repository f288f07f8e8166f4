/*
 * Maps server-sent Action names and remote-control events to concrete Actor instances, and offers
 * helpers that build actors for navigation, playback and dialogs. createActor dispatches on the
 * action string, and unknown names or a null action yield an EmptyActor. Play actions that carry
 * PIN data are wrapped in a PIN screen with a follow-up play action. List actions choose between
 * the overview list and the TV screen by context depth. Anonymous actors built here take no
 * Parameters and capture their inputs instead.
 */
package ru.vellanix.proximabox.actors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ru.vellanix.proximabox.SystemHelper;
import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.ContextDeep;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.MediaTrack;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.model.RemoteItem;
import ru.vellanix.proximabox.model.Source;
import ru.vellanix.proximabox.screens.BlurBehindActivity;
import ru.vellanix.proximabox.screens.auth.AuthActivity;
import ru.vellanix.proximabox.screens.overview.OverviewOpenManager;
import ru.vellanix.proximabox.screens.placeholder.PinActivity;
import ru.vellanix.proximabox.utility.Utility;

/**
 * Static-only factory; it is final and holds no state.
 */
public final class ActorFactory {

    public static Actor createActor(Action action) {
        if (action == null) {
            return new EmptyActor(null);
        }

        // The name is compared with equals directly, so a non-null Action must carry a non-null
        // name.
        final String name = action.getAction();
        Parameters params = action.getParams();

        // Example: a "play" action whose params carry PIN data goes to createPlayActor, which
        // returns an OpenPinActor rather than a PlayActor.
        if (name.equals("play")) {
            return createPlayActor(params, false);

        } else if (name.equals("popup")) {
            return new PopupActor(params);

        } else if (name.equals("open_list")) {
            return createOpenListActor(params);

        } else if (name.equals("open_list_single_bottom")) {
            return new OpenSingleListBottomActor(params);

        } else if (name.equals("open_list_single_top")) {
            return new OpenSingleListTopActor(params);

        } else if (name.equals("stop")) {
            return new StopPlaybackActor(params);

        } else if (name.equals("close")) {
            // close ignores params, because CloseActor takes none.
            return new CloseActor();

        } else if (name.equals("play_fake")) {
            // play_fake passes fake as true, which skips the PIN check in createPlayActor.
            return createPlayActor(params, true);

        } else if (name.equals("open_item_description")) {
            return new OpenDescriptionActor(params);

        } else if (name.equals("run_app")) {
            return SystemHelper.getStartAppActor(params);

        } else if (name.equals("run_if_installed")) {
            return SystemHelper.getStartAppIfInstalledActor(params);

        } else if (name.equals("fav_add")) {
            // The boolean selects the add request (true) or the remove request (false).
            return new ManageFavoritesActor(params, true);

        } else if (name.equals("fav_del")) {
            return new ManageFavoritesActor(params, false);

        } else if (name.equals("open_main")) {
            return createReopenHomeActivityActor(params);

        } else if (name.equals("empty")) {
            return new EmptyActor(params);

        } else if (name.equals("req_and_return")) {
            return new RequestAndReturnActor(params);

        } else if (name.equals("rent")) {
            return new RentActor(params);

        } else if (name.equals("open_tariff_list")) {
            return new OpenTariffsListActor(params);

        } else if (name.equals("tariff_popup")) {
            return new OpenTariffActor(params);

        } else if (name.equals("open_parental_control")) {
            return new OpenParentalControlActor(params);

        } else if (name.equals("change_pin")) {
            // change_pin and pin_hard_reset_form build the same actor, so any difference between
            // them must come from the parameters.
            return new OpenPinActor(params);

        } else if (name.equals("pin_hard_reset_form")) {
            return new OpenPinActor(params);

        } else {
            // Unrecognised names fall back to an EmptyActor that keeps the params.
            return new EmptyActor(params);
        }
    }

    private static Actor createOpenListActor(Parameters params) {
        // Null params are treated as ContextDeep.EMPTY so the depth check below can still run.
        final ContextDeep contextDeep = params == null ? ContextDeep.EMPTY : params.getContextDeep();
        // A TV category depth of NO_VALUE opens the generic list; any other depth opens the TV
        // screen, which forwards that depth.
        return contextDeep.getTvCategoryDeep() == ContextDeep.NO_VALUE ? new OpenListActor(params) : new OpenTvActor(params);
    }

    public static Actor createRemoteActor(RemoteItem remoteItem) {
        if (remoteItem == null) {
            return new EmptyActor(null);
        }

        // Each remote event maps to one actor; VOLUME and SEEK read a value from getData, so data
        // must be present for those events.
        if (remoteItem.getEvent() == RemoteItem.ResponseEvent.TAKE) {
            return new ReturnPlaybackActor(remoteItem.getFrom());

        } else if (remoteItem.getEvent() == RemoteItem.ResponseEvent.WATCH) {
            return new WatchActor(new Parameters(remoteItem.getData()));

        } else if (remoteItem.getEvent() == RemoteItem.ResponseEvent.VOLUME) {
            return new VolumeActor(remoteItem.getData().getValue());

        } else if (remoteItem.getEvent() == RemoteItem.ResponseEvent.SEEK) {
            return new SeekActor(remoteItem.getData().getValue());

        } else if (remoteItem.getEvent() == RemoteItem.ResponseEvent.PLAY) {
            return new TogglePlaybackActor();

        } else if (remoteItem.getEvent() == RemoteItem.ResponseEvent.CURRENT) {
            return new ReturnIdActor();
        }

        // Events not matched above produce an EmptyActor with no parameters.
        return new EmptyActor(null);
    }

    public static Actor createPlayActor(Parameters params, boolean fake) {
        // Play actor either requires PIN check first or not
        if (!fake && params != null && params.getDataPin() != null) {
            final Parameters realParams = params.toBuilder().dataPin(null).build();
            final Action postAction = new Action("play", realParams);
            return new OpenPinActor(params.getDataPin(), postAction);
        }

        final MediaTrack mediaTrack;
        // An HLS track is built from the url when there is no source or the source type is
        // WEBCASTER; other source types and null params pass a null track to PlayActor.
        if (params != null
                && (params.getSource() == null || params.getSource().getType() == Source.Type.WEBCASTER)) {
            mediaTrack = MediaTrack.hls(params.getUrl());
        } else {
            mediaTrack = null;
        }
        return new PlayActor(params, mediaTrack, fake);
    }

    public static Actor createCloseActor() {
        return new CloseActor();
    }

    public static Actor createStopPlaybackActor() {
        return new StopPlaybackActor(null);
    }

    public static Actor createRestartPlaybackActor() {
        return new RestartPlaybackActor();
    }

    /**
     * Delegates with a null item.
     */
    public static Actor createReopenHomeActivityActor(int flags) {
        return createReopenHomeActivityActor(flags, null);
    }

    public static Actor createReopenHomeActivityActor(int flags, Item item) {
        // Built with null parameters; the flags and item are applied afterwards through the
        // actor's setters.
        final ReopenHomeActivityActor actor = new ReopenHomeActivityActor(null);
        actor.addFlags(flags);
        actor.setItem(item);
        return actor;
    }

    public static Actor createReopenHomeActivityActor(Parameters params) {
        return new ReopenHomeActivityActor(params);
    }

    @Deprecated
    public static Actor createOpenPinActor(final String title, final String subtitle) {
        // Captures title and subtitle in an anonymous actor with no Parameters; the PIN screen is
        // started for a result under request code 888, which the calling activity must match when
        // handling results.
        return new Actor(null) {
            @Override
            public void execute(Context context) {
                final Activity activity = Utility.getActivity(context);
                // Nothing happens when the context does not resolve to an Activity.
                if (activity != null) {
                    final Intent intent = new Intent(activity, PinActivity.class);
                    // Extras from BlurBehindActivity.capture of the current activity are added
                    // before the title and subtitle.
                    intent.putExtras(BlurBehindActivity.capture(activity));
                    intent.putExtra("title", title);
                    intent.putExtra("subtitle", subtitle);
                    activity.startActivityForResult(intent, 888);
                }
            }
        };
    }

    public static Actor createOpenAuthActor(final String title, final String subtitle) {
        // Same shape as the PIN helper, but the result comes back under
        // AuthActivity.REQUEST_CODE_AUTH.
        return new Actor(null) {
            @Override
            public void execute(Context context) {
                final Activity activity = Utility.getActivity(context);
                if (activity != null) {
                    final Intent intent = new Intent(activity, AuthActivity.class);
                    intent.putExtras(BlurBehindActivity.capture(activity));
                    intent.putExtra("title", title);
                    intent.putExtra("subtitle", subtitle);
                    activity.startActivityForResult(intent, AuthActivity.REQUEST_CODE_AUTH);
                }
            }
        };
    }

    public static Actor createOpenListActor(final Item item, final boolean clear) {
        // clear is passed straight to openOverview, whereas OpenListActor always passes true.
        return new Actor(null) {
            @Override
            public void execute(Context context) {
                if (context != null) {
                    // item is read only when execute runs and must be non-null by then.
                    OverviewOpenManager.openOverview(context, null, item.getId(), item.getContext(), item.getRid(), null, clear);
                }
            }
        };
    }

    public static Actor createOpenInitialScreenActor(Item item) {
        return new OpenInitialScreenActor(null, item);
    }

    public static Actor createOpenGuideActor(Item item) {
        return new OpenGuideActor(null, item);
    }

    /**
     * Runs the given actors in order through CompositeActor.
     */
    public static Actor concat(final Actor ...actors) {
        return new CompositeActor(actors);
    }

}
