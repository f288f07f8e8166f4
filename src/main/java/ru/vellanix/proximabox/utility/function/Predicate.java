package ru.vellanix.proximabox.utility.function;

/**
 * A functional interface which accepts a single parameter and returns a boolean value
 *
 * @param <T> Type of the parameter
 */
public interface Predicate<T> {

	/**
	 * Tests t. Null handling is up to each implementation.
	 */
	boolean test(T t);
}
