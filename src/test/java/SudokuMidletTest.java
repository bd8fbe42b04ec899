/*
 * JUnit tests that play the Sudoku MIDlet inside MicroEmulator's headless host by sending key
 * codes to a GameCanvas and then checking the static state of GameController, SudokuScreen and
 * SudokuBoard. startHost boots the host once and records which displayable was current at startup.
 * Before each test, firstRun deletes every record store, zeroes the total score and builds a fresh
 * canvas, so each test begins at the main menu of a first run. Tests reach menus with key, reach
 * cells with moveTo and enter digits with digit. Much of the checked state is static and shared by
 * all tests, so that setup is what keeps one test apart from the next.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** The jobs of the game, played with key presses on the MIDlet running in MicroEmulator's headless host. */
public class SudokuMidletTest
{
    /**
     * The negative codes go to keyPressed unchanged for the arrows, fire and the two soft keys; 42
     * and 35 are the character codes of '*' and '#'.
     */
    static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42, POUND = 35;
    static SudokuMidlet midlet;
    /**
     * Captured once at startup, because firstRun replaces the canvas before every test.
     */
    static Object shownAtStart;
    GameCanvas canvas;
    /**
     * Each key() paints into this 176x220 image, so every press also runs paint.
     */
    Image offscreen = Image.createImage(176, 220);

