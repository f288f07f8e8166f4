package ru.vellanix.proximabox.utility.function;

/**
 * A functional interface which accepts a {@code long} parameter
 * and returns nothing
 */
public interface LongConsumer {

	/**
	 * Called with a primitive value, so no boxing or null is involved.
	 */
	void accept(long value);
}
