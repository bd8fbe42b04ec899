/*
 * Runs a 9x9 Sudoku screen on a 128x128 canvas in two modes, playing a puzzle and editing one, and
 * handles its key input, per-tick animation, painting, scoring and save/load. Every key goes
 * through handleKey in a fixed priority: an active prompt takes it first, then an open menu, and
 * only then is it used to move the cursor or change the board. tick applies held movement, counts
 * down flash and error timers and picks animation frames, and paintBoard draws everything from
 * that same mostly static state. A generated game is set up by startLevel and then built in
 * resetGame: it loads a stored grid, shuffles it with moves that keep it a valid Sudoku, and
 * solves it with a temporary Solver. That Solver, like the one made by beginBusy, exists only
 * while that work runs.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SudokuScreen extends BaseScreen
{
    /**
     * Used to switch away with host.show(host.controller), to force repaints and to load image
     * files.
     */
    public GameCanvas host;
    public SudokuBoard board;
    /**
     * The menu handleKey and paintBoard use while menuOpen is true: playMenu or editMenu, or
     * optionsMenu after the options item is chosen.
     */
    public Menu currentMenu;
    public Menu playMenu;
    public Menu optionsMenu;
    public Menu editMenu;
    public MenuItem mainMenuItem;
    public MenuItem solveItem;
    public MenuItem playItem;
    public MenuItem solutionItem;
    public MenuItem clearItem;
    public MenuItem findDigitItem;
    public MenuItem backItem;
    public MenuItem optionsItem;
    /**
     * Its value is copied to GameController.soundItem after every menu key, so a change takes
     * effect at once. A value of 0 means on for all four toggles.
     */
    public static OptionItem soundToggle;
    public OptionItem tipsToggle;
    public OptionItem markRowToggle;
    public OptionItem markColumnToggle;
    /**
     * While true, keys go to currentMenu unless a prompt is active, and tick does not move the
     * cursor.
     */
    public boolean menuOpen = false;
    public BoardScreen timerTipPrompt;
    public BoardScreen pencilTipPrompt;
    public BoardScreen wrongDigitTipPrompt;
    public BoardScreen findDigitTipPrompt;
    public BoardScreen findDigitPrompt;
    public BoardScreen solutionPrompt;
    public BoardScreen quitPrompt;
    /**
     * Null when no prompt is shown. While it is set, handleKey sends keys here first and
     * paintBoard draws it over the board. Which prompt object it is decides what the next key
     * does.
     */
    public BoardScreen activePrompt;
    public BoardScreen solvedPrompt;
    public BoardScreen wrongDigitsPrompt;
    public BoardScreen winPrompt;
    public BoardScreen totalScorePrompt;
    public BoardScreen clearPrompt;
    public BoardScreen waitPrompt;
    public BoardScreen editorTipPrompt;
    /**
     * Indexed by chosenIndex. Answering it stores the edited grid in that slot.
     */
    public BoardScreen savedPrompts[];
    /**
     * Indexed directly by the result of solveCount, so that result must be 0, 1 or 2.
     */
    public BoardScreen solutionCountPrompts[];
    public static boolean showTips;
    /**
     * Each flag is cleared when its tip prompt is first shown, so each tip appears at most once
     * per game while showTips is on. save and load keep the flags.
     */
    public static boolean firstTipPending;
    public static boolean secondTipPending;
    public static boolean thirdTipPending;
    public static boolean fourthTipPending;
    /**
     * Set to cellStep when a digit is placed or erased and lowered by one per tick. The flash
     * sprite shows until it reaches 0.
     */
    public static int flashOffset;
    public static boolean flashDigit;
    public static boolean flashErase;
    /**
     * Jitter in the range -4..4, drawn again each tick during a flash. The range includes
     * negatives because Java's % keeps the sign of nextInt.
     */
    public static int shakeX;
    public static int shakeY;
    /**
     * Set once the puzzle is solved or revealed. While it is set, digit entry, clearing and the
     * solution item are blocked, and the exit key leaves the screen.
     */
    public static boolean puzzleDone;
    /**
     * Set to 3 by a rejected key and lowered by one per tick. The selected cell has a red outline
     * while it is above 0.
     */
    public static int errorTimer;
    /**
     * Index into scoreMultipliers and GameController.stats. Its decimal text is also the name of
     * the resource loadPuzzle opens.
     */
    public static int level = 0;
    public static int lastScore;
    /**
     * Points per remaining minute for each level. For example, 12 minutes left at level 1 gives
     * 12*50=600.
     */
    public static int scoreMultipliers[] = {15, 50, 100, 150};
    /**
     * True for generated level puzzles, which are scored, ask before quitting and show an error
     * count. False for a puzzle played from the editor.
     */
    public static boolean randomMode = true;
    public static boolean editMode = false;
    /**
     * Non-null only between beginBusy and endBusy, or inside the generation block of resetGame.
     * solveCount and getSolvedGrid need it.
     */
    private Solver solver;
    /**
     * Editor save slot. It selects the savedPrompts entry and is saved packed together with level.
     */
    public static int chosenIndex = 0;

	
    /**
     * Builds the three menus and every prompt once. backItem, clearItem, optionsItem and
     * mainMenuItem are the same objects in playMenu and editMenu, so the identity checks in
     * handleKey work whichever menu is open.
     */
    public SudokuScreen(GameCanvas gamecanvas)
    {
        fontHeight = TextRenderer.sizes[6];
        digitHeight = TextRenderer.sizes[2];
        host = gamecanvas;
        playMenu = new Menu(128, 128, 1);
        mainMenuItem = new MenuItem(53, 1, fontHeight);
        solutionItem = new MenuItem(54, 1, fontHeight);
        clearItem = new MenuItem(55, 1, fontHeight);
        findDigitItem = new MenuItem(56, 1, fontHeight);
        backItem = new MenuItem(57, 1, fontHeight);
        optionsItem = new MenuItem(87, 1, fontHeight);
        playMenu.add(backItem);
        playMenu.add(findDigitItem);
        playMenu.add(clearItem);
        playMenu.add(optionsItem);
        playMenu.add(solutionItem);
        playMenu.add(mainMenuItem);
        // The order items are added sets their focus index. In editMenu, playItem sits at index 2,
        // and handleKey reads editMenu.focus == 2 after the save prompt to know play was chosen.
        editMenu = new Menu(128, 128, 1);
        solveItem = new MenuItem(70, 1, fontHeight);
        playItem = new MenuItem(71, 1, fontHeight);
        editMenu.add(backItem);
        editMenu.add(clearItem);
        editMenu.add(playItem);
        editMenu.add(solveItem);
        editMenu.add(optionsItem);
        editMenu.add(mainMenuItem);
        optionsMenu = new Menu(128, 128, 1);
        soundToggle = new OptionItem(83, 76, 2, 1, fontHeight);
        tipsToggle = new OptionItem(84, 76, 2, 1, fontHeight);
        markRowToggle = new OptionItem(85, 76, 2, 1, fontHeight);
        markColumnToggle = new OptionItem(86, 76, 2, 1, fontHeight);
        optionsMenu.add(soundToggle);
        optionsMenu.add(tipsToggle);
        optionsMenu.add(markRowToggle);
        optionsMenu.add(markColumnToggle);
        timerTipPrompt = new BoardScreen(boardSize, panelY, 63, 5, fontHeight, 1, 6);
        pencilTipPrompt = new BoardScreen(boardSize, panelY, 64, 5, fontHeight, 1, 6);
        wrongDigitTipPrompt = new BoardScreen(boardSize, panelY, 65, 5, fontHeight, 1, 6);
        findDigitTipPrompt = new BoardScreen(boardSize, panelY, 66, 5, fontHeight, 1, 6);
        findDigitPrompt = new BoardScreen(boardSize, panelY, 67, 5, fontHeight, 1, 6);
        solutionPrompt = new BoardScreen(boardSize, panelY, 68, 5, fontHeight, 1, 6);
        quitPrompt = new BoardScreen(boardSize, panelY, 69, 5, fontHeight, 1, 6);
        clearPrompt = new BoardScreen(boardSize, panelY, 90, 5, fontHeight, 1, 6);
        editorTipPrompt = new BoardScreen(boardSize, panelY, 91, 5, fontHeight, 1, 6);
        savedPrompts = new BoardScreen[3];
        savedPrompts[0] = new BoardScreen(boardSize, panelY, 95, 5, fontHeight, 1, 6);
        savedPrompts[1] = new BoardScreen(boardSize, panelY, 96, 5, fontHeight, 1, 6);
        savedPrompts[2] = new BoardScreen(boardSize, panelY, 97, 5, fontHeight, 1, 6);
        solutionCountPrompts = new BoardScreen[3];
        solutionCountPrompts[0] = new BoardScreen(boardSize, panelY, 93, 5, fontHeight, 1, 6);
        solutionCountPrompts[1] = new BoardScreen(boardSize, panelY, 94, 5, fontHeight, 1, 6);
        solutionCountPrompts[2] = new BoardScreen(boardSize, panelY, 92, 5, fontHeight, 1, 6);
        solvedPrompt = new BoardScreen(boardSize, panelY, 135, 5, fontHeight, 1, 6);
        wrongDigitsPrompt = new BoardScreen(boardSize, panelY, 134, 5, fontHeight, 1, 6);
        waitPrompt = new BoardScreen(boardSize, panelY, 137, 5, fontHeight, 1, 6);
        totalScorePrompt = new BoardScreen(boardSize, panelY, 138, 5, fontHeight, 1, 6);
        winPrompt = new BoardScreen(boardSize, panelY, 139, 5, fontHeight, 1, 6);
    }

	
    /**
     * act and cmd are separate codes. cmd 300 to 303 set up, down, left and right movement, and
     * cmd minus KEY_NUM0 gives a digit.
     */
    public final void handleKey(int act, int cmd)
    {
        // Each press first clears movement and flash flags, so any new key stops a held move and
        // cuts off a running flash.
        moveUp = false;
        moveRight = false;
        moveDown = false;
        moveLeft = false;
        flashDigit = false;
        flashErase = false;
        if(activePrompt != null)
        {
            // Commands 300 and 301 go to the prompt and do not close it. keyReleased mirrors this
            // for their release.
            if(cmd == 300 || cmd == 301)
            {
                activePrompt.handleKey(act);
                return;
            }
            activePrompt.idle = 0;
            if(activePrompt == quitPrompt)
            {
                host.show(host.controller);
                activePrompt = null;
                return;
            }
            // Any other key on the save prompt stores the grid, unless the puzzle is finished, and
            // then continues according to what opened the prompt.
            if(activePrompt == savedPrompts[chosenIndex])
            {
                if(!puzzleDone)
                    host.controller.storePuzzle(board.grid(), chosenIndex);
                // Focus 2 is playItem, so choosing play saves and then tests the puzzle. The other
                // ways to reach this prompt just leave the screen.
                if(editMenu.focus == 2)
                {
                    // Setting waitPrompt and calling serviceRepaints before the blocking work gets
                    // the wait message onto the screen. Without serviceRepaints it would only be
                    // painted after playOwnPuzzle returns.
                    activePrompt = waitPrompt;
                    host.repaint();
                    host.serviceRepaints();
                    playOwnPuzzle();
                } else
                {
                    host.show(host.controller);
                    activePrompt = null;
                }
                return;
            }
            if(activePrompt == solvedPrompt)
            {
                activePrompt = totalScorePrompt;
                return;
            }
            if(activePrompt == findDigitTipPrompt)
            {
                activePrompt = findDigitPrompt;
                return;
            }
            if(activePrompt == solutionPrompt)
            {
                // Only act 304 confirms and act 305 cancels. Any other key falls through to the
                // final return, so the prompt stays up.
                if(act == 304 && !puzzleDone)
                {
                    activePrompt = waitPrompt;
                    host.repaint();
                    host.serviceRepaints();
                    // Reveals the answer and marks the puzzle done, which ends scoring and blocks
                    // further entry.
                    board.revealAll();
                    puzzleDone = true;
                    activePrompt = null;
                    return;
                }
                if(act == 305)
                {
                    activePrompt = null;
                    return;
                }
            } else
            if(activePrompt == wrongDigitTipPrompt)
            {
                // After the wrong-digit tip, a board with no empty cells left can only hold wrong
                // entries, so wrongDigitsPrompt follows. Otherwise play resumes.
                if(board.emptyCount() == 0)
                    activePrompt = wrongDigitsPrompt;
                else
                    activePrompt = null;
                return;
            } else
            if(activePrompt == findDigitPrompt)
            {
                int j;
                // Unlike board entry, 0 is accepted here and passed to showDigit like any digit,
                // and lastDigit keeps the choice. A key that is neither a digit nor 305 leaves the
                // prompt open.
                if((j = cmd - Canvas.KEY_NUM0) >= 0 && j <= 9)
                {
                    board.showDigit(j);
                    board.lastDigit = j;
                    activePrompt = null;
                }
                if(act == 305)
                {
                    activePrompt = null;
                    return;
                }
            } else
            if(activePrompt == clearPrompt)
            {
                if(act == 304 && !puzzleDone)
                {
                    // The editor clears with clearBoard(true) and play clears with
                    // clearBoard(false).
                    if(editMode)
                        board.clearBoard(true);
                    else
                        board.clearBoard(false);
                    activePrompt = null;
                    return;
                }
                if(act == 305)
                {
                    activePrompt = null;
                    return;
                }
            } else
            if(activePrompt == timerTipPrompt)
            {
                // Dismissing the timer tip calls startTimer(60) again, so the timer counts from 60
                // from this point on.
                board.startTimer(60);
                activePrompt = null;
                return;
            } else
            {
                // All other prompts close on any key. These are the tips, win, total score, wrong
                // digits, solution count, editor tip and wait prompts.
                activePrompt = null;
            }
            return;
        }
        if(menuOpen)
        {
            // From the options menu, act 305 goes back to the edit or play menu. From those menus
            // it closes the menu.
            if(act == 305)
            {
                if(currentMenu == optionsMenu)
                    currentMenu = editMode ? editMenu : playMenu;
                else
                    menuOpen = false;
                return;
            }
            // act 299 or 304 activates the focused item. Items that open a prompt fall through to
            // the end, which closes the menu.
            if(act == 299 || act == 304)
            {
                MenuItem menuitem;
                if((menuitem = currentMenu.selectedItem()) == backItem)
                    menuOpen = false;
                else
                if(menuitem == playItem)
                {
                    // playItem first asks to save. The save-prompt branch then runs playOwnPuzzle
                    // because editMenu.focus is still 2.
                    activePrompt = savedPrompts[chosenIndex];
                } else
                if(menuitem == solveItem)
                {
                    activePrompt = waitPrompt;
                    menuOpen = false;
                    host.repaint();
                    host.serviceRepaints();
                    solvePuzzle();
                    return;
                } else
                if(menuitem == findDigitItem)
                {
                    if(showTips && fourthTipPending)
                    {
                        fourthTipPending = false;
                        activePrompt = findDigitTipPrompt;
                    } else
                    {
                        activePrompt = findDigitPrompt;
                    }
                } else
                {
                    if(menuitem == optionsItem)
                    {
                        // Resetting focus makes the options menu open on its first item.
                        currentMenu = optionsMenu;
                        currentMenu.focus = 0;
                        return;
                    }
                    if(menuitem == clearItem)
                    {
                        if(puzzleDone)
                            return;
                        activePrompt = clearPrompt;
                    } else
                    if(menuitem == mainMenuItem)
                    {
                        // In the editor, leaving asks to save. In an unfinished random puzzle it
                        // asks to confirm the quit. Otherwise it leaves at once.
                        if(editMode)
                            activePrompt = savedPrompts[chosenIndex];
                        else
                        if(!puzzleDone && randomMode)
                            activePrompt = quitPrompt;
                        else
                            host.show(host.controller);
                    } else
                    if(menuitem == solutionItem)
                    {
                        if(puzzleDone)
                            return;
                        activePrompt = solutionPrompt;
                    } else
                    if((menuitem instanceof OptionItem))
                    {
                        ((OptionItem)menuitem).toggle();
                        // Settings are copied out right after the toggle so the board highlight,
                        // tips and sound follow it immediately.
                        GameController.soundItem.value = soundToggle.value;
                        markRow = markRowToggle.value == 0;
                        markColumn = markColumnToggle.value == 0;
                        showTips = tipsToggle.value == 0;
                        return;
                    }
                }
                menuOpen = false;
                return;
            }
            // Other keys move the menu focus. The settings are copied out again in case the menu's
            // own handling changed an option value.
            currentMenu.handleKey(act);
            GameController.soundItem.value = soundToggle.value;
            markRow = markRowToggle.value == 0;
            markColumn = markColumnToggle.value == 0;
            showTips = tipsToggle.value == 0;
            return;
        }
        if(act == 305)
        {
            if(puzzleDone)
            {
                if(editMode)
                    activePrompt = savedPrompts[chosenIndex];
                else
                    host.show(host.controller);
            } else
            {
                menuOpen = true;
                // Opening the menu always puts focus on its first item.
                currentMenu.focus = 0;
            }
			return;
        }
        // A direction key resets holdCount and clears holdFlag so the next tick moves at once.
        // tick keeps repeating the move until keyReleased clears the flag.
        if(cmd == 302)
        {
            holdCount = 0;
            moveLeft = true;
            holdFlag = false;
        } else
        if(cmd == 303)
        {
            holdCount = 0;
            moveRight = true;
            holdFlag = false;
        } else
        if(cmd == 300)
        {
            holdCount = 0;
            moveUp = true;
            holdFlag = false;
        } else
        if(cmd == 301)
        {
            holdCount = 0;
            moveDown = true;
            holdFlag = false;
        }
        // On a finished puzzle the cursor can still move, but nothing below may change the board.
        if(puzzleDone)
            return;
        int i;
        // Only 1 to 9 enter digits. 0 is handled as erase further down.
        if((i = cmd - Canvas.KEY_NUM0) >= 1 && i <= 9)
        {
            if(editMode)
            {
                // The editor writes the digit straight into the cell and sets flag 1. Sound 4
                // plays when the cell also carries flag 4, sound 3 otherwise.
                board.setCell(SudokuBoard.selectedRow, SudokuBoard.selectedCol, i);
                board.setFlag(SudokuBoard.selectedRow, SudokuBoard.selectedCol, 1);
                flashDigit = true;
                flashOffset = cellStep;
                if(board.hasFlag(SudokuBoard.selectedRow, SudokuBoard.selectedCol, 4))
                    SudokuMidlet.playSound(4);
                else
                    SudokuMidlet.playSound(3);
            } else
            if(digitMode)
            {
                // When placeDigit refuses, errorTimer=3 gives a red outline for three ticks
                // instead of the flash and sound.
                if(board.placeDigit(i))
                {
                    flashDigit = true;
                    flashOffset = cellStep;
                    // The result is checked only when the last empty cell is filled. A complete
                    // random puzzle is scored with solvedPrompt, a complete editor puzzle gets
                    // winPrompt, and a full but wrong board gets wrongDigitsPrompt and stays open.
                    if(board.emptyCount() == 0)
                    {
                        if(board.isComplete())
                        {
                            if(randomMode)
                            {
                                activePrompt = solvedPrompt;
                                puzzleDone = true;
                                recordScore();
                            } else
                            {
                                activePrompt = winPrompt;
                                puzzleDone = true;
                            }
                        } else
                        {
                            activePrompt = wrongDigitsPrompt;
                        }
                    }
                    if(board.hasFlag(SudokuBoard.selectedRow, SudokuBoard.selectedCol, 4))
                        SudokuMidlet.playSound(4);
                    else
                        SudokuMidlet.playSound(3);
                } else
                {
                    errorTimer = 3;
                }
            } else
            if(!board.noteDigit(i))
                errorTimer = 3;
        }
        if(cmd == Canvas.KEY_STAR && !editMode)
        {
            if(showTips && fourthTipPending)
            {
                fourthTipPending = false;
                activePrompt = findDigitTipPrompt;
            } else
            {
                activePrompt = findDigitPrompt;
            }
            return;
        }
        // act 304 switches between digit entry and note entry. The pencil tip appears on the first
        // switch.
        if(act == 304)
        {
            if(!editMode)
            {
                digitMode = !digitMode;
                if(showTips && secondTipPending)
                {
                    secondTipPending = false;
                    activePrompt = pencilTipPrompt;
                }
            }
            return;
        }
        // KEY_NUM0 and act 306 both erase. The editor always clears the cell, while play first
        // asks the board with canErase.
        if(cmd == Canvas.KEY_NUM0 || act == 306)
        {
            if(editMode)
            {
                board.clearCell(SudokuBoard.selectedRow, SudokuBoard.selectedCol);
                board.eraseSelected();
                flashErase = true;
                flashOffset = cellStep;
            } else
            if(!board.canErase())
            {
                // A refused erase shows the error outline and plays no sound.
                errorTimer = 3;
                return;
            } else
            {
                flashErase = true;
                flashOffset = cellStep;
                board.eraseSelected();
            }
            SudokuMidlet.playSound(2);
        }
    }

	
    /**
     * The score is the minutes left times the level multiplier, with minutesLeft above 60 counted
     * as 0. It is inserted into the level's high-score row, pushing lower entries down and
     * dropping the last, and added to the running total. For example, 12 minutes at level 2 gives
     * 1200. If the row starts {900, 800, …}, l becomes 0, every entry moves down one place and
     * stats[level][0]=1200.
     */
    public final void recordScore()
    {
        // l keeps 4 when no entry in the row is lower than the new score.
        int l = 4;
        int j;
        if((j = board.minutesLeft()) > 60)
            j = 0;
        lastScore = j * scoreMultipliers[level];
        board.stopTimer();
        // Find the first table entry the new score beats
        for(int i1 = 0; i1 < GameController.stats[level].length; i1++)
        {
            if(lastScore > GameController.stats[level][i1])
            {
                l = i1;
                break;
            }
        }
        // The loop runs from the second-to-last entry down to l, so each entry is copied before it
        // is overwritten. The old last entry is lost.
        for(int i1 = GameController.stats[level].length - 2; i1 >= l; i1--)
            GameController.stats[level][i1 + 1] = GameController.stats[level][i1];

        if(l < GameController.stats[level].length)
            GameController.stats[level][l] = lastScore;
        GameController.totalScore += lastScore;
        SudokuMidlet.playSound(1);
    }

	
	public final void keyReleased(int act,int cmd)
    {
        // Releasing 300 or 301 while a prompt is up goes to the prompt. Any other release clears
        // all four movement flags, which ends the auto-repeat in tick.
        if(activePrompt == null || cmd != 300 && cmd != 301)
        {
            moveUp = false;
            moveRight = false;
            moveDown = false;
            moveLeft = false;
            return;
        } else
        {
            activePrompt.handleKeyRelease(act);
            return;
        }
    }	
	
    /**
     * Frees images and icons, sets loading so paintBoard draws only a blank screen, and creates
     * the Solver. endBusy must follow to drop the solver and restore graphics.
     */
    public final void beginBusy()
    {
        SudokuScreen.loading = true;
        releaseImages();
        host.controller.unloadIcons();
        TextRenderer.setLoading(true);
        System.gc();
        solver = new Solver((byte)3);
    }

	
    public final void endBusy()
    {
        solver = null;
        System.gc();
        // Icons are loaded before loadImages because loadImages takes markImage from
        // GameController.iconSave.
        host.controller.loadIcons();
        loadImages();
        TextRenderer.showMessage(GameCanvas.canvas, "", true);
        SudokuScreen.loading = false;
    }

    /**
     * Counts the solutions of the edited grid and shows the prompt for that count. With no
     * solution it stays in the editor. Otherwise it switches to unscored play of the same grid,
     * with all tips reset, a fresh timer and the solver's answer as the solution.
     */
    public final void playOwnPuzzle()
    {
        beginBusy();
        int ai[][];
        int i = solveCount(ai = board.grid());
        activePrompt = solutionCountPrompts[i];
        if(i == 0)
        {
            endBusy();
            return;
        } else
        {
            randomMode = false;
            editMode = false;
            firstTipPending = true;
            secondTipPending = true;
            thirdTipPending = true;
            fourthTipPending = true;
            showTips = tipsToggle.value == 0;
            digitMode = true;
            currentMenu = playMenu;
            // getSolvedGrid has to be read here, before endBusy sets solver to null.
            board.setup(getSolvedGrid(), ai);
            board.startTimer(60);
            endBusy();
            return;
        }
    }

	
    /**
     * The edited grid is stored in its slot before solving, so it is kept even when there is no
     * solution. With a solution, the whole answer is revealed and the puzzle is marked done.
     */
    public final void solvePuzzle()
    {
        beginBusy();
        host.controller.storePuzzle(board.grid(), chosenIndex);
        int ai[][];
        int i = solveCount(ai = board.grid());
        activePrompt = solutionCountPrompts[i];
        if(i == 0)
        {
            endBusy();
            return;
        } else
        {
            board.setup(getSolvedGrid(), ai);
            board.revealAll();
            puzzleDone = true;
            endBusy();
            return;
        }
    }

    /**
     * Draws, in order, the header counters, the board, the flash sprite, then the menu or prompt,
     * then the soft-key icons. The first grid index (selectedRow, j3) runs across the screen and
     * the second runs down it.
     */
    public final void paintBoard(Graphics g)
    {
        if(SudokuScreen.loading) {
            g.setClip(0, 0, 128, 128);
            g.setColor(0xffffff);
            g.fillRect(0, 0, 128, 128);
            g.setColor(0);
            g.drawString("", 10, 10, Graphics.TOP | Graphics.LEFT);
			return;
		}
        g.setClip(0, 0, 128, 128);
        g.setColor(0xffffff);
        g.fillRect(0, 0, 128, 128);
        if(!editMode)
        {
            // In play, the header shows the number of empty cells after glyph 48. In random mode
            // the error count is right-aligned to the board's right edge, which is margin plus
            // three boxes plus two gaps.
            TextRenderer.drawGlyph(48, 0, margin, 1, g);
            int i = TextRenderer.width(48, 0);
            TextRenderer.drawText((new StringBuffer()).append("").append(board.emptyCount()).toString(), margin + i, 1, 8, 0, g);
            if(randomMode)
            {
                int i1 = TextRenderer.textWidth("", 8, 0);
                int k1 = TextRenderer.width(49, 0) + i1;
                TextRenderer.drawGlyph(49, 0, (margin + 3 * cellSize + 2 * gap) - k1, 1, g);
                // The error count is left blank while the timer tip is up.
                if(activePrompt != timerTipPrompt)
                    TextRenderer.drawText((new StringBuffer()).append("").append(board.errorCount()).toString(), (margin + 3 * cellSize + 2 * gap) - i1, 1, 8, 0, g);
                else
                    TextRenderer.drawText("", (margin + 3 * cellSize + 2 * gap) - i1, 1, 8, 0, g);
            }
        } else
        {
            TextRenderer.drawGlyph(88, 0, margin, 1, g);
            int j = TextRenderer.width(88, 0);
            // The editor header shows filled cells instead, 81 minus the empty count.
            TextRenderer.drawText((new StringBuffer()).append("").append(81 - board.emptyCount()).toString(), margin + j, 1, 8, 0, g);
        }
        g.setClip(0, 0, 128, 128);
        // The board is drawn topOffset pixels lower to leave room for the header. The translation
        // is undone later.
        g.translate(0, topOffset);
        // k and l are the selected cell's x and y. Each cell adds one cellStep and each box
        // crossed adds lineWidth+gap. For example, with a 34-pixel box image cellStep=(34-1)/3=11,
        // and index 4 gives x=7+1+44+2=54.
        int k = (margin + lineWidth + SudokuBoard.selectedRow * cellStep + (lineWidth + gap) * (SudokuBoard.selectedRow / 3));
        int l = lineWidth + SudokuBoard.selectedCol * cellStep + (lineWidth + gap) * (SudokuBoard.selectedCol / 3);
        g.setColor(0xffe3b2);
        // markRow fills a strip at the cell's y across all three boxes, and markColumn fills a
        // strip at its x. The cell itself then gets a darker fill.
        if(markRow)
        {
            for(int l1 = 0; l1 < 3; l1++)
                g.fillRect(margin + l1 * (cellSize + gap), l, cellSize, cellStep);

        }
        if(markColumn)
        {
            for(int i2 = 0; i2 < 3; i2++)
                g.fillRect(k, i2 * (cellSize + gap), cellStep, cellSize);

        }
        g.setColor(0xffcf7c);
        g.fillRect(k, l, cellStep, cellStep);
        // The box images are drawn after the highlight fills, on top of them.
        for(int j2 = 0; j2 < 3; j2++)
        {
            for(int i3 = 0; i3 < 3; i3++)
                g.drawImage(SudokuScreen.cellImage, margin + j2 * (cellSize + gap), i3 * (cellSize + gap), 0);

        }
        for(int j3 = 0; j3 < 9; j3++)
        {
            int j4 = (margin + lineWidth + j3 * cellStep + (lineWidth + gap) * (j3 / 3));
            for(int k2 = 0; k2 < 9; k2++)
            {
                int i3 = lineWidth + k2 * cellStep + (lineWidth + gap) * (k2 / 3);
                // The red outline appears only on the selected cell, only when it has flag 1, and
                // only while errorTimer is above 0.
                if(board.hasFlag(j3, k2, 1) && j3 == SudokuBoard.selectedRow && k2 == SudokuBoard.selectedCol && errorTimer > 0)
                {
                    g.setClip(0, 0, 128, 128);
                    g.setColor(0xff0000);
                    g.drawRect(j4, i3, cellStep - lineWidth - 1, cellStep - lineWidth - 1);
                }
                // Cells with flag 32 draw nothing, cells with flag 16 draw their notes, and all
                // others draw one glyph.
                if(!board.hasFlag(j3, k2, 32))
                    if(board.hasFlag(j3, k2, 16))
                    {
                        // Notes: first two on the upper line, the rest below
                        String aSb[] = new String[2];
                        for(int i4 = 0; i4 < 2; i4++)
                            aSb[i4] = "";

                        int k3;
                        for(int i4 = 0; i4 < board.noteCount(j3, k2); i4++)
                        {
                            // A note value of 0 ends the list early.
                            if((k3 = board.noteValue(j3, k2, i4)) == 0)
                                break;
                            if(i4 < 2)
                                aSb[0] = (new StringBuffer()).append(aSb[0]).append(k3).append("").toString();
                            else
                                aSb[1] = (new StringBuffer()).append(aSb[1]).append(k3).append("").toString();
                        }

                        // The upper note line ends lineSpacing above the cell's centre and the
                        // lower one starts at the centre.
                        TextRenderer.drawText(aSb[0], j4 + lineWidth, i3 + (cellStep >> 1) - GameController.lineSpacing - lineWidth, 7, 2, g);
                        TextRenderer.drawText(aSb[1], j4 + lineWidth, i3 + (cellStep >> 1), 7, 2, g);
                    } else
                    {
                        int candidateChar;
                        // The glyph is centred: half its width left of the cell's centre, and half
                        // of digitHeight above it.
                        int half = TextRenderer.width((candidateChar=glyphBase(j3, k2))+board.valueAt(j3, k2), 0) >> 1;
                        TextRenderer.drawGlyph(candidateChar + board.valueAt(j3, k2), 0, j4 + (cellStep >> 1) - half, i3 + (cellStep >> 1) - (digitHeight >> 1), g);
                    }
            }
        }

        // The flash sprite is drawn only when nothing covers the board, with a widened clip so it
        // can reach past the board. The digit sprite jitters by shakeX and shakeY, while the erase
        // sprite moves right as flashOffset counts down to 0.
        if(activePrompt == null && !menuOpen)
        {
            g.setClip(-128, -128, 256, 256);
            if(flashDigit)
                g.drawImage(SudokuScreen.markImage, (k + (cellStep >> 1)) + shakeX, (l + (cellStep >> 1)) + shakeY, Graphics.BOTTOM | Graphics.LEFT);
            else
            if(flashErase)
                g.drawImage(SudokuScreen.eraseImage, (k + (cellStep >> 1)) - flashOffset, (l + cellStep) + shakeY, Graphics.BOTTOM | Graphics.LEFT);
        }
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, 128, 128);
        if(menuOpen)
        {
            g.drawImage(SudokuScreen.panelImage, 0, 128, Graphics.BOTTOM | Graphics.LEFT);
            // The menu box is centred on panelX+boardSize/2 (64), is 12 pixels wider than the
            // menu, and ends just above panelY.
            fillPanel(g, ((panelX + (boardSize >> 1)) - (currentMenu.menuWidth >> 1)) - 5 - 1, (panelY - currentMenu.menuHeight) - 10, (currentMenu.menuWidth + 10) + 2, currentMenu.menuHeight + 10);
            currentMenu.paint(g, panelX + (boardSize >> 1), (panelY - currentMenu.menuHeight) - 5);
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.setClip(0, 0, 128, 128);
        } else
        if(activePrompt != null)
        {
            g.drawImage(SudokuScreen.panelImage, 0, 128, Graphics.BOTTOM | Graphics.LEFT);
            // animFrame is picked in tick, so this image changes on every tick while the prompt is
            // shown.
            g.drawImage(SudokuScreen.digitImages[SudokuScreen.animFrame], 26, panelY + 23, 0);
            fillPanel(g, panelX, panelY - panelHeight, boardSize, panelHeight);
            g.drawImage(SudokuScreen.sideImage, panelX + (boardSize >> 1), panelY, 0);
            if(activePrompt == solvedPrompt)
            {
                int i5 = TextRenderer.textWidth((new StringBuffer()).append("").append(board.errorCount()).toString(), 8, 2) >> 1;
                TextRenderer.drawText((new StringBuffer()).append("").append(board.errorCount()).toString(), (panelX + (boardSize >> 1)) - i5, ((panelY - panelHeight) + 5 + 2 * fontHeight) + 1, 8, 2, g);
                int j1 = TextRenderer.textWidth((new StringBuffer()).append("").append(lastScore).toString(), 8, 2) >> 1;
                TextRenderer.drawText((new StringBuffer()).append("").append(lastScore).toString(), (panelX + (boardSize >> 1)) - j1, ((panelY - panelHeight) + 5 + 4 * fontHeight) + 3, 8, 2, g);
            } else
            if(activePrompt == totalScorePrompt)
            {
                int l1 = TextRenderer.textWidth((new StringBuffer()).append("").append(GameController.totalScore).toString(), 8, 2) >> 1;
                TextRenderer.drawText((new StringBuffer()).append("").append(GameController.totalScore).toString(), (panelX + (boardSize >> 1)) - l1, ((panelY - panelHeight) + 5 + 2 * fontHeight) + 1, 8, 2, g);
            }
            // panelHeight holds five text lines. One-line text starts two lines down, two or three
            // lines start one line down, and longer text starts at the top.
            int i1 = 0;
            if(activePrompt.lineCount == 1)
                i1 = 2;
            else
            if(activePrompt.lineCount <= 3)
                i1 = 1;
            activePrompt.paint(g, panelX + (boardSize >> 1), (panelY - panelHeight) + 5 + i1 * (fontHeight + 1));
        }
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, 128, 128);
        // Soft-key icons depend on state: menu, finished puzzle, ordinary play or editing, confirm
        // prompts, or other prompts. quitPrompt and waitPrompt show no icon.
        if(activePrompt == null)
        {
            if(menuOpen)
            {
                g.drawImage(GameController.iconHelp, 1, 127, Graphics.BOTTOM | Graphics.LEFT);
                g.drawImage(GameController.iconBack, 126, 127, Graphics.BOTTOM | Graphics.RIGHT);
                return;
			}
            if(puzzleDone)
			{
                g.drawImage(GameController.iconBack, 126, 127, Graphics.BOTTOM | Graphics.RIGHT);
                return;
            }
            if(!editMode)
                g.drawImage(digitMode ? GameController.iconPause : GameController.iconClear, 1, 127, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(GameController.iconExit, 126, 127, Graphics.BOTTOM | Graphics.RIGHT);
        } else
        if(activePrompt == solutionPrompt || activePrompt == clearPrompt) {
            g.drawImage(GameController.iconHelp, 1, 127, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(GameController.iconBack, 126, 127, Graphics.BOTTOM | Graphics.RIGHT);
        } else if(activePrompt != quitPrompt && activePrompt != waitPrompt) {
            g.drawImage(GameController.iconBack, 126, 127, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public final void fillPanel(Graphics g, int i, int j, int k, int l)
    {
        // A white rounded box with a black outline and 10-pixel corner arcs, drawn behind menus
        // and prompts.
        g.setColor(0xffffff);
        g.fillRoundRect(i, j, k, l, 10, 10);
        g.setColor(0);
        g.drawRoundRect(i, j, k, l, 10, 10);
    }

	
    public final void resetGame()
    {
        // A level was chosen: generate its puzzle before the first showing
        if(pendingStart)
        {
            // Frees icons and marks loading the way beginBusy does, then builds puzzle number 0 to
            // 99 of the level and starts the timer.
            SudokuScreen.loading = true;
            host.controller.unloadIcons();
            TextRenderer.setLoading(true);
            System.gc();
            solver = new Solver((byte)3);
            pendingStart = false;
            int ai[][] = loadPuzzle(level, Math.abs(GameController.random.nextInt() % 100));
            // The count returned here is unused. The call fills the solver so getSolvedGrid can
            // read the answer.
            solveCount(ai);
            board.setup(getSolvedGrid(), ai);
            board.startTimer(60);
            solver = null;
            System.gc();
            host.controller.loadIcons();
            TextRenderer.showMessage(GameCanvas.canvas, "", true);
            SudokuScreen.loading = false;
        }
        // The rest runs on every showing: it resets transient input and flash state and copies
        // settings from GameController into the screen's toggles.
        errorTimer = 0;
        Menu.redrawNeeded = false;
        puzzleDone = false;
        moveUp = false;
        moveDown = false;
        moveLeft = false;
        moveRight = false;
        flashDigit = false;
        flashErase = false;
        flashOffset = 0;
        shakeY = 0;
        markRow = GameController.markRowItem.value == 0;
        markColumn = GameController.markColumnItem.value == 0;
        showTips = GameController.tipsItem.value == 0;
        menuOpen = false;
        digitMode = true;
        if(editMode)
            currentMenu = editMenu;
        else
            currentMenu = playMenu;
        soundToggle.value = GameController.soundItem.value;
        tipsToggle.value = GameController.tipsItem.value;
        markRowToggle.value = GameController.markRowItem.value;
        markColumnToggle.value = GameController.markColumnItem.value;
        loadImages();
    }

    public final void loadImages()
    {
        // Fills seven image slots. cellSize comes from the box image width, and cellStep is a
        // third of that width less one line. An exception is swallowed, leaving only the fields
        // set before it.
        try
        {
            SudokuScreen.images = new Image[7];
            host.loadImages("", SudokuScreen.images);
            SudokuScreen.cellImage = SudokuScreen.images[0];
            cellSize = SudokuScreen.cellImage.getWidth();
            cellStep = (cellSize - lineWidth) / 3;
            SudokuScreen.sideImage = SudokuScreen.images[1];
            SudokuScreen.panelImage = SudokuScreen.images[2];
            SudokuScreen.markImage = GameController.iconSave;
            SudokuScreen.eraseImage = SudokuScreen.images[3];
            SudokuScreen.digitImages = new Image[3];
            SudokuScreen.digitImages[0] = SudokuScreen.images[4];
            SudokuScreen.digitImages[1] = SudokuScreen.images[5];
            SudokuScreen.digitImages[2] = SudokuScreen.images[6];
            SudokuScreen.animFrame = 0;
            panelX = 64 - (boardSize >> 1);
            // panelY is the top of the panel image when its bottom sits on the 128-pixel edge.
            panelY = 128 - SudokuScreen.panelImage.getHeight();
            // Five font lines plus 14 pixels of padding. For example, fontHeight 10 gives 64.
            panelHeight = 4 + 5 * fontHeight + 10;
        }
        catch(Exception _ex)
        {
        }
    }

    // Glyph base for a cell, chosen by its state flags
    public final int glyphBase(int i, int j)
    {
        // Flags are checked in the order 4, 8, 1, 2, and a cell with none gets base 0. Reaching a
        // flag-4 cell also raises the wrong-digit tip once, so that tip starts from paintBoard
        // rather than from a key.
        if(board.hasFlag(i, j, 4))
        {
            if(showTips && thirdTipPending)
            {
                thirdTipPending = false;
                activePrompt = wrongDigitTipPrompt;
            }
            return 106;
        }
        if(board.hasFlag(i, j, 8))
            return 124;
        if(board.hasFlag(i, j, 1))
            return 97;
        if(board.hasFlag(i, j, 2))
            return 115;
        else
            return 0;
    }

	
    public final void saveState()
    {
        // Writes the toggles back to the global settings and turns off resume for a finished
        // puzzle, then frees the images.
        GameController.soundItem.value = soundToggle.value;
        GameController.tipsItem.value = tipsToggle.value;
        GameController.markRowItem.value = markRowToggle.value;
        GameController.markColumnItem.value = markColumnToggle.value;
        if(puzzleDone)
            GameController.resumeItem.enabled = false;
        releaseImages();
    }

    public final void releaseImages()
    {
        // Drops the image references so System.gc can reclaim them. loadImages must run again
        // before painting.
        if(SudokuScreen.images != null)
        {
            for(int i = 0; i < 7; i++)
                SudokuScreen.images[i] = null;
        }
        SudokuScreen.images = null;
        SudokuScreen.cellImage = null;
        System.gc();
    }

	
    public final void startLoadedGame(int ai[][])
    {
        // Starts the editor on a new board. With null it stays empty, otherwise the given grid is
        // set up with no solution.
        board = new SudokuBoard();
        if(ai != null)
            board.setup(null, ai);
        editMode = true;
        showTips = GameController.tipsItem.value == 0;
        // firstTipPending is set just before the check, so the editor tip shows whenever tips are
        // on.
        thirdTipPending = true;
        firstTipPending = true;
        if(showTips && firstTipPending)
        {
            activePrompt = editorTipPrompt;
            firstTipPending = false;
            return;
        } else
        {
            activePrompt = null;
            return;
        }
    }

	
    public final int solveCount(int ai[][])
    {
        // Needs a live solver. The result is used as an index into solutionCountPrompts.
        return solver.solve(ai, true);
    }

	
    public final int[][] getSolvedGrid()
    {
        // Builds a new 9x9 grid from the absolute values of the solver's cells.
        int ai[][] = new int[9][];
        for(int i = 0; i < 9; i++)
        {
            ai[i] = new int[9];
            for(int j = 0; j < 9; j++)
                ai[i][j] = Math.abs(solver.valueAt(i, j));

        }

        return ai;
    }

	
    public final void startLevel(int i)
    {
        // Only prepares a generated game. pendingStart makes resetGame build the puzzle, and the
        // board stays empty until then.
        level = i;
        randomMode = true;
        secondTipPending = true;
        thirdTipPending = true;
        firstTipPending = true;
        fourthTipPending = true;
        editMode = false;
        digitMode = true;
        showTips = GameController.tipsItem.value == 0;
        currentMenu = playMenu;
        if(showTips && firstTipPending)
        {
            activePrompt = timerTipPrompt;
            firstTipPending = false;
        }
        pendingStart = true;
        board = new SudokuBoard();
    }

    public static final int[][] loadPuzzle(int index, int puzzleIndex)
    {
        int[][] grid = new int[9][9];
        try
        {
            // The resource name is the level as decimal text. Puzzles are stored as 81 consecutive
            // characters, so skip jumps to the chosen one. Each cell takes the character code
            // read, or -1 at the end of the stream.
            InputStream stream = GameCanvas.canvas.getClass().getResourceAsStream((new StringBuffer()).append("").append(index).toString());
            InputStreamReader inputReader;
            (inputReader = new InputStreamReader(stream)).skip(puzzleIndex * 81);
            for (int row = 0; row < 9; row++) {
                for (int col = 0; col < 9; col++) {
                    grid[row][col] = inputReader.read();
                }
            }
            inputReader.close();
            grid = shuffleBoard(grid);
        } catch (Exception e) {
            // On an exception the grid is returned unshuffled, holding whatever was read before
            // the failure.
            e.printStackTrace();
        }
        return grid;
    }

	
    // Applies a few random validity-preserving transformations to the grid
    public static final int[][] shuffleBoard(int ai[][])
    {
        // Runs 0 to 3 rounds. Each round swaps two digits, which may be the same digit, may
        // transpose, swaps outer rows in one band, may rotate, and exchanges rows 0–2 with rows
        // 6–8. transposeBoard and rotateBoard return new arrays, so their results are reassigned.
        // The other steps work in place.
        Random random = new Random(System.currentTimeMillis());
        Random random1 = new Random(System.currentTimeMillis() % (long)Math.abs(random.nextInt()));
        int i = Math.abs(random.nextInt() % 4);
        for(int k = 0; k < i; k++)
        {
            swapDigits(ai, Math.abs(random.nextInt() % 9) + 1, Math.abs(random1.nextInt() % 9) + 1);
            if(Math.abs(random.nextInt() % 2) == 0)
                ai = transposeBoard(ai);
            swapBands(ai, Math.abs(random.nextInt() % 3));
            if(Math.abs(random1.nextInt() % 2) == 0)
                ai = rotateBoard(ai);
            swapStacks(ai);
        }

        return ai;
    }

    public static final int[][] swapDigits(int ai[][], int i, int j)
    {
        // One pass exchanges digits i and j. The else-if keeps a cell that was just changed from
        // being changed back, and i==j leaves the grid as it was.
        for(int k = 0; k < 9; k++)
        {
            for(int l = 0; l < 9; l++)
                if(ai[k][l] == i)
                    ai[k][l] = j;
                else
                if(ai[k][l] == j)
                    ai[k][l] = i;

        }

        return ai;
    }

    // Swaps the outer rows of band i, and for an outer band also those of the opposite band
    public static final int[][] swapBands(int ai[][], int i)
    {
        // For example, i=0 swaps rows 0 and 2, then rows 6 and 8. i=2 does the same in the reverse
        // order, and i=1 swaps only rows 3 and 5.
        int j = 0;
        int k = 0;
        int l = 3 * i + 0;
        int i1 = 3 * i + 2;
        int[] temp=ai[l];
        ai[l]=ai[i1];
        ai[i1]=temp;
        if(i != 1)
        {
            int j1 = 0;
            if(i == 0)
                j1 = 2;
            else
                j1 = 0;
            j = 3 * j1 + 0;
            k = 3 * j1 + 2;
            temp=ai[k];
            ai[k]=ai[j];
            ai[j]=temp;
        }
        return ai;
    }

	
    public static final int[][] swapStacks(int ai[][])
    {
        // Exchanges row arrays 0–2 with 6–8 pairwise, moving the first band to the last and the
        // last to the first, which keeps the grid valid.
        for(int i = 0; i < 3; i++)
        {
            int[] temp=ai[i];
            ai[i]=ai[6+i];
            ai[6+i]=temp;
        }
        return ai;
    }

    public static final int[][] rotateBoard(int ai[][])
    {
        // Builds a rotated copy by setting ai1[i][j]=ai[8-j][i]. For example, ai1[0][0]=ai[8][0]
        // and ai1[0][8]=ai[0][0].
        int ai1[][] = new int[9][];
        for(int i = 0; i < 9; i++)
        {
            ai1[i] = new int[9];
            for(int j = 0; j < 9; j++)
                ai1[i][j] = ai[8 - j][i];

        }
        return ai1;
    }

    public static final int[][] transposeBoard(int ai[][])
    {
        // Builds a mirrored copy by swapping the two indices, which keeps the grid a valid Sudoku.
        int ai1[][] = new int[9][];
        for(int i = 0; i < 9; i++)
        {
            ai1[i] = new int[9];
            for(int j = 0; j < 9; j++)
                ai1[i][j] = ai[j][i];
        }
        return ai1;
    }

	
    public final void tick()
    {
        // Runs once per frame. When the board is uncovered it handles held movement and the flash.
        // Otherwise it picks a new animation frame.
        if(activePrompt != null)
            activePrompt.update();
        if(activePrompt == null && !menuOpen)
        {
            holdCount++;
            // Tracing a held key: tick 1 has holdCount 1 with holdFlag false, so it moves and sets
            // holdFlag. Ticks 2 and 3 do not move. From tick 4 on, holdCount>3, so the cursor
            // moves every tick until release.
            if(holdCount > 3 || !holdFlag)
            {
                if(moveLeft)
                    board.moveLeft();
                else
                if(moveRight)
                    board.moveRight();
                else
                if(moveUp)
                    board.moveUp();
                else
                if(moveDown)
                    board.moveDown();
                holdFlag = true;
            }
            if(flashDigit || flashErase)
            {
                flashOffset--;
                shakeY = GameController.random.nextInt() % 5;
                shakeX = GameController.random.nextInt() % 5;
                if(flashOffset == 0)
                {
                    flashDigit = false;
                    flashErase = false;
                }
            }
        } else
        {
            int i;
            // Draws frames from 0 to 2 until one differs from the current frame, so the image
            // changes every tick.
            for(i = Math.abs(GameController.random.nextInt() % 3); animFrame == i; i = Math.abs(GameController.random.nextInt() % 3));
            animFrame = i;
        }
        if(errorTimer > 0)
            errorTimer--;
    }

	
    public final void save(DataOutputStream dataoutputstream)
    {
        // The order is fixed: board, editMode, one packed byte, then four tip flags. load must
        // read them back in the same order. Write errors are swallowed.
        try
        {
            board.writeTo(dataoutputstream);
            dataoutputstream.writeBoolean(editMode);
            // chosenIndex and level share one byte, and load splits it again with unpackLow and
            // unpackHigh.
            dataoutputstream.writeByte(GameCanvas.pack(chosenIndex, level));
            dataoutputstream.writeBoolean(firstTipPending);
            dataoutputstream.writeBoolean(secondTipPending);
            dataoutputstream.writeBoolean(thirdTipPending);
            dataoutputstream.writeBoolean(fourthTipPending);
        }
        catch(Exception _ex)
        {
        }
    }

	
    public final void load(DataInputStream datainputstream)
    {
        try
        {
            // A new board is read first. If a read fails, the later fields keep their previous
            // values.
            board = new SudokuBoard();
            board.readFrom(datainputstream);
            editMode = datainputstream.readBoolean();
            byte d;
            chosenIndex = GameCanvas.unpackLow(d = datainputstream.readByte());
            level = GameCanvas.unpackHigh(d);
            firstTipPending = datainputstream.readBoolean();
            secondTipPending = datainputstream.readBoolean();
            thirdTipPending = datainputstream.readBoolean();
            fourthTipPending = datainputstream.readBoolean();
        }
        catch(Exception _ex) { }
        // showTips is always taken from the global setting, even after a failed read.
        showTips = GameController.tipsItem.value == 0;
    }

    /**
     * While true, paintBoard draws only a blank screen. It is set by beginBusy and resetGame and
     * cleared when their work ends.
     */
    public static boolean loading = false;
    /**
     * Vertical pixel offset of the board below the header counters.
     */
    public int topOffset = 10;
    /**
     * Left pixel offset of the board, also used to place the header text.
     */
    public int margin = 7;
    public static Image images[];
    public static Image cellImage;
    public static Image panelImage;
    public static Image sideImage;
    public static Image markImage;
    public static Image eraseImage;
    public static Image digitImages[];
    public static int animFrame;
    public static int fontHeight;
    public static int digitHeight;
    public int lineWidth=1;
    public int gap=1;
    /**
     * Width of the 3x3 box image, set in loadImages. Box positions step by cellSize+gap.
     */
    public int cellSize;
    /**
     * Pixel size of one cell within a box: (cellSize-lineWidth)/3. The flash countdown also starts
     * from it.
     */
    public int cellStep;
    public static final int boardSize = 110;
    public static int panelHeight;
    public static int panelX;
    public static int panelY;
    /**
     * True for digit entry and false for note entry. The bottom-left icon shows which mode is on.
     */
    public static boolean digitMode = true;
    public static boolean markRow = true;
    public static boolean markColumn = true;
    public static boolean moveUp, moveDown, moveLeft, moveRight, holdFlag;
    /**
     * Ticks since the last direction press. After the first move, tick repeats the move only once
     * it exceeds 3.
     */
    public static int holdCount;
    /**
     * Set by startLevel so the next resetGame generates the puzzle, then cleared there.
     */
    public boolean pendingStart = false;
}
