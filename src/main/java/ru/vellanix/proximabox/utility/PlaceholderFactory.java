/*
 * Builds Placeholder models for a throwable or for no content, handing each one the application
 * context.
 */
package ru.vellanix.proximabox.utility;

import android.content.Context;

import ru.vellanix.proximabox.model.Placeholder;

public final class PlaceholderFactory {

	private Context mContext;

	public PlaceholderFactory(Context context) {
		// The application context is kept so a long-lived factory does not hold on to an Activity.
		mContext = context.getApplicationContext();
	}

	public Placeholder create(Throwable throwable) {
		return Placeholder.create(mContext, throwable);
	}

	public Placeholder createNoContent() {
		return Placeholder.createEmpty(mContext);
	}
}
