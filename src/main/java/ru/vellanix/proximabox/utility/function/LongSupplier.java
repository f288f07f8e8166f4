package ru.vellanix.proximabox.utility.function;

/**
 * A functional interface which returns a {@code long} value
 */
public interface LongSupplier {

	/**
	 * Returns a primitive value, so the result can never be null.
	 */
	long get();
}
