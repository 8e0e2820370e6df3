/**
 * Holds a single two-dimensional short array and has no behavior.
 */
public final class ShortTable {
	short[][] pieces;
}
