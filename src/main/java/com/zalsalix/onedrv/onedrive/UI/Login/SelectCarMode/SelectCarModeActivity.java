/*
 * Collects a driver's personal and vehicle details on a registration form, checks them and sends
 * them for upload. onCreate fills the widgets from a DriverInfo passed in the intent, or a new
 * one, then starts three background loads (team options, service counties and the car brand
 * catalog) under one loading dialog. That dialog closes once all three loads report back, whether
 * they succeed or fail. Submitting runs every validator, turns the widgets back into a DriverInfo
 * with buildDriverInfo and hands it to ExamUploadTask, whose result SubmitCallback handles. The
 * title back text instead carries the unvalidated form to UploadLicenseActivity.
 */
package com.zalsalix.onedrv.onedrive.UI.Login.SelectCarMode;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.UI.Login.UploadLicenseActivity;
import com.zalsalix.onedrv.onedrive.WebViewActivity;
import com.zalsalix.onedrv.onedrive.Utils.AbsAsyncTask.ResultCallback;
import com.zalsalix.onedrv.onedrive.Utils.SearchableListDialog;

import widget.AdBanner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.registration.CarBrandTask;
import app.registration.CarBrands;
import app.registration.DriverInfo;
import app.registration.DriverReferral;
import app.registration.ServiceAreaTask;
import app.registration.TeamListTask;

import app.binding.SetCarModeBinding;
import app.common.PrefStore;
import app.common.ResourceUtils;
import app.dialog.MessageDialog;
import app.prinezo.ExamUploadTask;

import app.loading.DialogFactory;

/**
 * 選車種和駕駛人個人資料
 */

public class SelectCarModeActivity extends AppCompatActivity {
    /**
     * View binding for the form; it is assigned in onCreate before any listener is attached or any
     * load callback is started.
     */
    private SetCarModeBinding binding;

    /**
     * Data the form starts from, read in onCreate and in the county and team callbacks to
     * preselect saved values; onCreate substitutes an empty DriverInfo, so it is not null
     * afterwards.
     */
    private DriverInfo driverInfo;
    /**
     * Referral data taken from the intent and passed unchanged to ExamUploadTask; null when the
     * extra is absent.
     */
    private DriverReferral recommendedInfo;

    /**
     * Team RadioButtons created by addRadioOptions; only one stays checked because onRadioSelected
     * unchecks all the others on each tap.
     */
    private ArrayList radioButtons = new ArrayList();
    /**
     * seatAdapter is set in onCreate, countyAdapter only inside the loadCounties callbacks, and
     * buildDriverInfo reads the selected item from both.
     */
    private ArrayAdapter seatAdapter;
    private ArrayAdapter countyAdapter;

    /**
     * Shown at the end of onCreate and closed by dismissLoadingIfReady; helpDialog is created only
     * when the help string resource is non-empty.
     */
    private Dialog loadingDialog;
    private Dialog helpDialog;

    /**
     * Replaced by the server list when ServiceAreaTask succeeds; the built-in fallback list goes
     * only into the adapter, not here.
     */
    private ArrayList counties = new ArrayList();

    /**
     * Each flag is set when its task reports back, on success and on failure alike, so one failed
     * load does not keep the loading dialog open.
     */
    private boolean countiesLoaded;
    private boolean optionsLoaded;
    private boolean catalogLoaded;

    /**
     * Null until CarBrandTask succeeds; both picker dialogs do nothing while it is null.
     */
    private CarBrands carCatalog;

    /**
     * Taken from UPLOAD_IS_CHANGE_LICENSE, forwarded to ExamUploadTask and read directly by
     * SubmitCallback when routing after success.
     */
    boolean isChangeLicense = false;

    /**
     * Shared by both picker dialogs, so a tap on either picker within 1000 ms of the last accepted
     * tap on either one is ignored.
     */
    private long lastClickTime = 0L;

