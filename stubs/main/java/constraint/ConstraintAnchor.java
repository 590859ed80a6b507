// Stand-in for the constraint solver's ConstraintAnchor: one side of a widget, its target, margin and solver variable.
package constraint;

import solver.SolverVariable;

public class ConstraintAnchor {
    // owner
    public final ConstraintWidget b;
    // target
    public ConstraintAnchor d;
    // margin
    public int e;
    // solver variable
    public SolverVariable g;

    public ConstraintAnchor(ConstraintWidget owner) {
        this.b = owner;
    }

    // connected
    public boolean e() {
        return d != null;
    }
}
