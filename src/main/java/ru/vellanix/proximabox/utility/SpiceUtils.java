/*
 * Wraps a RoboSpice request in an RxJava Single: the request runs when the Single is subscribed,
 * its listener emits the result or error, and disposing the Single cancels the request.
 */
package ru.vellanix.proximabox.utility;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import io.reactivex.Single;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SpiceUtils {

	private SpiceUtils() {
		throw new AssertionError();
	}

	public static <T> Single<T> execute(SpiceManager spiceManager, SpiceRequest<T> request) {
		return Single.create(emitter -> {
			// Shared by the listener and the cancellable so that at most one of emitting or
			// cancelling happens; after a result, the disposal RxJava performs does not cancel the
			// finished request.
			AtomicBoolean isFired = new AtomicBoolean(false);
			RequestListener listener = new RequestListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onRequestFailure(SpiceException spiceException) {
					if(!emitter.isDisposed() && !isFired.getAndSet(true)) {
						emitter.onError(spiceException);
					}
				}

				@SuppressWarnings("unchecked")
				@Override
				public void onRequestSuccess(Object result) {
					if(!emitter.isDisposed() && !isFired.getAndSet(true)) {
						emitter.onSuccess((T) result);
					}
				}
			};

			// Set before execute, so a disposal that races with the start still cancels the
			// request.
			emitter.setCancellable(() -> {
				if(!isFired.getAndSet(true)) {
					request.cancel();
				}
			});

			spiceManager.execute(request, listener);
		});
	}
}
