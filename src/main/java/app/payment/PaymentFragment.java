package app.payment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import config.AppState;

import com.energyworldlimited.onetaxi.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;
import com.zalsalix.onedrv.onedrive.Utils.AsyncTask.UrlGetTask;
import app.download.AdItem;

import dialogs.LoginAdDialog2;
import dialogs.MessageDialog;
import dialogs.TripInfoDialog;

import app.ads.HelpPicTask;

import app.binding.CashPaymentMethodBinding;
import app.binding.PaymentCashQrcodeBinding;

import app.common.BackgroundStyles;
import app.common.CashButtonView;
import app.common.KeyboardUtils;
import app.common.PrefStore;
import app.common.ResourceUtils;

import app.fragments.MainActivityFragment;

import app.loadservice.QrCodeRequestTask;
import app.loadservice.QrPayAdapter;

import cashpay.PayButton;
import cashpay.PayOption;

import featureflag.Feature;
import featureflag.FeatureConfig;

import model.GeneratorItem;
import model.ServiceItem;
import model.TitleItem;

import protocol.CommandFactory;

import org.greenrobot.eventbus.EventBus;

import com.journeyapps.barcodescanner.BarcodeEncoder;

import payparse.PayResultParser;
import payresult.PayResult;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment flow screen that moves through five stages (cash entry, pay-method list, QR code,
 * diversified buttons, cash received) by setting stage and calling refreshStage(). It also
 * receives payment confirmations from LorriLinManager through onConfirm.
 */
public class PaymentFragment extends MainActivityFragment implements LorriLinManager.ConfirmListener {

    private View rootView;
    private LinearLayout mainContainer;
    private TextView titleView;
    private TextView nextButton;
    private TextView secondButton;
    private TextView hintView;
    private TextView helpButton;
    private final int gravityCenter = Gravity.CENTER;

    private TextView qrCodeButton;
    private TextView supportView;

    private View cashInputView;
    private TextView inputTitleView;
    private TextView inputInfoView;
    private EditText cashEditText;
    private TextView cashAddButton;
    private TextView cashMinusButton;
    private TextView warningView;
    private TextView minCashWarningView;
    private TextView minCashHelpView;
    private TextView alertView;
    private final int textSizeLarge = 24;


    private View noInfoView;
    private TextView noInfoContent;
    private TextView noInfoConfirm;


    private PaymentCashQrcodeBinding cashInputBinding;
    private CashPaymentMethodBinding payMethodBinding;

    private QrPayAdapter diversifiedAdapter;

    private LorriLinManager taskManager;

    /**
     * Stage codes used only by refreshStage(). Each value picks which page is shown in
     * mainContainer.
     */
    private final int stageCash = 0;
    private final int stageMultiPay = 1;
    private final int stageQr = 2;
    private final int stageDiversified = 3;
    private final int stageReceived = 4;

    /**
     * Starts at stageCash. The first refreshStage() call runs from the global layout listener in
     * onCreateView, so the cash entry page appears once the container has been measured.
     */
    int stage = stageCash;

    private int originMeterCash = 0;
    /**
     * cashBase is the starting amount for the step buttons, set from discountAmount in onCreate.
     * The shown amount is always cashBase - 5 * cashStep.
     */
    private int cashBase;
    private int cashStep;
    /**
     * Number of 5-unit steps that take cashBase down to zero or below, computed in onCreate.
     */
    private int maxCashStep;
    private int discountAmount = 0;
    private String discountMsg = "";
    private String infoMessage;

    private int maxCash;

    private boolean closeToRoot = false;

    private String qrUrl, payLogUrl;
    private String enterTitle, showTitle, amountText, qrMessage, diversifiedTitle;
    /**
     * Holds the text last confirmed in the cash field. It is substituted into URL templates as
     * %%enter%% and shown on later pages.
     */
    String enteredAmount = "";
    private String cashAlertText;

    /**
     * Set in showQrPage from the filled qrUrl template. The browser and share buttons on the
     * diversified page read it, so it stays empty until the QR page has been shown once.
     */
    String payUrl = "";

    /**
     * Starts at 600 and is replaced by the measured container width before the first page is
     * drawn.
     */
    int qrSize = 600;
    private boolean hasPayLog = false;
    private PayOption firstPayItem;
    /**
     * payMethods, diversifiedItems and qrItems are raw lists. Their element types follow from the
     * casts where they are read (PayButton, ServiceItem).
     */
    private ArrayList payMethods = new ArrayList();
    private ArrayList diversifiedItems = new ArrayList();
    private View cashDiversifiedView;

    MainActivity mainActivity;
    private ArrayList qrItems = new ArrayList();
    private LinearLayout diversifiedRoot;
    private TextView backButton;

