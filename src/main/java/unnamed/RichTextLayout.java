/*
 * Lays out and draws text that carries tilde markup, measuring and drawing every glyph through
 * TextRenderer.imageFont, so TextRenderer.init must have run first. wrapText splits a string into
 * lines no wider than a pixel limit, not counting the width of markup tags. It returns the lines
 * vector with one string per line, followed by two space-separated number lists: the spaces
 * between words on each line and the markup width of each line, read back with parseFieldInt.
 * drawMarkupText then draws one such line at a time, switching colour, font or line style at each
 * tag. Its colorStack lets a colour set on one line carry into the next.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RichTextLayout
{

   private int maxWidth;
   /**
    * Scratch string used by both methods. In drawMarkupText it holds the line being drawn. In
    * wrapText it holds the last buffer contents that fitted, which is what gets emitted when the
    * next word overflows.
    */
   private String text;
   Font boldFont;
   public int lineIndex;
   /**
    * Result vector of wrapText; the same object is returned every time and only reset() empties
    * it.
    */
   private Vector lines;
   private Vector colors;
   /**
    * Colour in effect after the last drawn segment; it is pushed onto colorStack as the starting
    * colour of the next new line slot.
    */
   private int lastColor;
   /**
    * Static, so every instance shares it; the constructor and reset() both clear it.
    */
   private static StringBuffer sharedBuffer;
   /**
    * Starting colour of each line slot, indexed by baseline + param and stored as decimal strings.
    * Slot 0 is seeded with the Graphics colour on the first draw after a reset.
    */
   private Vector colorStack;
   /**
    * Line being built in wrapText; each word is appended together with the delimiter that ended
    * it.
    */
   private StringBuffer lineBuffer;
   /**
    * Per-line count of spaces between words, each value prefixed by a space, e.g. " 1 0 3", one
    * value per emitted line.
    */
   private StringBuffer lineOffsets;
   /**
    * Per-line total pixel width of markup tags, in the same space-prefixed format as lineOffsets.
    */
   private StringBuffer lineWidths;
   /**
    * Scratch buffer for rebuilding a line with its pause tags cut out.
    */
   private StringBuffer escapeBuffer;
   /**
    * Each gets one entry per emitted line, in step with lines. indents always receives 0, and
    * breakFlags receives 1 only while pendingBreak is set.
    */
   private Vector indents;
   private Vector breakFlags;
   public boolean enabled;
   /**
    * Cleared after every emitted line and whenever a pause tag is met.
    */
   private boolean pendingBreak;
   public boolean wrapped;
   /**
    * Its height places the line drawn for ~l and ~u, so it must be assigned before such a segment
    * is drawn; ~d also switches gfx back to it.
    */
   public Font baseFont;

   public RichTextLayout()
   {
      lineBuffer = new StringBuffer();
      lineOffsets = new StringBuffer();
      lineWidths = new StringBuffer();
      escapeBuffer = new StringBuffer();
      enabled = true;
      pendingBreak = false;
      baseFont = null;
      lines = new Vector();
      colors = new Vector();
      colorStack = new Vector();
      indents = new Vector();
      breakFlags = new Vector();
      // Clearing the static buffer here also empties it for any other instance.
      sharedBuffer = new StringBuffer();
   }

   /**
    * Returns the zero-based field number slot of a space-prefixed number list such as lineOffsets.
    * Each pass moves dataStart to the next space and valueEnd to the space after it. After slot +
    * 1 passes the number lies between them, or runs to the end of the string when no later space
    * exists. For " 3 0 2" and slot 1, the spaces at 2 and 4 bound "0". For slot 2, valueEnd is -1,
    * so the digits from index 5 to the end give 2.
    */
   public static int parseFieldInt(String line, int slot)
   {
      int separatorIndex = 0;
      int dataStart = 0;
      int valueStart = 0;
      int valueEnd = 0;
      while (separatorIndex <= slot)
      {
         dataStart = line.indexOf(" ", valueEnd);
         valueEnd = line.indexOf(" ", dataStart + 1);
         separatorIndex++;
         valueStart = valueEnd;
      }
      if (valueStart != -1)
         return Integer
               .parseInt(line.substring(dataStart + 1, valueStart));
      else
         return Integer
               .parseInt(line.substring(dataStart + 1, line.length()));
   }

   /**
    * Draws the word, then a horizontal line across its measured width at y + baseFont height /
    * baseline. Baseline 2 puts the line at mid-height (used for ~l) and 1 puts it at the bottom
    * edge (~u). With a 12-pixel font that is y + 6 and y + 12.
    */
   private void drawUnderlinedText(String word, int x, int y, int baseline,
         Graphics gfx)
   {
      drawText(word, x, y, gfx);
      gfx.drawLine(x, y + baseFont.getHeight() / baseline,
            TextRenderer.imageFont.measureText(word) + x,
            y + baseFont.getHeight() / baseline);
   }

   /**
    * Always draws with the image font, whatever font is currently set on gfx.
    */
   public static void drawText(String word, int x, int y, Graphics gfx)
   {
      TextRenderer.imageFont.drawText(gfx, x, y, word);
   }

   /**
    * Must run before each wrapText call, because wrapText only appends to lines and to the two
    * offset buffers. It also empties colorStack, so the next draw reseeds slot 0 from the Graphics
    * colour.
    */
   public final void reset()
   {
      sharedBuffer.setLength(0);
      colorStack.setSize(0);
      lines.setSize(0);
      colors.setSize(0);
      lineBuffer.setLength(0);
      lineOffsets.setLength(0);
      lineWidths.setLength(0);
      escapeBuffer.setLength(0);
   }

   /**
    * Draws one line of markup at x, y. A tilde and a command letter start a segment that runs to
    * the next tilde or to the end. The letters are: b for bold, d to go back to the caller's
    * colour and baseFont, c for a colour field followed by text, l for a line at mid-height, u for
    * a line at the bottom, and p for a pause tag that draws nothing. Text before the first tilde
    * is drawn plain, and each segment is placed after the summed measured widths of the earlier
    * ones.
    */
   public final void drawMarkupText(String markupText, int x, int y, int endY,
         int baseline, int param, Graphics gfx)
   {
      // Process color codes.
      int originalColor = gfx.getColor();
      // Stored in the shared text field, which wrapText also overwrites.
      text = markupText;
      if (markupText.length() != 0)
      {
         int colorIdx = text.indexOf("~");
         int colorEndIdx = text.indexOf("~", colorIdx + 1);
         // Index of this line's starting colour in colorStack.
         int requiredDepth = baseline + param;
         // First draw after a reset: slot 0 starts with whatever colour gfx already has.
         if (colorStack.size() == 0)
         {
            colorStack.addElement(Integer.toString(originalColor));
            lastColor = originalColor;
         }
         // Reaching a new slot pushes the colour left by the previous line, so a ~c colour
         // continues after a wrap. If slot 0 ended inside a red segment, drawing slot 1 pushes red
         // and starts in red.
         if (colorStack.size() == requiredDepth)
            colorStack.addElement(Integer.toString(lastColor));
         // Skipped when this slot lies past the end of the stack; the current gfx colour is then
         // kept.
         if (colorStack.size() >= requiredDepth)
         {
            int depthColor = Integer
                  .parseInt(colorStack.elementAt(requiredDepth).toString());
            gfx.setColor(depthColor);
         }
         char command;
         int segmentWidth = 0;
         // With no tag, the whole line is drawn here. Setting colorIdx to 0 and command to ' '
         // lets the loop below run once through its default case and then stop, because no tilde
         // follows.
         if (colorIdx == -1)
         {
            drawText(markupText, x, y, gfx);
            colorIdx = 0;
            command = ' ';
         }
         else
         {
            // An unterminated last segment runs to the end of the text.
            if (colorEndIdx == -1)
               colorEndIdx = text.length();
            String textPart = text.substring(0, colorIdx);
            command = text.charAt(colorIdx + 1);
            segmentWidth = TextRenderer.imageFont.measureText(textPart);
            drawText(textPart, x, y, gfx);
         }
         while (colorIdx != -1)
         {
            switch (command)
            {
               case 'p':
                  // A pause tag draws nothing; only the integer parse of the characters at
                  // colorIdx + 3 to colorIdx + 5 runs.
                  Integer.parseInt(text.substring(colorIdx + 3, colorIdx + 6));
                  break;
               case 'b':
                  String boldText = text.substring(colorIdx + 2, colorEndIdx);
                  // The bold system font is set on gfx, but the text still goes through drawText
                  // and so through the image font.
                  boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                  gfx.setFont(boldFont);
                  drawText(boldText, segmentWidth + x, y, gfx);
                  segmentWidth += TextRenderer.imageFont
                        .measureText(boldText);
                  break;
               case 'd':
                  String dialogText = text.substring(colorIdx + 2, colorEndIdx);
                  // Goes back to the colour gfx had when this method was called, not the slot
                  // colour. Recording it as lastColor makes the next line start in that colour
                  // too.
                  gfx.setColor(originalColor);
                  gfx.setFont(baseFont);
                  drawText(dialogText, segmentWidth + x, y, gfx);
                  segmentWidth += TextRenderer.imageFont
                        .measureText(dialogText);
                  lastColor = originalColor;
                  break;
               case 'c':
                  // The eight characters after ~c form the colour field, and its characters 1 to 6
                  // are read as hex; a field whose middle six characters are FF0000 gives
                  // 16711680. The segment text starts 10 characters after the tilde.
                  int parsedColor = Integer.parseInt(
                        text.substring(colorIdx + 2, colorEndIdx).substring(1, 7),
                        16);
                  String coloredText = text.substring(colorIdx + 10, colorEndIdx);
                  gfx.setColor(parsedColor);
                  drawText(coloredText, segmentWidth + x, y, gfx);
                  segmentWidth += TextRenderer.imageFont
                        .measureText(coloredText);
                  // Remembered so that a following line continues in this colour.
                  lastColor = parsedColor;
                  break;
               case 'l':
                  String linkText = text.substring(colorIdx + 2, colorEndIdx);
                  drawUnderlinedText(linkText, segmentWidth + x, y, 2, gfx);
                  segmentWidth += TextRenderer.imageFont
                        .measureText(linkText);
                  break;
               case 'u':
                  String underlineText = text.substring(colorIdx + 2,
                        colorEndIdx);
                  drawUnderlinedText(underlineText, segmentWidth + x, y, 1,
                        gfx);
                  segmentWidth += TextRenderer.imageFont
                        .measureText(underlineText);
                  break;
               default:
                  break;
            }
            // Advance to the next tag and its end; colorIdx of -1 ends the loop.
            colorIdx = text.indexOf("~", colorIdx + 1);
            command = text.charAt(colorIdx + 1);
            colorEndIdx = text.indexOf("~", colorIdx + 1);
            if (colorEndIdx == -1)
               colorEndIdx = text.length();
         }
         // Every segment colour change is undone once the line is finished.
         gfx.setColor(originalColor);
      }
      // For an empty line the block above is skipped. This still pushes lastColor when the slot is
      // new, so the slot gets an entry.
      int currentDepth = baseline + param;
      if (colorStack.size() == currentDepth)
         colorStack.addElement(Integer.toString(lastColor));
   }

   /**
    * Splits sourceText at spaces and newlines into lines whose image-font width, minus the width
    * of their markup tags, is at most maxWidth. Words are appended one at a time with their
    * delimiter. When a word overflows, the previous fitting text is emitted and reading restarts
    * at that word. A single word wider than maxWidth becomes a line of its own, and pause tags are
    * removed from the stored lines.
    */
   public final Vector wrapText(String sourceText, int maxWidth)
   {
      this.maxWidth = maxWidth;
      int textLength = sourceText.length();
      int lastWordStart = 0;
      // Widths of the markup tags, which are not drawn as text
      int boldTagWidth = TextRenderer.imageFont.measureText("~b");
      int underlineWidth = TextRenderer.imageFont.measureText("~u");
      int defaultTagWidth = TextRenderer.imageFont.measureText("~d");
      int linkWidth = TextRenderer.imageFont.measureText("~l");
      int colorTagWidth = TextRenderer.imageFont.measureText("~c");
      // Zero the buffer.
      lineBuffer.setLength(0);
      // Empty input returns lines unchanged, without the two trailer strings.
      if (textLength != 0)
      {
         int wordStart = 0;
         // Set when the current word ends at a newline, which forces the line to end there.
         int newlineFound = 0;
         int wordIndex = 0;
         // Markup width of the buffer as of the last word that fitted; it is recorded for the line
         // emitted on overflow.
         int prevMarkupWidth = 0;
         // Spaces between words in the fitting text, recorded per line in lineOffsets.
         int countedSpaces = 0;
         // Number of space-terminated words currently in lineBuffer.
         int whiteSpaceInChars = 0;
         int markupWidth = 0;
         // Start of the next word to append; it is rewound on overflow.
         int currentPos = 0;
         while (wordStart < textLength)
         {
            // Find word and whitespace boundaries.
            int nextNewlineIdx = sourceText.indexOf('\n', wordStart);
            int nextSpaceIdx = sourceText.indexOf(' ', wordStart);
            // wordIndex becomes the first delimiter after wordStart, or textLength for the final
            // word. A newline that comes before the next space ends the word there and marks a
            // hard break.
            if (nextNewlineIdx == -1 && nextSpaceIdx == -1)
            {
               wordIndex = textLength;
            }
            else if (nextNewlineIdx != -1 && nextSpaceIdx != -1)
            {
               if (nextNewlineIdx < nextSpaceIdx)
               {
                  newlineFound = 1;
                  wordIndex = nextNewlineIdx;
               }
               if (nextNewlineIdx > nextSpaceIdx)
               {
                  whiteSpaceInChars++;
                  wordIndex = nextSpaceIdx;
               }
            }
            if (nextNewlineIdx != -1 && nextSpaceIdx == -1)
            {
               newlineFound = 1;
               wordIndex = nextNewlineIdx;
            }
            if (nextNewlineIdx == -1 && nextSpaceIdx != -1)
            {
               whiteSpaceInChars++;
               wordIndex = nextSpaceIdx;
            }
            // Add words.
            if (nextNewlineIdx == -1 && nextSpaceIdx == -1)
               lineBuffer.append(
                     sourceText.substring(currentPos, wordIndex));
            else
               lineBuffer.append(
                     sourceText.substring(currentPos, wordIndex + 1));
            // Sum the widths of the markup tags in the line.
            markupWidth = 0;
            // The whole buffer is rescanned for each word, so markupWidth always covers the entire
            // candidate line.
            int tagSearchStart = 0;
            while (lineBuffer.toString()
                     .indexOf("~", tagSearchStart) != -1)
            {
               int tagIdx = lineBuffer.toString().indexOf("~",
                     tagSearchStart);
               char markupCommand = lineBuffer.toString().charAt(tagIdx + 1);
               if (tagIdx != -1)
               {
                  switch (markupCommand)
                  {
                     // A pause tag cuts every 7-character pause tag out of the buffer and clears
                     // newlineFound and pendingBreak. For example, "ab" followed by one such tag
                     // and then "cd " becomes "abcd ".
                     case 'p':
                        newlineFound = 0;
                        pendingBreak = false;
                        Integer.parseInt(
                              lineBuffer.toString().substring(tagIdx + 3,
                                    tagIdx + 6));
                        String pauseLine = lineBuffer.toString();
                        escapeBuffer.setLength(0);
                        int searchIdx = 0;
                        int escIdx = 0;
                        // Strip the pause tags from the line.
                        while (pauseLine.indexOf('~', searchIdx) != -1)
                        {
                           int pauseTagIdx = pauseLine.indexOf('~',
                                 searchIdx);
                           char escCommand = pauseLine.charAt(pauseTagIdx
                                 + 1);
                           searchIdx = pauseTagIdx + 1;
                           switch (escCommand)
                           {
                              case 'p':
                                 escapeBuffer.append(
                                       pauseLine.substring(escIdx,
                                             pauseTagIdx));
                                 // Skip past the whole 7-character tag.
                                 escIdx = pauseTagIdx + 7;
                                 break;
                              default:
                                 break;
                           }
                        }
                        // Keep the text after the last pause tag.
                        if (escIdx < pauseLine.length())
                           escapeBuffer.append(pauseLine.substring(escIdx,
                                 pauseLine.length()));
                        String sanitizedLine = escapeBuffer.toString();
                        lineBuffer.setLength(0);
                        lineBuffer.append(sanitizedLine);
                        // The scan resumes in the stripped buffer, one position past where the tag
                        // started.
                        tagSearchStart = tagIdx + 1;
                        break;
                     case 'u':
                        markupWidth += underlineWidth;
                        tagSearchStart = tagIdx + 1;
                        break;
                     case 'd':
                        markupWidth += defaultTagWidth;
                        tagSearchStart = tagIdx + 1;
                        break;
                     case 'l':
                        markupWidth += linkWidth;
                        tagSearchStart = tagIdx + 1;
                        break;
                     case 'c':
                        // The eight colour-field characters are not drawn either, so their width
                        // is added to the width of the tag letters.
                        String colorCode = lineBuffer.toString()
                              .substring(tagIdx + 2, tagIdx + 10);
                        markupWidth += colorTagWidth
                              + TextRenderer.imageFont.measureText(colorCode);
                        tagSearchStart = tagIdx + 1;
                        break;
                     case 'b':
                        markupWidth += boldTagWidth;
                        tagSearchStart = tagIdx + 1;
                        break;
                     default:
                        tagSearchStart = tagIdx + 1;
                        break;
                  }
               }
            }
            // If the line length exceeds maxWidth, then wrap.
            if (TextRenderer.imageFont.measureText(
                        lineBuffer.toString())
                              - markupWidth > maxWidth)
               if (whiteSpaceInChars == 0 || whiteSpaceInChars == 1)
               {
                  if (lineBuffer.toString()
                              .charAt(lineBuffer.toString().length()
                                      - 1)
                           == ' ')
                     whiteSpaceInChars--;
                  if (whiteSpaceInChars == 0)
                  {
                     lines.addElement(lineBuffer.toString());
                     lineOffsets.append(" ").append(
                           Integer.toString(countedSpaces));
                     lineWidths.append(" ").append(
                           Integer.toString(prevMarkupWidth));
                     if (pendingBreak)
                     {
                        breakFlags.addElement(Integer.toString(1));
                        indents.addElement(Integer.toString(0));
                     }
                     else
                     {
                        breakFlags.addElement(Integer.toString(0));
                        indents.addElement(Integer.toString(0));
                     }
                     pendingBreak = false;
                     newlineFound = 0;
                     lineBuffer.setLength(0);
                     whiteSpaceInChars = 0;
                  }
               }
            // The candidate fits, so it is kept as text, the line to emit if the next word
            // overflows.
            if (TextRenderer.imageFont.measureText(
                        lineBuffer.toString())
                              - markupWidth <= maxWidth)
            {
               text = lineBuffer.toString();
               // If the line starts with a space, then trim it off.
               if (text.length() > 1 && text.charAt(0) == ' ')
               {
                  text = text.substring(1, text.length());
                  // countedSpaces counts the gaps between words. For the buffer "one two ",
                  // whiteSpaceInChars is 2 and there is no leading space; after the trailing-space
                  // adjustment below it records 1.
                  countedSpaces = whiteSpaceInChars - 1;
               }
               else
                  countedSpaces = whiteSpaceInChars;
               // Don't count a trailing space.
               if (text.length() != 0
                     && text.charAt(text.length() - 1) == ' ')
                  countedSpaces--;
               // If we encountered a newline, then truncate and break.
               if (newlineFound != 0)
               {
                  // Drops the newline character; a lone newline yields an empty line.
                  if (text.length() - 1 == 0)
                     text = " ";
                  text = text.substring(0, text.length() - 1);
                  lines.addElement(text);
                  if (pendingBreak)
                  {
                     breakFlags.addElement(Integer.toString(1));
                     indents.addElement(Integer.toString(0));
                  }
                  else
                  {
                     breakFlags.addElement(Integer.toString(0));
                     indents.addElement(Integer.toString(0));
                  }
                  pendingBreak = false;
                  // Newline-ended lines record 0 spaces and 0 markup width rather than the counted
                  // values.
                  lineOffsets.append(" ").append(Integer.toString(0));
                  lineWidths.append(" ").append(Integer.toString(0));
                  newlineFound = 0;
                  lineBuffer.setLength(0);
                  whiteSpaceInChars = 0;
               }
               // Move to the next word.
               currentPos = wordIndex + 1;
               wordStart = wordIndex + 1;
               // lastWordStart is the delimiter just consumed, so a later overflow restarts one
               // past it, at the start of the word that did not fit.
               lastWordStart = wordIndex;
               prevMarkupWidth = markupWidth;
               continue;
            }
            // Overflow: emit the last fitting text with the counts saved when it fitted, then
            // rewind. With room for "one two " but not for "one two three ", the line "one two "
            // is emitted with 1 space and reading restarts at "three".
            lines.addElement(text);
            lineOffsets.append(" ").append(Integer.toString(countedSpaces));
            lineWidths.append(" ").append(Integer.toString(prevMarkupWidth));
            if (pendingBreak)
            {
               breakFlags.addElement(Integer.toString(1));
               indents.addElement(Integer.toString(0));
            }
            else
            {
               breakFlags.addElement(Integer.toString(0));
               indents.addElement(Integer.toString(0));
            }
            pendingBreak = false;
            lineBuffer.setLength(0);
            whiteSpaceInChars = 0;
            currentPos = lastWordStart + 1;
            wordStart = lastWordStart + 1;
         }
         // The last fitting text still in the buffer is flushed as the final line.
         if (lineBuffer.length() > 0)
         {
            lines.addElement(text);
            if (pendingBreak)
            {
               breakFlags.addElement(Integer.toString(1));
               indents.addElement(Integer.toString(0));
            }
            else
            {
               breakFlags.addElement(Integer.toString(0));
               indents.addElement(Integer.toString(0));
            }
            pendingBreak = false;
            // Same trailing-space rule as for the earlier lines.
            int lastLineSpaces = text.length() != 0
                  && text.charAt(text.length() - 1) == ' '
                        ? whiteSpaceInChars - 1 : whiteSpaceInChars;
            lineOffsets.append(" ").append(Integer.toString(lastLineSpaces));
            lineWidths.append(" ").append(Integer.toString(markupWidth));
            lineBuffer.setLength(0);
         }
         // The two trailer strings go last, so a result of N lines has them at indices N and N +
         // 1. Callers pass a line's index to parseFieldInt on them.
         lines.addElement(lineOffsets.toString());
         lines.addElement(lineWidths.toString());
      }
      return lines;
   }

}
