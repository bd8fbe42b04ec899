/** What GameCanvas shows: the menus (GameController) or the board (SudokuScreen). */
public abstract class BaseScreen
{
    public abstract void tick();
}
