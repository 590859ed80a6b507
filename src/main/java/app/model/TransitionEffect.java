package app.model;

/**
 * One choice in the transition list. type is the number frames store in frameIndex; drawableId is
 * the icon, or -1 for the circle, which is drawn.
 */
public final class TransitionEffect {
    public final String name;
    public final int drawableId;
    public final int type;
    public boolean selected = false;

    public TransitionEffect(String name, int drawableId, int type) {
        this.name = name;
        this.drawableId = drawableId;
        this.type = type;
    }
}