    /**
     * Runs when the next button is pressed on the cash page. It captures the amount and detaches
     * the watcher, so later programmatic text changes do not restyle the button.
     */
    TextView.OnClickListener onConfirmClick = new TextView.OnClickListener() {

        @Override
        public void onClick(View v) {
            enteredAmount = cashEditText.getText().toString();
            app.common.KeyboardUtils.hideKeyboard(mainActivity, cashEditText.getWindowToken());
            // showCashInputPage adds the watcher again each time it runs. Removing it here keeps
            // it from being registered twice when the user comes back to this page.
            cashEditText.removeTextChangedListener(amountWatcher);

            // hasPayLog is true whenever a qrUrl is configured. In that case the flow goes to the
            // pay-method list and logs the amount. Otherwise it goes straight to the cash-received
            // page.
            if (hasPayLog) {
                stage = stageMultiPay;
                refreshStage();

                // The request is fired on its own single-thread executor and its result is not
                // read here.
                String url = fillTemplate(PaymentFragment.this.payLogUrl);
                UrlGetTask urlGetTask = new UrlGetTask(url);
                urlGetTask.executeOnExecutor(Executors.newSingleThreadExecutor());

                // A cash payment is requested only when there is a non-empty task id, so the log
                // call above is still sent without one.
                if (AppState.lorriLinId != null && AppState.lorriLinId.length() != 0) {
                    LorriLinManager taskManager = PaymentFragment.this.taskManager;
                    PaymentFragment paymentFragment = PaymentFragment.this;

                    taskManager.requestCashPayment(paymentFragment.enteredAmount, paymentFragment.originMeterCash, paymentFragment.discountAmount);
                }

                return;
            }
            stage = stageReceived;
            refreshStage();
        }
    };


    /**
     * Validates the cash field on every edit and enables or disables the next button to match.
     */
    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            cashEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            cashEditText.setHint("");

            String value = s.toString();
            // An empty field disables next and brings back the placeholder hint.
            if (value.equals("")) {
                nextButton.setAlpha(0.2f);
                nextButton.setEnabled(false);
                cashEditText.setHint("輸入金額記帳與產生QR碼");
                cashEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }
            else if(AppState.heartbeatSeconds==0&&s.length() == 1&&s.charAt(0)=='0' ){
                nextButton.setAlpha(1.0f);
                nextButton.setEnabled(true);

                BackgroundStyles.styleTextView(mainActivity, cashEditText, "#F2F2F2", "#F2F2F2", "#000000", gravityCenter, 30);
                warningView.setVisibility(View.GONE);


                return;

            }

