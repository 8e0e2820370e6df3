/*
 * Pairs a search cost with the point list from the start, read and changed by PathFinder through
 * static accessors; the owner argument is not stored.
 */
import java.util.Vector;

final class SearchNode {

	// 路径
	private Vector path;

	// 代价
	private int cost;

	SearchNode(PathFinder owner, int pCost, Vector pPath) {
		// 计算的代价
		cost = pCost;

		// 目前的路径
		path = pPath;
	}

	static Vector getPath(SearchNode p2) {
		return p2.path;
	}

	static int resetCost(SearchNode root, int i) {
		root.cost = 0;
		return 0;
	}

	static Vector setPath(SearchNode root, Vector pNodes) {
		root.path = pNodes;
		return pNodes;
	}

	static int getCost(SearchNode p2) {
		return p2.cost;
	}

}
