/** One line of a Menu: a text by id, greyed while not enabled. */
public class MenuItem
{
    public int textId;
    public int font;
    public int lineHeight;
    public boolean enabled = true;

    public MenuItem(int textId, int font, int lineHeight)
    {
        this.textId = textId;
        this.font = font;
        this.lineHeight = lineHeight;
    }

    public String text()
    {
        return TextRenderer.text(textId);
    }
}
