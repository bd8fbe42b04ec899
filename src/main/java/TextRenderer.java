import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Texts by id from the text table (/texts.txt, a line an id, '|' breaks a line) drawn with the
 * host's fonts. Glyph codes 98-133 are the digits 1-9 in four styles: given, wrong, entered, revealed.
 */
public final class TextRenderer
{
    // font id -> height
    public static int sizes[] = new int[9];
    public static String texts[];
    // text styles 0-3, then the glyph styles given, wrong, entered, revealed
    private static final int COLOURS[] = {0x000000, 0x0000a0, 0x800000, 0x909090, 0x000000, 0xe00000, 0x0050d0, 0x008000};

    static
    {
        for(int i = 0; i < sizes.length; i++)
            sizes[i] = font(i).getHeight();
        Vector lines = new Vector();
        try
        {
            InputStreamReader reader = new InputStreamReader(TextRenderer.class.getResourceAsStream("/texts.txt"), "UTF-8");
            StringBuffer line = new StringBuffer();
            for(int c; (c = reader.read()) >= 0;)
            {
                if(c == '\n')
                {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else
                {
                    line.append(c == '|' ? '\n' : (char)c);
                }
            }
            reader.close();
        }
        catch(Exception exception) { }
        texts = new String[lines.size()];
        lines.copyInto(texts);
    }

    public static Font font(int font)
    {
        return Font.getFont(Font.FACE_PROPORTIONAL, font == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    public static String text(int id)
    {
        return id < texts.length ? texts[id] : "";
    }

    public static void drawId(int id, int font, int x, int y, Graphics g)
    {
        drawText(text(id), x, y, font, 0, g);
    }

    public static int measureId(int id, int font)
    {
        return textWidth(text(id), font, 0);
    }

    public static void drawText(String text, int x, int y, int font, int style, Graphics g)
    {
        g.setColor(COLOURS[style]);
        g.setFont(font(font));
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static int textWidth(String text, int font, int style)
    {
        return font(font).stringWidth(text);
    }

    // Codes 98-133: digit (code - 98) % 9 + 1 in glyph style (code - 98) / 9; 48, 49, 88: blank icons
    public static void drawGlyph(int code, int font, int x, int y, Graphics g)
    {
        if(code >= 98 && code <= 133)
        {
            g.setColor(COLOURS[4 + (code - 98) / 9]);
            g.setFont(font(font));
            g.drawChar((char)('1' + (code - 98) % 9), x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static int width(int code, int font)
    {
        if(code >= 98 && code <= 133)
            return font(font).charWidth((char)('1' + (code - 98) % 9));
        return code == 0 ? 0 : sizes[font];
    }

    // Brackets the heavy solve: the host's fonts hold nothing to free meanwhile
    public static void setLoading(boolean busy)
    {
    }

    // After the heavy solve: repaints the canvas
    public static void showMessage(Canvas canvas, String message, boolean done)
    {
        canvas.repaint();
    }
}
