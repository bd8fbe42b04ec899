/*
 * JUnit tests for the Solver, SudokuBoard and the static grid shuffles of SudokuScreen. They are
 * built on a solved grid that solved makes and on puzzle banks read as resources /0, /1 and /2.
 * Because the cursor is static, each test that uses it sets selectedRow and selectedCol first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/** The rules the jobs rest on: the solver's count, the board's refusals and flags, the shuffles. */
public class RulesTest
{
    // A solved grid: row r holds the digits shifted by 3 * (r % 3) + r / 3
    static int[][] solved()
    {
        int grid[][] = new int[9][9];
        for(int r = 0; r < 9; r++)
            for(int c = 0; c < 9; c++)
                grid[r][c] = (3 * (r % 3) + r / 3 + c) % 9 + 1;
        return grid;
    }

    static void assertValid(int grid[][])
    {
        for(int i = 0; i < 9; i++)
        {
            int row = 0, col = 0, box = 0;
            for(int j = 0; j < 9; j++)
            {
                row |= 1 << grid[i][j];
                col |= 1 << grid[j][i];
                // i is used three ways: as row, as column and as box. Box i starts at row i / 3 *
                // 3 and column i % 3 * 3.
                box |= 1 << grid[i / 3 * 3 + j / 3][i % 3 * 3 + j % 3];
            }
            // 0x3fe has bits 1 to 9 set, so each digit appears exactly once.
            assertEquals(0x3fe, row);
            assertEquals(0x3fe, col);
            assertEquals(0x3fe, box);
        }
    }

    @Test
    public void banksHoldOneSolutionPuzzlesWithFewerGivensAsTheLevelRises() throws Exception
    {
        Solver solver = new Solver((byte)3);
        int previousFewest = 82;
        for(int level = 0; level < 3; level++)
        {
            // Each bank has 100 puzzles of 81 bytes each, stored row by row.
            byte bank[] = new byte[8100];
            new DataInputStream(getClass().getResourceAsStream("/" + level)).readFully(bank);
            int most = 0;
            int fewest = 81;
            for(int p = 0; p < 100; p++)
            {
                int puzzle[][] = new int[9][9];
                int givens = 0;
                for(int i = 0; i < 81; i++)
                    givens += (puzzle[i / 9][i % 9] = bank[81 * p + i]) != 0 ? 1 : 0;
                assertEquals(1, solver.solve(puzzle, true));
                most = Math.max(most, givens);
                fewest = Math.min(fewest, givens);
            }
            // The most givens at a level must be fewer than the fewest at the level before. The
            // start value 82 lets level 0 always pass.
            assertTrue(most < previousFewest);
            previousFewest = fewest;
        }
    }

    @Test
    public void solverCountsNoneOneOrSeveralSolutions()
    {
        Solver solver = new Solver((byte)3);
        int grid[][] = solved();
        // Removing one digit from a solved grid leaves exactly one solution.
        grid[4][3] = 0;
        assertEquals(1, solver.solve(grid, true));
        assertEquals(solved()[4][3], solver.valueAt(4, 3));
        // Copies grid[4][4] into the same row, so the givens clash and solve returns 0 before any
        // search.
        grid[4][3] = grid[4][4];
        assertEquals(0, solver.solve(grid, true));
        int unsolvable[][] = new int[9][9];
        for(int c = 1; c < 9; c++)
            unsolvable[0][c] = c;
        unsolvable[1][0] = 9;
        assertEquals(0, solver.solve(unsolvable, true));
        assertEquals(2, solver.solve(new int[9][9], true));
    }

