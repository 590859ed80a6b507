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

    // one variable per anchor
    public SolverVariable createObjectVariable(ConstraintAnchor anchor) {
        return variables.computeIfAbsent(anchor, key -> new SolverVariable());
    }

    public ArrayRow createRow() {
        return new ArrayRow();
    }

    public SolverVariable createSlackVariable() {
        return new SolverVariable();
    }

    public void addConstraint(ArrayRow row) {
        rows.add(row);
    }

    // left = right + margin with a strength
    public void addEquality(SolverVariable left, SolverVariable right, int margin, int strength) {
        ArrayRow row = new ArrayRow().set("=", left, right, null, margin);
        row.strength = strength;
        equalities.add(row);
    }
}
