/*
 * Finds a four-way path on a cell grid, and also holds static text helpers for markup-aware
 * wrapping, width measuring and outlined drawing. findPath turns a flat cell number into x and y,
 * and search seeds an open list with a root SearchNode that holds just the start. expand keeps
 * taking the cheapest node, and enqueue keeps the list ordered by cost. Each node carries its own
 * copy of the path, and cells are marked visited when first queued. The grid, the visited table
 * and the lists are fields reused across calls, so calls must not overlap. A successful search
 * nulls the map, so setMap is needed before the next one. The text helpers understand '#NNN'
 * icons, '|NN' colours, '{param^text}' links and the two-character '/n' break.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PathFinder {

	// 图数据
	private int[][] map;

	/**
	 * When true, isBlocked reports every cell as open, including cells outside the grid.
	 */
	private boolean ignoreObstacles = false;

	// 搜索过的点
	private Hashtable visited;

	// 待搜索的节点
	private Vector openList;

	// 终点
	private Point end;

	// 起点
	private Point start;

	// 根节点路径
	private Vector pathNodes;

	// 目标
	private Point goal;

	// 根节点
	private SearchNode root;

	// 点的邻居
	private Vector neighbours;

	/**
	 * map is indexed as map[y][x]; rows give y and the width of row 0 gives the column count.
	 */
	public PathFinder(int[][] pMap) {
		map = pMap;
	}

	// 设置图和是否忽略障碍物
	public final void setMap(int[][] pMap, boolean ignore) {
		ignoreObstacles = ignore;

		map = pMap;
	}

	// 寻路，终点以一维格子序号给出
	public final byte[][] findPath(int startX, int startY, int endPathNode) {

		// For example, with 20 columns, cell 45 gives x 5 and y 2.
		int numCols = map[0].length;

		// 获取终点的xy坐标
		int endX = endPathNode % numCols;
		int endY = endPathNode / numCols;

		GameCanvas.clearHook();

		return search(startX, startY, endX, endY);
	}

	// 按代价顺序搜索，返回路径点数组，无路径时返回null
	private byte[][] search(int startX, int startY, int endX, int endY) {

		// A start equal to the goal returns null, the same result as no path.
		if ((startX == endX) && (startY == endY)) {
			return null;
		}

		if (isBlocked(startX, startY) || isBlocked(endX, endY)) {
			return null;
		}

		// 引入起点终点
		if (start == null) {
			start = new Point(startX, startY);
		} else {
			start.setPosition(startX, startY);
		}

		if (end == null) {
			end = new Point(endX, endY);
		} else {
			end.setPosition(endX, endY);
		}

		Point start = this.start;
		Point end = this.end;

		this.goal = end;

		// 已经查询过的点
		if (visited == null) {
			visited = new Hashtable();
		} else {
			visited.clear();
		}

		// 搜索向量初始化
		if (openList == null) {
			openList = new Vector();
		} else {
			openList.removeAllElements();
		}

		// Marking the start first stops neighbours from queueing it again.
		visited.put(start, "");

		// 根节点路径
		if (pathNodes == null) {
			pathNodes = new Vector();
		} else {
			pathNodes.removeAllElements();
		}

		pathNodes.addElement(start);

		// The root node is reused: its cost is zeroed and its path is pointed at the fresh
		// pathNodes list.
		if (root == null) {
			// 根节点
			root = new SearchNode(this, 0, pathNodes);
		} else {
			SearchNode.resetCost(root, 0);
			SearchNode.setPath(root, pathNodes);
		}

		// 根节点入队
		openList.addElement(root);

		// 找到路径
		Vector path = expand();

		if (path == null) {
			return null;
		} else {
			// Coordinates are cast to byte, so values above 127 wrap to negative numbers.
			byte[][] pointNodePath = new byte[path.size()][2];

			// 转换为坐标数组
			for (int i = 0; i < path.size(); i++) {
				Point cur = (Point) path.elementAt(i);

				pointNodePath[i][0] = (byte) cur.x;
				pointNodePath[i][1] = (byte) cur.y;
			}

			// 重置搜索算法
			reset();

			return pointNodePath;
		}
	}

	// 重置搜索相关的对象和参数
	private void reset() {
		// 释放搜索过的节点
		for (int i = 0; i < openList.size(); i++) {
			SearchNode p = (SearchNode) openList.elementAt(0);
			SearchNode.getPath(p).removeAllElements();
		}

		openList.removeAllElements();

		if (pathNodes != null) {
			pathNodes.removeAllElements();
		}

		visited.clear();
		// After this the next findPath needs setMap, since findPath reads map[0].
		map = null;
	}

	/**
	 * Takes the lowest-cost node first and tests for the goal when a node is taken, not when it is
	 * queued. A child's cost is its parent's cost plus the child's Manhattan distance to the goal.
	 * For example, from the root at cost 0, a neighbour at distance 3 gets 3, and its neighbour at
	 * distance 2 gets 5.
	 */
	private Vector expand() {
		// 遍历待搜索的节点
		while (openList.size() > 0) {
			// 队列第一个
			SearchNode p = (SearchNode) openList.elementAt(0);

			// 删除
			openList.removeElementAt(0);

			// 当前点
			Point curNode = (Point) SearchNode.getPath(p).elementAt(
					SearchNode.getPath(p).size() - 1);

			// 如果找到
			if (curNode.equals(this.goal)) {
				return SearchNode.getPath(p);
				// 继续寻找
			} else {
				Point curPos = curNode;

				// 邻居初始化
				if (neighbours == null) {
					neighbours = new Vector(8);
				} else {
					neighbours.removeAllElements();
				}

				int cell_curRow = curPos.x;
				int cell_curCol = curPos.y;

				// 邻居
				neighbours.addElement(new Point(cell_curRow, cell_curCol - 1));
				neighbours.addElement(new Point(cell_curRow + 1, cell_curCol));
				neighbours.addElement(new Point(cell_curRow, cell_curCol + 1));
				neighbours.addElement(new Point(cell_curRow - 1, cell_curCol));

				Vector nbrs = neighbours;

				if (nbrs.size() <= 0) {
					return null;
				}

				// 遍历每个节点
				for (int i = 0; i < nbrs.size(); i++) {
					Point nbr = (Point) nbrs.elementAt(i);

					if (!visited.containsKey(nbr)) {
						// Cells are marked visited before the blocked test, so each blocked cell
						// is checked only once.
						visited.put(nbr, "");

						// 如果邻居没有堵住
						if (isBlocked(nbr.x, nbr.y) == false) {
							// 把该点加入到队列
							// 新的向量
							Vector nextPathNodeNodes = new Vector();

							// The parent's path is copied so that sibling nodes never share one
							// list.
							for (int iInx = 0; iInx < SearchNode.getPath(p)
									.size(); iInx++) {
								nextPathNodeNodes.addElement(SearchNode
										.getPath(p).elementAt(iInx));
							}

							nextPathNodeNodes.addElement(nbr);
							int cost = SearchNode.getCost(p);

							// 曼哈顿距离
							// 添加到队列
							enqueue(cost
									+ (Math.abs((nbr.x) - this.goal.x) + Math
											.abs((nbr.y) - this.goal.y)), nextPathNodeNodes);
						}
					}
				}
			}
		}

		// 没有找到路径
		return null;
	}

	// 是否被堵住
	private boolean isBlocked(int x, int y) {
		if (this.ignoreObstacles) {
			return false;
		}

		// Outside the grid counts as blocked.
		if (((y < 0) || (x < 0) || (y >= map.length) || (x >= map[0].length))) {
			return true;
		}

		// Bit 31 set, which means a negative cell value, marks the cell as blocked.
		int t = map[y][x];
		// 最高位为1表示堵住
		return (((t >> ((8 * 4) - 1)) & 1) == 1);
	}

	// 按照开销顺序添加节点
	private void enqueue(int pCost, Vector pPath) {
		// The scan inserts before the first node whose cost is equal or higher, so a new node goes
		// ahead of older nodes with the same cost.
		for (int i = 0; i < openList.size(); i++) {
			SearchNode p2 = (SearchNode) openList.elementAt(i);

			if (SearchNode.getCost(p2) >= pCost) {
				openList.insertElementAt(new SearchNode(this, pCost, pPath), i);
				return;
			}
		}

		openList.addElement(new SearchNode(this, pCost, pPath));
	}

	/**
	 * Returns the text before the first "/n" marker, a slash followed by n; for example "ab/ncd"
	 * gives "ab".
	 */
	public static String trimAtLineBreak(String s) {
		int index;

		while ((index = s.indexOf("/n")) != -1) {
			s = s.substring(0, index);
		}
		return s;
	}

	public static void drawOutlinedString(Graphics g, String s, int x, int y,
			int txtCol, int outCol, int align) {
		drawOutlinedStringImpl(g, s, x, y, txtCol, outCol, align);
	}

	/**
	 * An outline colour of 1 means no outline; otherwise the text is drawn one pixel right, down,
	 * left and up, then once on top in txtCol.
	 */
	public static void drawOutlinedStringImpl(Graphics g, String s, int x, int y,
			int txtCol, int outCol, int align) {

		g.setFont(FontHolder.defaultFont);

		if (outCol != 1) {
			g.setColor(outCol);
			g.drawString(s, x + 1, y, align);
			g.drawString(s, x, y + 1, align);
		}

		if (outCol != 1) {
			g.setColor(outCol);
			g.drawString(s, x - 1, y, align);
			g.drawString(s, x, y - 1, align);
		}

		g.setColor(txtCol);
		g.drawString(s, x, y, align);
	}

	/**
	 * Draws on the shared GameCanvas.graphics, keeping whatever font and colour are already set.
	 */
	public static void drawString(String s, int x, int y, int align) {

		GameCanvas.graphics.drawString(s, x, y, align);
	}

	/**
	 * Leaves map null, so setMap must be called before findPath.
	 */
	public PathFinder() {
	}

	/**
	 * Pieces between delimiters are kept, including empty ones, but an empty tail is dropped; for
	 * example "a,,b," split on "," gives "a", "", "b".
	 */
	public static String[] splitString(String sData, String delimiter) {

		if (sData == null) {
			return null;
		}

		Vector elementVector = new Vector();
		while (true) {
			int position = sData.indexOf(delimiter);
			if (position == -1) {
				break;
			}
			int delimiterLength = delimiter.length();
			elementVector.addElement(sData.substring(0, position));
			String temp = sData.substring(position + delimiterLength,
					sData.length());
			sData = temp;
		}
		if (sData != null && !sData.equals("")) {
			elementVector.addElement(sData);
		}

		String[] elementStringArray = new String[elementVector.size()];
		elementVector.copyInto(elementStringArray);
		return elementStringArray;
	}

	public static String[] wrapText(String s, int width) {

		return wrapTextWithLinks(s, width, null);
	}

	/**
	 * Breaks the text into lines no wider than width pixels, applying the same markup rules as
	 * stringWidth. When pLinkMap is non-null, each link's parameter and text are added to it.
	 */
	public static String[] wrapTextWithLinks(String s, int width,
			Vector pLinkMap) {
		if (s == null) {
			return null;
		}

		String str = s + "";

		int strI = 0;
		int strWidth = 0;
		Vector vec = new Vector();
		byte fontWidth = GameCanvas.charWidth;

		// The width is raised to at least GameCanvas.charWidth.
		if (width < fontWidth) {
			width = fontWidth;
		}

		while (str.length() > strI) {
			char ch = str.charAt(strI);
			int charWidth = FontHolder.defaultFont.charWidth(ch);

			// 如果行满了，换行
			if ((strWidth + charWidth) > width) {
				vec.addElement((str.substring(0, strI)));

				str = str.substring(strI);

				strI = 0;
				strWidth = 0;
			}

			switch (ch) {
			case '#':
				try {
					// The three digits after '#' name an icon; for example "#105" gives anim 1 and
					// frame 5. A loaded icon takes fontSize width and skips four characters in
					// all. Digits that do not parse leave the '#' as a plain character.
					int orgIndex = Integer.parseInt(str.substring(strI + 1,
							strI + 4));
					// 图标
					byte anim = (byte) (orgIndex / 100);
					byte frame = (byte) (orgIndex % 100);

					Image tileImage = GameCanvas.getTileImage(anim, frame);

					if (tileImage != null) {
						// 图标放不下时先换行
						if ((strWidth + GameCanvas.fontSize) > width) {
							vec.addElement((str.substring(0, strI)));
							str = str.substring(strI);
							strI = 0;
							strWidth = 0;
						}
						charWidth = GameCanvas.fontSize;
						strI += 3;
					}
					break;
				} catch (Exception e) {
					strWidth += charWidth;
					strI++;
					continue;
				}

			case '/':
				if (str.length() <= strI + 1) {
					break;
				}
				// "/n" closes the line, and both of its characters are removed from the text.
				if (str.charAt(strI + 1) == 'n') {
					vec.addElement((str.substring(0, strI)));
					str = str.substring(strI + 2);
					strI = 0;
					strWidth = 0;
					continue;
				}
				break;

			case '{':
				// 超链接格式:{参数^文字}
				int lnkIndex1 = strI;
				int lnkIndex2 = str.indexOf('^', lnkIndex1);
				int lnkIndex3 = str.indexOf('}', lnkIndex2);

				if ((lnkIndex2 != -1) && (lnkIndex3 != -1)) {
					StringBuffer strBuf = new StringBuffer(str);

					if (pLinkMap != null) {
						// For "{49^abc}" the map receives {"49", "abc"}.
						String sParam = str.substring(lnkIndex1 + 1, lnkIndex2);
						String oText = str.substring(lnkIndex2 + 1, lnkIndex3);
						pLinkMap.addElement(new String[] { sParam, oText });

						GameCanvas.clearHook();
					}

					// 去掉前面的{和后面的^文字}
					strBuf.delete(strI, strI + 1);
					strBuf.delete(lnkIndex2 - 1, lnkIndex3);

					// 插入原文的前三个字符
					strBuf.insert(lnkIndex2 - 1, s.substring(0, 3));

					// 替换原始数据
					str = strBuf.toString();

					GameCanvas.clearHook();
				}

				// The character at strI is passed over without adding to the width.
				strI++;
				continue;

			case '|':
				try {
					// A valid two-digit colour index, as in "|03", skips three characters and adds
					// no width.
					int colorIndex = Integer.parseInt(str.substring(strI + 1,
							strI + 3));

					// 有效颜色序号时跳过颜色标记
					if (colorIndex < UiPainter.TEXT_COLORS.length) {
						strI += 3;
						continue;
					}
				} catch (Exception e) {
					// 按普通字符处理
				}

				break;
			}

			strWidth += charWidth;
			strI++;
		}

		// Whatever text is left, even an empty string, becomes the last line.
		vec.addElement(str);
		String[] stringArray = new String[vec.size()];
		vec.copyInto(stringArray);

		return stringArray;
	}

	/**
	 * Measures pixel width the way wrapTextWithLinks lays text out, but without breaking lines. A
	 * null string gives 0.
	 */
	public static int stringWidth(String s) {

		if (s == null) {
			return 0;
		}

		byte fontWidth = GameCanvas.charWidth;
		int strWidth = 0;

		char[] chars = s.toCharArray();

		for (int strI = 0; strI < chars.length; strI++) {
			char ch = chars[strI];
			int charWidth = FontHolder.defaultFont.charWidth(ch);

			switch (ch) {
			case '#':
				try {
					int orgIndex = Integer.parseInt(s.substring(strI + 1,
							strI + 4));
					// 图标
					byte anim = (byte) (orgIndex / 100);
					byte frame = (byte) (orgIndex % 100);

					Image tileImage = GameCanvas.getTileImage(anim, frame);

					if (tileImage != null) {
						strWidth += GameCanvas.fontSize;
						strI += 3;
					} else {
						strWidth += charWidth;
					}
				} catch (Exception e) {
					strWidth += charWidth;
				}

				break;

			case '{':
				// 超链接格式: {49^第三种}
				int lnkIndex1 = s.indexOf('^', strI);
				int lnkIndex2 = s.indexOf('}', lnkIndex1);

				if ((lnkIndex1 != -1) && (lnkIndex2 != -1)) {
					for (int j = strI + 1; j < lnkIndex1; j++) {
						strWidth += FontHolder.defaultFont.charWidth(chars[j]);
					}

					// 跳过后面"^第三种}"
					strI = lnkIndex2;
				} else {
					strWidth += charWidth;
				}

				break;

			case '|':
				try {
					int colorIndex = Integer.parseInt(s.substring(strI + 1,
							strI + 3));

					if (colorIndex >= UiPainter.TEXT_COLORS.length) {
						strWidth += charWidth;
					} else {
						// The two added here plus the loop step skip "|NN" with no width; an
						// out-of-range index counts only the '|' as a character.
						strI += 2;
					}
				} catch (Exception e) {
					strWidth += charWidth;
				}

				break;
			default:
				strWidth += charWidth;

				break;
			}

		}

		return strWidth;
	}

	/**
	 * Returns n spaces; zero or a negative n gives an empty string.
	 */
	public static String padding(int n) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++) {
			sb.append(' ');
		}
		return sb.toString();
	}

}
