package ru.vellanix.proximabox.utility.function;

/**
 * A functional interface which accepts an {@code int} parameter
 * and returns a boolean value
 */
public interface IntPredicate {

	/**
	 * Called with a primitive value, so no boxing or null is involved.
	 */
	boolean test(int value);
}