    /**
     * Copies the widgets into a fresh DriverInfo, mirroring what onCreate reads back: the ID field
     * goes to phone, plate to city, brand to address, model to district, colour to carModel, seat
     * count to carColor and county to nickname. Nothing is validated here, so on the
     * onUploadLicenseClicked path empty or unset values pass straight through.
     */
    private DriverInfo buildDriverInfo() {
        DriverInfo info = new DriverInfo();

        info.setSurname(binding.etName.getText().toString());
        info.setPhone(binding.etIdNo.getText().toString());

        // Each birthday part is left unset on DriverInfo when its field is empty.
        if (binding.etBirthdayYear.getText().length() != 0) {
            info.setBirthYear(Integer.parseInt(binding.etBirthdayYear.getText().toString()));
        }

        if (binding.etBirthdayMonth.getText().length() != 0) {
            info.setMonth(Integer.parseInt(binding.etBirthdayMonth.getText().toString()));
        }

        if (binding.etBirthdayDay.getText().length() != 0) {
            info.setDay(Integer.parseInt(binding.etBirthdayDay.getText().toString()));
        }

        // Taxi mode is stored as FIRST_VALUE in startHour and anything else as ZERO_COUNT;
        // onCreate maps these back to the two mode radios.
        info.setStartHour(binding.rbTaxi.isChecked() ? DriverInfo.FIRST_VALUE : DriverInfo.ZERO_COUNT);

        info.setLevel(getCarMode());

        info.setRemark(getSelectedRadioText());

        // Empty or non-numeric score and age become NO_SELECTION, which onCreate shows as an empty
        // field.
        info.setScore(parseIntOrDefault(binding.scoreEdit.getText().toString(), DriverInfo.NO_SELECTION));
        info.setAge(parseIntOrDefault(binding.ageEdit.getText().toString(), DriverInfo.NO_SELECTION));

        info.setCity(binding.etCarNo.getText().toString());
        info.setAddress(binding.etCarBrand.getText().toString());
        info.setDistrict(binding.etCarModel.getText().toString());
        info.setCarModel(binding.etCarColor.getText().toString());

        int seatIdx = binding.spCarCapacity.getSelectedItemPosition();
        String seatText = (String) seatAdapter.getItem(seatIdx);
        // Strips the suffix so only the number is stored, so "7人座" becomes "7"; onCreate later
        // finds the spinner row whose text contains that number.
        info.setCarColor(seatText.replaceAll("人座", ""));

        // Reads from whichever county adapter loadCounties installed, either the server list or
        // the built-in fallback.
        int countyIdx = binding.spBusinessArea.getSelectedItemPosition();
        String county = (String) countyAdapter.getItem(countyIdx);
        info.setNickname(county);

        return info;
    }

    /**
     * Adds one RadioButton per option to flTeam and records it in radioButtons. A button starts
     * checked only when its text equals preselected exactly, so a saved remark that is no longer
     * among the options leaves none checked.
     */
    private void addRadioOptions(String preselected, ArrayList options) {
        for (int i = 0; i < options.size(); i++) {
            RadioButton rb = new RadioButton(this);
            rb.setText((CharSequence) options.get(i));
            rb.setChecked(((String) options.get(i)).equals(preselected));
            rb.setOnClickListener(radioClickListener);
            radioButtons.add(rb);
            binding.flTeam.addView(rb);
        }
    }

    /**
     * Each single-field check like this one shows its error label on empty text and hides it
     * otherwise, so submitting again clears the labels of fields that were fixed.
     */
    private boolean validateCarBrand() {
        if (binding.etCarBrand.getText().toString().isEmpty()) {
            binding.tvCarBrandErrMsg.setVisibility(View.VISIBLE);
            return false;
        }
        binding.tvCarBrandErrMsg.setVisibility(View.GONE);
        return true;
    }

    private boolean validateColor() {
        if (binding.etCarColor.getText().toString().isEmpty()) {
            binding.tvCarColorErrMsg.setVisibility(View.VISIBLE);
            return false;
        }
        binding.tvCarColorErrMsg.setVisibility(View.GONE);
        return true;
    }

