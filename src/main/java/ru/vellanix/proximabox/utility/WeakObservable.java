/*
 * Observable whose observers are held as weak map keys, so an observer with no other references
 * drops out on its own. The changed flag is also kept here, and the observer and changed-flag
 * methods are overridden to use this state instead of the base class's.
 */
package ru.vellanix.proximabox.utility;

import java.util.ArrayList;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.WeakHashMap;

public class WeakObservable extends Observable {

	private final Map<Observer, Void> mObservers = new WeakHashMap<>();
	private volatile boolean mChanged;

	@Override
	public void addObserver(Observer observer) {
		if(observer == null) {
			return;
		}
		// Because observers are map keys, a repeated add counts as a single registration; null is
		// ignored.
		mObservers.put(observer, null);
	}

	@Override
	protected void clearChanged() {
		mChanged = false;
	}

	@Override
	public int countObservers() {
		return mObservers.size();
	}

	@Override
	public void deleteObserver(Observer observer) {
		mObservers.remove(observer);
	}

	@Override
	public void deleteObservers() {
		mObservers.clear();
	}

	@Override
	public boolean hasChanged() {
		return mChanged;
	}

	@Override
	public void notifyObservers() {
		notifyObservers(null);
	}

	@Override
	public void notifyObservers(Object data) {
		if(hasChanged()) {
			clearChanged();
			// Notifies only after setChanged, and clears the flag first. The keys are copied so
			// observers may add or remove themselves during update, and the notification order
			// follows the weak map rather than registration order.
			for(Observer observer : new ArrayList<>(mObservers.keySet())) {
				observer.update(this, data);
			}
		}
	}

	@Override
	protected void setChanged() {
		mChanged = true;
	}
}
