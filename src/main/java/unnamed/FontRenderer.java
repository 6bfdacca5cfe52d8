/*
 * Draws and measures text with a bitmap font whose glyphs sit side by side in one image strip,
 * each character code mapping to an x offset and a width in that strip. The constructor sorts the
 * codes ascending in place and reorders the offset and width arrays to match, so lookups can use
 * binary search. measureText and drawText both skip a backslash together with the character after
 * it, ignore codes missing from the font, and advance by glyph width plus one pixel of spacing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontRenderer {
	private Image glyphImage;

	public int glyphHeight;

	private int spacing;
	/**
	 * Ascending character codes, where index i matches sortedOffsets[i] and sortedWidths[i]; these
	 * are the caller's arrays, reordered in place.
	 */
	private short[] sortedChars;
	private short[] sortedOffsets;
	private byte[] sortedWidths;
	
	/**
	 * Widest non-digit glyph and widest digit glyph, both computed once in the constructor.
	 */
	private int maxLetterWidth;
	
	private int maxDigitWidth;

	public FontRenderer(Image image, short[] unicodes, short[] charPos, byte[] charW, int guard, boolean transform) {
		this.glyphImage = image;
		this.glyphHeight = this.glyphImage.getHeight();
		this.spacing = 1;
		this.sortedChars = unicodes;
		this.sortedOffsets = charPos;
		this.sortedWidths = charW;
		maxLetterWidth = 0;
		maxDigitWidth = 0;
		// order[k] is the original index of the k-th smallest code; the copies below are needed
		// because the permutation writes into the same arrays it reads from.
		short[] order = sortIndexes(unicodes, true);
		int length = order.length;
		short[] oldOffsets = new short[length];
		byte[] oldWidths = new byte[length];
		System.arraycopy(charPos, 0, oldOffsets, 0, length);
		System.arraycopy(charW, 0, oldWidths, 0, length);
		while (length-- > 0) {
			this.sortedOffsets[length] = oldOffsets[order[length]];
			this.sortedWidths[length] = oldWidths[order[length]];
		}
		for (int i = sortedChars.length; i-- > 0; ) {
			byte width = sortedWidths[i];
			short code = sortedChars[i];
			if (code >= '0' && code <= '9') {
			    if (width > maxDigitWidth) {
			        maxDigitWidth = width;
			    }
			    continue;
	        }
			if (width > maxLetterWidth) {
				maxLetterWidth = width;
			}
		}
	}

	private static int binarySearchChar(short[] chars, short target) {
		int low = 0;
		int high = chars.length - 1;
		while (low <= high) {
			// + binds before >>>, so this is (low + high) >>> 1, and the unsigned shift keeps the
			// midpoint correct even if the sum overflows int.
			int mid = low + high >>> 1;
			short current = chars[mid];
			if (current < target) {
				low = mid + 1;
			} else if (current > target) {
				high = mid - 1;
			} else {
				return mid;
			}
		}
		// Not found returns -(insertion point + 1), which is always negative, and callers treat
		// that as a missing glyph.
		return -(low + 1);
	}

	/**
	 * Selection sort of values in place that also returns the permutation; for example {66, 65,
	 * 67} becomes {65, 66, 67} and the result is {1, 0, 2}.
	 */
	private static short[] sortIndexes(short[] values, boolean guard) {
		int length = values.length;
		short[] order = new short[length];
		while (length-- > 0) {
			order[length] = (short) length;
		}
		int idx = 0;
		while (idx < values.length - 1) {
			int min = idx;
			int next = idx + 1;
			while (next < values.length) {
				if (values[next] < values[min]) {
					min = next;
				}
				next++;
			}
			short tmp = values[min];
			values[min] = values[idx];
			values[idx] = tmp;
			tmp = order[min];
			order[min] = order[idx];
			order[idx] = tmp;
			idx++;
		}
		return order;
	}

	public final int measureText(String text) {
		int len = text.length();
		int idx = 0;
		int width = 0;
		while (len-- > 0) {
			short code = (short) text.charAt(idx++);
			if (code == '\\') {
				idx++;
				len--;
				continue;
			}
			int charIndex = binarySearchChar(this.sortedChars, code);
			if (charIndex < 0) {
				continue;
			}
			width += this.sortedWidths[charIndex] + this.spacing;
		}
		// Spacing was added after every glyph, so one trailing gap is removed; text with no known
		// glyph returns -1.
		return width - this.spacing;
	}

	public final int drawText(Graphics gfx, int x, int y, String text) {
		byte charWidth = 0;
		int len = text.length();
		short code = 0;
		int idx = 0;
		int charIndex = 0;
		int startY = gfx.getClipY();
		int startX = gfx.getClipX();
		int startWidth = gfx.getClipWidth();
		int startHeight = gfx.getClipHeight();
		while (len-- > 0) {
			code = (short) text.charAt(idx++);
			if (code == '\\') {
				idx++;
				len--;
				continue;
			}
			charIndex = binarySearchChar(this.sortedChars, code);
			if (charIndex < 0) {
				continue;
			}
			charWidth = this.sortedWidths[charIndex];
			if (code != ' ') {
				// Clipping to the glyph cell and shifting the whole strip left by the glyph's
				// offset shows only this glyph at x; spaces draw nothing but still advance.
				gfx.setClip(x, y, charWidth, this.glyphHeight);
				gfx.drawImage(this.glyphImage, x - this.sortedOffsets[charIndex], y, Graphics.LEFT | Graphics.TOP);
			} 
			x += charWidth + this.spacing;
		}
		gfx.setClip(startX, startY, startWidth, startHeight);
		// The returned x includes one spacing after the last glyph.
		return x;
	}
}
