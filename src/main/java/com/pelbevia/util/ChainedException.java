package com.pelbevia.util;

/**
 * A checked exception whose cause chain the connection handlers walk with getCause().
 */
public class ChainedException extends Exception {
}
