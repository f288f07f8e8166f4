package ru.vellanix.proximabox.utility.function;

/**
 * A functional interface which returns a {@code double} value
 */
public interface DoubleSupplier {

	/**
	 * Returns a primitive value, so the result can never be null.
	 */
	double get();
}