    private boolean validateCarModel() {
        if (binding.etCarModel.getText().toString().isEmpty()) {
            binding.tvCarModelErrMsg.setVisibility(View.VISIBLE);
            return false;
        }
        binding.tvCarModelErrMsg.setVisibility(View.GONE);
        return true;
    }

    /**
     * Each validator is called before the && with ok, so all of them run and update their error
     * labels even after an earlier failure; putting ok first would short-circuit and leave the
     * later labels stale.
     */
    private boolean validateAll() {
        boolean ok = true;
        ok = validateLicenseNotEmpty() && ok;
        ok = validateLicenseId() && ok;
        ok = validateDate() && ok;
        ok = validateServiceMode() && ok;
        ok = validateCategory() && ok;
        ok = validateSingleSelection() && ok;
        ok = validateRegistrationNumbers() && ok;
        ok = validatePlateNo() && ok;
        ok = validateCarBrand() && ok;
        ok = validateCarModel() && ok;
        ok = validateColor() && ok;
        return ok;
    }

    /**
     * Unparseable parts become -1, and a non-lenient Calendar makes getTime throw for impossible
     * combinations. For example, month 2 with day 30 becomes month 1, day 30 here, getTime throws
     * and the error label shows. Years below 1900 are rejected even when the calendar accepts
     * them.
     */
    private boolean validateDate() {
        int year  = parseIntOrDefault(binding.etBirthdayYear.getText().toString(), -1);
        int month = parseIntOrDefault(binding.etBirthdayMonth.getText().toString(), -1);
        int day   = parseIntOrDefault(binding.etBirthdayDay.getText().toString(), -1);

        if (1 <= month && month <= 12) {
            month -= 1; // Calendar begins at 0 for January
        }

        Calendar cal  = Calendar.getInstance();
        cal.setLenient(false);
        // Non-lenient mode defers range checks to getTime, so the Date it returns is unused; only
        // whether it throws matters.
        cal.set(year, month, day);

        Exception ex = null;
        try {
            Date date = cal.getTime();
        } catch (Exception e) {
            ex = e;
        }

        if (year < 1900 || (ex != null)) {
            binding.tvBirthdayErrMsg.setVisibility(View.VISIBLE);
            return false;
        }
        binding.tvBirthdayErrMsg.setVisibility(View.GONE);
        return true;
    }

    /**
     * Only emptiness is checked here, so any text in both fields passes.
     */
    private boolean validateRegistrationNumbers() {
        String str_1 = binding.scoreEdit.getText().toString();
        String str_2 = binding.ageEdit.getText().toString();

        if (str_1.isEmpty()) {
            binding.numbersError.setVisibility(View.VISIBLE);
            return false;
        }

        if (str_2.isEmpty()) {
            binding.numbersError.setVisibility(View.VISIBLE);
            return false;
        }

        return true;
    }

    private boolean validatePlateNo() {
        if (binding.etCarNo.getText().toString().isEmpty()) {
            binding.tvCarNoErrMsg.setVisibility(View.VISIBLE);
            return false;
        }
        binding.tvCarNoErrMsg.setVisibility(View.GONE);
        return true;
    }

    /**
     * Empty text fails first. Otherwise the ID must be one uppercase letter, then a 1 or 2, then
     * eight digits, ten characters in all: A123456789 passes and a123456789 fails.
     */
    private boolean validateLicenseId() {
        String id_no = binding.etIdNo.getText().toString();

        if(binding.etIdNo.getText().length() == 0) {
            binding.tvIdErrMsg.setVisibility(View.VISIBLE);
            return false;
        }

        if (id_no.matches("^[A-Z]{1}[1-2]{1}[0-9]{8}$")) {
            binding.tvIdErrMsg.setVisibility(View.GONE);
            return true;
        }

        binding.tvIdErrMsg.setVisibility(View.VISIBLE);

        return false;
    }

