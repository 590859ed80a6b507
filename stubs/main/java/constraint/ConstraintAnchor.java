// Stand-in for the constraint solver's ConstraintAnchor: one side of a widget, its target, margin and solver variable.
package constraint;

import solver.SolverVariable;

public class ConstraintAnchor {
    public final ConstraintWidget mOwner;
    public ConstraintAnchor mTarget;
    public int mMargin;
    public SolverVariable mSolverVariable;

    public ConstraintAnchor(ConstraintWidget owner) {
        this.mOwner = owner;
    }

    public boolean isConnected() {
        return mTarget != null;
    }
}
