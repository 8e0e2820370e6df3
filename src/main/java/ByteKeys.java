public interface ByteKeys {

	byte[] keyBytes = { 57, 47, 39, 20, 16, 24, 13 };

}
