package ru.vellanix.proximabox.utility.function;

/**
 * A functional interface which accepts a {@code float} parameter
 * and returns a boolean value
 */
public interface FloatPredicate {

	/**
	 * Called with a primitive value, so no boxing or null is involved.
	 */
	boolean test(float value);
}
