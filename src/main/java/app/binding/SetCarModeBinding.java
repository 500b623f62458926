/*
 * Binds the activity_set_car_mode layout to typed fields for a long form made of edit texts, label
 * and error texts, radio buttons and a radio group, two spinners, a flexbox, a scroll view, a next
 * button and a header subtree. Both inflate overloads build the tree and pass its root to bind.
 * bind resolves each child by resource ID in one fixed order and wraps ll_title in a
 * HeaderBarBinding. It calls the private constructor only when every lookup succeeds; the first
 * missing view ends binding with a NullPointerException naming that view's ID. The object holds
 * nothing but these references.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;
import com.google.android.flexbox.FlexboxLayout;
import com.zalsalix.onedrv.onedrive.CornerButton;
import com.zalsalix.onedrv.onedrive.CornerEditText;

import androidx.viewbinding.ViewBindings;

/**
 * public static SetCarModeBinding inflate(
 * LayoutInflater inflater, ViewGroup parent, boolean attachToParent)
 * public static SetCarModeBinding inflate(LayoutInflater inflater)
 * public static SetCarModeBinding bind(View view)
 * public LinearLayout getRoot()
 */
public final class SetCarModeBinding {
    /**
     * bind sets this to its own argument cast to LinearLayout, and getRoot hands it out. Every
     * view field below refers to a view found beneath it.
     */
    private final LinearLayout rootView;
    /**
     * Every public field is final and assigned once by the constructor. Each one holds the
     * reference found when bind ran, and the binding never looks a view up again, so replacing a
     * view in the tree later is not reflected here.
     */
    public final CornerEditText etCarColor;
    public final TextView tvCarColor;
    public final TextView tvCarColorErrMsg;
    public final TextView tvName;
    public final CornerEditText etName;
    public final TextView tvNameErrMsg;
    public final TextView tvIdNo;
    public final CornerEditText etIdNo;
    public final TextView tvIdErrMsg;
    public final TextView tvTeam;
    /**
     * Declared as FlexboxLayout. If fl_team names a view of another class, bind's assignment
     * throws ClassCastException instead of taking the missing-view path.
     */
    public final FlexboxLayout flTeam;
    public final TextView tvTeamTypeErrMsg;
    public final TextView tvBirthday;
    public final CornerEditText etBirthdayDay;
    public final CornerEditText etBirthdayMonth;
    public final CornerEditText etBirthdayYear;
    public final TextView tvBirthdayErrMsg;
    public final TextView tvTaxiType;
    /**
     * The group and its radio buttons are bound as separate fields. Which buttons sit inside
     * rgMeter is decided by the layout, not by this class.
     */
    public final RadioGroup rgMeter;
    public final RadioButton rbNoMeter;
    public final RadioButton rbHasMeter;
    public final TextView tvTaxiTypeErrMsg;
    public final TextView tvMeterType;
    public final RadioButton rbTaxi;
    public final RadioButton rbDiverse;
    public final TextView tvMeterTypeErrMsg;
    public final CornerEditText etCarNo;
    public final TextView tvCarNo;
    public final TextView tvCarNoErrMsg;
    public final TextView tvCarBrand;
    /**
     * This field and etCarModel are declared as CornerButton, while most other et-prefixed fields
     * are CornerEditText. If the layout's class for either ID changes, this type must change too,
     * or bind fails with ClassCastException.
     */
    public final CornerButton etCarBrand;
    public final TextView tvCarBrandErrMsg;
    public final TextView tvCarModel;
    public final CornerButton etCarModel;
    public final TextView tvCarModelErrMsg;
    public final TextView tvCarManufacture;
    /**
     * These three fields are declared year, month, day, the reverse of the order in which bind
     * looks them up. The constructor follows this declaration order, not the lookup order.
     */
    public final CornerEditText etCarManufactureYear;
    public final CornerEditText etCarManufactureMonth;
    public final CornerEditText etCarManufactureDay;
    public final TextView tvCarManufactureErrMsg;
    public final TextView tvCarCapacity;
    /**
     * spCarCapacity and spBusinessArea share the Spinner type. Only the argument order in bind's
     * constructor call keeps them apart; swapping them still compiles but wires each field to the
     * other spinner.
     */
    public final Spinner spCarCapacity;
    public final LinearLayout llSpb;
    public final TextView tvBusinessArea;
    public final Spinner spBusinessArea;
    public final ScrollView scrollView;
    public final CornerButton tvNext;
    /**
     * This nested binding over the ll_title subtree is a HeaderBarBinding, not the
     * HelpTitleBarBinding used by the other two bindings in this package.
     */
    public final HeaderBarBinding titleBinding;
    /**
     * These ten fields come last in the declarations, the constructor and bind's lookups. Their
     * names do not mirror their IDs (et_score is stored as scoreEdit, tv_numbers_err_msg as
     * numbersError), so mapping a field to its ID means reading bind.
     */
    public final CornerEditText scoreEdit;
    public final CornerEditText ageEdit;
    public final TextView numbersLabel;
    public final TextView numbersError;
    public final TextView dateTitleLabel;
    public final RadioButton smallCarRadio;
    public final RadioButton largeCarRadio;
    public final TextView carSizeLabel;
    public final TextView carSizeError;
    public final TextView idNumberEmptyError;

