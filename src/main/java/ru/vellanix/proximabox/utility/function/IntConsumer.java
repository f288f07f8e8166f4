package ru.vellanix.proximabox.utility.function;

/**
 * A functional interface which accepts an {@code int} parameter and returns nothing
 */
public interface IntConsumer {

	/**
	 * Called with a primitive value, so no boxing or null is involved.
	 */
	void accept(int i);
}
