/*
 * Drives the menu layer around the game screen: it builds a tree of menus and text boards, moves a
 * shared currentMenu through that tree on key presses, and hands off to canvas.screen when a game
 * is started, resumed or loaded from a puzzle slot. paint draws whichever menu, board or score
 * page is current on a 128 by 128 area, and tick forwards timing updates to it. showMenus and
 * leaveMenus bracket menu display by loading and releasing the background images. writeState and
 * readState write and read settings, scores and three 9x9 puzzle slots, and each must follow the
 * byte order of the other.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameController extends BaseScreen
{

    /**
     * Owner of the game screen; menu actions start games through canvas.screen, switch display
     * with canvas.show, exit through canvas.exit and load images through canvas.loadImages.
     */
    public GameCanvas canvas;
    public GameController(GameCanvas gamecanvas)
    {
        // Length of the icon array built in loadIcons, which reads indices up to 8.
        imageCount = 9;
        // Four score rows of four entries; rows 0 to 2 back the easy, medium and hard score pages
        // and are cleared by resetStats, while writeState and readState cover all four rows.
        stats = new int[4][4];
        // Font metrics from TextRenderer set item heights and feed the offsetY arithmetic in onKey
        // and paint.
        fontHeight = TextRenderer.sizes[0];
        borderWidth = TextRenderer.sizes[6];
        lineSpacing = TextRenderer.sizes[7];
        // An exception while building the menus is dropped, leaving later items or menus null, and
        // construction goes on to loadIcons.
        try
        {
            canvas = gamecanvas;
            resumeItem = new MenuItem(0, 1, fontHeight);
            // Resume starts disabled; starting or loading a game enables it, and while it is
            // enabled a new game or slot action first goes through gameLostBoard.
            resumeItem.enabled = false;
            newGameItem = new MenuItem(2, 1, fontHeight);
            ownPuzzlesItem = new MenuItem(3, 1, fontHeight);
            scoresItem = new MenuItem(4, 1, fontHeight);
            settingsItem = new MenuItem(5, 1, fontHeight);
            helpItem = new MenuItem(6, 1, fontHeight);
            aboutItem = new MenuItem(7, 1, fontHeight);
            exitItem = new MenuItem(8, 1, fontHeight);
            exitQuestionItem = new MenuItem(41, 1, fontHeight);
            easyItem = new MenuItem(9, 1, fontHeight);
            mediumItem = new MenuItem(10, 1, fontHeight);
            hardItem = new MenuItem(11, 1, fontHeight);
            backItem = new MenuItem(12, 1, fontHeight);
            undoItem = new MenuItem(13, 1, fontHeight);
            redoItem = new MenuItem(15, 1, fontHeight);
            slot1Item = new MenuItem(16, 1, fontHeight);
            slot2Item = new MenuItem(17, 1, fontHeight);
            slot3Item = new MenuItem(18, 1, fontHeight);
            editItem = new MenuItem(19, 1, fontHeight);
            playItem = new MenuItem(13, 1, fontHeight);
            totalScoreItem = new MenuItem(22, 1, fontHeight);
            easyScoresItem = new MenuItem(9, 1, fontHeight);
            mediumScoresItem = new MenuItem(10, 1, fontHeight);
            hardScoresItem = new MenuItem(11, 1, fontHeight);
            scoresBackItem = new MenuItem(12, 1, fontHeight);
            soundItem = new OptionItem(26, 28, 2, 1, fontHeight);
            tipsItem = new OptionItem(62, 60, 2, 1, fontHeight);
            markRowItem = new OptionItem(58, 60, 2, 1, fontHeight);
            markColumnItem = new OptionItem(59, 60, 2, 1, fontHeight);
            resetScoresItem = new MenuItem(27, 1, fontHeight);
            resetQuestion1Item = new MenuItem(42, 1, fontHeight);
            resetQuestion2Item = new MenuItem(43, 1, fontHeight);
            tutorialItem = new MenuItem(34, 1, fontHeight);
            rulesItem = new MenuItem(35, 1, fontHeight);
            keysItem = new MenuItem(36, 1, fontHeight);
            // Each menu's parent is where the back key leads; mainMenu has no parent, so back on
            // it moves focus to its last item instead.
            mainMenu = new Menu(128, 128, 1);
            mainMenu.add(resumeItem);
            mainMenu.add(newGameItem);
            mainMenu.add(ownPuzzlesItem);
            mainMenu.add(scoresItem);
            mainMenu.add(settingsItem);
            mainMenu.add(helpItem);
            mainMenu.add(aboutItem);
            mainMenu.add(exitItem);
            currentMenu =  mainMenu;
            // Focus 1 skips the disabled resume item at index 0.
            currentMenu.focus = 1;
            levelMenu = new Menu(128, 128, 1);
            levelMenu.add(easyItem);
            levelMenu.add(mediumItem);
            levelMenu.add(hardItem);
            // The back entry to loadMenu is added only when SudokuMidlet.ONLINE is set, so
            // levelMenu holds three or four items; scoresMenu is built the same way below.
            if(SudokuMidlet.ONLINE) {levelMenu.add(backItem); }
            levelMenu.parent = mainMenu;
            slotMenu = new Menu(128, 128, 1);
            slotMenu.add(slot1Item);
            slotMenu.add(slot2Item);
            slotMenu.add(slot3Item);
            slotMenu.parent = mainMenu;
            scoresMenu = new Menu(128, 128, 1);
            scoresMenu.add(totalScoreItem);
            scoresMenu.add(easyScoresItem);
            scoresMenu.add(mediumScoresItem);
            scoresMenu.add(hardScoresItem);
            if(SudokuMidlet.ONLINE) {scoresMenu.add(scoresBackItem); }
            scoresMenu.parent = mainMenu;
            settingsMenu = new Menu(128, 128, 1);
            settingsMenu.add(soundItem);
            settingsMenu.add(tipsItem);
            settingsMenu.add(markRowItem);
            settingsMenu.add(markColumnItem);
            settingsMenu.add(resetScoresItem);
            settingsMenu.parent = mainMenu;
            helpMenu = new Menu(128, 128, 1);
            helpMenu.add(tutorialItem);
            helpMenu.add(rulesItem);
            helpMenu.add(keysItem);
            helpMenu.parent = mainMenu;
            loadMenu = new Menu(128, 128, 1);
            loadMenu.add(undoItem);
            loadMenu.add(redoItem);
            loadMenu.parent = levelMenu;
            // One editOrPlayMenu serves all three slots; SudokuScreen.chosenIndex records which
            // slot led here.
            editOrPlayMenu = new Menu(128, 128, 1);
            editOrPlayMenu.add(editItem);
            editOrPlayMenu.add(playItem);
            editOrPlayMenu.parent = slotMenu;
            exitMenu = new Menu(128, 128, 1);
            exitMenu.add(exitQuestionItem);
            exitMenu.parent = mainMenu;
            exitMenu.layout();
            confirmMenu = new Menu(128, 128, 1);
            confirmMenu.add(resetQuestion1Item);
            confirmMenu.add(resetQuestion2Item);
            confirmMenu.parent = settingsMenu;
            confirmMenu.layout();
            // Text boards for help and about pages; help boards return to helpMenu and the about
            // board to mainMenu.
            tutorialBoard = new BoardScreen(128, 128, 37, 7, fontHeight, 1, 10);
            tutorialBoard.parent = helpMenu;
            rulesBoard = new BoardScreen(128, 128, 38, 7, fontHeight, 1, 10);
            rulesBoard.parent = helpMenu;
            keysBoard = new BoardScreen(128, 128, 39, 7, fontHeight, 1, 10);
            keysBoard.parent = helpMenu;
            aboutBoard = new BoardScreen(128, 128, 40, 7, fontHeight, 1, 10);
            aboutBoard.parent = mainMenu;
            // With no parent, gameLostBoard is left through previousMenu, which onKey sets before
            // showing it.
            gameLostBoard = new BoardScreen(128, 128, 89, 7, fontHeight, 1, 10);
            gameLostBoard.parent = null;
        }
        catch(Exception exception) { }
        loadIcons();
        // Three 9x9 grids, one per own-puzzle slot; slotSaved marks the slots that hold a stored
        // puzzle and decides whether playItem is enabled.
        puzzles = new int[3][9][9];
        slotSaved = new boolean[3];
        for(int i = 0; i < 3; i++)
            slotSaved[i] = false;

        // Seeding with the current time makes each run's sequence differ.
        random = new Random();
        random.setSeed(System.currentTimeMillis());
    }
    /**
     * While either flag is set, paint draws a score page in place of the menu, and the next key
     * only clears the flag.
     */
    public boolean showingTotalScore = false;
    public boolean showingScores = false;
    public static int totalScore = 0;

    // 304 and 299 select the focused item, 305 goes back to the parent menu
    public final void onKey(int act, int cmd)
    {
        // Any key dismisses a score page; currentMenu still holds the menu under the page, so
        // activating it shows that menu again.
        if(showingTotalScore || showingScores)
        {
            currentMenu.activate();
            showingTotalScore = false;
            showingScores = false;
            return;
        }
        // Confirmation before replacing a running game: back returns to the menu that asked, while
        // select disables resume and falls through, so the same selection is run again on
        // previousMenu and now starts the new game.
        if(currentMenu == gameLostBoard)
        {
            if(act == 305)
            {
                currentMenu = previousMenu;
                currentMenu.activate();
                return;
            }
            if(act != 304)
                return;
            resumeItem.enabled = false;
            currentMenu = previousMenu;
        }
        // Only select leaves through canvas.exit; other keys on the exit question fall through to
        // the handling below.
        if(currentMenu == exitMenu)
        {
            if(act == 304)
            {
                canvas.exit();
                return;
            }
        } else
        if(currentMenu == confirmMenu)
        {
            // Selecting the reset question clears the scores and then opens scoresMenu with the
            // total score page showing, so the reset is visible at once.
            if(act == 304)
            {
                resetStats();
                mainMenu.focus--;
                currentMenu = scoresMenu;
                currentMenu.focus = 0;
                currentMenu.activate();
                showingTotalScore = true;
                return;
            }
        } else
        if(currentMenu instanceof BoardScreen)
        {
            currentMenu.handleKey(act);
            return;
        }
        // Back climbs one level through parent; on mainMenu it only moves focus to the last item,
        // and the key then reaches handleKey in the final else.
        if(act == 305)
            if(currentMenu != mainMenu)
            {
                currentMenu = currentMenu.parent;
                currentMenu.activate();
                return;
            } else
            {
                currentMenu.focus = currentMenu.items.size() - 1;
            }
        // Remembers whether sound was on before this key, so switching sound off still plays the
        // click below.
        boolean flag = false;
        if(soundItem.value == 1)
            flag = true;
        if(act == 299 || act == 304)
        {
            MenuItem menuitem;
            // Disabled items, such as resume with no game or play on an empty slot, ignore
            // selection.
            if(!(menuitem = currentMenu.selectedItem()).enabled)
                return;
            if(menuitem == resumeItem)
                canvas.show(canvas.screen);
            else
            if(menuitem == newGameItem)
            {
                currentMenu = levelMenu;
                currentMenu.focus = 0;
                currentMenu.activate();
            }
            else
            if(menuitem == easyItem || menuitem == mediumItem || menuitem == hardItem)
        {
      // With a game running, the choice waits on gameLostBoard first; offsetY centres that board,
      // e.g. with borderWidth 2, (128 - 55) >> 1 is 36, so the centre is 86 minus half the board
      // height.
      if(resumeItem.enabled)
            {
                    previousMenu = currentMenu;
                    currentMenu = gameLostBoard;
                    currentMenu.focus = 0;
                    currentMenu.activate();
                    offsetY = 50 + (128 - (51 + 2 * borderWidth) >> 1) - 
                    (currentMenu.menuHeight >> 1);
                }
      else{
           // Maps the three level items to difficulties 0, 1 and 2 for startDifficulty.
           int value = menuitem == easyItem ? 0 : menuitem == mediumItem ? 1 : 2;
            startDifficulty(value);
         }

           }
            else
            if(menuitem == ownPuzzlesItem)
            {
                currentMenu = slotMenu;
                currentMenu.focus = 0;
                currentMenu.activate();
            }
            else
            if(menuitem == slot1Item)
            {
              // Each slot item records its index and enables playItem only if that slot has a
              // stored puzzle.
              SudokuScreen.chosenIndex=0;
                playItem.enabled = slotSaved[0];
                currentMenu = editOrPlayMenu;
                currentMenu.focus = 0;
                currentMenu.activate();
            }
            else
            if(menuitem == slot2Item)
            {
                playItem.enabled = slotSaved[1];
                SudokuScreen.chosenIndex=1;
                currentMenu = editOrPlayMenu;
                currentMenu.focus = 0;
                currentMenu.activate();
            }
            else
            if(menuitem == slot3Item)
            {
                playItem.enabled = slotSaved[2];
                SudokuScreen.chosenIndex=2;
                currentMenu = editOrPlayMenu;
                currentMenu.focus = 0;
                currentMenu.activate();
            }
            else
            if(menuitem == editItem)
            {
              // Editing a slot is guarded like a new game, then loads the slot's grid through
              // loadSavedPuzzle.
              if(resumeItem.enabled)
                        {
                            previousMenu = currentMenu;
                            currentMenu = gameLostBoard;
                            currentMenu.focus = 0;
                            currentMenu.activate();
                            offsetY = 50 + (128 - (51 + 2 * borderWidth) >> 1) - 
                            (currentMenu.menuHeight >> 1);
                        }
            else  loadSavedPuzzle(SudokuScreen.chosenIndex);
            }
            else
            if(menuitem == playItem)
            {
              // Playing a slot is guarded the same way and goes through playSavedPuzzle.
              if(resumeItem.enabled)
                        {
                            previousMenu = currentMenu;
                            currentMenu = gameLostBoard;
                            currentMenu.focus = 0;
                            currentMenu.activate();
                            offsetY = 50 + (128 - (51 + 2 * borderWidth) >> 1) - 
                            (currentMenu.menuHeight >> 1);
                        }
                else playSavedPuzzle(SudokuScreen.chosenIndex);
            }
            else
            if(menuitem == scoresItem)
            {
                currentMenu = scoresMenu;
                currentMenu.focus = 0;
                currentMenu.activate();
            }
            else
            if(menuitem == settingsItem)
            {
                currentMenu = settingsMenu;
                currentMenu.focus = 0;
                currentMenu.activate();
            }
            else
            if(menuitem == helpItem)
            {
                   currentMenu = helpMenu;
                    currentMenu.focus = 0;
                    currentMenu.activate();
            }
            else
            if(menuitem == tutorialItem)
            {
                currentMenu = tutorialBoard;
                currentMenu.focus = 0;
                currentMenu.activate();
            }
            else
            if(menuitem == rulesItem)
            {
                currentMenu = rulesBoard;
                currentMenu.focus = 0;
                currentMenu.activate();
            }
            else
            if(menuitem == keysItem)
            {
                currentMenu = keysBoard;
                currentMenu.focus = 0;
                currentMenu.activate();
            }
            else
            if(menuitem == aboutItem)
            {
                currentMenu = aboutBoard;
                currentMenu.focus = 0;
                currentMenu.activate();
            }
            else
            if(menuitem == exitItem)
            {
                currentMenu = exitMenu;
                currentMenu.focus = 0;
                currentMenu.activate();
            }
            else
            if(menuitem == backItem)
            {
                // Reachable only when ONLINE added backItem to levelMenu or scoresMenu.
                currentMenu = loadMenu;
                currentMenu.focus = 0;
                currentMenu.activate();
            }
            else
            if(menuitem == resetScoresItem)
              {
              currentMenu = confirmMenu;
                currentMenu.focus = 0;
                currentMenu.activate();

            }
            else
            if(menuitem == totalScoreItem)
            {
                // Shows the total score page; offsetY puts its two lines one fontHeight above the
                // same centre used for gameLostBoard.
                showingTotalScore = true;
                offsetY = 50 + (128 - (51 + 2 * borderWidth) >> 1) - fontHeight;
            }
            else
            if(menuitem == easyScoresItem || menuitem == mediumScoresItem || menuitem == hardScoresItem){
               
                showingScores = true;
                // The page is a header plus four rows, each fontHeight + 1 lower, so its height is
                // 5 * fontHeight + 4; with fontHeight 10 that is 54, and offsetY lies 27 above
                // centre.
                offsetY = 50 + (128 - (51 + 2 * borderWidth) >> 1) - (5 * fontHeight + 4 >> 1);
         }else if(menuitem instanceof OptionItem)
            {
                ((OptionItem)menuitem).toggle();
         }
              
        }else{currentMenu.handleKey(act);}

        // Copies the sound setting to the game screen's toggle after every key that reaches here;
        // early returns above skip this.
        SudokuScreen.soundToggle.value = soundItem.value;
           
        // Plays the click if sound is on now or was on before the key, so toggling it in either
        // direction is heard.
        if(soundItem.value == 1 || flag)
            SudokuMidlet.playSound(0);
    }
    /**
     * Vertical position where paint draws boards and score pages; set in onKey before each is
     * shown.
     */
    public static int offsetY;
    /**
     * The menu that owns keys and painting; previousMenu holds the menu to return to from
     * gameLostBoard.
     */
    public static Menu currentMenu;
    public static Menu previousMenu;
    public static int fontHeight;
    public static int lineSpacing;
    public static int borderWidth;
    public static int imageCount;
    public static int stats[][];
    public static Image images[];
    public static Image backgroundImages[];
    public static Image background;
    public static Image backgroundAlt;
    public static Image iconNew;
    public static Image iconSave;
    public static Image iconHelp;
    public static Image iconHint;
    public static Image iconBack;
    public static Image iconPause;
    public static Image iconClear;
    public static Image iconExit;
    public static int puzzles[][][];
    /**
     * Per-instance flags for the three slots; storePuzzle sets them and readState restores them.
     */
    public boolean slotSaved[];
    public static Random random;
    public static Menu mainMenu;
    public static Menu levelMenu;
    public static Menu slotMenu;
    public static Menu scoresMenu;
    public static Menu settingsMenu;
    public static Menu helpMenu;
    public static Menu exitMenu;
    public static Menu confirmMenu;
    public static Menu loadMenu;
    public static Menu editOrPlayMenu;
    public static BoardScreen tutorialBoard;
    public static BoardScreen rulesBoard;
    public static BoardScreen keysBoard;
    public static BoardScreen aboutBoard;
    public static BoardScreen gameLostBoard;
    
