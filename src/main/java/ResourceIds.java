/**
 * Exposes a fixed table of nine resource ids as a shared constant.
 */
public interface ResourceIds {
	short[] ids = { 
            3030, 3038, 6003, 3044, 6004, 6001, 630, 3504, 9009 
    };
}
