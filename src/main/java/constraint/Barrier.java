package constraint;

import solver.ArrayRow;
import solver.LinearSystem;
import solver.SolverVariable;

/**
 * Adds solver rows that tie its anchor on side g0 to the same-index anchor of each of the first f0
 * widgets in e0.
 */
public final class Barrier extends HelperWidget {
    public int g0 = 0;
    public boolean h0 = true;
    public int i0 = 0;

    @Override
    public final boolean c() {
        return true;
    }

    @Override
    public final void b(LinearSystem system) {
        final ConstraintAnchor[] ca = this.G;

        // The fill order is not sequential: index 2 takes z and index 1 takes A.
        ca[0] = this.y;
        ca[2] = this.z;
        ca[1] = this.A;
        ca[3] = this.B;

        // Every anchor gets a solver variable before any row refers to it.
        for (int i = 0; i < ca.length; ++i) {
            final ConstraintAnchor a = ca[i];
            a.g = system.j(a);
        }

        final int side = this.g0;
        // A side outside 0..3 adds no constraints at all.
        if (side < 0 || side >= 4) {
            return;
        }

        final ConstraintAnchor barrierAnchor = ca[side];
        // look for a match-constraint widget connected on both ends of the barrier's axis
        boolean allSolved = false;
        for (int i = 0; i < this.f0; i++) {
            final ConstraintWidget widget = this.e0[i];
            // When h0 is false, widgets whose c() returns false are skipped. The second loop
            // applies the same rule.
            if (!this.h0 && !widget.c()) {
                continue;
            }
            final int side1 = this.g0;
            // Sides 0 and 1 test J[0] together with the y and A targets. Sides 2 and 3 test J[1]
            // together with the z and B targets.
            if ((side1 == 0 || side1 == 1) && widget.J[0] == 3
                    && widget.y.d != null && widget.A.d != null
                    || (side1 == 2 || side1 == 3) && widget.J[1] == 3
                    && widget.z.d != null && widget.B.d != null) {
                allSolved = true;
                break;
            }
        }

        final boolean hasMatchConstraintWidgets = allSolved;

        final boolean hasBeginAnchors = this.y.e() || this.A.e();
        final boolean hasEndsAnchors = this.z.e() || this.B.e();

        boolean hasMatchConstraintButWrapWidget = false;

        if (!hasMatchConstraintWidgets && (
                this.g0 == 0 && hasBeginAnchors
                        || this.g0 == 2 && hasEndsAnchors
                        || this.g0 == 1 && hasBeginAnchors
                        || this.g0 == 3 && hasEndsAnchors)) {
            hasMatchConstraintButWrapWidget = true;
        }

        // This value is passed as the last argument of system.e for every widget.
        final int width = hasMatchConstraintButWrapWidget ? 5 : 4;

        for (int i = 0; i < this.f0; i++) {
            final ConstraintWidget widget = this.e0[i];
            if (!this.h0 && !widget.c()) {
                continue;
            }
            final SolverVariable target = system.j(widget.G[this.g0]);
            final ConstraintAnchor widgetAnchor = widget.G[this.g0];
            widgetAnchor.g = target;
            final ConstraintAnchor anchorTarget = widgetAnchor.d;
            int additionalMargin = 0;
            // The widget's margin counts only when its anchor targets this barrier. For example,
            // i0 = 8 with margin 4 gives pos 4 on sides 0 and 2, and 12 on sides 1 and 3.
            if (anchorTarget != null && anchorTarget.b == this) {
                additionalMargin = widgetAnchor.e;
            }
            final int side2 = this.g0;
            // Sides 0 and 2 build the row with d() and i0 minus the margin. Sides 1 and 3 use c()
            // and i0 plus the margin. The slack's d is always set to 0.
            if (side2 == 0 || side2 == 2) {
                final SolverVariable barrierVariable = barrierAnchor.g;
                final int pos = this.i0 - additionalMargin;
                final ArrayRow row = system.k();
                final SolverVariable slack = system.l();
                slack.d = 0;
                row.d(barrierVariable, target, slack, pos);
                system.c(row);
            } else {
                final SolverVariable barrierVariable = barrierAnchor.g;
                final int pos = this.i0 + additionalMargin;
                final ArrayRow row = system.k();
                final SolverVariable slack = system.l();
                slack.d = 0;
                row.c(barrierVariable, target, slack, pos);
                system.c(row);
            }
            system.e(barrierAnchor.g, target, this.i0 + additionalMargin, width);
        }

        final int side3 = this.g0;
        // Finally, the barrier's opposite anchor and its K anchors on the same axis are tied to
        // its own y or z variable.
        if (side3 == 0) {
            system.e(this.A.g, this.y.g, 0, 8);
            system.e(this.y.g, this.K.A.g, 0, 4);
            system.e(this.y.g, this.K.y.g, 0, 0);
        } else if (side3 == 1) {
            system.e(this.y.g, this.A.g, 0, 8);
            system.e(this.y.g, this.K.y.g, 0, 4);
            system.e(this.y.g, this.K.A.g, 0, 0);
        } else if (side3 == 2) {
            system.e(this.B.g, this.z.g, 0, 8);
            system.e(this.z.g, this.K.B.g, 0, 4);
            system.e(this.z.g, this.K.z.g, 0, 0);
        } else if (side3 == 3) {
            system.e(this.z.g, this.B.g, 0, 8);
            system.e(this.z.g, this.K.z.g, 0, 4);
            system.e(this.z.g, this.K.B.g, 0, 0);
        }
    }

    @Override
    public final String toString() {
        String output = "[Barrier] " + this.Y + " {";
        for (int i = 0; i < this.f0; i++) {
            final ConstraintWidget widget = this.e0[i];
            // The separator goes before every widget except the first.
            if (i > 0) {
                output += ", ";
            }
            output += widget.Y;
        }
        output += "}";
        return output;
    }
}
