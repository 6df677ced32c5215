/*
 * Copies a range of an array into a new array of the same component type, padding with null where
 * end runs past the source.
 */
package com.aldelio.cc.client.cache;

import java.lang.reflect.Array;

class ArrayUtils {
	/**
	 * For example, an array of length 3 with start 1 and end 5 gives four elements: arr[1],
	 * arr[2], null, null. start may equal the length, which gives all nulls; end below start
	 * throws IllegalArgumentException.
	 */
	static <T> T[] copyOfRange(T[] arr, int start, int end) {
        int originalLength = arr.length;

        if (start > end) throw new IllegalArgumentException();
        if (start < 0 || start > originalLength) throw new ArrayIndexOutOfBoundsException();
        int resultLength = end - start;
        int copyLength = Math.min(resultLength, originalLength - start);
        @SuppressWarnings("unchecked")
        T[] result = (T[]) Array.newInstance(arr.getClass().getComponentType(), resultLength);
        System.arraycopy(arr, start, result, 0, copyLength);
        return result;
    }
}