            else if (s.charAt(0) == '0' && !AppState.isEventActive()) {
                s.delete(0, 1);
            }
            else {
                // Integer.valueOf throws on text that is not all digits or is too large for an
                // int. The field is therefore expected to hold digits only.
                int amount = Integer.valueOf(s.toString());

                // Amounts above maxCash (9999) get a red border and the warning, and next is
                // disabled.
                if (amount > maxCash) {
                    nextButton.setAlpha(0.2f);
                    nextButton.setEnabled(false);
                    BackgroundStyles.styleTextView(mainActivity, cashEditText, "#F2F2F2", "#FF0000", "#000000", gravityCenter, 30);
                    warningView.setVisibility(View.VISIBLE);

                } else if (amount < AppState.heartbeatSeconds  && !AppState.isEventActive()) {
                    nextButton.setAlpha(0.2f);
                    nextButton.setEnabled(false);
                    BackgroundStyles.styleTextView(mainActivity, cashEditText, "#F2F2F2", "#F2F2F2", "#000000", gravityCenter, 30);
                    warningView.setVisibility(View.GONE);

                }
                else {
                    nextButton.setAlpha(1.0f);
                    nextButton.setEnabled(true);

                    BackgroundStyles.styleTextView(mainActivity, cashEditText, "#F2F2F2", "#F2F2F2", "#000000", gravityCenter, 30);
                    warningView.setVisibility(View.GONE);

                }
            }
        }
    };

    /**
     * Substitutes the %%...%% placeholders in a configured URL with session values and the entered
     * amount. replaceAll treats the first argument as a regex, and '$' or '\' in a replacement
     * value would be read as a group reference. Placeholders missing from the template are simply
     * left untouched.
     */
    private String fillTemplate(String urlTemplate) {
        String filledUrl = urlTemplate;

        filledUrl = filledUrl.replaceAll("%%mvpn%%", AppState.queryText);
        filledUrl = filledUrl.replaceAll("%%mid%%", AppState.ipAddress);
        filledUrl = filledUrl.replaceAll("%%enter%%", enteredAmount);
        filledUrl = filledUrl.replaceAll("%%dphwid%%", AppState.serialNo);
        filledUrl = filledUrl.replaceAll("%%open_target%%", "1");
        filledUrl = filledUrl.replaceAll("%%drv_role%%", AppState.gatewayAddress);
        filledUrl = filledUrl.replaceAll("%%pin10%%", AppState.region);
        filledUrl = filledUrl.replaceAll("%%pin12%%", AppState.sourceName);
        filledUrl = filledUrl.replaceAll("%%app_id%%", "173driver");
        filledUrl = filledUrl.replaceAll("%%os_type%%", "android");
        filledUrl = filledUrl.replaceAll("%%virtualOpenTarget%%", "");
        filledUrl = filledUrl.replaceAll("%%virtualAppId%%", "");

        return filledUrl;
    }

    /**
     * Rebuilds the diversified button list from diversifiedItems on every visit. diversifiedRoot
     * is cleared first so buttons are not duplicated.
     */
    private void showDiversifiedPage() {
        mainContainer.removeAllViews();
        setupTHemeHolders();

        mainContainer.addView(cashDiversifiedView);
        titleView.setText(diversifiedTitle);

        DisplayMetrics dm = mainActivity.getResources().getDisplayMetrics();

        diversifiedRoot.removeAllViews();

        for (int i = 0; i < diversifiedItems.size(); i++) {
            PayButton payButton = (PayButton) diversifiedItems.get(i);

            CashButtonView buttonView = new CashButtonView(mainActivity, payButton);
            diversifiedRoot.addView(buttonView.view);


            buttonView.buttonView.setOnClickListener(createItemClickListener(payButton));

            BackgroundStyles.styleTextButtonHex(mainActivity, buttonView.buttonView, payButton.btBgColor, payButton.btTextColor, gravityCenter, textSizeLarge, payButton.btText);

            // Add separator line except after last
            if (i != diversifiedItems.size() - 1) {
                View separator = new View(mainActivity);
                LinearLayout.LayoutParams sepLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (10 * dm.density));

                sepLp.setMargins(0, (int) (20 * dm.density), 0, (int) (20 * dm.density));
                separator.setLayoutParams(sepLp);

                String lineColor = "#E5E5E5";
                separator.setBackgroundColor(Color.parseColor(lineColor));

                diversifiedRoot.addView(separator);
            }

        }

        // Night-style arrow when debugMode is set. The back arrow returns to the QR page.
        int iconRes = AppState.debugMode ? R.drawable.icon_left_arrow_night : R.drawable.icon_left_arrow;
        backButton.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0,0, 0);

        backButton.setOnClickListener(view -> goToQr(view));

    }

    private View.OnClickListener createItemClickListener(PayButton payButton) {
        return view -> handleItemAction(payButton, view);
    }


    /**
     * Title and help text are white in debugMode and black otherwise.
     */
    private void setupTHemeHolders() {
        int titleColor =  Color.parseColor(AppState.debugMode?"#FFFFFF":"#000000");
        titleView.setTextColor(titleColor);

        int helpTextColor =  Color.parseColor(AppState.debugMode?"#FFFFFF":"#000000");
        helpButton.setTextColor(helpTextColor);
    }

    /**
     * The help button stays hidden unless the yes flag is set. When it is set, it becomes a blue
     * trip-details link.
     */
    private void setupHelpButton() {
        helpButton.setVisibility(View.INVISIBLE);
        if(AppState.isYesFlagSet()){
            helpButton.setText("查行程");
            helpButton.setVisibility(View.VISIBLE);
            int helpTextColor =  Color.parseColor("#007AFF");
            helpButton.setTextColor(helpTextColor);
            helpButton.setOnClickListener(view -> showTripDetails(view));

        }
    }

    private void inflateDiversifiedView() {
        cashDiversifiedView = View.inflate(mainActivity, R.layout.utils_payment_cash_diversified, null);
        cashDiversifiedView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        diversifiedRoot = cashDiversifiedView.findViewById(R.id.ll_root);
    }


    /**
     * Inflates the cash entry layout once and keeps its child views. showCashInputPage reuses them
     * on every visit.
     */
    private void inflateCashInput() {
        cashInputView = View.inflate(mainActivity, R.layout.utils_payment_input_cash, null);
        cashInputView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        float density = mainActivity.getResources().getDisplayMetrics().density;

        LinearLayout llRoot = (LinearLayout) cashInputView.findViewById(R.id.ll_root);
        // Right padding of 10dp, scaled by screen density. For example, density 2.0 gives 20px.
        final int margin = (int) (10 * density);
        llRoot.setPadding(0, 0, margin, 0);

        inputInfoView = (TextView) cashInputView.findViewById(R.id.tv_payment_input_info);

        cashAddButton = (TextView) cashInputView.findViewById(R.id.tv_cash_add);
        cashMinusButton = (TextView) cashInputView.findViewById(R.id.tv_cash_minus);

        inputTitleView = (TextView) cashInputView.findViewById(R.id.tv_payment_input_title);
        cashEditText = (EditText) cashInputView.findViewById(R.id.et_payment_input_cash);
        warningView = (TextView) cashInputView.findViewById(R.id.tv_warning);
        minCashWarningView = (TextView) cashInputView.findViewById(R.id.tv_min_cash_warning);
        minCashHelpView = (TextView) cashInputView.findViewById(R.id.tv_min_cash_help);
        alertView = (TextView) cashInputView.findViewById(R.id.tv_alert);

        // hintView comes from the root layout, so this must run after onCreateView has looked it
        // up.
        hintView.setTextColor(Color.parseColor("#FF0000"));
        String s = "按下一步，收現金或QR掃碼付款";
        hintView.setText(s);
    }


    private void inflateNoInfo() {
        noInfoView = View.inflate(mainActivity, R.layout.utils_payment_cash_no_info, null);

        noInfoContent = (TextView) noInfoView.findViewById(R.id.tv_content);
        noInfoConfirm = (TextView) noInfoView.findViewById(R.id.tv_confirm);

        BackgroundStyles.styleTextButtonHex(mainActivity, noInfoConfirm, "#007AFF", "#FFFFFF", gravityCenter, textSizeLarge, "司機完成現金收款");
    }

    /**
     * Builds one button from a JSON pay option. getString and getInt throw if title, action, type
     * or show_mode is missing, and loadPayMethods catches that, which skips the remaining options.
     */
    private void addPayMethodButton(JSONObject payOption) throws JSONException {
        String title = payOption.getString("title");
        String action = payOption.getString("action");
        String type = payOption.getString("type");
        int showMode = payOption.getInt("show_mode");

        TextView tv = new TextView(mainActivity);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);

        // The margin is set on the params object after setLayoutParams. This still takes effect
        // because the view holds that same object.
        layoutParams.setMargins(0, 100, 0, 0);
        BackgroundStyles.setFullRoundedStrokeBackground(tv, ResourceUtils.getColor(mainActivity, R.color.PayBlueViewStroke), 6, ResourceUtils.getColor(mainActivity, R.color.PaySkyViewBg));
        tv.setTextColor(ResourceUtils.getColor(mainActivity, R.color.PayBlueViewStroke));
        tv.setText(title);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        tv.setPadding(0,40,0,40);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setGravity(Gravity.CENTER);

        tv.setOnClickListener(view -> handleButtonAction(type, action, view));

        // Options with show_mode 1 are hidden only when an order exists and it does not allow
        // extra pay methods.
        if (showMode == 1 && AppState.driverInfo != null && !AppState.driverInfo.enabled)
            tv.setVisibility(View.GONE);

        payMethodBinding.payMethodLayout.addView(tv);

    }

    private void loadPayMethods() {
        payMethodBinding = CashPaymentMethodBinding.inflate(LayoutInflater.from(mainActivity), null, false);

        try {
            // A missing preference yields "[]", so no buttons are added.
            JSONArray payMethodList = new JSONArray(PrefStore.getString2(mainActivity, PrefStore.cashPayPrefs, "payMethodList", "[]"));
            for (int i = 0; i < payMethodList.length(); i++) {
                JSONObject payOption = payMethodList.getJSONObject(i);
                addPayMethodButton(payOption);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the QR page and its grid of QR generators. The grid uses three columns, and title
     * rows span the full width.
     */
    private void setupQrList() {
        cashInputBinding = PaymentCashQrcodeBinding.inflate(LayoutInflater.from(mainActivity), null, false);

        cashInputBinding.tvQrcodeAlert.setText(PrefStore.getString2(mainActivity, PrefStore.dphPrefs, "cashPayInputAlert", ""));
        BackgroundStyles.setViewBackground(mainActivity, cashInputBinding.llQrcodeToken, "#E5E5E5", "#FFFFFF", 0);

        cashInputBinding.tvQrcodeMsg.setText("請乘客用叫車APP掃碼，或用手機照相機掃碼。或改用下列方式");
        cashInputBinding.tvQrcodeMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        cashInputBinding.tvQrcodeMsg.setTextColor(ResourceUtils.getColor(mainActivity, R.color.black));
        cashInputBinding.tvQrcodeButton.setVisibility(android.view.View.GONE);

        if (!FeatureConfig.isEnabled(Feature.SHOW_DPH_PAY_QR_LIST)) {
            cashInputBinding.tvQrcodeMsg.setText("請乘客用叫車APP掃碼，或用手機照相機掃碼。");
            cashInputBinding.recyclerViewQrcodeList.setVisibility(android.view.View.GONE);
        }

        int columnCount = 3;
        GridLayoutManager layoutManager = new GridLayoutManager(mainActivity, columnCount);

        cashInputBinding.recyclerViewQrcodeList.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Casts every qrItems entry to ServiceItem, so TitleItem entries must be
                // ServiceItem subtypes with type "title".
                ServiceItem si = (ServiceItem) qrItems.get(position);
                if (si.type.equals("title"))
                    return 3;
                return 1;
            }
        });

        cashInputBinding.recyclerViewQrcodeList.setHasFixedSize(true);


        diversifiedAdapter = new QrPayAdapter(this, qrItems) {

        };

        // The adapter gets the amount here and again in showQrPage. At this point enteredAmount is
        // still empty.
        diversifiedAdapter.setAmount(enteredAmount);
        diversifiedAdapter.setListener((item, amount) -> onQrItemSelected(item, amount));

        cashInputBinding.recyclerViewQrcodeList.setAdapter(diversifiedAdapter);

    }

    /**
     * Reads all payment configuration from preferences. Missing keys fall back to empty strings or
     * empty JSON arrays.
     */
    private void loadConfig() {
        payMethods.clear();

        qrUrl = PrefStore.getString2(mainActivity, PrefStore.cashPayPrefs, "qrUrl", "");
        payLogUrl = PrefStore.getString2(mainActivity, PrefStore.cashPayPrefs, "payLogUrl", "");

        enterTitle = PrefStore.getString2(mainActivity, PrefStore.cashPayPrefs, "enterTitle", "");
        showTitle = PrefStore.getString2(mainActivity, PrefStore.cashPayPrefs, "showTitle", "");
        amountText = PrefStore.getString2(mainActivity, PrefStore.cashPayPrefs, "ver2_amountText", "");
        qrMessage = PrefStore.getString2(mainActivity, PrefStore.cashPayPrefs, "ver2_qrMessage", "");
        diversifiedTitle = PrefStore.getString2(mainActivity, PrefStore.cashPayPrefs, "diversifiedTitle", "");
        cashAlertText = PrefStore.getString2(mainActivity, PrefStore.dphPrefs, "cashPayInputAlert", "主動給乘客車錶收據，免被投訴。");
        // Upper limit enforced by the amount watcher.
        maxCash = 9999;

        try {
            ArrayList<PayOption> payListItems = new ArrayList<>();

            JSONArray payMethodList = new JSONArray(PrefStore.getString2(mainActivity, PrefStore.cashPayPrefs, "ver2_pay_list", "[]"));

            for (int i = 0; i < payMethodList.length(); i++) {
                String item = payMethodList.getString(i);
                PayOption payListItem = new PayOption(item);
                payListItems.add(payListItem);
            }

            // With no configured pay-list entries, an empty-object item is used so firstPayItem is
            // never null after loading.
            if (payListItems.size() > 0)
                firstPayItem = payListItems.get(0);
            else
                firstPayItem = new PayOption("{}");

            JSONArray payButtonList = new JSONArray(PrefStore.getString2(mainActivity, PrefStore.cashPayPrefs, "DiversifiedPayList", "[]"));

            for (int i = 0; i < payButtonList.length(); i++) {
                String item = payButtonList.getString(i);
                PayButton payButton = new PayButton(item);
                // diversifiedItems is not cleared here, unlike payMethods, so each call appends
                // more buttons.
                diversifiedItems.add(payButton);
            }

            JSONArray qrCodeTypes = new JSONArray(PrefStore.getString2(mainActivity, PrefStore.cashPayPrefs, "ver2_qrList", "[]"));
            // The QR list always starts with a title row, even when no generator types match.
            qrItems.add(new TitleItem("收款QR碼"));

            for (int i = 0; i < qrCodeTypes.length(); i++) {
                // Unknown type codes give null from the map and are skipped.
                ServiceItem si = (ServiceItem) AppState.itemStore.getItemMap().get(qrCodeTypes.get(i));
                if (si != null)
                    qrItems.add(si);
            }

            if (AppState.itemStore.getItem("sign") != null) {
                qrItems.add(new TitleItem("其他"));
                qrItems.add(AppState.itemStore.getItem("sign"));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a diversified-page button by its type. Unknown types do nothing.
     */
    private void handleItemAction(PayButton payButton, View view) {
        if (payButton.type.equals("pay_browser")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri contentUrl = Uri.parse(payUrl);
            intent.setData(contentUrl);
            mainActivity.startActivity(intent);
        } else if (payButton.type.equals("share_link")) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, payUrl);
            shareIntent.setType("text/plain");
            // Opens the share sheet and also copies the link, so the driver can paste it even if
            // sharing is cancelled.
            startActivity(Intent.createChooser(shareIntent, ""));
            ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", payUrl);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(mainActivity, "連結已複製", Toast.LENGTH_LONG).show();
        } else if (payButton.type.equals("close")) {
            // Handle close action
            taskManager.finishPayment();
            taskManager.clearPayment();
            String url = fillTemplate(payLogUrl);
            UrlGetTask urlGetTask = new UrlGetTask(url);
            urlGetTask.executeOnExecutor(Executors.newSingleThreadExecutor());

            mainActivity.popFragment();

            taskManager.resetState();

        }
    }

    /**
     * Dispatches a pay-method button. "Ad" shows the action URL in an ad dialog, "page" switches
     * stage or finishes, and "API" calls the filled action URL.
     */
    private void handleButtonAction(String type, String action, View view) {
        if (type.equals("Ad")) {

            ArrayList<AdItem> adItem = new ArrayList<>();
            adItem.add(new AdItem("", action, ""));
            LoginAdDialog2.createLoginAdDialog(mainActivity, adItem).show();

        } else if (type.equals("page")) {

            if (action.equals("qrPage")) {
                stage = stageQr;
                refreshStage();

            } else if (action.equals("finish")) {
                taskManager.finishPayment();
                taskManager.clearPayment();
                String url = fillTemplate(payLogUrl);
                UrlGetTask urlGetTask = new UrlGetTask(url);
                urlGetTask.executeOnExecutor(Executors.newSingleThreadExecutor());
                mainActivity.hideDialog();
                taskManager.resetState();
            } else if (action.equals("next")) {
                stage = stageDiversified;
                refreshStage();
            }

        } else if (type.equals("API")) {

            String url = fillTemplate(action);

            UrlGetTask urlGetTask = new UrlGetTask(url);
            urlGetTask.executeOnExecutor(Executors.newSingleThreadExecutor());
            // Skips the dialog when the activity is closing, because showing it would fail with no
            // window.
            if (!mainActivity.isFinishing())
                MessageDialog.showWithButton(mainActivity, "提示", "請求已送出", "了解").show();
        }
    }

    /**
     * Requests a QR code for the chosen generator. PaymentQrCallback shows the resulting image.
     */
    private void onQrItemSelected(GeneratorItem genItem, String enteredAmount) {
        QrCodeRequestTask task = new QrCodeRequestTask(mainActivity, genItem.apiQrGen,
                enteredAmount, genItem.code, new PaymentQrCallback(this));

        task.execute();
    }

    private void onSupportClick(View view) {
        HelpPicTask task = new HelpPicTask(new HelpListCallback(this));
        task.executeOnExecutor(Executors.newSingleThreadExecutor());

    }

    private static void doNothing() {

    }

    /**
     * State "1" means success and closes the host dialog. Any other state shows the message as a
     * failure.
     */
    private void onPayResult(String state, String msg) {
        if (state.equals("1")) {
            MessageDialog.showDoneWithAction(mainActivity, "收款成功", msg, () -> doNothing()).show();
            mainActivity.hideDialog();

        } else {
            MessageDialog.showDone(mainActivity, "收款失敗", msg).show();

        }
    }

    private void goToQr(View view) {
        stage = stageQr;
        refreshStage();
    }

    private void showTripDetails(View view) {
        TripInfoDialog.showTripDialog(
                mainActivity,
                AppState.tripSessionState.getRoutePoints(),
                AppState.userName,
                AppState.queueName

        ).show();
    }

    /**
     * Goes one step back toward cashBase. At step 0 the amount equals cashBase and this control is
     * disabled. This method is wired to cashAddButton in showCashInputPage.
     */
    private void decrementCash(View view) {
        if (cashStep == 0)
            return;
        cashStep--;
        cashMinusButton.setEnabled(true);
        cashMinusButton.setAlpha(1.0f);

        // Example: cashBase 23 and cashStep 2 give 13.
        int amount = cashBase - 5 * cashStep;
        cashEditText.setText(String.valueOf(amount));

        if (cashStep == 0) {
            cashAddButton.setEnabled(false);
            cashAddButton.setAlpha(0.2f);
        }
    }

    /**
     * Moves one 5-unit step further down, up to maxCashStep. This method is wired to
     * cashMinusButton.
     */
    private void incrementCash(View view) {
        if (cashStep == maxCashStep)
            return;
        cashStep++;
        cashAddButton.setEnabled(true);
        cashAddButton.setAlpha(1.0f);

        int amount = cashBase - 5 * cashStep;
        // The last step can overshoot. For example, 23 with 5 steps gives -2, which is shown as 0.
        cashEditText.setText(String.valueOf(Math.max(amount, 0)));

        if (cashStep == maxCashStep) {
            cashMinusButton.setEnabled(false);
            cashMinusButton.setAlpha(0.2f);
        }
    }

    /**
     * closeToRoot comes from the fragment arguments. When it is set, the whole dialog is closed
     * instead of only this fragment.
     */
    private void onCloseClick(View view) {
        if (closeToRoot)
            mainActivity.hideDialog();
        else
            mainActivity.popFragment();
    }

    private void goToCashInput(View view) {
        stage = stageCash;
        refreshStage();
    }

    private void finishCash(View view) {
        taskManager.finishPayment();
        mainActivity.popFragment();
    }

    /**
     * Back from the pay-method list returns to cash entry.
     */
    private void goToMultiPay(View view) {
        stage = stageCash;
        refreshStage();
    }

    /**
     * Back from the QR page returns to the pay-method list.
     */
    private void goToQrPage(View view) {
        stage = stageMultiPay;
        refreshStage();
    }

    /**
     * Shows the cash entry page. It prefills discountAmount and sets up the step buttons when the
     * amount is fixed or the user is a driver.
     */
    private void showCashInputPage() {
        mainContainer.removeAllViews();
        setupTHemeHolders();

        BackgroundStyles.styleTextButtonHex(mainActivity, cashEditText, "#F2F2F2", "#000000", gravityCenter, 30, "");

        titleView.setText(enterTitle);
        inputInfoView.setVisibility(View.VISIBLE);

        String infoContent = infoMessage;
        // payNote must not be null, and driverInfo must be set, before this page is shown.
        if (AppState.driverInfo.torteVio.length() != 0)
            infoContent += "\n\n" + AppState.driverInfo.torteVio;
        if (discountMsg.length() != 0)
            infoContent += "\n\n" + discountMsg;
        inputInfoView.setText(infoContent);
        alertView.setVisibility(View.GONE);

        int inputTitleTextColor = Color.parseColor(AppState.debugMode?"#FFFFFF":"#000000");
        inputTitleView.setTextColor(inputTitleTextColor);

        int infoTextColor =  Color.parseColor(AppState.debugMode?"#FFFFFF":"#000000");
        inputInfoView.setTextColor(infoTextColor);

        minCashWarningView.setText(AppState.userLabel.replaceAll("%%min%%",String.valueOf(AppState.heartbeatSeconds)));
        minCashHelpView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);

        mainContainer.addView(cashInputView);
        // discountAmount is always at least 0 unless the arguments carried a negative value, so
        // the prefill branch is the usual one.
        if (discountAmount >= 0) {
            cashEditText.setText(String.valueOf(discountAmount));
            nextButton.setEnabled(true);
            nextButton.setAlpha(1.0f);

        } else {
            cashEditText.setText("");
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.2f);
        }

        // Fixed-amount orders, or the driver role, lock the text field and allow changes only in
        // 5-unit steps.
        if ("Y".equals(AppState.driverInfo.fareLock) || AppState.isRoleCode10()) {

            cashEditText.setEnabled(false);
            cashEditText.setAlpha(0.8f);

            cashAddButton.setVisibility(View.VISIBLE);
            cashMinusButton.setVisibility(View.VISIBLE);

            cashAddButton.setOnClickListener(view->decrementCash(view));
            cashMinusButton.setOnClickListener(view->incrementCash(view));

            cashAddButton.setAlpha(0.2f);
            cashAddButton.setEnabled(false);

            BackgroundStyles.setScaledRoundedBackground(cashAddButton, R.color.Transparent, 6, R.color.PrimaryTextColor, 10);
            BackgroundStyles.setScaledRoundedBackground(cashMinusButton, R.color.Transparent, 6, R.color.PrimaryTextColor, 10);

        } else {
            cashEditText.setEnabled(true);
            cashEditText.setAlpha(1.0f);
        }
        // Attached after setText so the prefill does not go through the watcher. Later edits do.
        cashEditText.addTextChangedListener(amountWatcher);
        cashEditText.requestFocus();

        backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_x, 0,0, 0);
        backButton.setOnClickListener(view->onCloseClick(view));

        BackgroundStyles.styleTextButton(mainActivity, nextButton, 3, gravityCenter, 24, "下一步");
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(onConfirmClick);

        setupInputThemeHolders();

        setupHelpButton();

        KeyboardUtils.showKeyboard(mainActivity, cashEditText);
    }

    private void setupInputThemeHolders() {

        inputTitleView.setTextColor(ResourceUtils.getColor(mainActivity, R.color.NormalTextColor));
        cashEditText.setTextColor(ResourceUtils.getColor(mainActivity, R.color.black));

        int hintColor = Color.parseColor(AppState.debugMode?"#A4A4A4":"#D4D4D4");
        cashEditText.setHintTextColor(hintColor);
    }

    /**
     * Cash-only ending, used when no qrUrl is configured. Confirming finishes the payment and
     * closes the screen.
     */
    private void showCashReceived() {
        String msg = "收款現金" + enteredAmount + "元\n\n已收現金，直接完成收款。";
        noInfoContent.setText(msg);
        noInfoConfirm.setOnClickListener(view->finishCash(view));

        mainContainer.removeAllViews();
        setupTHemeHolders();
        mainContainer.addView(noInfoView);
        int infoTextColor =  Color.parseColor(AppState.debugMode?"#FFFFFF":"#000000");
        noInfoContent.setTextColor(infoTextColor);

        backButton.setOnClickListener(view->goToCashInput(view));

        nextButton.setVisibility(View.GONE);
    }

    private void showMultiPayPage() {
        this.mainContainer.removeAllViews();
        this.mainContainer.addView(payMethodBinding.getRootView());
        this.titleView.setText("多種支付選擇");


        payMethodBinding.meterReceiptText.setText(cashAlertText);

        if(!AppState.isYesFlagSet() && (FeatureConfig.isEnabled(Feature.SHOW_DPH_PAY_RECEIPT) ))
            payMethodBinding.meterReceiptText.setVisibility(View.VISIBLE);
        else
            payMethodBinding.meterReceiptText.setVisibility(View.GONE);

        String amountMessage = amountText.replaceAll("%%amount%%", enteredAmount);
        payMethodBinding.paymentAmountText.setText(amountMessage);

        backButton.setOnClickListener(view->goToMultiPay(view));
        nextButton.setVisibility(View.GONE);
    }

    /**
     * Shows the QR page. It rebuilds payUrl from the qrUrl template with the current amount, so
     * the code always matches the confirmed amount.
     */
    private void showQrPage() {
        this.mainContainer.removeAllViews();
        this.setupTHemeHolders();
        this.titleView.setText(this.showTitle);

        cashInputBinding.tvQrcodeAlert.setVisibility(AppState.driverInfo.hideQrAlert ? View.GONE : View.VISIBLE);

        this.mainContainer.addView(cashInputBinding.getRoot());

        String qrAmountMessage = this.amountText.replaceAll("%%amount%%", this.enteredAmount);
        cashInputBinding.tvQrcodeAmount.setText(qrAmountMessage);
        int qrAmountColor =  Color.parseColor(AppState.debugMode?"#FFFFFF":"#000000");
        cashInputBinding.tvQrcodeAmount.setTextColor(qrAmountColor);


        cashInputBinding.tvQrcodeButton.setText(this.qrMessage);
        int qrMsgColor =  Color.parseColor(AppState.debugMode?"#FFFFFF":"#000000");
        cashInputBinding.tvQrcodeButton.setTextColor(qrMsgColor);

        this.nextButton.setVisibility(View.GONE);
        this.backButton.setCompoundDrawablesWithIntrinsicBounds(
                (AppState.debugMode?R.drawable.icon_left_arrow_night:R.drawable.icon_left_arrow),
                0, 0, 0
        );
        this.backButton.setOnClickListener(view -> goToQrPage(view));

        try {
            BarcodeEncoder qrCodeWriter = new BarcodeEncoder();
            this.payUrl = fillTemplate(this.qrUrl);
            // Half the container width minus 25. For example, width 600 gives 275px.
            int qrSize = this.qrSize / 2 - 25;
            Bitmap bitmap = qrCodeWriter.encodeBitmap(this.payUrl, BarcodeFormat.QR_CODE, qrSize, qrSize);
            this.cashInputBinding.ivQrcodeToken.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }

        this.diversifiedAdapter.setAmount(this.enteredAmount);
    }


    /**
     * Hides the help, hint and content views, then draws the page for the current stage. Unknown
     * stage values leave the container empty.
     */
    private void refreshStage() {
        helpButton.setVisibility(View.INVISIBLE);
        helpButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        hintView.setVisibility(View.GONE);
        mainContainer.removeAllViews();

        if (stage == stageCash) {
            showCashInputPage();
        } else if (stage == stageMultiPay) {
            showMultiPayPage();
        } else if (stage == stageQr) {
            showQrPage();
        } else if (stage == stageDiversified) {
            showDiversifiedPage();

        } else if (stage == stageReceived) {
            showCashReceived();

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mainActivity = (MainActivity) context;
        taskManager = mainActivity.getTaskManager();

        if (taskManager != null)
            taskManager.setConfirmCallback(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity.hideBottomBar();

        loadConfig();

        hasPayLog = !qrUrl.equals("");

        BaseBundle arguments = getArguments();
        // getArguments() must return a bundle here, or this line throws. Missing int keys read as
        // 0, and discountMsg becomes null when its key is absent.
        originMeterCash = arguments.getInt("originMeterCash");
        discountAmount = arguments.getInt("discountAmount");
        discountMsg = arguments.getString("discountMsg");
        closeToRoot = arguments.getBoolean("closeToRoot");

        cashBase = discountAmount;

        cashStep = 0;
        // Number of 5-unit steps needed to bring the amount down to zero
        int remainder = discountAmount % 5;
        // Example: discountAmount 23 gives remainder 3 and base 4, so maxCashStep is 5. For 20 it
        // is exactly 4.
        int base = discountAmount / 5;
        maxCashStep = remainder != 0 ? base + 1 : base;

        String infoJson = arguments.getString("info");

        try {
            // When info is missing or is not valid JSON, infoMessage stays null. The cash page
            // would then print "null".
            JSONObject message = new JSONObject(infoJson);
            infoMessage = message.getString("msg1");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view tree is built only once and reused when the fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_payment, container, false);

            titleView = (TextView) rootView.findViewById(R.id.tv_payment_title);
            mainContainer = rootView.findViewById(R.id.payment_main_view);
            nextButton = (TextView) rootView.findViewById(R.id.payment_button1);
            secondButton = (TextView) rootView.findViewById(R.id.payment_button2);
            supportView = (TextView) rootView.findViewById(R.id.tv_support);
            hintView = (TextView) rootView.findViewById(R.id.payment_button1_hint);
            qrCodeButton = (TextView) rootView.findViewById(R.id.payment_qrcode_button);
            backButton = rootView.findViewById(R.id.tv_back);
            helpButton = rootView.findViewById(R.id.tv_help);

            nextButton.setVisibility(View.GONE);
            secondButton.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            qrCodeButton.setVisibility(View.GONE);

            supportView.setOnClickListener(view->onSupportClick(view));

            inflateCashInput();
            loadPayMethods();
            setupQrList();
            inflateDiversifiedView();
            inflateNoInfo();

            helpButton.setVisibility(View.INVISIBLE);

            // Waits for the first layout so the real container width is known. The listener
            // removes itself, so the initial page is drawn only once.
            mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    qrSize = mainContainer.getWidth();
                    mainContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    refreshStage();
                }
            });

            // Pulls the container 10px up and 10px to the right by shrinking the inherited
            // margins.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainContainer.getLayoutParams();
            params.setMargins(
                    params.leftMargin,
                    params.topMargin - 10,
                    params.rightMargin - 10,
                    params.bottomMargin
            );
        }
        return rootView;
    }


    @Override
    public void onPause() {
        mainActivity.showBottomBar();
        // cashEditText exists only after onCreateView has run.
        app.common.KeyboardUtils.hideKeyboard(mainActivity, cashEditText.getWindowToken());

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (taskManager != null)
            taskManager.setConfirmCallback(this);
    }

    /**
     * Clears the confirm callback while stopped. onResume registers it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (taskManager != null)
            taskManager.setConfirmCallback(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 is parsed into a PayResult. Requests 101 to 103 carry a state and message
        // extra directly.
        if (requestCode == 100) {
            PayResult payResult = PayResultParser.parse(data);
            if (payResult.isSuccess())
                MessageDialog.showDone(getActivity(), "", payResult.getMessage()).show();
            else
                MessageDialog.showDone(getActivity(), "錯誤訊息", payResult.getMessage()).show();

        } else if (requestCode == 101
                || requestCode == 102
                || requestCode == 103) {

            String errorMessage = "交易失敗！";
            if (data != null) {
                // A missing state extra defaults to 1, which counts as failure.
                int state = data.getIntExtra("state", 1);
                final String msg = data.getStringExtra("msg");
                data.getIntExtra("amount", -1);

                // State 0 posts a success state on the message bus instead of showing a dialog.
                if (state == 0) {
                    EventBus.getDefault().post(CommandFactory.createBhState(true, msg));
                } else {
                    if (msg != null)
                        errorMessage = msg;

                    MessageDialog.showDone(getActivity(), "錯誤訊息", errorMessage).show();
                }

            } else {

                MessageDialog.showDone(getActivity(), "錯誤訊息", errorMessage).show();
            }

        }
    }


    /**
     * Called by LorriLinManager, possibly off the main thread, so the result dialog is posted to
     * the UI thread.
     */
    @Override
    public void onConfirm(String state, String msg, boolean b) {
        mainActivity.runOnUiThread(() -> onPayResult(state, msg));
    }
}
