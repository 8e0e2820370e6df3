public final class ShortTable {
	short[][] frames;
}
