/*
 * A ring buffer: head is the slot of the oldest char, and count is how many chars follow it. Every
 * position wraps modulo the capacity, so chars never move in the array.
 */
package com.mivorio.dev220552.app305530;

/**
 * A queue of chars of fixed capacity: appending to a full queue drops the oldest char.
 */
final class CharQueue {
    private final char[] chars;
    private int head;
    int count;

    CharQueue(int capacity) {
        chars = new char[capacity];
    }

    /**
     * When the queue is full, take advances head before the write, so the new char lands in the
     * freed slot. For example, capacity 3 holding "abc" becomes "bcd" after append('d').
     */
    void append(char c) {
        if (count == chars.length) {
            take();
        }
        chars[(head + count) % chars.length] = c;
        count++;
    }

    char peek() {
        return chars[head];
    }

    char take() {
        char c = chars[head];
        head = (head + 1) % chars.length;
        count--;
        return c;
    }

    /**
     * This compares the newest s.length() chars. For example, capacity 4, head 3, count 3 and s
     * "yz" checks slots (3+3-2)%4=0 and 1.
     */
    boolean endsWith(String s) {
        if (s.length() > count) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (chars[(head + count - s.length() + i) % chars.length] != s.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            text.append(chars[(head + i) % chars.length]);
        }
        return text.toString();
    }
}
