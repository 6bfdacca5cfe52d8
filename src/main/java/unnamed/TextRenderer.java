/*
 * Switches text drawing and measuring between a small system font and an image font built from
 * fnt.png, with lineHeight following whichever is active. init loads both and starts on the system
 * font. useImageFonts switches to the image font, and no method here switches back.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TextRenderer
{

   static int lineHeight;
   private static Font systemFont = null;
   private static Font largeFont = null;
   static Font defaultFont = null;
   private static Font smallFont = null;
   static FontRenderer imageFont = null;
   private static boolean useImageFont;

   static final int measureWidth(String text)
   {
      if (useImageFont)
         return imageFont.measureText(text);
      else
         return systemFont.stringWidth(text);
   }

   /**
    * Must run before any drawing or measuring. It starts with the small system font, and
    * lineHeight follows that font.
    */
   static final void init()
   {
      largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
      defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      Image fontImage = GameUtils.loadImage("/fnt.png");
      imageFont = new FontRenderer(fontImage, CharTables.codePoints,
            CharTables.charOffsets, CharTables.charWidths, 1, false);
      useImageFont = false;
      systemFont = smallFont;
      lineHeight = systemFont.getHeight();
   }

   static final void drawString(String text, int x, int y, Graphics gfx)
   {
      if (useImageFont)
         imageFont.drawText(gfx, x, y, text);
      else
      {
         // The font is set on every call because other code, such as the bold segments in
         // RichTextLayout, changes the font on gfx.
         gfx.setFont(systemFont);
         gfx.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
      }
   }

   static final void drawStringAt(Graphics gfx, int x, int y, String text)
   {
      drawString(text, x, y, gfx);
   }

   static final void useImageFonts()
   {
      useImageFont = true;
      // lineHeight now comes from the glyph height of the image font rather than from the system
      // font.
      lineHeight = imageFont.glyphHeight;
   }

}
