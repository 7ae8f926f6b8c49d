package com.braneria.sdk.utils;

import java.util.Arrays;

/**
 * A very fast lookup table, but restrictive. It only support a fix sized map with integer key being consecutive values and the corresponding value to be a positive integer.
 */
public class FastIntMap {
    
    private static final int DEFAULT_CAPACITY = 32;
    private final int capacity;
    /**
     * -1 marks an empty slot. That is why stored values must be >= 0, and 0 is accepted.
     */
    private int[] bucket;
    
    public FastIntMap() {
        this.capacity = DEFAULT_CAPACITY;
        this.bucket = new int[capacity];
        Arrays.fill(bucket, -1);
    }
    
    /**
     * Capacity fixes the key range to 0 .. capacity-1.
     */
    public FastIntMap(int capacity) {
        Preconditions.checkState(capacity > 0, "'capacity must > 0");
        this.capacity = capacity;
        this.bucket = new int[capacity];
        Arrays.fill(bucket, -1);
    }
    
    public void put(int key, int value) {
        Preconditions.checkArgument((key >= 0) && (key < capacity), "'key' is out of range");
        Preconditions.checkArgument(value >= 0, "'value' must be a positive integer");
        // Keys are write-once. Putting an existing key fails instead of overwriting it.
        Preconditions.checkState(bucket[key] == -1, "'key' already existed");
        bucket[key] = value;
    }
    
    public boolean contains(int key) {
        Preconditions.checkArgument((key >= 0) && (key < capacity), "'key' is out of range");
        return bucket[key] != -1;
    }
    
    /**
     * Returns -1 for an absent key rather than throwing.
     */
    public int get(int key) {
        Preconditions.checkArgument((key >= 0) && (key < capacity), "'key' is out of range");
        return bucket[key];
    }
}
