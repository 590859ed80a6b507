package constraint;

import solver.ArrayRow;
import solver.LinearSystem;
import solver.SolverVariable;

/**
 * Adds solver rows that tie its anchor on side mBarrierType to the same-index anchor of each of the
 * first mWidgetsCount widgets in mWidgets.
 */
public final class Barrier extends HelperWidget {
    public int mBarrierType = 0;
    public boolean mAllowsGoneWidget = true;
    public int mMargin = 0;

    @Override
    public final boolean allowedInBarrier() {
        return true;
    }

    @Override
    public final void addToSolver(LinearSystem system) {
        final ConstraintAnchor[] ca = this.mListAnchors;

        // The fill order is not sequential: index 2 takes mTop and index 1 takes mRight.
        ca[0] = this.mLeft;
        ca[2] = this.mTop;
        ca[1] = this.mRight;
        ca[3] = this.mBottom;

        // Every anchor gets a solver variable before any row refers to it.
        for (int i = 0; i < ca.length; ++i) {
            final ConstraintAnchor a = ca[i];
            a.mSolverVariable = system.createObjectVariable(a);
        }

        final int side = this.mBarrierType;
        // A side outside 0..3 adds no constraints at all.
        if (side < 0 || side >= 4) {
            return;
        }

        final ConstraintAnchor barrierAnchor = ca[side];
        // look for a match-constraint widget connected on both ends of the barrier's axis
        boolean allSolved = false;
        for (int i = 0; i < this.mWidgetsCount; i++) {
            final ConstraintWidget widget = this.mWidgets[i];
            // When mAllowsGoneWidget is false, widgets whose allowedInBarrier() returns false are
            // skipped. The second loop applies the same rule.
            if (!this.mAllowsGoneWidget && !widget.allowedInBarrier()) {
                continue;
            }
            final int side1 = this.mBarrierType;
            // Sides 0 and 1 test mListDimensionBehaviors[0] together with the mLeft and mRight
            // targets. Sides 2 and 3 test mListDimensionBehaviors[1] together with the mTop and
            // mBottom targets.
            if ((side1 == 0 || side1 == 1) && widget.mListDimensionBehaviors[0] == 3
                    && widget.mLeft.mTarget != null && widget.mRight.mTarget != null
                    || (side1 == 2 || side1 == 3) && widget.mListDimensionBehaviors[1] == 3
                    && widget.mTop.mTarget != null && widget.mBottom.mTarget != null) {
                allSolved = true;
                break;
            }
        }

        final boolean hasMatchConstraintWidgets = allSolved;

        final boolean hasBeginAnchors = this.mLeft.isConnected() || this.mRight.isConnected();
        final boolean hasEndsAnchors = this.mTop.isConnected() || this.mBottom.isConnected();

        boolean hasMatchConstraintButWrapWidget = false;

        if (!hasMatchConstraintWidgets && (
                this.mBarrierType == 0 && hasBeginAnchors
                        || this.mBarrierType == 2 && hasEndsAnchors
                        || this.mBarrierType == 1 && hasBeginAnchors
                        || this.mBarrierType == 3 && hasEndsAnchors)) {
            hasMatchConstraintButWrapWidget = true;
        }

        // This value is passed as the last argument of system.addEquality for every widget.
        final int width = hasMatchConstraintButWrapWidget ? 5 : 4;

        for (int i = 0; i < this.mWidgetsCount; i++) {
            final ConstraintWidget widget = this.mWidgets[i];
            if (!this.mAllowsGoneWidget && !widget.allowedInBarrier()) {
                continue;
            }
            final SolverVariable target = system.createObjectVariable(widget.mListAnchors[this.mBarrierType]);
            final ConstraintAnchor widgetAnchor = widget.mListAnchors[this.mBarrierType];
            widgetAnchor.mSolverVariable = target;
            final ConstraintAnchor anchorTarget = widgetAnchor.mTarget;
            int additionalMargin = 0;
            // The widget's margin counts only when its anchor targets this barrier. For example,
            // mMargin = 8 with margin 4 gives pos 4 on sides 0 and 2, and 12 on sides 1 and 3.
            if (anchorTarget != null && anchorTarget.mOwner == this) {
                additionalMargin = widgetAnchor.mMargin;
            }
            final int side2 = this.mBarrierType;
            // Sides 0 and 2 build the row with createRowLowerThan() and mMargin minus the margin.
            // Sides 1 and 3 use createRowGreaterThan() and mMargin plus the margin. The slack's
            // strength is always set to 0.
            if (side2 == 0 || side2 == 2) {
                final SolverVariable barrierVariable = barrierAnchor.mSolverVariable;
                final int pos = this.mMargin - additionalMargin;
                final ArrayRow row = system.createRow();
                final SolverVariable slack = system.createSlackVariable();
                slack.strength = 0;
                row.createRowLowerThan(barrierVariable, target, slack, pos);
                system.addConstraint(row);
            } else {
                final SolverVariable barrierVariable = barrierAnchor.mSolverVariable;
                final int pos = this.mMargin + additionalMargin;
                final ArrayRow row = system.createRow();
                final SolverVariable slack = system.createSlackVariable();
                slack.strength = 0;
                row.createRowGreaterThan(barrierVariable, target, slack, pos);
                system.addConstraint(row);
            }
            system.addEquality(barrierAnchor.mSolverVariable, target, this.mMargin + additionalMargin, width);
        }

        final int side3 = this.mBarrierType;
        // Finally, the barrier's opposite anchor and its mParent anchors on the same axis are tied
        // to its own mLeft or mTop variable.
        if (side3 == 0) {
            system.addEquality(this.mRight.mSolverVariable, this.mLeft.mSolverVariable, 0, 8);
            system.addEquality(this.mLeft.mSolverVariable, this.mParent.mRight.mSolverVariable, 0, 4);
            system.addEquality(this.mLeft.mSolverVariable, this.mParent.mLeft.mSolverVariable, 0, 0);
        } else if (side3 == 1) {
            system.addEquality(this.mLeft.mSolverVariable, this.mRight.mSolverVariable, 0, 8);
            system.addEquality(this.mLeft.mSolverVariable, this.mParent.mLeft.mSolverVariable, 0, 4);
            system.addEquality(this.mLeft.mSolverVariable, this.mParent.mRight.mSolverVariable, 0, 0);
        } else if (side3 == 2) {
            system.addEquality(this.mBottom.mSolverVariable, this.mTop.mSolverVariable, 0, 8);
            system.addEquality(this.mTop.mSolverVariable, this.mParent.mBottom.mSolverVariable, 0, 4);
            system.addEquality(this.mTop.mSolverVariable, this.mParent.mTop.mSolverVariable, 0, 0);
        } else if (side3 == 3) {
            system.addEquality(this.mTop.mSolverVariable, this.mBottom.mSolverVariable, 0, 8);
            system.addEquality(this.mTop.mSolverVariable, this.mParent.mTop.mSolverVariable, 0, 4);
            system.addEquality(this.mTop.mSolverVariable, this.mParent.mBottom.mSolverVariable, 0, 0);
        }
    }

    @Override
    public final String toString() {
        String output = "[Barrier] " + this.mDebugName + " {";
        for (int i = 0; i < this.mWidgetsCount; i++) {
            final ConstraintWidget widget = this.mWidgets[i];
            // The separator goes before every widget except the first.
            if (i > 0) {
                output += ", ";
            }
            output += widget.mDebugName;
        }
        output += "}";
        return output;
    }
}
