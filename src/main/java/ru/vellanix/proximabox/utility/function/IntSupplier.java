package ru.vellanix.proximabox.utility.function;

/**
 * A functional interface which returns an {@code int} value
 */
public interface IntSupplier {

	/**
	 * Returns a primitive value, so the result can never be null.
	 */
	int get();
}
