/*
 * Holds the latest RoboSpice request weakly, so it can be fetched or cancelled later without
 * keeping it alive.
 */
package ru.vellanix.proximabox.utility;

import com.octo.android.robospice.request.SpiceRequest;

import java.lang.ref.WeakReference;

public final class SpiceRequestReference {

	private volatile WeakReference<SpiceRequest> mReference;

	public SpiceRequest get() {
		// The volatile field is copied to a local once, so a concurrent set or cancel cannot
		// change it between the null check and its use.
		WeakReference<SpiceRequest> reference = mReference;
		return reference == null ? null : reference.get();
	}

	public void cancel() {
		WeakReference<SpiceRequest> reference = mReference;
		if(reference != null) {
			SpiceRequest request = reference.get();
			if(request != null) {
				request.cancel();
				reference.clear();
			}
		}
		mReference = null;
	}

	public void set(SpiceRequest request) {
		WeakReference<SpiceRequest> reference = mReference;
		if(reference != null) {
			reference.clear();
		}
		mReference = new WeakReference<>(request);
	}
}
