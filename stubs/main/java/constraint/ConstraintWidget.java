// Stand-in for the constraint solver's ConstraintWidget: four anchors, a parent, dimension behaviours and a name.
package constraint;

import solver.LinearSystem;

public class ConstraintWidget {
    // left, top, right, bottom anchors
    public final ConstraintAnchor y = new ConstraintAnchor(this);
    public final ConstraintAnchor z = new ConstraintAnchor(this);
    public final ConstraintAnchor A = new ConstraintAnchor(this);
    public final ConstraintAnchor B = new ConstraintAnchor(this);
    // anchors by side: 0 left, 1 right, 2 top, 3 bottom
    public final ConstraintAnchor[] G = {y, A, z, B};
    // parent
    public ConstraintWidget K;
    // horizontal and vertical dimension behaviour (3 = match constraint)
    public final int[] J = new int[2];
    // debug name
    public String Y;
    public boolean gone;

    // takes part in layout (not gone)
    public boolean c() {
        return !gone;
    }

    // adds this widget to the system: each anchor gets its variable
    public void b(LinearSystem system) {
        for (ConstraintAnchor anchor : G) {
            anchor.g = system.j(anchor);
        }
    }
}
