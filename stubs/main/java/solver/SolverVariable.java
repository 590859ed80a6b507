// Stand-in for the constraint solver's SolverVariable (an anchor position or slack in the system).
package solver;

public class SolverVariable {
    public int strength;
}
