package app.collections;

import java.util.Arrays;

/**
 * Clears the slot arrays of the chained maps.
 */
public final class ArrayUtils {

	private ArrayUtils() {
	}

	public static void clear(Object[] array) {
		// Drops references so cleared slots keep no entries alive.
		Arrays.fill(array, null);
	}

	public static void clear(int[] array) {
		Arrays.fill(array, 0);
	}
}
