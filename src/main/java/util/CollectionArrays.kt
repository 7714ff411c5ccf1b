/*
 * Copies a collection's elements into an array, trusting size only as a first guess. Iteration
 * stops when the iterator runs out. When more elements arrive than size promised, the array grows
 * by about half, and the result is trimmed to the number of elements actually read.
 */
package util

/**
 * One shared zero-length array is returned for every empty result.
 */
private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

internal fun Collection<*>.collectionToArray(): Array<Any?> {
    val size = size
    if (size == 0) {
        return EMPTY_ARRAY
    }
    val iterator: Iterator<*> = iterator()
    // Covers a collection whose size was nonzero but whose iterator is already empty.
    if (!iterator.hasNext()) {
        return EMPTY_ARRAY
    }
    var index = 0
    var elements: Array<Any?> = arrayOfNulls(size)
    while (true) {
        elements[index++] = iterator.next()
        if (index < elements.size) {
            if (!iterator.hasNext()) {
                break
            }
        } else {
            if (!iterator.hasNext()) {
                return elements
            }
            // The collection yielded more elements than its size; grow by half
            var newSize = (index * 3 + 1) ushr 1
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            elements = elements.copyOf(newSize)
        }
    }
    return elements.copyOf(index)
}

/**
 * Fills the given array when it is large enough. Then a null is written right after the last
 * element when there is room, and the same array is returned. Otherwise, a new, exactly sized
 * array is returned.
 */
internal fun Collection<*>.collectionToArray(array: Array<Any?>): Array<Any?> {
    val size = size
    if (size == 0) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    val iterator: Iterator<*> = iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    var index = 0
    // A new array keeps the component type of the given one
    var r = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    while (true) {
        r[index++] = iterator.next()
        if (index < r.size) {
            if (!iterator.hasNext()) {
                if (r === array) {
                    array[index] = null // null-terminate
                } else {
                    // The reallocated array was sized from size, so it is trimmed when fewer
                    // elements were actually read.
                    r = r.copyOf(index)
                }
                break
            }
        } else {
            if (!iterator.hasNext()) {
                break
            }
            // Grows the same way as the first function, but a grown array is returned at full
            // length, without trimming to index.
            var newSize = (index * 3 + 1) ushr 1
            if (newSize <= index) {
                if (index >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            r = r.copyOf(newSize)
        }
    }
    return r
}
