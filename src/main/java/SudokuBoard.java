/*
 * Holds the state of one 9x9 game. Each cell has a digit, flag bits and pencil notes stored as a
 * mask with bit d for digit d, and the board also keeps the solution grid, an error count and a
 * timer. setup loads a puzzle. placeDigit, noteDigit and eraseSelected act on the cursor in the
 * static selectedRow and selectedCol, which every board shares. Clash marking runs only while
 * solution is null, as in the editor. writeTo and readFrom must keep the same field order, because
 * the save format follows it.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The 9x9 board: digits, their flags, pencil notes, the cursor and the timer.
 * Flags: 1 given, 2 entered, 4 wrong, 8 revealed, 16 shows notes, 32 not drawn.
 */
public final class SudokuBoard
{
    /**
     * Static, so the cursor is shared by all boards and outlives any one of them.
     */
    public static int selectedRow;
    public static int selectedCol;
    public int lastDigit;
    public int values[][] = new int[9][9];
    public int flags[][] = new int[9][9];
    public int notes[][] = new int[9][9];
    public int solution[][];
    public int errors;
    public int timeLimit;
    public long timerStart;
    /**
     * -1 while the timer runs; otherwise the milliseconds played when it stopped.
     */
    public long stoppedAt = -1;

    public final void setup(int solved[][], int puzzle[][])
    {
        // Keeps the caller's array itself, while the puzzle is copied cell by cell. A null solved
        // puts the board in editor mode.
        solution = solved;
        errors = 0;
        lastDigit = 0;
        for(int r = 0; r < 9; r++)
        {
            for(int c = 0; c < 9; c++)
            {
                values[r][c] = puzzle[r][c];
                flags[r][c] = puzzle[r][c] != 0 ? 1 : 0;
                notes[r][c] = 0;
            }
        }
        markClashes();
    }

    public final int[][] grid()
    {
        // Returns a copy, so the caller can change it without touching the board.
        int copy[][] = new int[9][9];
        for(int r = 0; r < 9; r++)
            System.arraycopy(values[r], 0, copy[r], 0, 9);
        return copy;
    }

    public final int valueAt(int r, int c)
    {
        return values[r][c];
    }

    public final boolean hasFlag(int r, int c, int flag)
    {
        return (flags[r][c] & flag) != 0;
    }

    public final boolean placeDigit(int d)
    {
        int r = selectedRow;
        int c = selectedCol;
        if(hasFlag(r, c, 1))
            return false;
        values[r][c] = d;
        notes[r][c] = 0;
        // Sets the flags to 2, which drops note, hidden and revealed bits. solution must be set.
        flags[r][c] = 2;
        if(solution[r][c] != d)
        {
            flags[r][c] |= 4;
            // errors only goes up; a later correct digit does not lower it.
            errors++;
        }
        return true;
    }

    public final int errorCount()
    {
        return errors;
    }

    // Adds or removes pencil note d in the selected cell: not in a cell with a digit, at most four
    public final boolean noteDigit(int d)
    {
        int r = selectedRow;
        int c = selectedCol;
        int bit = 1 << d;
        // Refuses a cell that holds a digit, or a fifth note. Removing a note that is already
        // there is always allowed.
        if(values[r][c] != 0 || (notes[r][c] & bit) == 0 && noteCount(r, c) >= 4)
            return false;
        notes[r][c] ^= bit;
        // Sets the flags to 16 or 0, which also clears other bits such as 32.
        flags[r][c] = notes[r][c] != 0 ? 16 : 0;
        return true;
    }

    public final int noteCount(int r, int c)
    {
        int count = 0;
        for(int d = 1; d <= 9; d++)
            if((notes[r][c] & 1 << d) != 0)
                count++;
        return count;
    }

    public final int noteValue(int r, int c, int i)
    {
        for(int d = 1; d <= 9; d++)
            if((notes[r][c] & 1 << d) != 0 && i-- == 0)
                return d;
        return 0;
    }

    public final boolean canErase()
    {
        return !hasFlag(selectedRow, selectedCol, 1);
    }

    // Erases the selected cell: its digit and its notes
    public final void eraseSelected()
    {
        clearCell(selectedRow, selectedCol);
    }

    public final void setCell(int r, int c, int d)
    {
        values[r][c] = d;
        notes[r][c] = 0;
        flags[r][c] = 0;
        // Checks the whole board again, so removing one half of a clash also clears the flag on
        // the other cell.
        markClashes();
    }

    public final void clearCell(int r, int c)
    {
        setCell(r, c, 0);
    }

    public final void setFlag(int r, int c, int flag)
    {
        flags[r][c] |= flag;
    }

    // Shows where digit d stands: cells holding another digit are not drawn; 0 shows all
    public final void showDigit(int d)
    {
        for(int r = 0; r < 9; r++)
        {
            for(int c = 0; c < 9; c++)
            {
                // Empty cells are never hidden.
                if(d != 0 && values[r][c] != 0 && values[r][c] != d)
                    flags[r][c] |= 32;
                else
                    flags[r][c] &= ~32;
            }
        }
    }

