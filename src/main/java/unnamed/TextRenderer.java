package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws and measures text with either the system font or the bitmap font.
 */
final class TextRenderer
{

   static int lineHeight;
   private static Font systemFont = null;
   private static Font largeFont = null;
   static Font defaultFont = null;
   private static Font mediumFont = null;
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
    * Must run before any drawing or measuring. It starts with the medium system font, and
    * lineHeight follows that font.
    */
   static final void init()
   {
      largeFont = Font.getFont(0, 0, 16);
      defaultFont = Font.getFont(0, 0, 0);
      mediumFont = Font.getFont(0, 0, 8);
      Image fontImage = GameUtils.loadImage("/fnt.png");
      imageFont = new FontRenderer(fontImage, CharTables.codePoints,
            CharTables.charOffsets, CharTables.charWidths, 1, false);
      useImageFont = false;
      systemFont = mediumFont;
      lineHeight = systemFont.getHeight();
   }

   static final void drawString(String text, int x, int y, Graphics gfx)
   {
      if (useImageFont)
         imageFont.drawText(gfx, x, y, text);
      else
      {
         gfx.setFont(systemFont);
         // Anchor 36 is TOP|LEFT (16|4).
         gfx.drawString(text, x, y, 36);
      }
   }

   static final void drawStringAt(Graphics gfx, int x, int y, String text)
   {
      drawString(text, x, y, gfx);
   }

   /**
    * This also switches lineHeight to the glyph height; only init switches back to the system
    * font.
    */
   static final void useImageFonts()
   {
      useImageFont = true;
      lineHeight = imageFont.glyphHeight;
   }

}
