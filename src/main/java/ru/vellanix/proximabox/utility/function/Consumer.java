package ru.vellanix.proximabox.utility.function;

/**
 * A functional interface which accepts a single parameter and returns nothing
 *
 * @param <T> Type of the parameter
 */
public interface Consumer<T> {

	/**
	 * Consumes t. Null handling is up to each implementation.
	 */
	void accept(T t);
}
