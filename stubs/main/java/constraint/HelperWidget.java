// Stand-in for the constraint solver's HelperWidget: a widget holding the widgets it helps with.
package constraint;

public class HelperWidget extends ConstraintWidget {
    public ConstraintWidget[] mWidgets = new ConstraintWidget[4];
    public int mWidgetsCount;
}