//Menu Items
public static MenuItem resumeItem;
    public static MenuItem newGameItem;
    public static MenuItem ownPuzzlesItem;
    public static MenuItem scoresItem;
    public static MenuItem settingsItem;
    public static MenuItem helpItem;
    public static MenuItem aboutItem;
    public static MenuItem exitItem;
    public static MenuItem exitQuestionItem;
    public static MenuItem easyItem;
    public static MenuItem mediumItem;
    public static MenuItem hardItem;
    public static MenuItem backItem;
    public static MenuItem slot1Item;
    public static MenuItem slot2Item;
    public static MenuItem slot3Item;
    public static MenuItem editItem;
    public static MenuItem playItem;
    public static MenuItem undoItem;
    public static MenuItem redoItem;
    public static MenuItem totalScoreItem;
    public static MenuItem easyScoresItem;
    public static MenuItem mediumScoresItem;
    public static MenuItem hardScoresItem;
    public static MenuItem scoresBackItem;
    public static MenuItem resetScoresItem;
    public static OptionItem soundItem;
    public static OptionItem tipsItem;
    public static OptionItem markRowItem;
    public static OptionItem markColumnItem;
    public static MenuItem resetQuestion1Item;
    public static MenuItem resetQuestion2Item;
    public static MenuItem tutorialItem;
    public static MenuItem rulesItem;
    public static MenuItem keysItem;

    /**
     * Only boards react to key release; menus ignore it.
     */
    public final void onKeyRelease(int act, int cmd)
    {
        if(currentMenu instanceof BoardScreen)
            currentMenu.handleKeyRelease(act);
    }

    public final void paint(Graphics g)
    {
        g.setClip(0, 0, 128, 128);
        // Text boards get a white screen with the TextRenderer id 44 text at the bottom right and
        // are drawn at x 64; gameLostBoard instead falls through and is drawn over the background
        // like a menu.
        if(currentMenu instanceof BoardScreen && currentMenu != gameLostBoard)
        {
            g.setColor(0xffffff);
            g.fillRect(0, 0, 128, 128);
            TextRenderer.drawId(44, 0, 127 - TextRenderer.measureId(44, 0), 128 - borderWidth - 1, g);
            currentMenu.paint(g, 64, offsetY);
            return;
        }
        g.drawImage(background, 0, 0, 0);
        if(showingTotalScore)
        {
            // The header label and a following text are measured together so the pair centres on x
            // 45.
            int i = TextRenderer.textWidth("", 0, 1);
            int j = TextRenderer.measureId(22, 0) + i >> 1;
            TextRenderer.drawId(22, 0, 45 - j, offsetY, g);
            TextRenderer.drawText("", 45 + j - i, offsetY, 0, 1, g);
            // The total score is centred on x 45 one line below the header.
            int k = TextRenderer.textWidth(new StringBuffer().append("").append(totalScore).toString(), 0, 2) >> 1;
            TextRenderer.drawText(new StringBuffer().append("").append(totalScore).toString(), 45 - k, offsetY + fontHeight + 1, 0, 2, g);
            TextRenderer.drawId(44, 0, 127 - TextRenderer.measureId(44, 0), 128 - borderWidth - 1, g);
            return;
        }
        if(showingScores)
        {
            // Focus 1 to 3 on scoresMenu gives l of 9 to 11, the same text ids as the level items,
            // and row l - 9 of stats.
            int l = 8 + currentMenu.focus;
            int j1 = TextRenderer.textWidth("", 0, 1);
            int i2 = TextRenderer.measureId(l, 0) + j1 >> 1;
            TextRenderer.drawId(l, 0, 45 - i2, offsetY, g);
            TextRenderer.drawText("", 45 + i2 - j1, offsetY, 0, 1, g);
            g.translate(0, offsetY);
            // Each pass moves one line down and draws the entry as its index, a dot and the score,
            // centred on x 45.
            for(int j2 = 0; j2 < stats[l - 9].length; j2++)
            {
                g.translate(0, fontHeight + 1);
                int k2 = TextRenderer.textWidth(new StringBuffer().append(j2).append(". ").append(stats[l - 9][j2]).toString(), 0, 2) >> 1;
                TextRenderer.drawText(new StringBuffer().append(j2).append(". ").append(stats[l - 9][j2]).toString(), 45 - k2, 0, 0, 2, g);
            }

            // Undoes the vertical translation added for the rows so the bottom text is drawn in
            // screen coordinates.
            g.translate(0, -g.getTranslateY());
            TextRenderer.drawId(44, 0, 127 - TextRenderer.measureId(44, 0), 128 - borderWidth - 1, g);
            return;
        }
        // Menus are drawn at x 45 and offsetY.
        currentMenu.paint(g, 45, offsetY);
        g.setClip(0, 0, 128, 128);
        // Resetting clip and translation to the screen origin keeps the icons in place whatever
        // state menu painting left behind.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, 128, 128);
        // The hint icon is always drawn at the bottom left; the back icon is added only off
        // mainMenu, where back climbs a level.
        if(currentMenu == mainMenu)
        {
            g.drawImage(iconHint, 1, 127, Graphics.BOTTOM | Graphics.LEFT);
        } else
        {
            g.drawImage(iconHint, 1, 127, Graphics.BOTTOM | Graphics.LEFT);
              g.drawImage(iconBack, 126, 127, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

      /**
       * Called when the menus are shown: reopens mainMenu with focus on resume if a game is
       * running, else on new game, then reloads the background images that leaveMenus released.
       */
      public final void showMenus()
      {
  
      Menu.reloaded  = true;
      currentMenu = mainMenu;
        currentMenu.focus = resumeItem.enabled? 0 : 1; 
        currentMenu.activate();
        SudokuMidlet.playSound(0);
        loadBackgrounds();
    }
    /**
     * Fills a two-entry array through canvas.loadImages; any exception is dropped, so background
     * and backgroundAlt may stay unset.
     */
    public final void loadBackgrounds()
    {
        try
        {
            backgroundImages = new Image[2];
            canvas.loadImages("", backgroundImages);
            background = backgroundImages[0];
            backgroundAlt = backgroundImages[1];
        }
        catch(Exception exception) { }
}
        /**
         * Loads all icons in one call and names them from fixed indices that are not in sequence,
         * e.g. iconHint is entry 6 and iconPause entry 4; any exception is dropped.
         */
        public final void loadIcons()
    {
        try
        {
            images = new Image[imageCount];
            canvas.loadImages("", images);
            iconNew = images[0];
            iconHelp = images[1];
            iconSave = images[2];
            iconHint = images[6];
            iconBack = images[7];
            iconPause = images[4];
            iconClear = images[8];
            iconExit = images[5];
        }
        catch(Exception exception) { }
    }
    /**
     * Drops every icon reference so loadIcons can be run again later.
     */
    public final void unloadIcons() {
        if (images != null) {
            for (int i=0; i < imageCount; i++) {
                images[i] = null;
            }
        }
        images = null;
        iconNew = null;
        iconHelp = null;
        iconSave = null;
        iconHint = null;
        iconBack = null;
        iconPause = null;
        iconClear = null;
        iconExit = null;
    }

    /**
     * Called when leaving the menus; plays a sound and frees the background images, which
     * showMenus loads again.
     */
    public final void leaveMenus()
    {
         SudokuMidlet.playSound(100);
        releaseBackgrounds();
           }

           public final void releaseBackgrounds()
           {
               if(backgroundImages != null)
                   for(int i = 0; i < 2; i++)
                       backgroundImages[i] = null;
               backgroundImages = null;
               background = null;
               backgroundAlt = null;
              // Asks for a garbage collection once the background references are dropped.
              System.gc();
           }

    /**
     * Passes the periodic update to whichever menu or board is current.
     */
    public final void tick()
    {
        currentMenu.update();
    }

    /**
     * Clears the total and score rows 0 to 2, the rows the score pages show; row 3 is left as it
     * is.
     */
    public final void resetStats()
    {
        totalScore = 0;
        for(int i = 0; i < 3; i++)
        {
            for(int j = 0; j < stats[i].length; j++)
            {
                stats[i][j] = 0;
            }

        }

    }

    /**
     * Writes, in order: resume flag, a packed sound/tips byte, a packed column/row marking byte,
     * the total score, every stats row, then per slot 41 cell bytes and its saved flag; any
     * exception is dropped.
     */
    public final void writeState(DataOutputStream stream)
    {
        try
        {
            stream.writeBoolean(resumeItem.enabled);
            stream.writeByte(GameCanvas.pack(soundItem.value, tipsItem.value));
            stream.writeByte(GameCanvas.pack(markColumnItem.value, markRowItem.value));
            stream.writeInt(totalScore);
            for(int i = 0; i < 4; i++)
            {
                for(int j = 0; j < stats[i].length; j++)
                    stream.writeInt(stats[i][j]);

            }

            // two cells per byte for the first 80 cells, the last cell on its own
            for(int k = 0; k < 3; k++)
            {
                for(int l = 0; l < 40; l++)
                {
                    // Byte l carries cells 2l and 2l + 1, with cell n at puzzles[k][n % 9][n / 9];
                    // l = 4 covers [8][0] and [0][1], and l = 39 covers [6][8] and [7][8], leaving
                    // only [8][8].
                    int i1 = (2 * l) % 9;
                    int j1 = (2 * l) / 9;
                    int k1 = (2 * l + 1) % 9;
                    int l1 = (2 * l + 1) / 9;
                    stream.writeByte(GameCanvas.pack(puzzles[k][i1][j1], puzzles[k][k1][l1]));
                }

                // The 81st cell has no partner, so it takes a whole byte.
                stream.writeByte(puzzles[k][8][8]);
                stream.writeBoolean(slotSaved[k]);
            }

        }
        catch(Exception exception) { }
    }

    /**
     * Reads exactly the layout writeState writes, pairing unpackLow with the first value given to
     * pack and unpackHigh with the second; a short or failing stream stops reading, keeping the
     * values already read.
     */
    public final void readState(DataInputStream stream)
    {
        try
        {
            resumeItem.enabled = stream.readBoolean();
            byte byte0 = stream.readByte();
            soundItem.value = GameCanvas.unpackLow(byte0);
            tipsItem.value = GameCanvas.unpackHigh(byte0);
            byte0 = stream.readByte();
            markColumnItem.value = GameCanvas.unpackLow(byte0);
            markRowItem.value = GameCanvas.unpackHigh(byte0);
            totalScore = stream.readInt();
            for(int i = 0; i < 4; i++)
            {
                for(int j = 0; j < stats[i].length; j++)
                    stats[i][j] = stream.readInt();

            }

            // Unpacks each byte into the same two cells writeState took it from, then the lone
            // [8][8] cell and the slot's saved flag.
            for(int k = 0; k < 3; k++)
            {
                for(int l = 0; l < 40; l++)
                {
                    int i1 = (2 * l) % 9;
                    int j1 = (2 * l) / 9;
                    int k1 = (2 * l + 1) % 9;
                    int l1 = (2 * l + 1) / 9;
                    byte0 = stream.readByte();
                    puzzles[k][i1][j1] = GameCanvas.unpackLow(byte0);
                    puzzles[k][k1][l1] = GameCanvas.unpackHigh(byte0);
                }

                puzzles[k][8][8] = stream.readByte();
                slotSaved[k] = stream.readBoolean();
            }

        }
        catch(Exception exception) { }
       }
   
    /**
     * Opens a slot's grid on the game screen and marks a game as running; onKey uses it for the
     * edit choice.
     */
    public final void loadSavedPuzzle(int slot){
    
     resumeItem.enabled = true;
    canvas.screen.startLoadedGame(puzzles[slot]);
 
    canvas.show(canvas.screen);      
    }
    
         
         /**
          * Starts a new level game of difficulty 0, 1 or 2 and marks it as running, so resume and
          * the gameLostBoard guard take effect.
          */
         public final void startDifficulty(int difficulty)
    {
        resumeItem.enabled = true;
          canvas.screen.startLevel(difficulty);     
        canvas.show(canvas.screen);
    }
        /**
         * Loads the slot's grid like loadSavedPuzzle and then calls playOwnPuzzle on the game
         * screen before showing it.
         */
        public final void playSavedPuzzle(int slot)
    {
            resumeItem.enabled = true;
            canvas.screen.startLoadedGame(puzzles[slot]);
             canvas.screen.playOwnPuzzle();
             canvas.show(canvas.screen);         
    }
        				
	/**
	 * Stores the given array itself, not a copy, so later changes to it also change the slot, and
	 * marks the slot saved so playItem becomes selectable for it.
	 */
	public final void storePuzzle(int puzzle[][], int slot)
   {
       slotSaved[slot] = true;
   puzzles[slot] = puzzle;
    }

}
