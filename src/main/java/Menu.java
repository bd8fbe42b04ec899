/*
 * Holds a list of MenuItems with one focused item and an optional parent to go back to. layout
 * measures the widest item text and adds up the row heights, activate centres the menu vertically
 * through GameController.offsetY, and paint draws each row centred with a highlight behind the
 * focused one. Subclasses such as BoardScreen override layout, the key methods, update and paint.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A list of MenuItems, one focused; up/down moves the focus, wrapping. */
public class Menu
{
    public static boolean reloaded;
    public static boolean redrawNeeded;
    public Vector items = new Vector();
    public int focus;
    /**
     * The menu to return to; BoardScreen uses it for its right soft key.
     */
    public Menu parent;
    public int width;
    public int height;
    public int font;
    public int menuWidth;
    public int menuHeight;

    public Menu(int width, int height, int font)
    {
        this.width = width;
        this.height = height;
        this.font = font;
    }

    public final void add(MenuItem item)
    {
        items.addElement(item);
        layout();
    }

    public final MenuItem selectedItem()
    {
        // focus must index an existing item; with no items elementAt throws.
        return (MenuItem)items.elementAt(focus);
    }

    public void layout()
    {
        menuWidth = 0;
        menuHeight = 0;
        for(int i = 0; i < items.size(); i++)
        {
            MenuItem item = (MenuItem)items.elementAt(i);
            menuWidth = Math.max(menuWidth, TextRenderer.textWidth(item.text(), item.font, 0));
            menuHeight += item.lineHeight + 1;
        }
    }

    // Lays the menu out and centres it in the area above the bottom labels
    public final void activate()
    {
        layout();
        // Shift binds looser than minus, so this is (128 - 51 - 2 * borderWidth) >> 1. With
        // borderWidth 2 and menuHeight 40: 73 >> 1 = 36, and 50 + 36 - 20 = 66.
        GameController.offsetY = 50 + (128 - (51 + 2 * GameController.borderWidth) >> 1) - (menuHeight >> 1);
    }

    public void handleKey(int act)
    {
        // Needs at least one item, because n is used as a modulus.
        int n = items.size();
        if(act == 300)
            focus = (focus + n - 1) % n;
        else
        if(act == 301)
            focus = (focus + 1) % n;
    }

    public void handleKeyRelease(int act)
    {
    }

    public void update()
    {
    }

    public void paint(Graphics g, int centreX, int top)
    {
        // Lays out again on every paint because item texts can change, for example an OptionItem's
        // value.
        layout();
        int y = top;
        for(int i = 0; i < items.size(); i++)
        {
            MenuItem item = (MenuItem)items.elementAt(i);
            String text = item.text();
            int w = TextRenderer.textWidth(text, item.font, 0);
            if(i == focus)
            {
                g.setColor(0xffcf7c);
                g.fillRect(centreX - (menuWidth >> 1) - 2, y, menuWidth + 4, item.lineHeight + 1);
            }
            // Disabled items are drawn in text style 3.
            TextRenderer.drawText(text, centreX - (w >> 1), y, item.font, item.enabled ? 0 : 3, g);
            y += item.lineHeight + 1;
        }
    }
}
