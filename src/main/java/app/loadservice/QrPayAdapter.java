/*
 * Shows payment options in a RecyclerView, with title rows and option rows told apart by each
 * item's type string. onBindViewHolder sends option rows through bindItem to one bind method per
 * type. That method sets the label and icon and attaches a click handler that opens a fragment in
 * MainActivity, posts a jump-tab event, calls an ItemListener, or launches an external payment
 * app. The amount string from setAmount is shared by these handlers and parsed only on click.
 * While attached to a RecyclerView, the adapter stays bound to TaxiMeterBleService and runs onDone
 * on the UI thread when meter data arrives.
 */
package app.loadservice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.common.ResourceUtils;
import app.driver.ble.BleScanService;
import app.driver.meter.TaxiMeterRecord;
import app.fragments.PaymentDoneFragment;
import app.fragments.WebViewFragment;
import com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment.DphPaymentScanQrSigningFragment;
import app.payment.SigningFragment;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;
import com.zalsalix.onedrv.onedrive.Services.TaxiMeterBleService;

import dialogs.MessageDialog;

import model.GeneratorItem;
import model.PaperItem;
import model.QrSigningItem;
import model.ServiceItem;
import model.SigningItem;
import model.ThirdPayItem;
import model.TitleItem;
import model.WebItem;

import callback.DoneCallback;

