// Stand-in for the constraint solver's HelperWidget: a widget holding the widgets it helps with.
package constraint;

public class HelperWidget extends ConstraintWidget {
    // widgets
    public ConstraintWidget[] e0 = new ConstraintWidget[4];
    // widget count
    public int f0;
}