    @Test
    public void boardRefusesGivensFlagsWrongDigitsAndKeepsNotesInEmptyCells()
    {
        SudokuBoard board = new SudokuBoard();
        int puzzle[][] = solved();
        puzzle[0][0] = 0;
        puzzle[0][1] = 0;
        // In the solution, 0, 0 is 1 and 0, 1 is 2; every other cell is a given.
        board.setup(solved(), puzzle);
        SudokuBoard.selectedRow = 0;
        SudokuBoard.selectedCol = 2;
        // Cell 0, 2 is a given, so it cannot be written or erased.
        assertFalse(board.placeDigit(1));
        assertFalse(board.canErase());
        SudokuBoard.selectedCol = 0;
        assertTrue(board.noteDigit(5));
        assertTrue(board.noteDigit(6));
        assertTrue(board.noteDigit(7));
        assertTrue(board.noteDigit(8));
        // Notes 5 to 8 fill the limit of four. Then 9 is refused and 5 is removed, which leaves 3
        // notes, so index 3 gives 0.
        assertFalse(board.noteDigit(9));
        assertTrue(board.noteDigit(5));
        assertEquals(3, board.noteCount(0, 0));
        assertEquals(0, board.noteValue(0, 0, 3));
        // 2 is wrong here: it sets flag 4, clears the notes and their flag 16, and blocks new
        // notes.
        assertTrue(board.placeDigit(2));
        assertTrue(board.hasFlag(0, 0, 4));
        assertFalse(board.hasFlag(0, 0, 16));
        assertFalse(board.noteDigit(3));
        assertEquals(1, board.errorCount());
        // The right digit replaces the flags, so flag 4 goes.
        assertTrue(board.placeDigit(1));
        assertFalse(board.hasFlag(0, 0, 4));
        assertFalse(board.isComplete());
        board.clearBoard(false);
        // Only the two non-given cells are emptied.
        assertEquals(2, board.emptyCount());
        board.revealAll();
        assertTrue(board.isComplete());
        // Revealed cells get flag 8, while givens keep flag 1.
        assertTrue(board.hasFlag(0, 1, 8));
        assertTrue(board.hasFlag(0, 2, 1));
    }

    @Test
    public void editorFlagsClashingDigitsUntilTheClashGoes()
    {
        SudokuBoard board = new SudokuBoard();
        // A null solution puts the board in editor mode, so setCell marks clashes.
        board.setup(null, new int[9][9]);
        board.setCell(0, 0, 5);
        // 0, 0 and 1, 1 share a box.
        board.setCell(1, 1, 5);
        assertTrue(board.hasFlag(0, 0, 4));
        board.clearCell(1, 1);
        assertFalse(board.hasFlag(0, 0, 4));
        board.setCell(0, 8, 5);
        assertTrue(board.hasFlag(0, 8, 4));
        // Changing 0, 8 to 6 removes the row clash before the column clash at 8, 0 is tested.
        board.setCell(0, 8, 6);
        board.setCell(8, 0, 5);
        assertTrue(board.hasFlag(8, 0, 4));
        board.clearBoard(true);
        assertEquals(81, board.emptyCount());
    }

    @Test
    public void findDigitHidesTheOtherDigitsAndZeroShowsAll()
    {
        SudokuBoard board = new SudokuBoard();
        int puzzle[][] = new int[9][9];
        puzzle[0][0] = 3;
        puzzle[4][4] = 7;
        board.setup(solved(), puzzle);
        board.showDigit(3);
        assertFalse(board.hasFlag(0, 0, 32));
        assertTrue(board.hasFlag(4, 4, 32));
        // Cell 1, 1 is empty, so it stays shown.
        assertFalse(board.hasFlag(1, 1, 32));
        board.showDigit(0);
        assertFalse(board.hasFlag(4, 4, 32));
    }

    @Test
    public void timerGivesTheMinutesLeftAndStops()
    {
        SudokuBoard board = new SudokuBoard();
        board.startTimer(60);
        board.timerStart -= 90000;
        assertEquals(59, board.minutesLeft());
        board.stopTimer();
        // Once stopped, moving the start back an hour changes nothing.
        board.timerStart -= 3600000;
        assertEquals(59, board.minutesLeft());
        board.startTimer(1);
        board.timerStart -= 120000;
        // 2 minutes played against a 1 minute limit is clamped to 0.
        assertEquals(0, board.minutesLeft());
    }

    @Test
    public void cursorWrapsAtTheEdges()
    {
        SudokuBoard board = new SudokuBoard();
        SudokuBoard.selectedRow = 0;
        SudokuBoard.selectedCol = 8;
        // Row 0 wraps to 8 and column 8 wraps to 0.
        board.moveLeft();
        board.moveDown();
        assertEquals(8, SudokuBoard.selectedRow);
        assertEquals(0, SudokuBoard.selectedCol);
        board.moveRight();
        board.moveUp();
        assertEquals(0, SudokuBoard.selectedRow);
        assertEquals(8, SudokuBoard.selectedCol);
    }

    @Test
    public void shufflesKeepAGridValid()
    {
        assertValid(SudokuScreen.swapDigits(solved(), 2, 9));
        assertValid(SudokuScreen.transposeBoard(solved()));
        assertValid(SudokuScreen.rotateBoard(solved()));
        assertValid(SudokuScreen.swapStacks(solved()));
        for(int band = 0; band < 3; band++)
            assertValid(SudokuScreen.swapBands(solved(), band));
        for(int i = 0; i < 20; i++)
            assertValid(SudokuScreen.shuffleBoard(solved()));
    }
}
