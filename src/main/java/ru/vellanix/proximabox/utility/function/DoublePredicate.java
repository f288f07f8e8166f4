package ru.vellanix.proximabox.utility.function;

/**
 * A functional interface which accepts a {@code double} parameter
 * and returns a boolean value
 */
public interface DoublePredicate {

	/**
	 * Called with a primitive value, so no boxing or null is involved.
	 */
	boolean test(double value);
}
