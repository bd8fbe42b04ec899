import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

/** The start: the MIDlet the host runs. */
public final class SudokuMidlet extends MIDlet
{
    // build flag: shows the back items of the level and score menus
    public static final boolean ONLINE = false;
    // MIDI notes of the sounds: 0 menu, 1 win, 2 erase, 3 digit placed, 4 wrong digit
    private static final int NOTES[] = {72, 84, 60, 76, 48};

    protected final void startApp()
    {
        if(GameCanvas.canvas == null)
            new GameCanvas(this);
        Display.getDisplay(this).setCurrent(GameCanvas.canvas);
    }

    protected final void pauseApp()
    {
    }

    protected final void destroyApp(boolean unconditional)
    {
        GameCanvas.canvas.running = false;
        GameCanvas.canvas.saveGame();
    }

    // Plays sound id while the sound setting is on; 100 stops (a tone ends by itself)
    public static void playSound(int id)
    {
        if(id >= NOTES.length || GameController.soundItem.value != 0)
            return;
        try
        {
            Manager.playTone(NOTES[id], 150, 60);
        }
        catch(Exception exception) { }
    }
}
