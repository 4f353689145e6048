// Stand-in for JEI's ITextWidget: text in a recipe layout.
package mezz.jei.api.gui.widgets;

public interface ITextWidget extends IPlaceable<ITextWidget> {
    ITextWidget setColor(int color);
}
