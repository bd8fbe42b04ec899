/** A menu line with a value: its text, then the text of firstValueTextId + value. */
public final class OptionItem extends MenuItem
{
    public int firstValueTextId;
    public int valueCount;
    public int value;

    public OptionItem(int textId, int firstValueTextId, int valueCount, int font, int lineHeight)
    {
        super(textId, font, lineHeight);
        this.firstValueTextId = firstValueTextId;
        this.valueCount = valueCount;
    }

    public final void toggle()
    {
        value = (value + 1) % valueCount;
    }

    public final String text()
    {
        return new StringBuffer().append(super.text()).append(' ')
            .append(TextRenderer.text(firstValueTextId + value)).toString();
    }
}
