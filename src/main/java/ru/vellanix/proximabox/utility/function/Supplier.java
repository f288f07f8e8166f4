package ru.vellanix.proximabox.utility.function;

/**
 * A functional interface which returns a value
 *
 * @param <T> Result type
 */
public interface Supplier<T> {

	/**
	 * Each call may return a new or a shared value.
	 */
	T get();
}
