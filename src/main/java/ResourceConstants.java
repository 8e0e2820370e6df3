/**
 * Declares one constant byte table of seven entries for implementers.
 */
public interface ResourceConstants {

	byte[] tileImageCounts = { 57, 47, 39, 20, 16, 24, 13 };

}
