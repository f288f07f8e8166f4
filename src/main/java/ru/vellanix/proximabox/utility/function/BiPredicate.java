package ru.vellanix.proximabox.utility.function;

/**
 * A functional interface which accepts two parameters and returns a boolean value
 *
 * @param <T> Type of the first parameter
 * @param <U> Type of the second parameter
 */
public interface BiPredicate<T, U> {

	/**
	 * Both arguments are passed as given. Null handling is up to each implementation.
	 */
	boolean test(T t, U u);
}
