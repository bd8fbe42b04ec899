/*
 * Shows a long text page by page in a fixed box. The constructor splits the text at newlines,
 * wraps each paragraph into the lines Vector and sets the box size through layout. handleKey sets
 * scroll to -1 or 1 and applies one step at once, handleKeyRelease sets it back to 0, and each
 * update call adds scroll to firstLine within bounds. paint then draws visibleLines lines starting
 * at firstLine. The right soft key hands control back to parent.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A page of text by id, wrapped to its width; up/down scroll it while held. */
public final class BoardScreen extends Menu
{
    public int lineCount;
    /**
     * Counts update calls since the last key press; handleKey resets it to 0.
     */
    public int idle;
    public int visibleLines;
    public int lineHeight;
    public int firstLine;
    /**
     * Step added to firstLine on each update: -1, 0 or 1.
     */
    public int scroll;
    public Vector lines = new Vector();

    public BoardScreen(int width, int height, int textId, int visibleLines, int lineHeight, int font, int margin)
    {
        super(width, height, font);
        this.visibleLines = visibleLines;
        this.lineHeight = lineHeight;
        String text = TextRenderer.text(textId);
        int start = 0;
        // The test is <= rather than <, so a text ending in a newline still gives a last, empty
        // paragraph. For "a\n" the second pass has start 2, finds no newline and wraps "", which
        // adds one blank line.
        for(int end; start <= text.length(); start = end + 1)
        {
            if((end = text.indexOf('\n', start)) < 0)
                end = text.length();
            wrap(text.substring(start, end), width - 2 * margin);
        }
        lineCount = lines.size();
        layout();
    }

    // Splits one paragraph at spaces into lines no wider than maxWidth
    private void wrap(String paragraph, int maxWidth)
    {
        String line = "";
        int start = 0;
        while(start < paragraph.length())
        {
            int end = paragraph.indexOf(' ', start);
            if(end < 0)
                end = paragraph.length();
            String word = paragraph.substring(start, end);
            String longer = line.length() == 0 ? word : new StringBuffer().append(line).append(' ').append(word).toString();
            // A word is moved to a new line only when the current line already holds something, so
            // a single word wider than maxWidth still gets a line of its own.
            if(line.length() > 0 && TextRenderer.textWidth(longer, font, 0) > maxWidth)
            {
                lines.addElement(line);
                line = word;
            } else
            {
                line = longer;
            }
            start = end + 1;
        }
        // Always adds the last line, so an empty paragraph becomes one blank line.
        lines.addElement(line);
    }

    public final void layout()
    {
        menuWidth = width;
        // Overrides Menu.layout: the height covers at most visibleLines rows. For example, 12
        // lines, 5 visible and lineHeight 10 give 55.
        menuHeight = Math.min(lineCount, visibleLines) * (lineHeight + 1);
    }

    public final void handleKey(int act)
    {
        idle = 0;
        if(act == 300)
            scroll = -1;
        else
        if(act == 301)
            scroll = 1;
        else
        if(act == 305 && parent != null)
        {
            GameController.currentMenu = parent;
            parent.activate();
            return;
        }
        // Moves right away, so a single press scrolls one line even if the key is released before
        // the next update.
        update();
    }

    public final void handleKeyRelease(int act)
    {
        scroll = 0;
    }

    public final void update()
    {
        idle++;
        // Clamps firstLine to 0..lineCount - visibleLines, so 12 lines with 5 visible allow 0 to
        // 7. With fewer lines than visibleLines the upper bound is negative and the max holds the
        // page at 0.
        firstLine = Math.max(0, Math.min(firstLine + scroll, lineCount - visibleLines));
    }

    public final void paint(Graphics g, int centreX, int top)
    {
        for(int i = firstLine; i < Math.min(lineCount, firstLine + visibleLines); i++)
        {
            String line = (String)lines.elementAt(i);
            TextRenderer.drawText(line, centreX - (TextRenderer.textWidth(line, font, 0) >> 1), top + (i - firstLine) * (lineHeight + 1), font, 0, g);
        }
    }
}
