package ru.vellanix.proximabox.utility.function;

/**
 * Represents an action which takes no parameters and returns nothing.
 */
public interface Action {
	/**
	 * Invoked only for its side effect.
	 */
	void run();
}
