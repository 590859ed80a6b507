/*
 * Checks the solver rows a Barrier adds for its two widgets on each of the four sides. It then
 * checks how strength, gone widgets, sides outside 0 to 3 and toString behave. The widgets and the
 * barrier are fields, so every solve call changes the same objects and later calls in a test keep
 * what earlier ones set.
 */
package constraint;

import static org.junit.Assert.*;

import org.junit.Test;
import solver.ArrayRow;
import solver.LinearSystem;

public class BarrierTest {
    private final ConstraintWidget parent = new ConstraintWidget();
    private final ConstraintWidget w1 = new ConstraintWidget();
    private final ConstraintWidget w2 = new ConstraintWidget();
    private final Barrier barrier = new Barrier();

    private LinearSystem solve(int side) {
        barrier.mParent = parent;
        barrier.mWidgets = new ConstraintWidget[] {w1, w2};
        barrier.mWidgetsCount = 2;
        barrier.mBarrierType = side;
        barrier.mMargin = 8;
        // Sides -1 and 4 skip the wiring, which would otherwise index past mListAnchors.
        if (side >= 0 && side < 4) {
            // w1 targets the barrier (margin 4 counts), w2 the parent (margin 7 does not)
            w1.mListAnchors[side].mTarget = barrier.mListAnchors[side];
            w1.mListAnchors[side].mMargin = 4;
            w2.mListAnchors[side].mTarget = parent.mListAnchors[side];
            w2.mListAnchors[side].mMargin = 7;
        }
        // A fresh system on each call means the asserted rows and equalities come from this call
        // alone.
        LinearSystem system = new LinearSystem();
        parent.addToSolver(system);
        barrier.addToSolver(system);
        return system;
    }

    private static void assertRow(ArrayRow row, Object left, Object right, int margin, int strength) {
        assertSame(left, row.left);
        assertSame(right, row.right);
        assertEquals(margin, row.margin);
        assertEquals(strength, row.strength);
    }

    @Test
    public void eachSideAddsRowsAndEqualities() {
        // per side: the parent anchors tied to the barrier's left or top
        ConstraintAnchor[][] parentAnchors = {{parent.mRight, parent.mLeft},
                {parent.mLeft, parent.mRight}, {parent.mBottom, parent.mTop}, {parent.mTop, parent.mBottom}};
        for (int side = 0; side < 4; side++) {
            LinearSystem system = solve(side);
            // Sides 0 and 2 give <= rows; sides 1 and 3 give >= rows.
            boolean lower = side == 0 || side == 2;
            Object bv = barrier.mListAnchors[side].mSolverVariable;
            Object lead = (side < 2 ? barrier.mLeft : barrier.mTop).mSolverVariable;
            Object other = (side < 2 ? barrier.mRight : barrier.mBottom).mSolverVariable;
            assertEquals(2, system.rows.size());
            for (ArrayRow row : system.rows) {
                assertEquals(lower ? "<=" : ">=", row.relation);
                assertEquals(0, row.slack.strength);
            }
            // w1 targets the barrier. On sides 0 and 2 its row margin is its own 4; on sides 1 and
            // 3 it is 12, the barrier margin 8 plus 4. w2 targets the parent, so its row keeps 8
            // and its own 7 is dropped.
            assertRow(system.rows.get(0), bv, w1.mListAnchors[side].mSolverVariable, lower ? 4 : 12, 0);
            assertRow(system.rows.get(1), bv, w2.mListAnchors[side].mSolverVariable, 8, 0);

            // There are five equalities: one per widget at strength 4 with margins 12 and 8, one
            // tying the barrier's two ends at strength 8, and the lead end held to two parent
            // anchors at strengths 4 and 0.
            assertEquals(5, system.equalities.size());
            assertRow(system.equalities.get(0), bv, w1.mListAnchors[side].mSolverVariable, 12, 4);
            assertRow(system.equalities.get(1), bv, w2.mListAnchors[side].mSolverVariable, 8, 4);
            assertRow(system.equalities.get(2), lower ? other : lead, lower ? lead : other, 0, 8);
            assertRow(system.equalities.get(3), lead, parentAnchors[side][0].mSolverVariable, 0, 4);
            assertRow(system.equalities.get(4), lead, parentAnchors[side][1].mSolverVariable, 0, 0);
        }
    }

    @Test
    public void strengthGoneWidgetsSidesOutOfRangeAndName() {
        // a connected barrier anchor with no match-constraint widget: strength 5
        barrier.mLeft.mTarget = parent.mLeft;
        assertEquals(5, solve(0).equalities.get(0).strength);
        // a match-constraint widget tied on both ends keeps 4; vertical sides look at mListDimensionBehaviors[1] only
        w2.mListDimensionBehaviors[0] = 3;
        w2.mRight.mTarget = parent.mRight;
        assertEquals(4, solve(0).equalities.get(0).strength);
        assertEquals(4, solve(2).equalities.get(0).strength);

        // A gone widget still yields a row while mAllowsGoneWidget keeps its initial value.
        // Turning it off leaves only w1's row, on its right anchor for side 1.
        w2.gone = true;
        assertEquals(2, solve(1).rows.size());
        barrier.mAllowsGoneWidget = false;
        LinearSystem system = solve(1);
        assertEquals(1, system.rows.size());
        assertSame(w1.mRight.mSolverVariable, system.rows.get(0).right);

        for (int side : new int[] {-1, 4}) {
            system = solve(side);
            assertTrue(system.rows.isEmpty());
            assertTrue(system.equalities.isEmpty());
        }
        barrier.mDebugName = "b";
        w1.mDebugName = "w1";
        w2.mDebugName = "w2";
        // toString gives the type, the barrier's debug name and its widgets' names in braces.
        assertEquals("[Barrier] b {w1, w2}", barrier.toString());
    }
}