    /**
     * Taxi mode needs no size; otherwise exactly one of the small and large radios must be
     * checked.
     */
    private boolean validateCategory() {
        int checked_size = 0;
        if (binding.smallCarRadio.isChecked()) checked_size++;
        if (binding.largeCarRadio.isChecked()) checked_size++;

        if (checked_size != 1 && !binding.rbTaxi.isChecked()) {
            binding.carSizeError.setVisibility(View.VISIBLE);
            return false;
        }

        binding.carSizeError.setVisibility(View.GONE);
        return true;
    }

    /**
     * Repeats the empty check of validateLicenseId but drives a separate label, so an empty ID
     * shows both messages.
     */
    private boolean validateLicenseNotEmpty() {
        if(binding.etIdNo.getText().toString().isEmpty()) {
            binding.idNumberEmptyError.setVisibility(View.VISIBLE);
            return false;
        }
        binding.idNumberEmptyError.setVisibility(View.GONE);
        return true;
    }

    private boolean validateServiceMode() {
        // exactly one of the two mode options has to be checked
        int check_num  = 0;

        if (binding.rbTaxi.isChecked()) check_num++;
        if (binding.rbDiverse.isChecked()) check_num++;

        if(check_num == 1 ) {
            binding.tvMeterTypeErrMsg.setVisibility(View.GONE);
            return true;
        }else{
            binding.tvMeterTypeErrMsg.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Counts the checked team buttons directly. When the team list failed to load there are no
     * buttons, the count is 0, and submitting stays blocked.
     */
    private boolean validateSingleSelection() {
        int count = 0;
        for (int i = 0; i < radioButtons.size(); i++) {
            if (((RadioButton) radioButtons.get(i)).isChecked()) {
                count++;
            }
        }

        if (count == 1) {
            binding.tvTeamTypeErrMsg.setVisibility(View.GONE);
            return true;
        } else {
            binding.tvTeamTypeErrMsg.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * When this load fails, carCatalog stays null and both picker dialogs stay inert, but the flag
     * is still set so the loading dialog can close.
     */
    private void loadCarCatalog() {
        ResultCallback<CarBrands> cb = new ResultCallback<CarBrands>() {
            @Override
            public void onSuccess(CarBrands catalog) {
                carCatalog = catalog;
                catalogLoaded = true;
                dismissLoadingIfReady();
            }

            @Override
            public void onFail(String msg) {
                catalogLoaded = true;
                dismissLoadingIfReady();
            }
        };
        new CarBrandTask(this, cb).execute();
    }

    /**
     * On success the server list fills the county spinner and the saved nickname is selected by
     * exact match; when nothing matches, the spinner stays on its first row.
     */
    private void loadCounties() {
        ResultCallback<ArrayList> cb = new ResultCallback<ArrayList>() {
            @Override
            public void onSuccess(ArrayList counties) {
                SelectCarModeActivity.this.counties = counties;
                countiesLoaded = true;

                String[] countyArray = new String[counties.size()];
                counties.toArray(countyArray);
                countyAdapter = new ArrayAdapter(
                        SelectCarModeActivity.this,
                        R.layout.utils_spinner_layout,
                        countyArray);
                binding.spBusinessArea.setAdapter(countyAdapter);

                if (!driverInfo.getNickname().isEmpty()) {
                    for (int i = 0; i < SelectCarModeActivity.this.counties.size(); i++) {
                        String county = (String) SelectCarModeActivity.this.counties.get(i);
                        if (county.equals(driverInfo.getNickname())) {
                            binding.spBusinessArea.setSelection(i);
                            break;
                        }
                    }
                }

                dismissLoadingIfReady();
            }

            @Override
            public void onFail(String msg) {
                // Built-in list used when the server list cannot be fetched; no saved county is
                // preselected on this path.
                String[] countyArray = new String[]{
                        "臺北市","新北市","基隆市","宜蘭縣","桃園市",
                        "新竹縣","新竹市","苗栗縣","臺中市","臺中市",
                        "彰化縣","南投縣","雲林縣","嘉義市","嘉義縣",
                        "臺南市","臺南市","高雄市","高雄市","屏東縣",
                        "台東縣","花蓮縣"
                };
                countyAdapter = new ArrayAdapter(
                        SelectCarModeActivity.this,
                        android.R.layout.simple_spinner_item,
                        countyArray);
                binding.spBusinessArea.setAdapter(countyAdapter);

                countiesLoaded = true;
                dismissLoadingIfReady();
            }
        };
        new ServiceAreaTask(this, cb).execute();
    }

    /**
     * Team options from TeamListTask become radio buttons preselected from the saved remark; on
     * failure no buttons are created, so validateSingleSelection fails.
     */
    private void loadServiceOptions() {
        ResultCallback<ArrayList> cb = new ResultCallback<ArrayList>() {
            @Override
            public void onSuccess(ArrayList options) {
                addRadioOptions(driverInfo.getRemark(), options);
                optionsLoaded = true;
                dismissLoadingIfReady();
            }

            @Override
            public void onFail(String msg) {
                optionsLoaded = true;
                dismissLoadingIfReady();
            }
        };
        new TeamListTask(this, cb).execute();
    }

    /**
     * Returns the text of the first checked team button, or an empty string when none is checked.
     */
    private String getSelectedRadioText() {
        for (int i = 0; i < radioButtons.size(); i++) {
            if (((RadioButton) radioButtons.get(i)).isChecked()) {
                return ((RadioButton) radioButtons.get(i)).getText().toString();
            }
        }
        return "";
    }

    /**
     * Taxi mode takes precedence over the size radios. The value -1 means no size was chosen; it
     * can only reach DriverInfo through onUploadLicenseClicked, because validateCategory blocks it
     * on submit.
     */
    private int getCarMode() {
        if (binding.rbTaxi.isChecked()) {
            return DriverInfo.ZERO_FLAG; //無車種預設成小車
        } else if (binding.smallCarRadio.isChecked()) {
            return DriverInfo.ZERO_FLAG;  /// 小車
        } else if (binding.largeCarRadio.isChecked()) {
            return DriverInfo.ONE_FLAG; /// 大車
        } else {
            return -1;
        }
    }

    /**
     * Clears every team button and then checks the tapped one, giving a single choice across
     * buttons that share no group.
     */
    private void onRadioSelected(View v) {
        for (int i = 0; i < radioButtons.size(); i++) {
            ((RadioButton) radioButtons.get(i)).setChecked(false);
        }
        ((RadioButton) v).setChecked(true);
    }

    /**
     * Closes the picker and writes the chosen brand; the model field is left as it is.
     */
    private void onCarBrandPicked(SearchableListDialog dialog,
                                  Dialog dlg,
                                  String selected,
                                  View view) {
        dialog.dismiss();
        binding.etCarBrand.setText(selected);
    }

    /**
     * Ignores taps within 1000 ms of the last accepted one, so taps at 0 ms and 600 ms open one
     * dialog. The time is recorded before the catalog check, so a tap made while the catalog is
     * missing still starts that window.
     */
    private void showCarBrandDialog(View view) {
        Log.d("CLICK", String.valueOf(new Date()));
        if (lastClickTime + 1000 > System.currentTimeMillis()) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (carCatalog == null) {
            return;
        }

        SearchableListDialog dialog = new SearchableListDialog(
                SelectCarModeActivity.this,
                R.style.dialogTransparent);
        dialog.setTitle("輸入車廠牌");
        dialog.setHint("輸入車廠牌");
        dialog.setItems(carCatalog.getBrands());
        dialog.setOnConfirmListener((dlg, selected, v) -> onCarBrandPicked(dialog, dlg, selected, v));
        dialog.show();
    }

    private void onCarModelPicked(SearchableListDialog dialog,
                                  Dialog dlg,
                                  String selected,
                                  View view) {
        dialog.dismiss();
        binding.etCarModel.setText(selected);
    }

    /**
     * Lists only the models that getSubBrands returns for the brand currently in the brand field.
     */
    private void showCarModelDialog(View view) {
        Log.d("CLICK", String.valueOf(new Date()));
        if (lastClickTime + 1000 > System.currentTimeMillis()) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (carCatalog == null) {
            return;
        }

        SearchableListDialog dialog = new SearchableListDialog(
                SelectCarModeActivity.this,
                R.style.dialogTransparent);
        dialog.setTitle("輸入車型號");
        dialog.setHint("輸入車型號");
        dialog.setItems(carCatalog.getSubBrands(binding.etCarBrand.getText().toString()));
        dialog.setOnConfirmListener((dlg, selected, v) -> onCarModelPicked(dialog, dlg, selected, v));
        dialog.show();
    }

    /**
     * One listener shared by every team button that addRadioOptions creates.
     */
    private final View.OnClickListener radioClickListener = v -> onRadioSelected(v);

    /**
     * Switching to taxi mode clears and disables both size radios and locks the colour field to 黃
     * at half opacity, matching how onCreate shows a saved taxi entry.
     */
    private void disableSeatAndColor(View view) {
        binding.smallCarRadio.setChecked(false);
        binding.largeCarRadio.setChecked(false);
        binding.smallCarRadio.setEnabled(false);
        binding.largeCarRadio.setEnabled(false);
        binding.etCarColor.setEnabled(false);
        binding.etCarColor.setAlpha(0.5f);
        binding.etCarColor.setText("黃");
    }

    /**
     * Leaving taxi mode re-enables the controls and empties the colour field, so a colour must be
     * entered again; the size radios stay unchecked.
     */
    private void enableSeatAndColor(View view) {
        binding.smallCarRadio.setEnabled(true);
        binding.largeCarRadio.setEnabled(true);
        binding.etCarColor.setEnabled(true);
        binding.etCarColor.setAlpha(1.0f);
        binding.etCarColor.setText("");
    }

    /**
     * Returns when any validation fails. Otherwise it sends the built info together with the
     * referral and the change-license flag, and SubmitCallback handles navigation or errors.
     */
    private void onSubmitClicked(View view) {
        if(!validateAll()) {
            return;
        }
        DriverInfo info = buildDriverInfo();
        new ExamUploadTask(this, info,
            this.recommendedInfo,
            this.isChangeLicense,
            new SubmitCallback(this)).execute();
    }

    /**
     * A non-empty helpUrl from preferences opens that page in WebViewActivity; otherwise the
     * dialog built in onCreate is shown.
     */
    private void onHelpClicked(View view) {
        String helpUrl = PrefStore.getString2(this, PrefStore.loginHelpPrefs, "helpUrl", "");
        if (helpUrl.length() != 0) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", helpUrl);
            startActivity(intent);
        } else {
            helpDialog.show();
        }
    }

    /**
     * Reuses the incoming intent so its other extras, such as the change-license flag and the
     * referral, go along, while the driver-info extra is replaced with the current form; finish
     * drops this screen from the back stack.
     */
    private void onUploadLicenseClicked(View view) {
        DriverInfo info = buildDriverInfo();
        Intent intent = getIntent();
        intent.setClass(this, UploadLicenseActivity.class);
        intent.putExtra("UPLOAD_DRIVER_INFO", info);
        startActivity(intent);
        finish();
    }

    /**
     * Any parse failure, including on empty text, returns defaultValue.
     */
    private int parseIntOrDefault(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Colours only the last asterisk red. For example, "Name *" has length 6, so start is 5 and
     * end is 6, and only the asterisk gets the span. Labels without an asterisk stay plain text.
     */
    private void markRequiredLabel(TextView textView) {
        String text = textView.getText().toString();
        if (text.length() == 0) return;
        if (!text.contains("*")) return;

        int start = text.lastIndexOf("*");
        int end = start + 1;

        SpannableStringBuilder builder = new SpannableStringBuilder();
        ForegroundColorSpan redForeground =
                new ForegroundColorSpan(ResourceUtils.getColor(this, R.color.NormalColorRed));
        builder.append(text);
        builder.setSpan(redForeground, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        textView.setText(builder);
    }

    /**
     * Closes the loading dialog only after all three loads have reported, so the last callback to
     * arrive does the dismissal.
     */
    private void dismissLoadingIfReady() {
        if (optionsLoaded && countiesLoaded && catalogLoaded)
            loadingDialog.dismiss();
    }

    /**
     * Builds state in a fixed order: intent extras, the loading dialog, the binding, widget values
     * from driverInfo, the listeners, and last the three loads, whose callbacks use the binding,
     * driverInfo and loadingDialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        isChangeLicense =
                intent.getBooleanExtra("UPLOAD_IS_CHANGE_LICENSE", false);
        driverInfo =
                (DriverInfo) intent.getSerializableExtra("UPLOAD_DRIVER_INFO");
        recommendedInfo =
                (DriverReferral)intent.getSerializableExtra("UPLOAD_RECOMMENDED_INFO");
        // A missing extra means the form starts from an empty DriverInfo, so later getters always
        // have an object to read.
        if (driverInfo == null) {
            driverInfo = new DriverInfo();
        }

        loadingDialog = DialogFactory.createLoadingDialog(this);

        binding = SetCarModeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String helpText = ResourceUtils.getStringById(
                SelectCarModeActivity.this, R.string.upload_license_activity_help_content);
        if (helpText.length() != 0) {
            String title = getString(R.string.help);
            helpDialog = MessageDialog.showMessage(
                    this, title, helpText);
        }

        markRequiredLabel(binding.tvName);
        binding.etName.setText(driverInfo.getSurname());

        markRequiredLabel(binding.tvIdNo);
        // An ID already on record is shown dimmed and locked; otherwise the field is editable and,
        // when driverInfo has no phone, is pre-filled from the stored pin10 preference.
        binding.etIdNo.setAlpha(driverInfo.hasPhone() ? 0.5f : 1.0f);
        binding.etIdNo.setEnabled(!driverInfo.hasPhone());
        String savedPhone = driverInfo.getPhone();
        String storedPin = PrefStore.getString2(this, PrefStore.recommenderPrefs, "pin10", "");
        String phone = savedPhone.isEmpty() ? storedPin : savedPhone;
        binding.etIdNo.setText(phone);

        markRequiredLabel(binding.dateTitleLabel);
        markRequiredLabel(binding.tvBirthday);
        // Once a birthday is set, all three parts are locked. The month is shown as getMonth() +
        // 1, which treats the stored value as 0-based.
        binding.etBirthdayYear.setAlpha(driverInfo.isBirthdaySet() ? 0.5f : 1.0f);
        binding.etBirthdayYear.setEnabled(!driverInfo.isBirthdaySet());
        binding.etBirthdayYear.setText((driverInfo.getBirthYear() == DriverInfo.UNSET)? "":String.valueOf(driverInfo.getBirthYear()));
        binding.etBirthdayMonth.setAlpha(driverInfo.isBirthdaySet() ? 0.5f : 1.0f);
        binding.etBirthdayMonth.setEnabled(!driverInfo.isBirthdaySet());
        binding.etBirthdayMonth.setText((driverInfo.getMonth() == DriverInfo.UNSET) ? "" : String.valueOf(driverInfo.getMonth() + 1));
        binding.etBirthdayDay.setAlpha(driverInfo.isBirthdaySet() ? 0.5f : 1.0f);
        binding.etBirthdayDay.setEnabled(!driverInfo.isBirthdaySet());
        binding.etBirthdayDay.setText((driverInfo.getDay() == DriverInfo.UNSET) ? "" : String.valueOf(driverInfo.getDay()));

        markRequiredLabel(binding.tvMeterType);
        binding.rbDiverse.setChecked(driverInfo.getStartHour() == DriverInfo.ZERO_COUNT);
        binding.rbTaxi.setChecked(driverInfo.getStartHour() == DriverInfo.FIRST_VALUE);

        markRequiredLabel(binding.carSizeLabel);
        // Taxi entries disable both size radios without checking either; for other entries the
        // saved level picks one.
        if (driverInfo.getStartHour() == DriverInfo.FIRST_VALUE) {
            binding.smallCarRadio.setEnabled(false);
            binding.largeCarRadio.setEnabled(false);
        } else {
            binding.smallCarRadio.setChecked(driverInfo.getLevel() == DriverInfo.ZERO_FLAG);
            binding.largeCarRadio.setChecked(driverInfo.getLevel() == DriverInfo.ONE_FLAG);
        }

        markRequiredLabel(binding.tvTeam);
        markRequiredLabel(binding.numbersLabel);
        binding.scoreEdit.setText((driverInfo.getScore() == DriverInfo.NO_SELECTION)? "":String.valueOf(driverInfo.getScore()));
        binding.ageEdit.setText((driverInfo.getAge() == DriverInfo.NO_SELECTION)? "":String.valueOf(driverInfo.getAge()));
        binding.etCarNo.setText(driverInfo.getCity());
        // Plate text is forced to upper case as it is typed.
        InputFilter[] all_caps = new InputFilter[] {new InputFilter.AllCaps()};
        binding.etCarNo.setFilters(all_caps);
        binding.etCarBrand.setText(driverInfo.getAddress());
        binding.etCarBrand.setOnClickListener(v -> showCarBrandDialog(v));
        markRequiredLabel(binding.tvCarNo);
        markRequiredLabel(binding.tvCarBrand);
        markRequiredLabel(binding.tvCarModel);
        binding.etCarModel.setText(driverInfo.getDistrict());
        binding.etCarModel.setOnClickListener(v -> showCarModelDialog(v));

        markRequiredLabel(binding.tvCarColor);
        // Taxi entries show a locked 黃; other entries show the saved colour, which is stored under
        // carModel.
        boolean disableBlackAndYellow = driverInfo.getStartHour() == DriverInfo.FIRST_VALUE;
        binding.etCarColor.setText(disableBlackAndYellow ? "黃" : driverInfo.getCarModel());
        binding.etCarColor.setEnabled(!disableBlackAndYellow);
        binding.etCarColor.setAlpha(disableBlackAndYellow ? 0.5f : 1.0f);
        String[] seatArray = new String[]{ "5人座", "6人座", "7人座", "8人座", "9人座" };
        seatAdapter = new ArrayAdapter(
                this,
                R.layout.utils_spinner_layout,
                seatArray);

        binding.spCarCapacity.setAdapter(seatAdapter);
        // Selection starts on the first row. The loop has no break, so the last row containing the
        // saved number wins; a saved "7" matches only "7人座", which is row 2.
        if (driverInfo.getCarColor().length() == 0) {
            binding.spCarCapacity.setSelection(0);
        } else {
            binding.spCarCapacity.setSelection(0);
            for (int i = 0; i < seatArray.length; i++) {
                if (seatArray[i].contains(driverInfo.getCarColor())) {
                    binding.spCarCapacity.setSelection(i);
                }
            }
        }

        // The two mode radios toggle the size and colour controls; the next button submits the
        // form.
        binding.rbTaxi.setOnClickListener(SelectCarModeActivity.this::disableSeatAndColor);
        binding.rbDiverse.setOnClickListener(SelectCarModeActivity.this::enableSeatAndColor);
        binding.tvNext.setOnClickListener(SelectCarModeActivity.this::onSubmitClicked);

        binding.titleBinding.helpText.setVisibility(View.VISIBLE);
        binding.titleBinding.helpText.setOnClickListener(SelectCarModeActivity.this::onHelpClicked);
        binding.titleBinding.backText.setOnClickListener(SelectCarModeActivity.this::onUploadLicenseClicked);

        AdBanner banner = new AdBanner(this, 5);
        banner.setStyle(3);
        binding.llSpb.addView(banner.getView());

        // Shown before the loads start, so dismissLoadingIfReady always has a visible dialog to
        // close.
        loadingDialog.show();

        loadServiceOptions();
        loadCounties();
        loadCarCatalog();

    }

    /**
     * The system back key does nothing here, so this screen is left through the title back text or
     * a successful submit.
     */
    @Override
    public void onBackPressed() {
        return;
    }
}
