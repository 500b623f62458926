package com.zalsalix.onedrv.onedrive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.UI.Login.SelectCarMode.SelectCarModeActivity;
import com.zalsalix.onedrv.onedrive.UI.Login.UploadLicenseActivity;
import com.zalsalix.onedrv.onedrive.UI.Login.WaitVerifyActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.common.ConfigLoader;
import app.common.PrefStore;
import backend.Backend;
import config.AppState;

/**
 * A new driver's registration: referral, three licence photos, the driver and car form, then the
 * waiting screen; each step through the screens as StartPage starts them, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationFlowTest {
    private static final String REG = "drvreg-api.dispatch.example";
    private static final String JOIN = "wallet-trail.dispatch.example";
    private static final String UPLOAD = "drvreg-api.taxi-service.example";

    private Backend backend;
    private AppStarter starter;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppStarter.resetProcessState();
        starter = new AppStarter();
        // FileProvider keeps the files folder it resolved first for the process; each test here
        // has a folder of its own.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        AppState.jsonPayload = "0900000001";
        PrefStore.putString(RuntimeEnvironment.getApplication(), PrefStore.dphPrefs, "UUID", "uuid-1");
    }

    /** The app's work ends with its test. */
    @After
    public void settle() {
        AppStarter.settle();
    }

    @Test
    public void newDriverGoesThroughReferralLicencesAndFormToWaiting() throws Exception {
        // A referral link's notification opens the start page with its page/param; the new
        // driver registers with a phone number and the start page hands them on.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        launch.putExtra("page", "upgradeResult");
        launch.putExtra("param", "{\"midRef\":\"D0002\",\"pakid\":\"P01\",\"pakfleetid\":\"F01\"}");
        Activity startPage = AppStarter.open(launch);
        startPage.findViewById(R.id.bt_sms_register).performClick();
        AppStarter.idle();
        AlertDialog phoneDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) phoneDialog.findViewById(R.id.editText)).setText("0900000001");
        phoneDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent referral = starter.awaitOwnActivity(20000);
        assertEquals(RecommendActivity.class.getName(), referral.getComponent().getClassName());
        RecommendActivity recommend = AppStarter.open(referral);
        View next = recommend.findViewById(R.id.bt_next);
        // An accepted referral locks the choice: the radio group goes away.
        waitFor(() -> recommend.findViewById(R.id.rg_recommend).getVisibility() == View.GONE);
        assertTrue(next.isEnabled());
        assertTrue(((RadioButton) recommend.findViewById(R.id.rb_has_recommender)).isChecked());
        assertTrue(backend.last(REG, "/DriverImg/CheckImg.ashx").body.contains("ephone=0900000001"));
        JSONObject pak = new JSONObject(backend.last(JOIN, "/api/v1/driver/join/chk-drv-pak").body);
        assertEquals("D0002", pak.getString("midRef"));
        assertEquals("A123456789", pak.getString("p10"));
        assertNotNull(backend.last(JOIN, "/api/v1/driver/join/chk-drv-ava-func"));
        next.performClick();

        // Three licence photos: the driver licence by camera, the other two from the gallery.
        Intent uploadIntent = starter.awaitOwnActivity(5000);
        assertEquals(UploadLicenseActivity.class.getName(), uploadIntent.getComponent().getClassName());
        UploadLicenseActivity upload = AppStarter.open(uploadIntent);
        View uploadNext = upload.findViewById(R.id.tv_next);
        assertFalse(uploadNext.isEnabled());
        shadowOf(upload.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        upload.findViewById(R.id.bt_upload_driver_license).performClick();
        clickDialogText("拍照");
        ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        writePicture(new File(upload.getFilesDir(), "temp.jpg"));
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        waitForStatus(upload, R.id.bt_upload_driver_license);
        pickFromGallery(upload, R.id.bt_upload_car_license);
        pickFromGallery(upload, R.id.bt_upload_taxi_license);
        long uploads = backend.requests().stream().filter(r -> r.host.equals(UPLOAD)).count();
        assertEquals(3, uploads);
        assertTrue(backend.last(UPLOAD, "/DriverImg/UploadImg.ashx").body.contains("0900000001"));
        assertTrue(uploadNext.isEnabled());
        uploadNext.performClick();

        // The driver and car form, filled from the licence record; the brand comes from its list.
        Intent formIntent = starter.awaitOwnActivity(5000);
        assertEquals(SelectCarModeActivity.class.getName(), formIntent.getComponent().getClassName());
        SelectCarModeActivity form = AppStarter.open(formIntent);
        ViewGroup teams = form.findViewById(R.id.fl_team);
        waitForLists();
        assertEquals("A123456789", ((TextView) form.findViewById(R.id.et_id_no)).getText().toString());
        teams.getChildAt(0).performClick();
        assertTrue(((RadioButton) teams.getChildAt(0)).isChecked());
        form.findViewById(R.id.et_car_brand).performClick();
        pickFromList(" A", "Brand A");
        // The two pickers open at most once a second.
        Thread.sleep(1000);
        form.findViewById(R.id.et_car_model).performClick();
        pickFromList("A1", "Model A1");
        form.findViewById(R.id.tv_next).performClick();
        Intent waiting = starter.awaitOwnActivity(20000);

        JSONObject exam = new JSONObject(backend.last(REG, "/123Driver/ExamineUpload").body);
        assertEquals("Driver One", exam.getString("Name"));
        assertEquals("A123456789", exam.getString("Pin10"));
        assertEquals("NORMAL", exam.getString("Class"));
        assertEquals("1980/05/07", exam.getString("Birthday"));
        assertEquals("2019/03", exam.getString("ProductDate"));
        assertEquals("Brand A", exam.getString("Brand"));
        assertEquals("Model A1", exam.getString("SubBrand"));
        assertEquals("黃", exam.getString("Color"));
        assertEquals("Fleet One", exam.getString("Team"));
        assertEquals("D0002", exam.getString("recommender"));
        assertEquals(WaitVerifyActivity.class.getName(), waiting.getComponent().getClassName());
    }

    @Test
    public void aRefusedReferralShowsTheServerMessageAndIsNotTaken() throws Exception {
        backend.answer(JOIN, "/api/v1/driver/join/chk-drv-pak",
                "{\"status\":\"OK\",\"canUsePak\":false,\"needP10\":false,\"msg\":\"推薦碼已失效\",\"refInfo\":{\"msg\":\"\"}}");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class);
        start.putExtra("FROM_START_PAGE", true);
        start.putExtra("page", "upgradeResult");
        start.putExtra("param", "{\"midRef\":\"D0009\",\"pakid\":\"P09\",\"pakfleetid\":\"F01\"}");
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class, start).setup().get();
        waitFor(() -> backend.last(JOIN, "/api/v1/driver/join/chk-drv-pak") != null && dialogShows("推薦碼已失效"));
        // The refused referral is not taken: the driver stays without a recommender and may
        // still choose again.
        assertTrue(((RadioButton) recommend.findViewById(R.id.rb_no_recommender)).isChecked());
        assertEquals(View.VISIBLE, recommend.findViewById(R.id.rg_recommend).getVisibility());
        recommend.findViewById(R.id.bt_next).performClick();
        Intent upload = starter.awaitOwnActivity(5000);
        app.registration.DriverReferral sent = (app.registration.DriverReferral) upload.getSerializableExtra("UPLOAD_RECOMMENDED_INFO");
        assertEquals("", sent.getRecommender());
    }

    @Test
    public void failedUploadLeavesTheRowRetryableAndNextDisabled() throws Exception {
        backend.answer(UPLOAD, "/DriverImg/UploadImg.ashx", "{\"msg\":\"FAIL\"}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadLicenseActivity.class);
        intent.putExtra("UPLOAD_LICENSE_STATE", new app.registration.LicenseStatus(false, true, true));
        UploadLicenseActivity upload = Robolectric.buildActivity(UploadLicenseActivity.class, intent).setup().get();
        TextView row = upload.findViewById(R.id.bt_upload_driver_license);
        // Licences already held count as done ("更改"); only the missing one blocks the button.
        assertEquals("更改", ((TextView) upload.findViewById(R.id.bt_upload_car_license)).getText().toString());
        pickFromGallery(upload, R.id.bt_upload_driver_license);
        assertEquals("上傳失敗", row.getText().toString());
        assertTrue(row.isClickable());
        assertFalse(upload.findViewById(R.id.tv_next).isEnabled());
    }

    @Test
    public void formWithMissingFieldsSendsNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCarModeActivity.class);
        SelectCarModeActivity form = Robolectric.buildActivity(SelectCarModeActivity.class, intent).setup().get();
        waitForLists();
        ((TextView) form.findViewById(R.id.et_id_no)).setText("a123456789");
        // the taxi type and the car size are two separate choices
        form.findViewById(R.id.rb_diverse).performClick();
        form.findViewById(R.id.rb_small_car).performClick();
        form.findViewById(R.id.tv_next).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, form.findViewById(R.id.tv_meter_type_err_msg).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.tv_car_size_err_msg).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_id_err_msg).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_team_type_err_msg).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_car_no_err_msg).getVisibility());
        assertNull(backend.last(REG, "/123Driver/ExamineUpload"));
    }

    @Test
    public void examAnswerWithAnErrorCodeKeepsTheForm() throws Exception {
        backend.answer(REG, "/123Driver/ExamineUpload",
                "{\"status\":\"NG\",\"code\":12,\"msg\":\"身分證號已註冊\",\"drvLicense\":\"Y\",\"profLicense\":\"Y\",\"carLicense\":\"Y\",\"isPassed\":\"N\",\"isUpdated\":\"N\"}");
        app.registration.DriverInfo info = new app.registration.DriverInfo();
        info.setSurname("Driver One");
        info.setPhone("A123456789");
        info.setBirthYear(1980);
        info.setMonth(5);
        info.setDay(7);
        info.setStartHour(app.registration.DriverInfo.FIRST_VALUE);
        info.setScore(2019);
        info.setAge(3);
        info.setCity("ABC-1234");
        info.setAddress("Brand A");
        info.setDistrict("Model A1");
        info.setRemark("Fleet Two");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCarModeActivity.class);
        intent.putExtra("UPLOAD_DRIVER_INFO", info);
        ActivityController<SelectCarModeActivity> controller = Robolectric.buildActivity(SelectCarModeActivity.class, intent).setup();
        SelectCarModeActivity form = controller.get();
        ViewGroup teams = form.findViewById(R.id.fl_team);
        waitForLists();
        // The saved team is checked again from the list.
        assertTrue(((RadioButton) teams.getChildAt(1)).isChecked());
        form.findViewById(R.id.tv_next).performClick();
        waitFor(() -> backend.last(REG, "/123Driver/ExamineUpload") != null && dialogShows("身分證號已註冊 (錯誤代碼:12)"));
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());
    }

    @Test
    public void theBrandFieldOfAFormWhoseBrandListFailedLeavesTheFormOpen() throws Exception {
        backend.answer("wallet.dispatch.example", "/api/v1/driver/join/car-brand-list", "<html>502</html>");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCarModeActivity.class);
        SelectCarModeActivity form = Robolectric.buildActivity(SelectCarModeActivity.class, intent).setup().get();
        waitForLists();
        form.findViewById(R.id.et_car_brand).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(form.isFinishing());
    }

    // >>>>> helpers <<<<<

    private void pickFromGallery(UploadLicenseActivity upload, int rowId) throws Exception {
        upload.findViewById(rowId).performClick();
        clickDialogText("相冊");
        ShadowActivity.IntentForResult gallery = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.getAction());
        File picture = new File(upload.getCacheDir(), "picked.jpg");
        writePicture(picture);
        shadowOf(upload).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitForStatus(upload, rowId);
    }

    /**
     * Types into the picker's search field, which lies above its list and leaves it the one row that
     * holds the typed text; taps that row and confirms it.
     */
    private static void pickFromList(String typed, String text) {
        Dialog picker = ShadowDialog.getLatestDialog();
        TextView search = picker.findViewById(R.id.edittext);
        androidx.recyclerview.widget.RecyclerView list = picker.findViewById(R.id.list_autocomplete);
        ShadowLooper.idleMainLooper();
        assertTrue(search.getHeight() > 0 && list.getTop() >= search.getBottom());
        search.setText(typed);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        View row = findText(list, text);
        assertNotNull("no row \"" + text + "\" in the list", row);
        assertTrue(row.getHeight() > 0);
        ((View) row.getParent()).performClick();
        assertEquals(text, search.getText().toString());
        picker.findViewById(R.id.tv_ok).performClick();
    }

    /** The form's loading dialog closes once the team, area and brand lists have all answered. */
    private static void waitForLists() {
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    /** Waits until the row has left "上傳中" (uploading). */
    private static void waitForStatus(UploadLicenseActivity upload, int rowId) {
        TextView row = upload.findViewById(rowId);
        waitFor(() -> !row.getText().toString().equals("上傳中") && !row.getText().toString().equals("未上傳"));
    }

    private static void writePicture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        }
    }

    private static void clickDialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
