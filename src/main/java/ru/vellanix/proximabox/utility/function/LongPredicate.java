package ru.vellanix.proximabox.utility.function;

/**
 * A functional interface which accepts a {@code long} parameter
 * and returns a boolean value
 */
public interface LongPredicate {

	/**
	 * Called with a primitive value, so no boxing or null is involved.
	 */
	boolean test(long value);
}
