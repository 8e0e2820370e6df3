/*
 * Shares one small, plain, monospace system font as an interface constant.
 */
import javax.microedition.lcdui.Font;

public interface FontHolder {
	
	 Font defaultFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
		         Font.SIZE_SMALL);
}
