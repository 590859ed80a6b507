// Stand-in for the constraint solver's ConstraintWidget: four anchors, a parent, dimension behaviours and a name.
package constraint;

import solver.LinearSystem;

public class ConstraintWidget {
    public final ConstraintAnchor mLeft = new ConstraintAnchor(this);
    public final ConstraintAnchor mTop = new ConstraintAnchor(this);
    public final ConstraintAnchor mRight = new ConstraintAnchor(this);
    public final ConstraintAnchor mBottom = new ConstraintAnchor(this);
    // anchors by side: 0 left, 1 right, 2 top, 3 bottom
    public final ConstraintAnchor[] mListAnchors = {mLeft, mRight, mTop, mBottom};
    public ConstraintWidget mParent;
    // horizontal and vertical dimension behaviour (3 = match constraint)
    public final int[] mListDimensionBehaviors = new int[2];
    public String mDebugName;
    public boolean gone;

    // takes part in layout (not gone)
    public boolean allowedInBarrier() {
        return !gone;
    }

    // each anchor gets its variable
    public void addToSolver(LinearSystem system) {
        for (ConstraintAnchor anchor : mListAnchors) {
            anchor.mSolverVariable = system.createObjectVariable(anchor);
        }
    }
}
