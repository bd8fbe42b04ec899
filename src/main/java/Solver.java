/** Backtracking solver: counts the solutions of a grid (0, 1, or 2 for more) and keeps the first. */
public final class Solver
{
    private int box;
    private int size;
    /**
     * Working grid: digits placed so far, 0 for empty.
     */
    private int cells[][];
    /**
     * Bit d is set while digit d is in that row; cols and boxes work the same way.
     */
    private int rows[];
    private int cols[];
    private int boxes[];
    /**
     * Copy of the first complete grid found; null until a solution exists.
     */
    private int found[][];
    private int solutions;
    /**
     * The search stops once solutions reaches this: 1 to find any solution, 2 to show a second one
     * exists.
     */
    private int limit;

    public Solver(byte boxSize)
    {
        box = boxSize;
        size = box * box;
    }

    // 0 no solution, 1 one, 2 more than one; with unique false it stops at the first
    public final int solve(int grid[][], boolean unique)
    {
        // All state is rebuilt on each call, so one Solver can be used for many grids. The grid
        // must be size by size, holding 0 or a digit from 1 to size.
        cells = new int[size][size];
        rows = new int[size];
        cols = new int[size];
        boxes = new int[size];
        found = null;
        solutions = 0;
        limit = unique ? 2 : 1;
        for(int r = 0; r < size; r++)
        {
            for(int c = 0; c < size; c++)
            {
                int d = grid[r][c];
                if(d == 0)
                    continue;
                int bit = 1 << d;
                // Box index runs across then down: r 4, c 7 with box 3 gives 1 * 3 + 2 = 5.
                int b = r / box * box + c / box;
                if(((rows[r] | cols[c] | boxes[b]) & bit) != 0)
                    return 0;
                cells[r][c] = d;
                rows[r] |= bit;
                cols[c] |= bit;
                boxes[b] |= bit;
            }
        }
        search();
        return solutions;
    }

    // Fills the empty cell with the fewest candidates, each candidate in turn
    private void search()
    {
        int bestR = -1;
        int bestC = -1;
        int bestCount = size + 1;
        for(int r = 0; r < size; r++)
        {
            for(int c = 0; c < size; c++)
            {
                if(cells[r][c] != 0)
                    continue;
                int count = 0;
                int used = rows[r] | cols[c] | boxes[r / box * box + c / box];
                for(int d = 1; d <= size; d++)
                    if((used & 1 << d) == 0)
                        count++;
                // A cell with 0 candidates becomes the best. The loop below then tries nothing and
                // returns, which cuts that branch.
                if(count < bestCount)
                {
                    bestR = r;
                    bestC = c;
                    bestCount = count;
                }
            }
        }
        if(bestR < 0)
        {
            // No empty cell is left, so the grid is a solution. Only the first one is copied;
            // later ones are only counted.
            if(solutions++ == 0)
            {
                found = new int[size][];
                for(int r = 0; r < size; r++)
                    found[r] = (int[])cells[r].clone();
            }
            return;
        }
        int b = bestR / box * box + bestC / box;
        for(int d = 1; d <= size && solutions < limit; d++)
        {
            int bit = 1 << d;
            if(((rows[bestR] | cols[bestC] | boxes[b]) & bit) != 0)
                continue;
            cells[bestR][bestC] = d;
            rows[bestR] |= bit;
            cols[bestC] |= bit;
            boxes[b] |= bit;
            search();
            // Undoes the placement so the masks again match cells for the next candidate and for
            // the caller.
            cells[bestR][bestC] = 0;
            rows[bestR] &= ~bit;
            cols[bestC] &= ~bit;
            boxes[b] &= ~bit;
        }
    }

    public final int valueAt(int r, int c)
    {
        // Reads the first solution; after solve returned 0, found is null.
        return found[r][c];
    }
}
