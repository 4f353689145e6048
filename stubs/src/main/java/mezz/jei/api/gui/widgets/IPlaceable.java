// Stand-in for JEI's IPlaceable: a widget placed at a position in its recipe layout.
package mezz.jei.api.gui.widgets;

public interface IPlaceable<THIS extends IPlaceable<THIS>> {
    THIS setPosition(int x, int y);
}
