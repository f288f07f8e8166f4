/*
 * Base class for action objects that run when executed directly or when their view is clicked. It
 * holds an optional Parameters record and exposes accessors with fixed fallbacks, so subclasses
 * built with null parameters still get values. onClick passes the clicked view's context to
 * execute, so a click and a direct call take the same path.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;
import android.view.View;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.model.mvvm.ActorStatusModelViewBridge;

/**
 * Abstract action which runs when it is executed or its view is clicked
 */
public abstract class Actor extends ActorStatusModelViewBridge implements View.OnClickListener {

    /**
     * May be null, and every accessor except getParameters checks for that before reading it.
     */
    private final Parameters mParameters;

    protected Actor(Parameters parameters) {
        mParameters = parameters;
    }

    public abstract void execute(Context context);

    @Override
    public final void onClick(View view) {
        // Final, so no subclass can change click handling; a click is exactly execute with the
        // view's context.
        execute(view.getContext());
    }

    protected final String getUrl() {
        return mParameters == null ? null : mParameters.getUrl();
    }

    /**
     * Without parameters, id and package fall back to an empty string while url, context, rid,
     * title and text fall back to null, so callers must handle both kinds of default.
     */
    protected final String getId() {
        return mParameters == null ? "" : mParameters.getId();
    }

    protected final String getContext() {
        return mParameters == null ? null : mParameters.getContext();
    }

    protected final String getRid() {
        return mParameters == null ? null : mParameters.getRid();
    }

    protected final long getPosition() {
        // -1 stands for no position when parameters are absent.
        return mParameters == null ? -1 : mParameters.getPosition();
    }

    protected final String getPackage() {
        return mParameters == null ? "" : mParameters.getPackage();
    }

    protected final int getVersion() {
        return mParameters == null ? 0 : mParameters.getVersion();
    }

    protected final boolean isLive() {
        // Without parameters an actor is never live; equals is called on getType's result, so that
        // result has to be non-null.
        return mParameters != null && mParameters.getType().equals(Item.Type.ITEM_TV);
    }

    protected final String getTitle() {
        return mParameters == null ? null : mParameters.getTitle();
    }

    protected final String getText() {
        return mParameters == null ? null : mParameters.getText();
    }

    protected final String getButtonTitle() {
        return mParameters == null ? null : mParameters.getButtonTitle();
    }

    protected final boolean isAllowingSeek() {
        // Seek and pause default to allowed when parameters are absent, the opposite of the isLive
        // default.
        return mParameters == null || mParameters.isAllowingSeek();
    }

    protected final boolean isAllowingPause() {
        return mParameters == null || mParameters.isAllowingPause();
    }

    protected final Parameters getParameters() {
        // Returns the raw field, so callers get null when the actor was built without parameters.
        return mParameters;
    }

}
