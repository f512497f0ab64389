/*
 * Holds two ints fixed at construction and exposes them through getters; nothing changes them
 * afterwards.
 */
package app.util;

public class IntPair {
    private int first, second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }
}
