package com.ralbevex.cs.core.id;

/**
 * Generator for database ID.
 * @category SPI
 */
public interface LongIdGenerator {
    /**
     * Gets the next ID.
     * @return returns a long value that is unique.
     */
    long next();
}
