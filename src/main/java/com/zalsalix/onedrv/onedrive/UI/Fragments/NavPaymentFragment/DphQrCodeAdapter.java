/*
 * Lists payment options as rows. Each item's type string selects either a title view or an item
 * view, and then a binder specific to that type. Generator and paper taps go to an external
 * listener. Web and signing taps open a fragment through the host MainActivity, and third-party
 * taps launch another app by URI scheme. The context captured when view holders are created is
 * reused for image loading, dialogs and launches.
 */
package com.zalsalix.onedrv.onedrive.UI.Fragments.NavPaymentFragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import app.fragments.WebViewFragment;
import app.payment.SigningFragment;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.MainActivity;

import dialogs.MessageDialog;

import model.GeneratorItem;
import model.PaperItem;
import model.ServiceItem;
import model.SigningItem;
import model.ThirdPayItem;
import model.TitleItem;
import model.WebItem;

import java.util.ArrayList;
import java.util.List;

public class DphQrCodeAdapter extends RecyclerView.Adapter {
    /**
     * Raw list; each element is cast to ServiceItem and then to the subclass that its type string
     * selects.
     */
    private List items;
    private Fragment fragment;
    private Context context;
    private DphQrCodeAdapter.OnItemSelectedListener listener;
    /**
     * Parsed on each signing or third-party tap. Text that is not an integer gives null for
     * signing and 0 for third-party launches.
     */
    private String amountText = "";

    public interface OnItemSelectedListener {
        void onItemSelected(ServiceItem item);
    }

    public DphQrCodeAdapter(Fragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }


