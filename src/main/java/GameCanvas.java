/*
 * Owns a GameController and a SudokuScreen and sets shown to one of them. A thread calls
 * shown.tick and repaint every 120 ms, key presses and releases are passed to the shown one after
 * translation by action and command, and paint draws it on a white background. The constructor
 * builds both parts before loadGame, because one saved record restores both. It sets shown before
 * the thread starts, so run never finds it null. show, run's tick and the key handlers all lock
 * the canvas, so a switch never happens during a tick or a key.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/** The full-screen canvas: shows the menus or the board, runs their tick, hands them the keys, saves. */
public final class GameCanvas extends Canvas implements Runnable
{
    /**
     * Set by the constructor; SudokuMidlet makes a canvas only while this is null and uses it to
     * stop and save.
     */
    public static GameCanvas canvas;
    public SudokuMidlet midlet;
    public GameController controller;
    public SudokuScreen screen;
    public BaseScreen shown;
    /**
     * Cleared by SudokuMidlet.destroyApp to end the run loop.
     */
    public boolean running = true;

    public GameCanvas(SudokuMidlet sudokuMidlet)
    {
        canvas = this;
        midlet = sudokuMidlet;
        setFullScreenMode(true);
        controller = new GameController(this);
        screen = new SudokuScreen(this);
        loadGame();
        show(controller);
        new Thread(this).start();
    }

    public final synchronized void show(BaseScreen next)
    {
        // Going to the board always calls resetGame, even if the board is already shown.
        if(next == screen)
        {
            controller.leaveMenus();
            screen.resetGame();
        } else
        {
            // The board saves its state only when it is left for the menus.
            if(shown == screen)
                screen.saveState();
            controller.showMenus();
        }
        shown = next;
        repaint();
    }

    // The way out: save the state and end the MIDlet
    public final void exit()
    {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    public final void loadImages(String name, Image images[]) throws java.io.IOException
    {
        // Loads /name0.png through /name(n-1).png into the array in order. If one fails, the
        // IOException passes to the caller and the images already loaded stay in the array.
        for(int i = 0; i < images.length; i++)
            images[i] = Image.createImage(new StringBuffer().append('/').append(name).append(i).append(".png").toString());
    }

    // Two values 0-15 in one byte: the first in the low half
    public static byte pack(int low, int high)
    {
        // Both values must be 0 to 15. For example, pack(5, 9) gives 0x95, which as a byte is
        // -107.
        return (byte)(low | high << 4);
    }

    public static int unpackLow(byte packed)
    {
        return packed & 15;
    }

    public static int unpackHigh(byte packed)
    {
        // The & 15 after the shift removes the sign bits that >> copies in. -107 is 0xFFFFFF95,
        // which shifts to 0xFFFFFFF9 and masks to 9.
        return packed >> 4 & 15;
    }

    protected final void paint(Graphics g)
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        if(shown == controller)
            controller.paint(g);
        else
            screen.paintBoard(g);
    }

    public final void run()
    {
        while(running)
        {
            synchronized(this)
            {
                // tick runs under the canvas lock so it cannot overlap a key handler or show.
                // repaint is called outside the lock.
                shown.tick();
            }
            repaint();
            try
            {
                Thread.sleep(120);
            }
            catch(InterruptedException exception) { }
        }
    }

    // 299 fire, 300 up, 301 down, 302 left, 303 right, 304 left soft key, 305 right soft key, 306 clear
    public static int action(int keyCode)
    {
        switch(keyCode)
        {
        case -5: return 299;
        case -1: return 300;
        case -2: return 301;
        case -3: return 302;
        case -4: return 303;
        case -6: return 304;
        case -7: return 305;
        case -8: return 306;
        // Any other key, digit keys included, gives 0.
        default: return 0;
        }
    }

    public static int command(int keyCode)
    {
        // Digit, star and pound keys are passed on as their own key codes, and any other key as
        // its action code. For example, KEY_NUM5 gives 53 and -5 gives 299.
        return keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 || keyCode == KEY_STAR || keyCode == KEY_POUND ? keyCode : action(keyCode);
    }

    protected final synchronized void keyPressed(int keyCode)
    {
        if(shown == controller)
            controller.onKey(action(keyCode), command(keyCode));
        else
            screen.handleKey(action(keyCode), command(keyCode));
        // Repaints at once so a key's effect shows without waiting for the loop.
        repaint();
    }

    protected final synchronized void keyReleased(int keyCode)
    {
        if(shown == controller)
            controller.onKeyRelease(action(keyCode), command(keyCode));
        else
            screen.keyReleased(action(keyCode), command(keyCode));
    }

    // One record: the controller's state, then the game in progress
    public final void saveGame()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The order must match loadGame: controller state first, then the board only while
            // resumeItem is enabled.
            controller.writeState(out);
            if(GameController.resumeItem.enabled)
                screen.save(out);
            byte data[] = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("sudoku", true);
            // The first save adds the record and later saves overwrite record 1. Any exception
            // drops the save without a message.
            if(store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    public final void loadGame()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore("sudoku", true);
            if(store.getNumRecords() > 0)
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                controller.readState(in);
                // Tests the flag that readState has just restored, so the board is read exactly
                // when saveGame wrote it.
                if(GameController.resumeItem.enabled)
                    screen.load(in);
            }
            store.closeRecordStore();
        }
        catch(Exception exception) { }
    }
}
