public final class ResourcePaths {

	// anim和part目录的资源路径
	public static String ANI_IMG_DIR = "/sword/ani/imgs/";
	// 武器资源路径
	public static String WEAPON_DIR = "/sword/weapon/";
	// 物品图标路径
	public static String ITEM_IMG_DIR = "/sword/images/icon/";
	// Interface path
	public static String UI_IMG_DIR = "/sword/images/ui/";
	// Special/effect path
	public static String SPE_IMG_DIR = "/sword/images/spe/";
	// Character animation path
	public static String CHR_ANI_DIR = "/sword/ani/";
	// Map path
	public static String MAP_DIR = "/map";
	// Minimap path
	public static String MINIMAP_DIR = "/minimaps/";
	// Tile path
	public static String MAPTILES_DIR = "/tilesets";
	// remote.bin path
	public static String REMOTE_BIN = "/remote.bin";
	// music path
	public static String MUSIC_DIR = "/music/";
}