    /**
     * Private, so bind is the only way to build an instance. Most parameters share the TextView or
     * CornerEditText type, so two swapped arguments still compile but attach a field to the wrong
     * view. bind's call must list its arguments in exactly this parameter order, which differs
     * from its lookup order.
     */
    private SetCarModeBinding(LinearLayout rootView,

                              CornerEditText etCarColor,
                              TextView tvCarColor,
                              TextView tvCarColorErrMsg,
                              TextView tvName,
                              CornerEditText etName,
                              TextView tvNameErrMsg,
                              TextView tvIdNo,
                              CornerEditText etIdNo,
                              TextView tvIdErrMsg,
                              TextView tvTeam,
                              FlexboxLayout flTeam,
                              TextView tvTeamTypeErrMsg,
                              TextView tvBirthday,
                              CornerEditText etBirthdayDay,
                              CornerEditText etBirthdayMonth,
                              CornerEditText etBirthdayYear,
                              TextView tvBirthdayErrMsg,
                              TextView tvTaxiType,
                              RadioGroup rgMeter,
                              RadioButton rbNoMeter,
                              RadioButton rbHasMeter,
                              TextView tvTaxiTypeErrMsg,
                              TextView tvMeterType,
                              RadioButton rbTaxi,
                              RadioButton rbDiverse,
                              TextView tvMeterTypeErrMsg,
                              CornerEditText etCarNo,
                              TextView tvCarNo,
                              TextView tvCarNoErrMsg,
                              TextView tvCarBrand,
                              CornerButton etCarBrand,
                              TextView tvCarBrandErrMsg,
                              TextView tvCarModel,
                              CornerButton etCarModel,
                              TextView tvCarModelErrMsg,
                              TextView tvCarManufacture,
                              CornerEditText etCarManufactureYear,
                              CornerEditText etCarManufactureMonth,
                              CornerEditText etCarManufactureDay,
                              TextView tvCarManufactureErrMsg,
                              TextView tvCarCapacity,
                              Spinner spCarCapacity,
                              LinearLayout llSpb,
                              TextView tvBusinessArea,
                              Spinner spBusinessArea,
                              ScrollView scrollView,
                              CornerButton tvNext,
                              HeaderBarBinding titleBinding,
                              CornerEditText scoreEdit,
                              CornerEditText ageEdit,
                              TextView numbersLabel,
                              TextView numbersError,
                              TextView dateTitleLabel,
                              RadioButton smallCarRadio,
                              RadioButton largeCarRadio,
                              TextView carSizeLabel,
                              TextView carSizeError,
                              TextView idNumberEmptyError) {
        // These are plain one-to-one copies with no null checks. bind reaches this constructor
        // only after every lookup has returned non-null.
        this.rootView = rootView;
        this.etCarColor = etCarColor;
        this.tvCarColor = tvCarColor;
        this.tvCarColorErrMsg = tvCarColorErrMsg;
        this.tvName = tvName;
        this.etName = etName;
        this.tvNameErrMsg = tvNameErrMsg;
        this.tvIdNo = tvIdNo;
        this.etIdNo = etIdNo;
        this.tvIdErrMsg = tvIdErrMsg;
        this.tvTeam = tvTeam;
        this.flTeam = flTeam;
        this.tvTeamTypeErrMsg = tvTeamTypeErrMsg;
        this.tvBirthday = tvBirthday;
        this.etBirthdayDay = etBirthdayDay;
        this.etBirthdayMonth = etBirthdayMonth;
        this.etBirthdayYear = etBirthdayYear;
        this.tvBirthdayErrMsg = tvBirthdayErrMsg;
        this.tvTaxiType = tvTaxiType;
        this.rgMeter = rgMeter;
        this.rbNoMeter = rbNoMeter;
        this.rbHasMeter = rbHasMeter;
        this.tvTaxiTypeErrMsg = tvTaxiTypeErrMsg;
        this.tvMeterType = tvMeterType;
        this.rbTaxi = rbTaxi;
        this.rbDiverse = rbDiverse;
        this.tvMeterTypeErrMsg = tvMeterTypeErrMsg;
        this.etCarNo = etCarNo;
        this.tvCarNo = tvCarNo;
        this.tvCarNoErrMsg = tvCarNoErrMsg;
        this.tvCarBrand = tvCarBrand;
        this.etCarBrand = etCarBrand;
        this.tvCarBrandErrMsg = tvCarBrandErrMsg;
        this.tvCarModel = tvCarModel;
        this.etCarModel = etCarModel;
        this.tvCarModelErrMsg = tvCarModelErrMsg;
        this.tvCarManufacture = tvCarManufacture;
        this.etCarManufactureYear = etCarManufactureYear;
        this.etCarManufactureMonth = etCarManufactureMonth;
        this.etCarManufactureDay = etCarManufactureDay;
        this.tvCarManufactureErrMsg = tvCarManufactureErrMsg;
        this.tvCarCapacity = tvCarCapacity;
        this.spCarCapacity = spCarCapacity;
        this.llSpb = llSpb;
        this.tvBusinessArea = tvBusinessArea;
        this.spBusinessArea = spBusinessArea;
        this.scrollView = scrollView;
        this.tvNext = tvNext;
        this.titleBinding = titleBinding;
        this.scoreEdit = scoreEdit;
        this.ageEdit = ageEdit;
        this.numbersLabel = numbersLabel;
        this.numbersError = numbersError;
        this.dateTitleLabel = dateTitleLabel;
        this.smallCarRadio = smallCarRadio;
        this.largeCarRadio = largeCarRadio;
        this.carSizeLabel = carSizeLabel;
        this.carSizeError = carSizeError;
        this.idNumberEmptyError = idNumberEmptyError;
    }

