/*
 * Holds one public integer constant, INITIAL_INDEX, whose value is zero.
 */
package search;

public final class Constants {
    public static final int INITIAL_INDEX = 0;
}