    // Clears the board: every cell when all, else the player's cells
    public final void clearBoard(boolean all)
    {
        for(int r = 0; r < 9; r++)
        {
            for(int c = 0; c < 9; c++)
            {
                // errors and solution stay as they are.
                if(all || !hasFlag(r, c, 1))
                {
                    values[r][c] = 0;
                    notes[r][c] = 0;
                    flags[r][c] = 0;
                }
            }
        }
    }

    public final int emptyCount()
    {
        int count = 0;
        for(int r = 0; r < 9; r++)
            for(int c = 0; c < 9; c++)
                if(values[r][c] == 0)
                    count++;
        return count;
    }

    public final boolean isComplete()
    {
        for(int r = 0; r < 9; r++)
            for(int c = 0; c < 9; c++)
                if(values[r][c] != solution[r][c])
                    return false;
        return true;
    }

    public final void revealAll()
    {
        for(int r = 0; r < 9; r++)
        {
            for(int c = 0; c < 9; c++)
            {
                notes[r][c] = 0;
                // Keeps only the given and entered bits. Every cell that differs from the
                // solution, empty cells included, then gets the solution digit and flag 8 only.
                flags[r][c] &= 3;
                if(values[r][c] != solution[r][c])
                {
                    values[r][c] = solution[r][c];
                    flags[r][c] = 8;
                }
            }
        }
    }

    // In the editor (no solution yet) a digit that clashes in its row, column or box is wrong
    private void markClashes()
    {
        if(solution != null)
            return;
        for(int r = 0; r < 9; r++)
        {
            for(int c = 0; c < 9; c++)
            {
                flags[r][c] &= ~4;
                for(int i = 0; i < 9 && values[r][c] != 0; i++)
                {
                    // i also walks the box: for r 4, c 7 the box starts at 3, 6, and i 5 gives
                    // cell 4, 8.
                    int br = r / 3 * 3 + i / 3;
                    int bc = c / 3 * 3 + i % 3;
                    if(i != c && values[r][i] == values[r][c] || i != r && values[i][c] == values[r][c]
                        || (br != r || bc != c) && values[br][bc] == values[r][c])
                        flags[r][c] |= 4;
                }
            }
        }
    }

    public final void startTimer(int minutes)
    {
        timeLimit = minutes;
        timerStart = System.currentTimeMillis();
        stoppedAt = -1;
    }

    public final void stopTimer()
    {
        stoppedAt = played();
    }

    private long played()
    {
        // While stopped, time played stays frozen at stoppedAt.
        return stoppedAt >= 0 ? stoppedAt : System.currentTimeMillis() - timerStart;
    }

    // Minutes left of the time limit, started minutes counted whole
    public final int minutesLeft()
    {
        // Only whole minutes count: 90 s played with a 60 minute limit gives 60 - 1 = 59.
        return Math.max(0, timeLimit - (int)(played() / 60000));
    }

    public final void moveLeft()
    {
        // Adding 8 then taking mod 9 subtracts 1 with wrap-around, so row 0 goes to 8. moveLeft
        // and moveRight change the row; moveUp and moveDown change the column.
        selectedRow = (selectedRow + 8) % 9;
    }

    public final void moveRight()
    {
        selectedRow = (selectedRow + 1) % 9;
    }

    public final void moveUp()
    {
        selectedCol = (selectedCol + 8) % 9;
    }

    public final void moveDown()
    {
        selectedCol = (selectedCol + 1) % 9;
    }

    public final void writeTo(DataOutputStream out) throws IOException
    {
        // Writes 426 bytes: 1, then 5 per cell for 81 cells, then 4 + 4 + 8 + 1 + 1 + 1 + 1. Notes
        // use bits 1 to 9, which fit in a short.
        out.writeBoolean(solution != null);
        for(int r = 0; r < 9; r++)
        {
            for(int c = 0; c < 9; c++)
            {
                out.writeByte(values[r][c]);
                out.writeByte(flags[r][c]);
                out.writeShort(notes[r][c]);
                // Writes 0 when there is no solution, so every cell takes the same number of
                // bytes.
                out.writeByte(solution != null ? solution[r][c] : 0);
            }
        }
        out.writeInt(errors);
        out.writeInt(timeLimit);
        out.writeLong(played());
        out.writeBoolean(stoppedAt >= 0);
        out.writeByte(selectedRow);
        out.writeByte(selectedCol);
        out.writeByte(lastDigit);
    }

    public final void readFrom(DataInputStream in) throws IOException
    {
        solution = in.readBoolean() ? new int[9][9] : null;
        for(int r = 0; r < 9; r++)
        {
            for(int c = 0; c < 9; c++)
            {
                values[r][c] = in.readByte();
                flags[r][c] = in.readByte();
                notes[r][c] = in.readShort();
                // Reads the solution byte even when it is not kept, so the stream stays in step.
                int d = in.readByte();
                if(solution != null)
                    solution[r][c] = d;
            }
        }
        errors = in.readInt();
        timeLimit = in.readInt();
        long played = in.readLong();
        // Moves the start back by the saved time, so played continues from where it was saved.
        timerStart = System.currentTimeMillis() - played;
        stoppedAt = in.readBoolean() ? played : -1;
        selectedRow = in.readByte();
        selectedCol = in.readByte();
        lastDigit = in.readByte();
    }
}
