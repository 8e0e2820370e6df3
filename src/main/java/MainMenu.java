/*
 * Holds a two-level menu and a flat quick menu read from server data, draws whichever one is
 * active, and turns keys into selection moves or commands. GameCanvas.showingMainMenu picks
 * between the two menus. Inside the main menu, atTopLevel picks between the top labels and the
 * submenu of mainIndex. Items sit on a 3x3 grid: up and down move by 3, left and right move by 1,
 * and a digit key jumps straight to its cell. Confirm opens a submenu or passes an action string
 * to owner.handleCommand. Back leaves a submenu, or calls owner.resetGame at the top.
 */
import java.io.DataInputStream;

public final class MainMenu implements FontHolder, ResourceConstants {

	// 数字键对应的键值
	public static final int[] KEY_CODES = { 0x4, 0x8, 0x10, 0x20, 0x40, 0x80,
			0x100, 0x200, 0x400 };

	private GameCanvas owner;

	/**
	 * True while the top-level labels are shown; false while the submenu of mainIndex is shown.
	 */
	private boolean atTopLevel;

	// 全部按钮的选项
	private int mainIndex;

	// 按钮子序号
	private int subIndex;

	String[] labels;

	/**
	 * Indexed by top-level position, with each row holding that submenu's item names; subActions
	 * runs parallel to it.
	 */
	private String[][] subLabels;

	private String[][] subActions;

	// 按钮上的文字
	String[] quickLabels;

	// 按钮对应的命令
	private String[] quickActions;

	public MainMenu(GameCanvas owner) {
		this.owner = owner;
	}

