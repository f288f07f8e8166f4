package ru.vellanix.proximabox.utility.function;

/**
 * A functional interface which returns a {@code float} value
 */
public interface FloatSupplier {

	/**
	 * Returns a primitive value, so the result can never be null.
	 */
	float get();
}
