package ru.vellanix.proximabox.utility.function;

/**
 * A functional interface which accepts a single parameter and returns a value
 *
 * @param <T> Type of the parameter
 * @param <R> Result type
 */
public interface Function<T, R> {

	/**
	 * Maps t to a result. Null handling is up to each implementation.
	 */
	R apply(T t);
}
