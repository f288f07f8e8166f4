package ru.vellanix.proximabox.utility.function;

/**
 * A functional interface which accepts an {@code int} parameter
 * and returns a result
 *
 * @param <R> Result type
 */
public interface LongFunction<R> {

	/**
	 * The parameter is an int, so callers pass int values.
	 */
	R apply(int value);
}