import protocol.CommandFactory;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class QrPayAdapter extends RecyclerView.Adapter
{
    /**
     * onMeterData posts to the activity's UI thread before calling onDone, so the callback runs on
     * the main thread whatever thread delivers the data. It needs context to be set, which happens
     * in onCreateViewHolder, and it casts that context to Activity.
     */
    private final TaxiMeterBleService.MeterListener bleListener =
            new TaxiMeterBleService.MeterListener()
            {
                @Override
                public void onStateChanged(int connectionStateMqtt, int connectionState)
                {

                }

                @Override
                public void onMeterData(TaxiMeterRecord data)
                {
                    ((Activity) context).runOnUiThread(() -> runDone());
                }

                private void runDone()
                {
                    // Does nothing while onDone is null, its initial value.
                    if (onDone != null)
                        onDone.apply(null);
                }
            };
    private final ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The binder must be a BleScanService.LocalBinder and its service a
            // TaxiMeterBleService; a binder of another type throws ClassCastException here.
            BleScanService.LocalBinder binder = (BleScanService.LocalBinder) service;
            bleService = (TaxiMeterBleService) binder.getService();
            // The listener is registered here, not at attach time, because the service instance is
            // only available once this connection callback runs.
            bleService.addListener(bleListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
        }
    };
    /**
     * Starts empty, so clicks before setAmount parse to 0, or to null for signing rows.
     */
    private String amount = "";
    private List items;
    /**
     * Null until onCreateViewHolder stores the parent's context; the bind methods and click
     * handlers use it, and several cast it to MainActivity.
     */
    private Context context;
    /**
     * Supplies the context for text colors and starts the external activities, so their results
     * come back to this fragment.
     */
    private Fragment fragment;
    private DoneCallback onDone = null;
    /**
     * When set, generator taps go to it instead of the EventBus path.
     */
    private ItemListener listener;

    private TaxiMeterBleService bleService;

    /**
     * Keeps the given list itself, so later changes to it show up after the usual notify calls.
     */
    public QrPayAdapter(Fragment fragment, ArrayList items)
    {
        this.fragment = fragment;
        this.items = items;
    }

    private void bindGenerator(ItemViewHolder holder, ServiceItem item)
    {
        GeneratorItem v = (GeneratorItem) item;
        String img_url = v.iconUrl;
        holder.label.setText(v.name);
        // Color is reset on every bind because a holder can be reused from another row.
        holder.label.setTextColor(ResourceUtils.getColor(fragment.getContext(), R.color.NormalTextColor));
        // Glide loads the icon asynchronously and caches both the original and the resized image
        // on disk.
        com.bumptech.glide.Glide.with(context).load(img_url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.icon);

        holder.container.setOnClickListener(view -> onGeneratorClicked(v, view));
    }

    private void bindPaper(ItemViewHolder holder, ServiceItem item)
    {
        PaperItem v = (PaperItem) item;
        String img_url = v.iconUrl;
        holder.label.setText(v.name);
        holder.label.setTextColor(ResourceUtils.getColor(fragment.getContext(), R.color.NormalTextColor));
        com.bumptech.glide.Glide.with(context).load(img_url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.icon);

        holder.container.setOnClickListener(view -> onPaperClicked(v, view));
    }

    private void bindQrSigning(ItemViewHolder holder, ServiceItem item)
    {
        QrSigningItem v = (QrSigningItem) item;
        String img_url = v.getIconUrl();
        holder.label.setText(v.getName());
        holder.label.setTextColor(ResourceUtils.getColor(fragment.getContext(), R.color.NormalTextColor));
        com.bumptech.glide.Glide.with(context).load(img_url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.icon);

        holder.container.setOnClickListener(view -> onQrSigningClicked(v, view));
    }

    private void bindSigning(final ItemViewHolder holder, ServiceItem item)
    {
        final SigningItem v = (SigningItem) item;
        String img_url = v.getIconUrl();
        holder.label.setText(v.getName());
        holder.label.setTextColor(ResourceUtils.getColor(fragment.getContext(), R.color.NormalTextColor));
        com.bumptech.glide.Glide.with(context).load(img_url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.icon);

        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Stays null when amount is not an int, e.g. "" or "12.5", and SigningFragment
                // receives that null; the QR signing and third-party paths use 0 instead.
                Integer amt = null;
                try
                {
                    amt = Integer.parseInt(amount);
                }
                catch (Exception e)
                {

                }

                MainActivity activity = (MainActivity) context;
                Fragment f = SigningFragment.newInstance(v.id, amt);
                activity.showFragment(f);
            }
        });
    }

    private void bindTaishin(ItemViewHolder holder, ServiceItem item)
    {
        // Taishin items are not supported in this build; a tap only shows a notice
        java.util.Objects.requireNonNull(item);
        // Blanked because a recycled holder may still show the text and icon of another item type.
        holder.label.setText("");
        holder.icon.setImageDrawable(null);
        holder.container.setOnClickListener(view -> MessageDialog.showDone(context, "提示", "此版本不支援該支付方式。").show());
    }

    private void bindThirdPay(ItemViewHolder holder, ServiceItem item)
    {
        ThirdPayItem v = (ThirdPayItem) item;
        String img_url = v.getIconUrl();
        holder.label.setText(v.getName());
        holder.label.setTextColor(ResourceUtils.getColor(fragment.getContext(), R.color.NormalTextColor));
        com.bumptech.glide.Glide.with(context).load(img_url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.icon);

        holder.container.setOnClickListener(view -> onThirdPayClicked(v, view));
    }

    private void bindTitle(TitleViewHolder holder, ServiceItem item)
    {
        TitleItem v = (TitleItem) item;
        holder.title.setText(v.title);
        holder.title.setTextColor(ResourceUtils.getColor(fragment.getContext(), R.color.NormalTextColor));
    }

    private void bindItem(ItemViewHolder holder, ServiceItem item)
    {
        // A type with no branch here leaves the holder's label, icon and click listener as an
        // earlier bind set them; a null type throws NullPointerException on equals.
        if (item.type.equals("generator"))
        {
            bindGenerator(holder, item);
        }
        else if (item.type.equals("web"))
        {
            bindWeb(holder, item);
        }
        else if (item.type.equals("paper"))
        {
            bindPaper(holder, item);
        }
        else if (item.type.equals("taishin"))
        {
            bindTaishin(holder, item);
        }
        else if (item.type.equals("signing"))
        {
            bindSigning(holder, item);
        }
        else if (item.type.equals("qr_signing"))
        {
            bindQrSigning(holder, item);
        }
        else if (item.type.equals("third_pay"))
        {
            bindThirdPay(holder, item);
        }
    }

    private void bindWeb(ItemViewHolder holder, ServiceItem item)
    {
        WebItem v = (WebItem) item;
        String img_url = v.iconUrl;
        holder.label.setText(v.name);
        holder.label.setTextColor(ResourceUtils.getColor(fragment.getContext(), R.color.NormalTextColor));

        com.bumptech.glide.Glide.with(context).load(img_url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.icon);

        holder.container.setOnClickListener(view -> onWebClicked(v, view));
    }

    private void onGeneratorClicked(GeneratorItem v, View view)
    {
        if (listener != null)
        {
            // The listener receives the raw amount string, not a parsed number.
            listener.onPaymentSelected(v, amount);
        }
        else
        {
            // Without a listener, the item id and the unparsed amount go into a jump-tab command
            // for the qr tab, posted on the default EventBus; a JSONException is only logged and
            // leaves the object partly filled.
            JSONObject obj = new JSONObject();
            try
            {
                obj.put("Id", v.id);
                obj.put("cash", amount);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            EventBus.getDefault().post(CommandFactory.createJumpTab("qr", obj));
        }

    }

    private void onPaperClicked(PaperItem v, View view)
    {
        MainActivity activity = (MainActivity) context;
        // Opens PaymentDoneFragment with the item id only; the amount is not passed on.
        Fragment f = PaymentDoneFragment.newInstance(v.id);
        activity.showFragment(f);
    }

    private void onQrSigningClicked(QrSigningItem v, View view)
    {
        // Defaults to 0 when amount does not parse as an int, for example an empty string or
        // "30.5".
        Integer amt = 0;
        try
        {
            amt = Integer.parseInt(amount);
        }
        catch (Exception e)
        {

        }
        MainActivity activity = (MainActivity) context;
        Fragment f = DphPaymentScanQrSigningFragment.newInstance(v.id, amt);
        activity.showFragment(f);
    }


    private void onThirdPayClicked(ThirdPayItem v, View view)
    {
        // Same int parse with a 0 fallback; startThirdPay then unboxes it to int.
        Integer amt = 0;
        try
        {
            amt = Integer.parseInt(amount);
        }
        catch (Exception e)
        {

        }

        startThirdPay(v, amt);
    }

    private void onWebClicked(WebItem v, View view)
    {
        MainActivity activity = (MainActivity) context;
        Fragment f = WebViewFragment.newInstance(v.toUrl);
        activity.showFragment(f);
    }

    private void startThirdPay(ThirdPayItem item, int amt)
    {
        // Switches on the item id; ids other than the three listed get a notice dialog and launch
        // nothing.
        switch (item.getId())
        {
            case "ezcard":
                launchEzcard(amt);
                break;
            case "ipass":
                launchIpass(amt);
                break;
            case "credit":
                launchCreditPay(amt);
                break;
            default:
                MessageDialog.showDone(context, "提示", "此版本不支援該支付方式。").show();
                break;
        }
    }

    public void setAmount(String amount)
    {
        this.amount = amount;
    }

    public void setListener(ItemListener listener)
    {
        this.listener = listener;
    }

    /**
     * getPackageInfo throws when the companion app is not installed, and the catch then opens its
     * Play Store listing instead. Any other exception in the try, such as no activity handling the
     * launch URI, also ends up there.
     */
    public void launchCreditPay(int amount)
    {
        try
        {
            context.getPackageManager()
                    .getPackageInfo("com.tmc.creditpay", 0);
            Intent myIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("creditpay://launch/?amount=" + amount));
            // Request code 103 lets the fragment's onActivityResult tell this reply apart from the
            // ezcard (101) and ipass (102) ones.
            fragment.startActivityForResult(myIntent, 103);
        }
        catch (Exception ex)
        {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=com.tmc.creditpay"));
            fragment.startActivity(myIntent);
        }
    }

    public void launchEzcard(int amount)
    {
        try
        {
            context.getPackageManager()
                    .getPackageInfo("icerapi.testaar", 0);
            // The amount goes into the query as a plain int; e.g. 150 gives amount=150.
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "mtaxiezcard://launch/?target=ezcard&amount=" + amount));
            fragment.startActivityForResult(myIntent, 101);
        }
        catch (Exception ex)
        {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=icerapi.testaar"));
            fragment.startActivity(myIntent);
        }
    }

    public void launchIpass(int amount)
    {
        try
        {
            // Checks the same package and uses the same scheme as launchEzcard; only the target
            // parameter and the request code 102 differ.
            context.getPackageManager()
                    .getPackageInfo("icerapi.testaar", 0);
            Intent myIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mtaxiezcard://launch/?target=ipass&amount=" + amount));
            fragment.startActivityForResult(myIntent, 102);
        }
        catch (Exception ex)
        {
            Intent myIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=icerapi.testaar"));
            fragment.startActivity(myIntent);
        }
    }

    @Override
    public int getItemCount()
    {
        // Reads the list directly, so it must not be null.
        return items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Compares by value, so any String equal to "title" gets the title layout.
        if ("title".equals(((ServiceItem) items.get(position)).type))
            return 0;
        else
            return 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
        Context context = recyclerView.getContext();
        Intent intent = new Intent(context, TaxiMeterBleService.class);
        // Binds when the adapter is attached; onDetachedFromRecyclerView() unbinds with the same connection, so each attach
        // has to be matched by one detach.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position)
    {
        // The holder class, not the type string, decides the branch; the two agree because
        // getItemViewType and onCreateViewHolder both use 0 for title rows.
        ServiceItem item = (ServiceItem) items.get(position);
        if (h instanceof TitleViewHolder)
            bindTitle((TitleViewHolder) h, item);
        else
            bindItem((ItemViewHolder) h, item);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Captures the context used by the bind methods and the meter listener; it is set before
        // any row binds, since RecyclerView creates a holder before binding it.
        context = parent.getContext();
        View view;
        if (viewType == 0)
        {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.utils_dph_qrcode_adapter_title, parent, false);
            return new TitleViewHolder(view);
        }
        else
        {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.utils_dph_qrcode_adapter_item, parent, false);
            return new ItemViewHolder(view);
        }

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);
        Context context = recyclerView.getContext();
        context.unbindService(serviceConnection);
    }

    /**
     * Lets a host take over generator taps; onGeneratorClicked calls it with the item and the
     * current amount string instead of posting an event.
     */
    public interface ItemListener
    {
        void onPaymentSelected(GeneratorItem item, String amount);
    }


    /**
     * Holds the header text view for rows whose type is title.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder
    {
        TextView title;

        TitleViewHolder(View itemView)
        {
            super(itemView);
            title = itemView.findViewById(com.energyworldlimited.onetaxi.R.id.text);
        }
    }

    /**
     * Option row views; container is the clickable root that each bind method attaches its click
     * handler to.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder
    {
        TextView label;
        ImageView icon;
        LinearLayout container;

        ItemViewHolder(View itemView)
        {
            super(itemView);
            this.label = itemView.findViewById(com.energyworldlimited.onetaxi.R.id.text);
            this.icon = itemView.findViewById(R.id.image);
            this.container = itemView.findViewById(R.id.ll_root);
        }
    }


}