    @BeforeClass
    public static void startHost() throws InterruptedException
    {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "SudokuMidlet"});
        // Read from the static GameCanvas.canvas, which must already be set once Headless.main
        // returns.
        midlet = GameCanvas.canvas.midlet;
        // Polls up to 50 times, 100 ms apart, for about five seconds in all; if nothing becomes
        // current, shownAtStart stays null and the start test fails its instanceof check.
        for(int wait = 0; wait < 50 && shownAtStart == null; wait++, Thread.sleep(100))
            shownAtStart = Display.getDisplay(midlet).getCurrent();
    }

    // Each test starts the way startApp does, on an empty record store
    @Before
    public void firstRun() throws Exception
    {
        // Stops the canvas left by startup or by the previous test before the stores it used are
        // deleted.
        GameCanvas.canvas.running = false;
        // listRecordStores returns null when the suite has no stores, hence the null check in the
        // loop.
        String[] stores = RecordStore.listRecordStores();
        for(int i = 0; stores != null && i < stores.length; i++)
            RecordStore.deleteRecordStore(stores[i]);
        // The total score is a static field and is not affected by deleting stores, so it is
        // zeroed here.
        GameController.totalScore = 0;
        // The new canvas starts on empty stores, like a first run; with running false, the test
        // drives every tick itself through key().
        canvas = new GameCanvas(midlet);
        canvas.running = false;
    }

    // A key pressed, held for one tick, released; then the screen is painted
    void key(int... codes)
    {
        for(int code : codes)
        {
            // Press, tick and release happen under the canvas lock, so they cannot interleave with
            // other code that synchronizes on the canvas; paint runs outside the lock.
            synchronized(canvas)
            {
                canvas.keyPressed(code);
                // The tick goes to canvas.shown, which is the controller or the screen depending
                // on which one the earlier keys left showing.
                canvas.shown.tick();
                canvas.keyReleased(code);
            }
            canvas.paint(offscreen.getGraphics());
        }
    }

    void digit(int d)
    {
        // Sent as a character code, so digit(5) sends '5' (53) and digit(0) sends '0', which
        // erases a cell.
        key('0' + d);
    }

    void moveTo(int row, int col)
    {
        // RIGHT steps selectedRow and DOWN steps selectedCol; each loop ends only when repeated
        // presses reach the target, so an index outside 0..8 never returns.
        while(SudokuBoard.selectedRow != row)
            key(RIGHT);
        while(SudokuBoard.selectedCol != col)
            key(DOWN);
    }

    SudokuBoard board()
    {
        return canvas.screen.board;
    }

    // From the main menu of a first run: New game, the level, then the tip is dismissed
    void newGame(int level)
    {
        // New game is selected when the main menu first opens; each DOWN moves the highlight one
        // level lower, FIRE deals, and POUND dismisses the tip.
        key(FIRE);
        for(int i = 0; i < level; i++)
            key(DOWN);
        key(FIRE, POUND);
    }

    // Fills every empty cell but (lastRow, lastCol) with its solution
    void fillAllBut(int lastRow, int lastCol)
    {
        // Goes row by row and gives every empty cell except the held-back one its solution digit.
        for(int r = 0; r < 9; r++)
            for(int c = 0; c < 9; c++)
                if(board().valueAt(r, c) == 0 && (r != lastRow || c != lastCol))
                {
                    moveTo(r, c);
                    digit(board().solution[r][c]);
                }
    }

    int givens()
    {
        // Counts whatever is filled at the moment of the call, so it equals the givens only right
        // after a deal.
        return 81 - board().emptyCount();
    }

    // The first cell, row by row, that is empty (or holds a digit)
    int[] firstCell(boolean empty)
    {
        // The row loop has no bound, so a matching cell must exist; callers use it on a fresh
        // deal, which has both empty and given cells.
        for(int r = 0; ; r++)
            for(int c = 0; c < 9; c++)
                if((board().valueAt(r, c) == 0) == empty)
                    return new int[] {r, c};
    }

    @Test
    public void startShowsTheMainMenuWithContinueDisabled()
    {
        assertTrue(shownAtStart instanceof GameCanvas);
        // On a fresh canvas one POUND press comes before the controller is shown.
        key(POUND);
        assertSame(canvas.controller, canvas.shown);
        assertSame(GameController.mainMenu, GameController.currentMenu);
        // Continue stays disabled because the stores are empty and hold no saved game.
        assertFalse(GameController.resumeItem.enabled);
        assertSame(GameController.newGameItem, GameController.mainMenu.selectedItem());
    }

    @Test
    public void newGameDealsAPuzzleOfTheLevelWithOneSolution()
    {
        newGame(1);
        assertSame(canvas.screen, canvas.shown);
        assertEquals(1, SudokuScreen.level);
        assertTrue(givens() >= 29 && givens() <= 32);
        // A count of 1 from solve(grid, true) is taken to mean exactly one solution.
        assertEquals(1, new Solver((byte)3).solve(board().grid(), true));
        assertNull(canvas.screen.activePrompt);
    }

    @Test
    public void playPlacesDigitsFlagsWrongOnesRefusesGivensErasesNotesAndFindsDigits()
    {
        newGame(0);
        int[] empty = firstCell(true);
        int[] given = firstCell(false);
        int r = empty[0], c = empty[1];
        int right = board().solution[r][c];
        moveTo(r, c);
        digit(right);
        assertTrue(board().hasFlag(r, c, 2));
        assertFalse(board().hasFlag(r, c, 4));
        // right % 9 + 1 is always a different digit in 1..9: 4 gives 5, and 9 gives 1.
        digit(right % 9 + 1);
        assertTrue(board().hasFlag(r, c, 4));
        assertEquals(1, board().errorCount());
        assertSame(canvas.screen.wrongDigitTipPrompt, canvas.screen.activePrompt);
        // POUND closes the tip, and '0' then clears the cell.
        key(POUND, '0');
        assertEquals(0, board().valueAt(r, c));

        int digitOfGiven = board().valueAt(given[0], given[1]);
        moveTo(given[0], given[1]);
        // Typing over a given does not change it and instead starts errorTimer.
        digit(digitOfGiven % 9 + 1);
        assertEquals(digitOfGiven, board().valueAt(given[0], given[1]));
        assertTrue(SudokuScreen.errorTimer > 0);

        moveTo(r, c);
        // LEFT_SOFT then POUND leaves digit mode, so the following digits become notes.
        key(LEFT_SOFT, POUND);
        assertFalse(SudokuScreen.digitMode);
        digit(7);
        digit(3);
        assertTrue(board().hasFlag(r, c, 16));
        // Notes 7 and then 3 are read back as 3 at index 0 and 7 at index 1, while the cell value
        // stays 0.
        assertEquals(3, board().noteValue(r, c, 0));
        assertEquals(7, board().noteValue(r, c, 1));
        assertEquals(0, board().valueAt(r, c));

        key(STAR, POUND);
        assertSame(canvas.screen.findDigitPrompt, canvas.screen.activePrompt);
        // The digit asked for gets flag 32 at least on the given that holds it, and the prompt
        // closes.
        digit(digitOfGiven % 9 + 1);
        assertTrue(board().hasFlag(given[0], given[1], 32));
        assertNull(canvas.screen.activePrompt);
    }

    @Test
    public void aFullWrongGridIsLostAndASolvedOneScores()
    {
        newGame(0);
        int[] last = firstCell(true);
        int right = board().solution[last[0]][last[1]];
        for(int r = 0; r < 9; r++)
            for(int c = 0; c < 9; c++)
                if(board().valueAt(r, c) == 0 && (r != last[0] || c != last[1]))
                {
                    moveTo(r, c);
                    digit(board().solution[r][c]);
                }
        moveTo(last[0], last[1]);
        digit(right % 9 + 1);
        // POUND closes the prompt raised by the wrong last digit; the full grid, which holds one
        // error, then shows wrongDigitsPrompt.
        key(POUND);
        assertSame(canvas.screen.wrongDigitsPrompt, canvas.screen.activePrompt);
        // POUND closes that prompt, '0' clears the last cell, and the right digit then completes
        // the grid.
        key(POUND, '0');
        digit(right);
        assertSame(canvas.screen.solvedPrompt, canvas.screen.activePrompt);
        assertTrue(SudokuScreen.puzzleDone);
        // The same 900 appears as the top level-0 score and as the total.
        assertEquals(60 * 15, SudokuScreen.lastScore);
        assertEquals(900, GameController.stats[0][0]);
        assertEquals(900, GameController.totalScore);
        key(POUND);
        assertSame(canvas.screen.totalScorePrompt, canvas.screen.activePrompt);
        // Once the puzzle is done, Continue is disabled again on the main menu.
        key(POUND, RIGHT_SOFT);
        assertSame(canvas.controller, canvas.shown);
        assertFalse(GameController.resumeItem.enabled);
    }

    @Test
    public void recordScoreInsertsIntoTheLevelTableAndShiftsTheRest()
    {
        newGame(2);
        GameController.stats[2] = new int[] {6000, 4500, 1500, 0};
        // Pushes the timer start back 30 minutes; the resulting score of 3000 falls between 4500
        // and 1500, so it goes in at index 2, 1500 moves to index 3 and the 0 drops off.
        board().timerStart -= 30 * 60000L;
        canvas.screen.recordScore();
        assertArrayEquals(new int[] {6000, 4500, 3000, 1500}, GameController.stats[2]);
        // After the timer restarts at 0, a second recordScore changes neither the table nor the
        // total, which stays at 3000.
        board().startTimer(0);
        canvas.screen.recordScore();
        assertArrayEquals(new int[] {6000, 4500, 3000, 1500}, GameController.stats[2]);
        assertEquals(3000, GameController.totalScore);
    }

    @Test
    public void gameMenuOptionsReachTheSettingsAndMainMenuKeepsTheGame()
    {
        newGame(0);
        int[][] grid = board().grid();
        // RIGHT_SOFT opens the game menu, and the fourth item is Options.
        key(RIGHT_SOFT, DOWN, DOWN, DOWN, FIRE);
        assertSame(canvas.screen.optionsMenu, canvas.screen.currentMenu);
        key(FIRE, DOWN, DOWN, FIRE);
        assertEquals(1, GameController.soundItem.value);
        assertFalse(SudokuScreen.markRow);
        // The third game-menu item raises quitPrompt; POUND confirms it and returns to the main
        // menu with the game kept.
        key(RIGHT_SOFT, DOWN, DOWN, FIRE);
        assertSame(canvas.screen.quitPrompt, canvas.screen.activePrompt);
        key(POUND);
        assertSame(canvas.controller, canvas.shown);
        assertEquals(1, GameController.markRowItem.value);
        assertSame(GameController.resumeItem, GameController.mainMenu.selectedItem());
        key(FIRE);
        assertSame(canvas.screen, canvas.shown);
        assertArrayEquals(grid, board().grid());
    }

    @Test
    public void ownPuzzleIsEditedSavedCheckedPlayedAndSolved()
    {
        // The reference puzzle that the test types in cell by cell.
        int[][] puzzle = SudokuScreen.loadPuzzle(2, 7);
        key(DOWN, FIRE, FIRE, FIRE, POUND);
        assertTrue(SudokuScreen.editMode);
        int[] clash = null;
        // Types every given; clash ends up as the last filled cell in row-major order whose right
        // neighbour is empty.
        for(int r = 0; r < 9; r++)
            for(int c = 0; c < 9; c++)
                if(puzzle[r][c] != 0)
                {
                    moveTo(r, c);
                    digit(puzzle[r][c]);
                } else
                if(c > 0 && puzzle[r][c - 1] != 0)
                {
                    clash = new int[] {r, c - 1};
                }
        moveTo(clash[0], clash[1] + 1);
        // Putting the left neighbour's digit next to it repeats that digit in the row, which sets
        // flag 4 on the left cell; clearing the digit removes the flag.
        digit(puzzle[clash[0]][clash[1]]);
        assertTrue(board().hasFlag(clash[0], clash[1], 4));
        key(POUND, '0');
        assertFalse(board().hasFlag(clash[0], clash[1], 4));

        // Saving goes into slot 0; the count prompt at index 1 follows, and the puzzle is stored
        // in puzzles[0] and then played.
        key(RIGHT_SOFT, DOWN, DOWN, FIRE);
        assertSame(canvas.screen.savedPrompts[0], canvas.screen.activePrompt);
        key(POUND);
        assertSame(canvas.screen.solutionCountPrompts[1], canvas.screen.activePrompt);
        assertArrayEquals(puzzle, GameController.puzzles[0]);
        assertFalse(SudokuScreen.editMode);
        assertTrue(board().solution != null && !board().isComplete());

        // These keys lead to gameLostBoard, and from there LEFT_SOFT with POUND reopens the puzzle
        // in edit mode.
        key(POUND, RIGHT_SOFT, UP, FIRE, DOWN, DOWN, FIRE, FIRE, FIRE);
        assertSame(GameController.gameLostBoard, GameController.currentMenu);
        key(LEFT_SOFT, POUND);
        assertTrue(SudokuScreen.editMode);
        // The fourth game-menu item fills in the solution, which completes the board and marks the
        // puzzle done.
        key(RIGHT_SOFT, DOWN, DOWN, DOWN, FIRE);
        assertSame(canvas.screen.solutionCountPrompts[1], canvas.screen.activePrompt);
        assertTrue(SudokuScreen.puzzleDone);
        assertTrue(board().isComplete());
    }

    @Test
    public void scoresShowAndResetScoresClearsThem()
    {
        // Preset so the reset has something to clear.
        GameController.stats[1][0] = 1500;
        GameController.totalScore = 1500;
        key(DOWN, DOWN, FIRE, FIRE);
        assertTrue(canvas.controller.showingTotalScore);
        key(POUND, DOWN, DOWN, FIRE);
        assertTrue(canvas.controller.showingScores);
        // The fifth scores-menu item asks for confirmation, and LEFT_SOFT confirms it.
        key(POUND, RIGHT_SOFT, DOWN, FIRE, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertSame(GameController.confirmMenu, GameController.currentMenu);
        key(LEFT_SOFT);
        assertEquals(0, GameController.stats[1][0]);
        assertEquals(0, GameController.totalScore);
        assertSame(GameController.scoresMenu, GameController.currentMenu);
        assertTrue(canvas.controller.showingTotalScore);
        key(POUND, RIGHT_SOFT);
        assertSame(GameController.scoresItem, GameController.mainMenu.selectedItem());
    }

    @Test
    public void settingsToggleAndStayToggled()
    {
        // Settings is the fourth main-menu item; the toggles leave sound at 0 and tips, row
        // marking and column marking at 1.
        key(DOWN, DOWN, DOWN, FIRE, FIRE, FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE);
        assertEquals(0, GameController.soundItem.value);
        assertEquals(1, GameController.tipsItem.value);
        assertEquals(1, GameController.markRowItem.value);
        assertEquals(1, GameController.markColumnItem.value);
        // No POUND follows the deal, yet no prompt is shown; row and column marking are off.
        key(RIGHT_SOFT, UP, UP, UP, FIRE, FIRE);
        assertSame(canvas.screen, canvas.shown);
        assertNull(canvas.screen.activePrompt);
        assertFalse(SudokuScreen.markRow);
        assertFalse(SudokuScreen.markColumn);
    }

    @Test
    public void helpAndAboutPagesOpenScrollAndGoBack()
    {
        key(DOWN, DOWN, DOWN, DOWN, FIRE, FIRE);
        assertSame(GameController.tutorialBoard, GameController.currentMenu);
        // Help holds more than 7 lines, so DOWN can scroll it.
        assertTrue(GameController.tutorialBoard.lineCount > 7);
        key(DOWN);
        assertTrue(GameController.tutorialBoard.firstLine > 0);
        key(RIGHT_SOFT, DOWN, DOWN, FIRE);
        assertSame(GameController.keysBoard, GameController.currentMenu);
        key(RIGHT_SOFT, RIGHT_SOFT, DOWN, FIRE);
        assertSame(GameController.aboutBoard, GameController.currentMenu);
        key(RIGHT_SOFT);
        assertSame(GameController.mainMenu, GameController.currentMenu);
    }

    @Test
    public void exitSavesAndTheNextStartRestoresEverything()
    {
        // The moves set tips, edit an own puzzle with a 2 at (3, 5), save it, then play and exit
        // through the menus, with LEFT_SOFT confirming the exit.
        key(DOWN, DOWN, DOWN, FIRE, DOWN, FIRE, RIGHT_SOFT, UP, UP, FIRE, FIRE, FIRE);
        moveTo(3, 5);
        key('2', RIGHT_SOFT, DOWN, DOWN, FIRE, POUND, POUND);
        moveTo(0, 0);
        digit(board().solution[0][0]);
        int[][] grid = board().grid();
        GameController.stats[0][0] = 900;
        key(RIGHT_SOFT, UP, FIRE, RIGHT_SOFT, FIRE);
        assertSame(GameController.exitMenu, GameController.currentMenu);
        key(LEFT_SOFT);
        assertFalse(canvas.running);

        // Zeroed so that the 900 read back can only come from the saved stores.
        GameController.stats[0][0] = 0;
        // The new canvas loads what the exit wrote: settings, scores, the saved slot, the puzzle,
        // and an enabled Continue.
        canvas = new GameCanvas(midlet);
        canvas.running = false;
        assertEquals(1, GameController.tipsItem.value);
        assertEquals(900, GameController.stats[0][0]);
        assertTrue(canvas.controller.slotSaved[0]);
        assertEquals(2, GameController.puzzles[0][3][5]);
        assertTrue(GameController.resumeItem.enabled);
        key(FIRE);
        assertArrayEquals(grid, board().grid());
        assertFalse(SudokuScreen.editMode);
    }
}
