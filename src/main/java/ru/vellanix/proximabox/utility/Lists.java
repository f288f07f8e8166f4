/*
 * Static helpers that search, replace in, remove from and slice lists using a caller-supplied
 * predicate or mapper, applied to elements in iteration order. Searches report a miss as NO_INDEX
 * or null. The slice methods return new ArrayList copies, while the replace and remove methods
 * change the given list through its iterators.
 */
package ru.vellanix.proximabox.utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import ru.vellanix.proximabox.utility.function.Function;
import ru.vellanix.proximabox.utility.function.Predicate;

/**
 * <p>
 * Вспомогательный класс для списков, даеден для облегчения написания кода
 */
public final class Lists {

	/**
	 * Returned by indexOf and lastIndexOf when nothing matches; -1 can never be a real list
	 * position.
	 */
	public static final int NO_INDEX = -1;

	private Lists() {
		throw new AssertionError();
	}

	public static <T> int indexOf(List<T> list, Predicate<T> predicate) {
		// Counted by hand because the for-each loop walks an iterator, which keeps the scan linear
		// even on lists without fast index access.
		int index = 0;
		for(T item : list) {
			if(predicate.test(item)) {
				return index;
			}
			index++;
		}
		return NO_INDEX;
	}

	public static <T> boolean contains(List<T> list, Predicate<T> predicate) {
		return indexOf(list, predicate) != NO_INDEX;
	}

	public static <T> int lastIndexOf(List<T> list, Predicate<T> predicate) {
		// Walks backwards from the end; index is decremented before each previous() so it always
		// equals the position of the item just returned. Example: for [a, b, c] with a match on b,
		// index goes 3, then 2 (c, no), then 1 (b, yes), and 1 is returned.
		int index = list.size();
		if(index == 0) {
			return NO_INDEX;
		}

		ListIterator<T> iterator = list.listIterator(index);
		while(iterator.hasPrevious()) {
			index--;
			T item = iterator.previous();
			if(predicate.test(item)) {
				return index;
			}
		}

		return NO_INDEX;
	}

	public static <T> boolean removeIf(List<T> list, Predicate<T> predicate) {
		boolean changed = false;
		Iterator<T> iterator = list.iterator();
		while(iterator.hasNext()) {
			if(predicate.test(iterator.next())) {
				// Removal goes through the iterator so the loop can continue without
				// ConcurrentModificationException; the list must support removal.
				iterator.remove();
				changed = true;
			}
		}
		return changed;
	}

	public static <T> boolean replaceAllByCondition(List<T> list, Predicate<T> testPredicate,
													Function<T, T> updateMapper) {
		boolean updated = false;
		ListIterator<T> iterator = list.listIterator();
		while(iterator.hasNext()) {
			T item = iterator.next();
			if(testPredicate.test(item)) {
				T newItem = updateMapper.apply(item);
				// set() replaces the element last returned by next(), so the list's size and the
				// positions of other elements stay the same.
				iterator.set(newItem);
				updated = true;
			}
		}
		return updated;
	}

	public static <T> boolean replaceByCondition(List<T> list, Predicate<T> testPredicate, Function<T, T> updateMapper) {

		boolean updated = false;
		ListIterator<T> iterator = list.listIterator();
		while(iterator.hasNext()) {
			T item = iterator.next();
			if(testPredicate.test(item)) {
				T newItem = updateMapper.apply(item);
				iterator.set(newItem);
				updated = true;
				break; // заменяем элементы только один раз
			}
		}
		return updated;
	}

	public static <T> T search(List<T> list, Predicate<T> predicate) {
		for(T item : list) {
			if(predicate.test(item)) {
				// Returns the first match, or null when nothing matches; a null result is
				// ambiguous if the list holds null elements that satisfy the predicate.
				return item;
			}
		}
		return null;
	}

	public static <T> T searchLast(List<T> list, Predicate<T> predicate) {
		int index = list.size();
		if(index == 0) {
			return null;
		}

		ListIterator<T> iterator = list.listIterator(index);
		while(iterator.hasPrevious()) {
			T item = iterator.previous();
			if(predicate.test(item)) {
				return item;
			}
		}

		return null;
	}

	public static <T> List<T> headSlice(List<T> list, int maxCount) {
		if(maxCount < 0) {
			throw new IllegalArgumentException("max count mustn't be less than 0");
		}
		// Clamps to the list size: with 5 elements, maxCount 3 copies positions 0 to 2, maxCount 9
		// copies all 5, and maxCount 0 gives an empty list.
		int toIndex = Math.min(list.size(), maxCount);
		return new ArrayList<>(list.subList(0, toIndex));
	}

	public static <T> List<T> tailSlice(List<T> list, int maxCount) {
		if(maxCount < 0) {
			throw new IllegalArgumentException("max count mustn't be less than 0");
		}
		int toIndex = list.size();
		// The start counts back from the end and is clamped at 0: with 5 elements, maxCount 3
		// starts at 2 and keeps the last three, while maxCount 9 starts at 0.
		int fromIndex = Math.max(0, list.size() - maxCount);
		return new ArrayList<>(list.subList(fromIndex, toIndex));
	}

	public static <T> List<T> sliceFrom(List<T> list, int fromIndex) {
		if(fromIndex < 0) {
			throw new IllegalArgumentException("fromIndex mustn't be less than 0");
		}
		// A fromIndex past the end is clamped to the size, so it yields an empty list instead of
		// an exception.
		int from = Math.min(list.size(), fromIndex);
		int to = list.size();
		return new ArrayList<>(list.subList(from, to));
	}

	public static <T> T head(List<T> list) {
		// Throws IndexOutOfBoundsException on an empty list, as does tail, so callers must check
		// for emptiness first.
		return list.get(0);
	}

	public static <T> T tail(List<T> list) {
		return list.get(list.size() - 1);
	}

	public static <T> List<T> from(T... array) {
		// Arrays.asList gives a fixed-size view backed by the array: set and the replace methods
		// work, but removeIf throws UnsupportedOperationException as soon as an element matches.
		return Arrays.asList(array);
	}
}
