// Stand-in for the constraint solver's ArrayRow: records one relation "left >= right + margin" or "left <= right + margin" with its slack.
package solver;

public class ArrayRow {
    public String relation;
    public SolverVariable left;
    public SolverVariable right;
    public SolverVariable slack;
    public int margin;
    public int strength;

    // at most: left <= right + margin (a left or top barrier lies at or before every widget)
    public ArrayRow createRowLowerThan(SolverVariable left, SolverVariable right, SolverVariable slack, int margin) {
        return set("<=", left, right, slack, margin);
    }

    // at least: left >= right + margin
    public ArrayRow createRowGreaterThan(SolverVariable left, SolverVariable right, SolverVariable slack, int margin) {
        return set(">=", left, right, slack, margin);
    }

    ArrayRow set(String relation, SolverVariable left, SolverVariable right, SolverVariable slack, int margin) {
        this.relation = relation;
        this.left = left;
        this.right = right;
        this.slack = slack;
        this.margin = margin;
        return this;
    }
}