    /**
     * Looks up each required child with ViewBindings.findChildViewById, with one nested if per
     * view, so a lookup runs only when all earlier ones returned non-null. The innermost branch
     * returns the finished binding. Any null result skips all remaining branches and falls through
     * to the throw after the nest. The lookups up to tv_team_type_err_msg run in alphabetical
     * order of ID, and the last ten follow in their own order.
     */
    public static SetCarModeBinding bind(View rootView) {
        // id always holds the ID currently being searched, so when control falls out of the nest
        // it names the first view that was not found. findChildViewById returns null for a root
        // that is not a ViewGroup or has no children. Such a root is therefore reported as missing
        // et_birthday_day, the first ID tried.
        int id = R.id.et_birthday_day;
        // The literal passed here repeats the ID just stored in id. Both must be edited together,
        // or the error message names a different view from the one whose lookup failed.
        CornerEditText etBirthdayDay = ViewBindings.findChildViewById(rootView, R.id.et_birthday_day);

        // Example: for a layout that lacks et_birthday_month, this branch is entered and id
        // becomes et_birthday_month. The check below then fails, and control leaves both ifs and
        // reaches the throw with that ID.
        if (etBirthdayDay != null) {
            id = R.id.et_birthday_month;
            // This method has no labeled block, unlike the other bindings in this package. A
            // failed lookup simply means the next if body is never entered.
            CornerEditText etBirthdayMonth = ViewBindings.findChildViewById(rootView, R.id.et_birthday_month);

            if (etBirthdayMonth != null) {
                id = R.id.et_birthday_year;
                // The birthday edit texts are found day, month, year, and the constructor takes
                // them in the same order.
                CornerEditText etBirthdayYear = ViewBindings.findChildViewById(rootView, R.id.et_birthday_year);

                if (etBirthdayYear != null) {
                    id = R.id.et_car_brand;
                    // Typed as CornerButton. A view with this ID of another class makes this
                    // assignment throw ClassCastException instead of producing null.
                    CornerButton etCarBrand = ViewBindings.findChildViewById(rootView, R.id.et_car_brand);

                    if (etCarBrand != null) {
                        id = R.id.et_car_color;
                        // et_car_color is a CornerEditText, unlike its lookup neighbours
                        // et_car_brand and et_car_model, which are CornerButton.
                        CornerEditText etCarColor = ViewBindings.findChildViewById(rootView, R.id.et_car_color);

                        if (etCarColor != null) {
                            id = R.id.et_car_manufacture_day;
                            // The manufacture edit texts are found day, month, year here. The
                            // constructor call passes them as etCarManufactureYear,
                            // etCarManufactureMonth, etCarManufactureDay, following the parameter
                            // order rather than this one.
                            CornerEditText etCarManufactureDay = ViewBindings.findChildViewById(rootView, R.id.et_car_manufacture_day);

                            if (etCarManufactureDay != null) {
                                id = R.id.et_car_manufacture_month;
                                CornerEditText etCarManufactureMonth = ViewBindings.findChildViewById(rootView, R.id.et_car_manufacture_month);

                                if (etCarManufactureMonth != null) {
                                    id = R.id.et_car_manufacture_year;
                                    CornerEditText etCarManufactureYear = ViewBindings.findChildViewById(rootView, R.id.et_car_manufacture_year);

                                    if (etCarManufactureYear != null) {
                                        id = R.id.et_car_model;
                                        // This is the second CornerButton lookup, and the same
                                        // class rule as et_car_brand applies.
                                        CornerButton etCarModel = ViewBindings.findChildViewById(rootView, R.id.et_car_model);

                                        if (etCarModel != null) {
                                            id = R.id.et_car_no;
                                            CornerEditText etCarNo = ViewBindings.findChildViewById(rootView, R.id.et_car_no);

                                            if (etCarNo != null) {
                                                id = R.id.et_id_no;
                                                // et_id_no has two error texts that are looked up
                                                // far apart. tv_id_err_msg falls in the alphabetical
                                                // run, while tv_id_empty_err_msg is the very last
                                                // lookup in the method.
                                                CornerEditText etIdNo = ViewBindings.findChildViewById(rootView, R.id.et_id_no);

                                                if (etIdNo != null) {
                                                    id = R.id.et_name;
                                                    // et_name is the last edit text in the alphabetical
                                                    // run. The score and age edit texts are found only
                                                    // near the end of the method.
                                                    CornerEditText etName = ViewBindings.findChildViewById(rootView, R.id.et_name);

                                                    if (etName != null) {
                                                        id = R.id.fl_team;
                                                        // Only fl_team itself is checked. Its children are
                                                        // not bound and can vary without affecting this
                                                        // method.
                                                        FlexboxLayout flTeam = ViewBindings.findChildViewById(rootView, R.id.fl_team);

                                                        if (flTeam != null) {
                                                            id = R.id.ll_spb;
                                                            // ll_spb is the only LinearLayout bound apart from
                                                            // the root.
                                                            LinearLayout llSpb = ViewBindings.findChildViewById(rootView, R.id.ll_spb);

                                                            if (llSpb != null) {
                                                                id = R.id.ll_title;
                                                                // ll_title is fetched as a plain View because only
                                                                // its subtree is used. It is handed straight to
                                                                // HeaderBarBinding.bind below.
                                                                View llTitle = ViewBindings.findChildViewById(rootView, R.id.ll_title);

                                                                if (llTitle != null) {
                                                                    // The header binding is created as soon as ll_title
                                                                    // is found, before the remaining lookups. If a later
                                                                    // view is missing, this object is discarded with the
                                                                    // rest, and the exception names that later view.
                                                                    HeaderBarBinding titleBinding = HeaderBarBinding.bind(llTitle);
                                                                    id = R.id.rb_diverse;
                                                                    // The radio buttons are checked one by one. The
                                                                    // binding verifies only that each exists with the
                                                                    // expected class, not which group holds it.
                                                                    RadioButton rbDiverse = ViewBindings.findChildViewById(rootView, R.id.rb_diverse);

                                                                    if (rbDiverse != null) {
                                                                        id = R.id.rb_has_meter;
                                                                        RadioButton rbHasMeter = ViewBindings.findChildViewById(rootView, R.id.rb_has_meter);

                                                                        if (rbHasMeter != null) {
                                                                            id = R.id.rb_no_meter;
                                                                            RadioButton rbNoMeter = ViewBindings.findChildViewById(rootView, R.id.rb_no_meter);

                                                                            if (rbNoMeter != null) {
                                                                                id = R.id.rb_taxi;
                                                                                RadioButton rbTaxi = ViewBindings.findChildViewById(rootView, R.id.rb_taxi);

                                                                                if (rbTaxi != null) {
                                                                                    id = R.id.rg_meter;
                                                                                    // rg_meter is checked after all four radio buttons.
                                                                                    // A layout missing both a button and the group
                                                                                    // therefore reports the button.
                                                                                    RadioGroup rgMeter = ViewBindings.findChildViewById(rootView, R.id.rg_meter);

                                                                                    if (rgMeter != null) {
                                                                                        id = R.id.scrollView;
                                                                                        // This ID is written scrollView, in camel case
                                                                                        // unlike the other IDs in this method. A failure
                                                                                        // here shows that spelling in the message.
                                                                                        ScrollView scrollView = ViewBindings.findChildViewById(rootView, R.id.scrollView);

                                                                                        if (scrollView != null) {
                                                                                            id = R.id.sp_business_area;
                                                                                            // Both spinners are required. Their adapters and
                                                                                            // selections are left untouched; the binding only
                                                                                            // stores the references.
                                                                                            Spinner spBusinessArea = ViewBindings.findChildViewById(rootView, R.id.sp_business_area);

                                                                                            if (spBusinessArea != null) {
                                                                                                id = R.id.sp_car_capacity;
                                                                                                // sp_car_capacity is looked up after
                                                                                                // sp_business_area because of alphabetical order,
                                                                                                // which is the reverse of the field and constructor
                                                                                                // order.
                                                                                                Spinner spCarCapacity = ViewBindings.findChildViewById(rootView, R.id.sp_car_capacity);

                                                                                                if (spCarCapacity != null) {
                                                                                                    id = R.id.tv_birthday;
                                                                                                    // From here to tv_team_type_err_msg the lookups are
                                                                                                    // text views in alphabetical order of ID. When
                                                                                                    // several are absent, only the first in this order
                                                                                                    // is reported.
                                                                                                    TextView tvBirthday = ViewBindings.findChildViewById(rootView, R.id.tv_birthday);

                                                                                                    if (tvBirthday != null) {
                                                                                                        id = R.id.tv_birthday_err_msg;
                                                                                                        // Error texts are bound like any label. Nothing here
                                                                                                        // sets their text or visibility, so their starting
                                                                                                        // state comes from the layout.
                                                                                                        TextView tvBirthdayErrMsg = ViewBindings.findChildViewById(rootView, R.id.tv_birthday_err_msg);

                                                                                                        if (tvBirthdayErrMsg != null) {
                                                                                                            id = R.id.tv_business_area;
                                                                                                            TextView tvBusinessArea = ViewBindings.findChildViewById(rootView, R.id.tv_business_area);

                                                                                                            if (tvBusinessArea != null) {
                                                                                                                id = R.id.tv_car_brand;
                                                                                                                TextView tvCarBrand = ViewBindings.findChildViewById(rootView, R.id.tv_car_brand);

                                                                                                                if (tvCarBrand != null) {
                                                                                                                    id = R.id.tv_car_brand_err_msg;
                                                                                                                    TextView tvCarBrandErrMsg = ViewBindings.findChildViewById(rootView, R.id.tv_car_brand_err_msg);

                                                                                                                    if (tvCarBrandErrMsg != null) {
                                                                                                                        id = R.id.tv_car_capacity;
                                                                                                                        // tv_car_capacity falls between the brand and color
                                                                                                                        // texts in lookup order, although its spinner was
                                                                                                                        // found earlier with the other sp_ IDs.
                                                                                                                        TextView tvCarCapacity = ViewBindings.findChildViewById(rootView, R.id.tv_car_capacity);

                                                                                                                        if (tvCarCapacity != null) {
                                                                                                                            id = R.id.tv_car_color;
                                                                                                                            TextView tvCarColor = ViewBindings.findChildViewById(rootView, R.id.tv_car_color);

                                                                                                                            if (tvCarColor != null) {
                                                                                                                                id = R.id.tv_car_color_err_msg;
                                                                                                                                TextView tvCarColorErrMsg = ViewBindings.findChildViewById(rootView, R.id.tv_car_color_err_msg);

                                                                                                                                if (tvCarColorErrMsg != null) {
                                                                                                                                    id = R.id.tv_car_manufacture;
                                                                                                                                    TextView tvCarManufacture = ViewBindings.findChildViewById(rootView, R.id.tv_car_manufacture);

                                                                                                                                    if (tvCarManufacture != null) {
                                                                                                                                        id = R.id.tv_car_manufacture_err_msg;
                                                                                                                                        // The manufacture error text is checked only after
                                                                                                                                        // its label. A layout that drops both reports
                                                                                                                                        // tv_car_manufacture.
                                                                                                                                        TextView tvCarManufactureErrMsg = ViewBindings.findChildViewById(rootView, R.id.tv_car_manufacture_err_msg);

                                                                                                                                        if (tvCarManufactureErrMsg != null) {
                                                                                                                                            id = R.id.tv_car_model;
                                                                                                                                            TextView tvCarModel = ViewBindings.findChildViewById(rootView, R.id.tv_car_model);

                                                                                                                                            if (tvCarModel != null) {
                                                                                                                                                id = R.id.tv_car_model_err_msg;
                                                                                                                                                TextView tvCarModelErrMsg = ViewBindings.findChildViewById(rootView, R.id.tv_car_model_err_msg);

                                                                                                                                                if (tvCarModelErrMsg != null) {
                                                                                                                                                    id = R.id.tv_car_no;
                                                                                                                                                    TextView tvCarNo = ViewBindings.findChildViewById(rootView, R.id.tv_car_no);

                                                                                                                                                    if (tvCarNo != null) {
                                                                                                                                                        id = R.id.tv_car_no_err_msg;
                                                                                                                                                        TextView tvCarNoErrMsg = ViewBindings.findChildViewById(rootView, R.id.tv_car_no_err_msg);

                                                                                                                                                        if (tvCarNoErrMsg != null) {
                                                                                                                                                            id = R.id.tv_id_err_msg;
                                                                                                                                                            // tv_id_err_msg precedes tv_id_no because _e sorts
                                                                                                                                                            // before _n. That alphabetical placement, not the
                                                                                                                                                            // field order, decides which one is reported when
                                                                                                                                                            // both are absent.
                                                                                                                                                            TextView tvIdErrMsg = ViewBindings.findChildViewById(rootView, R.id.tv_id_err_msg);

                                                                                                                                                            if (tvIdErrMsg != null) {
                                                                                                                                                                id = R.id.tv_id_no;
                                                                                                                                                                TextView tvIdNo = ViewBindings.findChildViewById(rootView, R.id.tv_id_no);

                                                                                                                                                                if (tvIdNo != null) {
                                                                                                                                                                    id = R.id.tv_meter_type;
                                                                                                                                                                    TextView tvMeterType = ViewBindings.findChildViewById(rootView, R.id.tv_meter_type);

                                                                                                                                                                    if (tvMeterType != null) {
                                                                                                                                                                        id = R.id.tv_meter_type_err_msg;
                                                                                                                                                                        // The meter-type label and its error text sit here
                                                                                                                                                                        // in the alphabetical run, long after the radio
                                                                                                                                                                        // buttons and group they sit beside in the field
                                                                                                                                                                        // list.
                                                                                                                                                                        TextView tvMeterTypeErrMsg = ViewBindings.findChildViewById(rootView, R.id.tv_meter_type_err_msg);

                                                                                                                                                                        if (tvMeterTypeErrMsg != null) {
                                                                                                                                                                            id = R.id.tv_name;
                                                                                                                                                                            TextView tvName = ViewBindings.findChildViewById(rootView, R.id.tv_name);

                                                                                                                                                                            if (tvName != null) {
                                                                                                                                                                                id = R.id.tv_name_err_msg;
                                                                                                                                                                                TextView tvNameErrMsg = ViewBindings.findChildViewById(rootView, R.id.tv_name_err_msg);

                                                                                                                                                                                if (tvNameErrMsg != null) {
                                                                                                                                                                                    id = R.id.tv_next;
                                                                                                                                                                                    // tv_next is bound as a CornerButton, not a
                                                                                                                                                                                    // TextView, even though the text views around it
                                                                                                                                                                                    // share its prefix. Its declared type must match the
                                                                                                                                                                                    // layout's class.
                                                                                                                                                                                    CornerButton tvNext = ViewBindings.findChildViewById(rootView, R.id.tv_next);

                                                                                                                                                                                    // Example: if tv_next and tv_team are both absent,
                                                                                                                                                                                    // tv_next is reached first. id stops at tv_next, and
                                                                                                                                                                                    // tv_team is never searched.
                                                                                                                                                                                    if (tvNext != null) {
                                                                                                                                                                                        id = R.id.tv_taxi_type;
                                                                                                                                                                                        TextView tvTaxiType = ViewBindings.findChildViewById(rootView, R.id.tv_taxi_type);

                                                                                                                                                                                        if (tvTaxiType != null) {
                                                                                                                                                                                            id = R.id.tv_taxi_type_err_msg;
                                                                                                                                                                                            // A failure here reports tv_taxi_type_err_msg only
                                                                                                                                                                                            // if everything from et_birthday_day through
                                                                                                                                                                                            // tv_taxi_type was found.
                                                                                                                                                                                            TextView tvTaxiTypeErrMsg = ViewBindings.findChildViewById(rootView, R.id.tv_taxi_type_err_msg);

                                                                                                                                                                                            if (tvTaxiTypeErrMsg != null) {
                                                                                                                                                                                                id = R.id.tv_team;
                                                                                                                                                                                                TextView tvTeam = ViewBindings.findChildViewById(rootView, R.id.tv_team);

                                                                                                                                                                                                if (tvTeam != null) {
                                                                                                                                                                                                    id = R.id.tv_team_type_err_msg;
                                                                                                                                                                                                    // tv_team_type_err_msg ends the alphabetical run.
                                                                                                                                                                                                    // Every view before it has been found when this
                                                                                                                                                                                                    // branch is entered.
                                                                                                                                                                                                    TextView tvTeamTypeErrMsg = ViewBindings.findChildViewById(rootView, R.id.tv_team_type_err_msg);

                                                                                                                                                                                                    if (tvTeamTypeErrMsg != null) {
                                                                                                                                                                                                        // The last ten lookups follow the alphabetical run
                                                                                                                                                                                                        // in their own order. Each still sets id first, so a
                                                                                                                                                                                                        // missing one is reported by its own ID.
                                                                                                                                                                                                        id = R.id.et_score;
                                                                                                                                                                                                        CornerEditText scoreEdit = ViewBindings.findChildViewById(rootView, R.id.et_score);

                                                                                                                                                                                                        if (scoreEdit != null) {
                                                                                                                                                                                                            id = R.id.et_age;
                                                                                                                                                                                                            // The age edit text directly follows the score edit
                                                                                                                                                                                                            // text. Both are CornerEditText, so swapping them in
                                                                                                                                                                                                            // the constructor call would compile silently.
                                                                                                                                                                                                            CornerEditText ageEdit = ViewBindings.findChildViewById(rootView, R.id.et_age);

                                                                                                                                                                                                            if (ageEdit != null) {
                                                                                                                                                                                                                id = R.id.tv_numbers;
                                                                                                                                                                                                                TextView numbersLabel = ViewBindings.findChildViewById(rootView, R.id.tv_numbers);

                                                                                                                                                                                                                if (numbersLabel != null) {
                                                                                                                                                                                                                    id = R.id.tv_numbers_err_msg;
                                                                                                                                                                                                                    // numbersError is the error text for the numbers
                                                                                                                                                                                                                    // label found just above. It is bound under a field
                                                                                                                                                                                                                    // name unrelated to its ID.
                                                                                                                                                                                                                    TextView numbersError = ViewBindings.findChildViewById(rootView, R.id.tv_numbers_err_msg);

                                                                                                                                                                                                                    if (numbersError != null) {
                                                                                                                                                                                                                        id = R.id.tv_date_title;
                                                                                                                                                                                                                        // The date title is a standalone label with no error
                                                                                                                                                                                                                        // text of its own among these lookups.
                                                                                                                                                                                                                        TextView dateTitleLabel = ViewBindings.findChildViewById(rootView, R.id.tv_date_title);

                                                                                                                                                                                                                        if (dateTitleLabel != null) {
                                                                                                                                                                                                                            id = R.id.rb_small_car;
                                                                                                                                                                                                                            // These two radio buttons are separate from the four
                                                                                                                                                                                                                            // found earlier. As with those, only their presence
                                                                                                                                                                                                                            // and class are checked.
                                                                                                                                                                                                                            RadioButton smallCarRadio = ViewBindings.findChildViewById(rootView, R.id.rb_small_car);

                                                                                                                                                                                                                            if (smallCarRadio != null) {
                                                                                                                                                                                                                                id = R.id.rb_large_car;
                                                                                                                                                                                                                                RadioButton largeCarRadio = ViewBindings.findChildViewById(rootView, R.id.rb_large_car);

                                                                                                                                                                                                                                if (largeCarRadio != null) {
                                                                                                                                                                                                                                    id = R.id.tv_car_size;
                                                                                                                                                                                                                                    // The car-size label and its error text follow the
                                                                                                                                                                                                                                    // two car-size radio buttons, mirroring the
                                                                                                                                                                                                                                    // label-then-error pairs of the alphabetical run.
                                                                                                                                                                                                                                    TextView carSizeLabel = ViewBindings.findChildViewById(rootView, R.id.tv_car_size);

                                                                                                                                                                                                                                    if (carSizeLabel != null) {
                                                                                                                                                                                                                                        id = R.id.tv_car_size_err_msg;
                                                                                                                                                                                                                                        TextView carSizeError = ViewBindings.findChildViewById(rootView, R.id.tv_car_size_err_msg);

                                                                                                                                                                                                                                        if (carSizeError != null) {
                                                                                                                                                                                                                                            id = R.id.tv_id_empty_err_msg;
                                                                                                                                                                                                                                            // This is the last check. Only when this view is
                                                                                                                                                                                                                                            // found does control reach the constructor, so each
                                                                                                                                                                                                                                            // view field of a returned binding is non-null.
                                                                                                                                                                                                                                            TextView idNumberEmptyError = ViewBindings.findChildViewById(rootView, R.id.tv_id_empty_err_msg);

                                                                                                                                                                                                                                            if (idNumberEmptyError != null) {
                                                                                                                                                                                                                                                // The arguments follow the constructor's parameter
                                                                                                                                                                                                                                                // order, not the lookup order. The cast of rootView
                                                                                                                                                                                                                                                // happens here, so a root that is not a LinearLayout
                                                                                                                                                                                                                                                // fails with ClassCastException only after every
                                                                                                                                                                                                                                                // lookup has succeeded.
                                                                                                                                                                                                                                                return new SetCarModeBinding(

                                                                                                                                                                                                                                                        (LinearLayout) rootView,

                                                                                                                                                                                                                                                        etCarColor,
                                                                                                                                                                                                                                                        tvCarColor,
                                                                                                                                                                                                                                                        tvCarColorErrMsg,
                                                                                                                                                                                                                                                        tvName,
                                                                                                                                                                                                                                                        etName,
                                                                                                                                                                                                                                                        tvNameErrMsg,
                                                                                                                                                                                                                                                        tvIdNo,
                                                                                                                                                                                                                                                        etIdNo,
                                                                                                                                                                                                                                                        tvIdErrMsg,
                                                                                                                                                                                                                                                        tvTeam,
                                                                                                                                                                                                                                                        flTeam,
                                                                                                                                                                                                                                                        tvTeamTypeErrMsg,
                                                                                                                                                                                                                                                        tvBirthday,
                                                                                                                                                                                                                                                        etBirthdayDay,
                                                                                                                                                                                                                                                        etBirthdayMonth,
                                                                                                                                                                                                                                                        etBirthdayYear,
                                                                                                                                                                                                                                                        tvBirthdayErrMsg,
                                                                                                                                                                                                                                                        tvTaxiType,
                                                                                                                                                                                                                                                        rgMeter,
                                                                                                                                                                                                                                                        rbNoMeter,
                                                                                                                                                                                                                                                        rbHasMeter,
                                                                                                                                                                                                                                                        tvTaxiTypeErrMsg,
                                                                                                                                                                                                                                                        tvMeterType,
                                                                                                                                                                                                                                                        rbTaxi,
                                                                                                                                                                                                                                                        rbDiverse,
                                                                                                                                                                                                                                                        tvMeterTypeErrMsg,
                                                                                                                                                                                                                                                        etCarNo,
                                                                                                                                                                                                                                                        tvCarNo,
                                                                                                                                                                                                                                                        tvCarNoErrMsg,
                                                                                                                                                                                                                                                        tvCarBrand,
                                                                                                                                                                                                                                                        etCarBrand,
                                                                                                                                                                                                                                                        tvCarBrandErrMsg,
                                                                                                                                                                                                                                                        tvCarModel,
                                                                                                                                                                                                                                                        etCarModel,
                                                                                                                                                                                                                                                        tvCarModelErrMsg,
                                                                                                                                                                                                                                                        tvCarManufacture,
                                                                                                                                                                                                                                                        etCarManufactureYear,
                                                                                                                                                                                                                                                        etCarManufactureMonth,
                                                                                                                                                                                                                                                        etCarManufactureDay,
                                                                                                                                                                                                                                                        tvCarManufactureErrMsg,
                                                                                                                                                                                                                                                        tvCarCapacity,
                                                                                                                                                                                                                                                        spCarCapacity,
                                                                                                                                                                                                                                                        llSpb,
                                                                                                                                                                                                                                                        tvBusinessArea,
                                                                                                                                                                                                                                                        spBusinessArea,
                                                                                                                                                                                                                                                        scrollView,
                                                                                                                                                                                                                                                        tvNext,
                                                                                                                                                                                                                                                        titleBinding,
                                                                                                                                                                                                                                                        scoreEdit,
                                                                                                                                                                                                                                                        ageEdit,
                                                                                                                                                                                                                                                        numbersLabel,
                                                                                                                                                                                                                                                        numbersError,
                                                                                                                                                                                                                                                        dateTitleLabel,
                                                                                                                                                                                                                                                        smallCarRadio,
                                                                                                                                                                                                                                                        largeCarRadio,
                                                                                                                                                                                                                                                        carSizeLabel,
                                                                                                                                                                                                                                                        carSizeError,
                                                                                                                                                                                                                                                        idNumberEmptyError);
                                                                                                                                                                                                                                            }
                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                }
                                                                                                                                                                                                                            }
                                                                                                                                                                                                                        }
                                                                                                                                                                                                                    }
                                                                                                                                                                                                                }
                                                                                                                                                                                                            }
                                                                                                                                                                                                        }
                                                                                                                                                                                                    }
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null, and id then holds that lookup's ID.
        // getResourceName turns it into the package:type/entry form used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        // The method throws rather than returning null. Callers get either a complete binding or
        // an exception, never a partial object.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * This overload has no parent, so the inflater applies no parent layout parameters and nothing
     * is attached.
     */
    public static SetCarModeBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SetCarModeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attach set to false, the inflater returns the inflated root rather than the parent,
        // and that root is what bind expects. The addView below does the attaching and needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_set_car_mode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the same object bind received, typed as LinearLayout. The binding adds no wrapper
     * around it.
     */
    public LinearLayout getRoot() {
        return rootView;
    }
}