    public void setListener(DphQrCodeAdapter.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        ServiceItem item = (ServiceItem) items.get(position);
        // Only "title" gets the title layout; every other type, including unknown ones, uses the
        // item layout.
        if ("title".equals(item.type))
            return 0;
        else
            return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored for later binds and clicks; the click handlers cast it to MainActivity, so the
        // list must live inside that activity.
        context = parent.getContext();
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.utils_dph_qrcode_adapter_title, parent, false);
            return new DphQrCodeAdapter.TitleViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.utils_dph_qrcode_adapter_item, parent, false);
            return new DphQrCodeAdapter.ItemViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        ServiceItem item = (ServiceItem) items.get(pos);
        if (holder instanceof DphQrCodeAdapter.TitleViewHolder)
            bindTitle((DphQrCodeAdapter.TitleViewHolder) holder, item);
        else
            bindItem((DphQrCodeAdapter.ItemViewHolder) holder, item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void bindTitle(DphQrCodeAdapter.TitleViewHolder holder, ServiceItem item) {
        TitleItem title = (TitleItem) item;
        holder.titleText.setText(title.title);
        holder.titleText.setTextColor(ResourceUtils.getColor(fragment.getContext(), R.color.NormalTextColor));
    }

    /**
     * Only the six listed types are bound. For any other type, the recycled holder keeps the views
     * and listener it already had.
     */
    private void bindItem(DphQrCodeAdapter.ItemViewHolder holder, ServiceItem item) {
        if (item.type.equals("generator")) {
            bindGeneratorItem(holder, item);
        }
        else if (item.type.equals("web")) {
            bindWebItem(holder, item);
        }
        else if (item.type.equals("taishin")) {
            bindTaishinItem(holder, item);
        }
        else if (item.type.equals("signing")) {
            bindSigningItem(holder, item);
        }
        else if (item.type.equals("third_pay")) {
            bindThirdPayItem(holder, item);
        }
        else if (item.type.equals("paper")) {
            bindPaperItem(holder, item);
        }
    }

    // taishin items are not supported in this build; a tap only shows a notice
    private void bindTaishinItem(DphQrCodeAdapter.ItemViewHolder holder, ServiceItem item) {
        java.util.Objects.requireNonNull(item);
        // Clears the name and logo so a recycled holder does not show the previous item's content.
        holder.nameText.setText("");
        holder.logoImage.setImageDrawable(null);
        holder.rootLayout.setOnClickListener(v -> MessageDialog.showDone(context, "提示", "此版本不支援該支付方式。").show());
    }

    private void bindSigningItem(DphQrCodeAdapter.ItemViewHolder holder, ServiceItem item) {
        SigningItem signing = (SigningItem) item;
        String url = signing.getIconUrl();
        holder.nameText.setText(signing.getName());
        holder.nameText.setTextColor(ResourceUtils.getColor(fragment.getContext(), R.color.NormalTextColor));
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.logoImage);

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed parse leaves amount null, which SigningFragment receives as no amount.
                Integer amount = null;
                try {
                    amount = Integer.parseInt(amountText);
                } catch (Exception ex) {
                    amount = null;
                }
                MainActivity activity = (MainActivity) context;
                activity.showFragment(SigningFragment.newInstance(signing.id, amount));
            }
        });
    }

    private void bindGeneratorItem(DphQrCodeAdapter.ItemViewHolder holder, ServiceItem item) {
        GeneratorItem generator = (GeneratorItem) item;
        String url = generator.iconUrl;
        holder.nameText.setText(generator.name);
        holder.nameText.setTextColor(ResourceUtils.getColor(fragment.getContext(), R.color.NormalTextColor));
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.logoImage);
        holder.rootLayout.setOnClickListener(v -> onGeneratorClick(generator, v));
    }
    /**
     * With no listener set, the tap does nothing.
     */
    private void onGeneratorClick(GeneratorItem item, View view) {
        if (listener != null)
            listener.onItemSelected(item);
    }

    private void bindPaperItem(DphQrCodeAdapter.ItemViewHolder holder, ServiceItem item) {
        PaperItem paper = (PaperItem) item;
        String url = paper.iconUrl;
        holder.nameText.setText(paper.name);
        holder.nameText.setTextColor(ResourceUtils.getColor(fragment.getContext(), R.color.NormalTextColor));
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.logoImage);
        holder.rootLayout.setOnClickListener(v -> onPaperClick(paper, v));
    }
    private void onPaperClick(PaperItem item, View view) {
        if (listener != null)
            listener.onItemSelected(item);
    }

    private void bindThirdPayItem(DphQrCodeAdapter.ItemViewHolder holder, ServiceItem item) {
        ThirdPayItem thirdPay = (ThirdPayItem) item;
        String url = thirdPay.getIconUrl();
        holder.nameText.setText(thirdPay.getName());
        holder.nameText.setTextColor(ResourceUtils.getColor(fragment.getContext(), R.color.NormalTextColor));
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.logoImage);
        holder.rootLayout.setOnClickListener(v -> onThirdPayClick(thirdPay, v));
    }

    private void onThirdPayClick(ThirdPayItem item, View view) {
        // Falls back to 0 when parsing fails; for example, "12a" gives 0 and "150" gives 150.
        Integer amount = 0;
        try {
            amount = Integer.parseInt(amountText);
        } catch (Exception ex) {
            amount = 0;
        }
        startThirdPay(item, amount);
    }

    private void startThirdPay(ThirdPayItem item, int amount) {
        // Only "ezcard", "ipass" and "credit" launch an app; any other id shows the
        // unsupported-method notice.
        switch (item.getId()) {
            case "ezcard":
                launchEzCard(amount);
                break;
            case "ipass":
                launchIpass(amount);
                break;
            case "credit":
                launchCreditPay(amount);
                break;
            default:
                MessageDialog.showDone(context, "提示", "此版本不支援該支付方式。").show();
                break;
        }
    }

    public void launchCreditPay(int amount) {
        String applicationId = "com.tmc.creditpay";
        String urlScheme = "creditpay";
        try {
            // getPackageInfo throws when the package is absent. The broad catch also covers a
            // failed launch, and both cases open the store page instead.
            context.getPackageManager().getPackageInfo(applicationId, 0);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme + "://launch/?amount=" + amount));
            fragment.startActivityForResult(intent, 103);
        } catch (Exception ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + applicationId));
            fragment.startActivity(intent);
        }
    }

    public void launchEzCard(int amount) {
        String applicationId = "icerapi.testaar";
        String urlScheme = "mtaxiezcard";
        try {
            context.getPackageManager().getPackageInfo(applicationId, 0);
            // Builds the launch URI with target=ezcard; the result arrives under request code 101.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme + "://launch/?target=ezcard&amount=" + amount));
            fragment.startActivityForResult(intent, 101);
        } catch (Exception ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + applicationId));
            fragment.startActivity(intent);
        }
    }

    public void launchIpass(int amount) {
        // Uses the same package and scheme as launchEzCard; the two differ only in target=ipass
        // and request code 102.
        String applicationId = "icerapi.testaar";
        String urlScheme = "mtaxiezcard";
        try {
            context.getPackageManager().getPackageInfo(applicationId, 0);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme + "://launch/?target=ipass&amount=" + amount));
            fragment.startActivityForResult(intent, 102);
        } catch (Exception ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + applicationId));
            fragment.startActivity(intent);
        }
    }

    private void bindWebItem(DphQrCodeAdapter.ItemViewHolder holder, ServiceItem item) {
        WebItem web = (WebItem) item;
        String url = web.iconUrl;
        holder.nameText.setText(web.name);
        holder.nameText.setTextColor(ResourceUtils.getColor(fragment.getContext(), R.color.NormalTextColor));
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.logoImage);
        holder.rootLayout.setOnClickListener(v -> onWebClick(web, v));
    }

    private void onWebClick(WebItem webItem, View view) {
        MainActivity activity = (MainActivity) context;
        // Opens the item's toUrl, not its iconUrl, in a WebViewFragment pushed by the host
        // activity.
        activity.showFragment(WebViewFragment.newInstance(webItem.toUrl));
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(com.energyworldlimited.onetaxi.R.id.text);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView logoImage;
        LinearLayout rootLayout;

        ItemViewHolder(View itemView) {
            super(itemView);
            // Item rows reuse the title's text id, plus an image and the clickable root layout.
            nameText = itemView.findViewById(com.energyworldlimited.onetaxi.R.id.text);
            logoImage = itemView.findViewById(R.id.image);
            rootLayout = itemView.findViewById(R.id.ll_root);
        }

    }
}
