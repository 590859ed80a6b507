// Stand-in for the constraint solver's LinearSystem: solves nothing, records the rows and equalities added so a test can read them.
package solver;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import constraint.ConstraintAnchor;

public class LinearSystem {
    public final List<ArrayRow> rows = new ArrayList<>();
    public final List<ArrayRow> equalities = new ArrayList<>();
    private final Map<ConstraintAnchor, SolverVariable> variables = new IdentityHashMap<>();

    // the anchor's variable (one per anchor)
    public SolverVariable j(ConstraintAnchor anchor) {
        return variables.computeIfAbsent(anchor, key -> new SolverVariable());
    }

    // a new row
    public ArrayRow k() {
        return new ArrayRow();
    }

    // a new slack variable
    public SolverVariable l() {
        return new SolverVariable();
    }

    // adds a row
    public void c(ArrayRow row) {
        rows.add(row);
    }

    // adds an equality left = right + margin with a strength
    public void e(SolverVariable left, SolverVariable right, int margin, int strength) {
        ArrayRow row = new ArrayRow().set("=", left, right, null, margin);
        row.strength = strength;
        equalities.add(row);
    }
}
