/*
 * Holds one public integer constant, DEFAULT_PAGE, whose value is zero.
 */
package search;

public final class Defaults {
    public static final int DEFAULT_PAGE = 0;
}