	// 读取菜单
	public final void readMenus(DataInputStream dis) {
		try {

			// Receiving the menu data clears the canvas busy flag.
			GameCanvas.busy = false;

			// 头
			dis.readByte();
			// 菜单数量
			byte menuCount = dis.readByte();

			dis.readByte();
			// The count byte is signed, so a negative count throws here and the exception is
			// caught below.
			labels = new String[menuCount];
			subLabels = new String[menuCount][];
			subActions = new String[menuCount][];

			// Each record holds two bytes, the label, two strings, an int, two more strings, an
			// item count, the name and command pairs, and a trailing byte.
			for (int i = 0; i < menuCount; ++i) {
				// 一行数据的头
				dis.readByte();
				dis.readByte();

				labels[i] = dis.readUTF();

				dis.readUTF();

				dis.readUTF();

				dis.readInt();

				dis.readUTF();
				dis.readUTF();

				byte itemCount = dis.readByte();
				subLabels[i] = new String[itemCount];
				subActions[i] = new String[itemCount];

				// 子菜单
				for (int j = 0; j < itemCount; ++j) {
					// 菜单名
					subLabels[i][j] = dis.readUTF();

					// 命令
					subActions[i][j] = dis.readUTF();

					GameCanvas.clearHook();
				}

				dis.readByte();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 读取快捷菜单
	public final void readQuickMenus(DataInputStream dis) {
		try {

			GameCanvas.busy = false;

			dis.readByte();
			byte menuCount = dis.readByte();

			dis.readByte();

			for (int i = 0; i < menuCount; ++i) {
				dis.readByte();
				dis.readByte();

				dis.readUTF();

				dis.readUTF();

				dis.readUTF();

				dis.readInt();

				dis.readUTF();
				dis.readUTF();

				byte itemCount = dis.readByte();
				// These arrays are replaced for every record, so after the loop they hold only the
				// last record's items.
				quickLabels = new String[itemCount];
				quickActions = new String[itemCount];

				// 子菜单
				for (int j = 0; j < itemCount; ++j) {
					// 名字和命令
					quickLabels[j] = dis.readUTF();
					quickActions[j] = dis.readUTF();

					GameCanvas.clearHook();
				}

				dis.readByte();
			}

		} catch (Exception e) {
			// Errors are ignored, and whatever arrays were already built stay in place.
			;
		}

	}

	// 画出当前菜单，触屏点中的格子成为选中项
	public final void paint() {
		int selected;

		if (GameCanvas.showingMainMenu) {
			selected = GameCanvas.instance.painter
					.openMenu(
							// 菜单名
							this.atTopLevel ? "Menu" : this.labels[this.mainIndex],
							// 菜单项
							this.atTopLevel ? this.labels
									: this.subLabels[this.mainIndex],
							// 选择项
							this.atTopLevel ? this.mainIndex : this.subIndex,
							this.atTopLevel ? null : this.subActions[this.mainIndex]);

			// The index that openMenu returns is stored back into the same field the keys move, so
			// touch and keys share one selection.
			if (!this.atTopLevel) {
				this.subIndex = selected;
			} else {
				this.mainIndex = selected;
			}
		} else {
			// 非确认模式下显示快捷菜单
			this.mainIndex = GameCanvas.instance.painter.openMenu("Menu nhanh",
					this.quickLabels, this.mainIndex, this.quickActions);
		}
	}

	// 处理按键
	public final void handleKey(int key) {
		// Digit key i selects cell i and is then handled as confirm; for example KEY_CODES[4],
		// 0x40, selects index 4.
		for (int i = 0; i < KEY_CODES.length; ++i) {
			if (key == KEY_CODES[i]) {
				// 数字键直接选中对应项
				if (this.atTopLevel) {
					this.mainIndex = i;
				} else {
					this.subIndex = i;
				}

				// 改成OK
				key = 0x20000;
				break;
			}
		}

		switch (key) {
		// 确定键
		case 0x20000:
		// Both 0x20000 and 0x40000 act as confirm.
		case 0x40000:
			if (!GameCanvas.showingMainMenu) {
				if (this.quickActions == null
						|| this.mainIndex >= this.quickActions.length) {
					break;
				}

				// 回调
				this.owner.handleCommand(this.quickActions[this.mainIndex], "");
				return;
			}

			// A cell beyond the loaded labels does not open a submenu.
			if (this.atTopLevel) {
				// 未加载的菜单格不响应
				if (this.mainIndex >= this.labels.length) {
					break;
				}
				this.atTopLevel = false;
				this.subIndex = 0;
				return;
			} else {
				// 结束菜单，执行指定行为
				if (this.subIndex < this.subActions[this.mainIndex].length) {
				} else {
					// 非法菜单处理
					break;
				}

				// 回调函数
				this.owner.handleCommand(this.subActions[this.mainIndex][this.subIndex],
						"");

				return;
			}

		// 返回键
		case 0x80000:
			if (this.atTopLevel) {
				this.owner.resetGame();
				return;
			} else {
				// The break leaves the switch, so the submenu closes and mainIndex stays where it
				// was.
				this.atTopLevel = true;
				break;
			}

		case 0x2000:
			// Up moves one row of three; for example 5 becomes 2, while 0 to 2 stay put.
			if (this.atTopLevel && this.mainIndex > 2) {
				// up
				this.mainIndex -= 3;
			}

			if (!this.atTopLevel && this.subIndex > 2) {
				this.subIndex -= 3;
				return;
			}
			break;

		case 0x4000:
			// Down moves one row; for example 4 becomes 7, and only indexes below 6 move.
			if (this.atTopLevel && this.mainIndex < 6) {
				// down
				this.mainIndex += 3;
			}

			if (!this.atTopLevel && this.subIndex < 6) {
				this.subIndex += 3;
				return;
			}
			break;

		case 0x8000:
			if (this.atTopLevel && this.mainIndex > 0) {
				// 左
				--this.mainIndex;
			}

			if (!this.atTopLevel && this.subIndex > 0) {
				--this.subIndex;
				return;
			}
			break;

		case 0x10000:
			// Right walks on across rows, so 2 becomes 3; it stops at 8, the last grid cell.
			if (this.atTopLevel && this.mainIndex < 8) {
				// 右
				++this.mainIndex;
			}

			if (!this.atTopLevel && this.subIndex < 8) {
				++this.subIndex;
				return;
			}
			break;
		}

	}

	public final void resetSelection() {
		// Index 4 is the centre of the 3x3 grid.
		this.mainIndex = 4;
		this.subIndex = 0;
		this.atTopLevel = true;
	}

}
