/*
 * Gives typed access to the views of the spot-query zone screen: six text views used as buttons,
 * content, map and message containers, map message and marquee text, a zone info area and an
 * included title bar. inflate creates the layout against the parent without attaching, adds it
 * only when attachToParent is true, and then calls bind. bind looks up fourteen children by id in
 * a fixed order and throws a NullPointerException naming the first one it cannot find; only when
 * all are present does it build the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class SpotQueryZoneBinding {
  private final LinearLayout rootView;

  public final TextView btCarList;

  public final TextView btChangeEtag;

  public final TextView btChat;

  public final TextView btCount;

  public final TextView btMap;

  public final TextView btStation;

  public final LinearLayout llContent;

  public final RelativeLayout llMapView;

  public final LinearLayout llMessage;

  public final LinearLayout llMessageView;

  public final HelpTitleBarBinding llTitle;

  public final TextView tvMapMsg;

  public final TextView tvMarquee;

  public final LinearLayout zoneInfo;

  private SpotQueryZoneBinding(LinearLayout rootView, TextView btCarList,
      TextView btChangeEtag, TextView btChat, TextView btCount,
      TextView btMap, TextView btStation, LinearLayout llContent,
      RelativeLayout llMapView, LinearLayout llMessage,
      LinearLayout llMessageView, HelpTitleBarBinding llTitle,
      TextView tvMapMsg, TextView tvMarquee, LinearLayout zoneInfo) {
    this.rootView = rootView;
    this.btCarList = btCarList;
    this.btChangeEtag = btChangeEtag;
    this.btChat = btChat;
    this.btCount = btCount;
    this.btMap = btMap;
    this.btStation = btStation;
    this.llContent = llContent;
    this.llMapView = llMapView;
    this.llMessage = llMessage;
    this.llMessageView = llMessageView;
    this.llTitle = llTitle;
    this.tvMapMsg = tvMapMsg;
    this.tvMarquee = tvMarquee;
    this.zoneInfo = zoneInfo;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SpotQueryZoneBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attach false lets the parent supply layout params; the explicit
    // addView then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_dph_spot_query_zone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SpotQueryZoneBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out with id already set to the view being sought, so the message
    // names the first absent child; for instance, with every button present but ll_content absent,
    // the six button lookups pass and the exception names ll_content.
    missingId: {
      id = R.id.bt_car_list;
      TextView btCarList = ViewBindings.findChildViewById(rootView, id);
      if (btCarList == null) {
        break missingId;
      }

      id = R.id.bt_change_etag;
      TextView btChangeEtag = ViewBindings.findChildViewById(rootView, id);
      if (btChangeEtag == null) {
        break missingId;
      }

      id = R.id.bt_chat;
      TextView btChat = ViewBindings.findChildViewById(rootView, id);
      if (btChat == null) {
        break missingId;
      }

      id = R.id.bt_count;
      TextView btCount = ViewBindings.findChildViewById(rootView, id);
      if (btCount == null) {
        break missingId;
      }

      id = R.id.bt_map;
      TextView btMap = ViewBindings.findChildViewById(rootView, id);
      if (btMap == null) {
        break missingId;
      }

      id = R.id.bt_station;
      TextView btStation = ViewBindings.findChildViewById(rootView, id);
      if (btStation == null) {
        break missingId;
      }

      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.ll_map_view;
      // The lookup's generic result is cast to RelativeLayout on assignment, so a view of another
      // class under this id throws ClassCastException rather than the missing-view exception.
      RelativeLayout llMapView = ViewBindings.findChildViewById(rootView, id);
      if (llMapView == null) {
        break missingId;
      }

      id = R.id.ll_message;
      LinearLayout llMessage = ViewBindings.findChildViewById(rootView, id);
      if (llMessage == null) {
        break missingId;
      }

      id = R.id.ll_message_view;
      LinearLayout llMessageView = ViewBindings.findChildViewById(rootView, id);
      if (llMessageView == null) {
        break missingId;
      }

      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      // The title bar is an included layout, so the found view is wrapped in its own binding
      // before the lookups continue.
      HelpTitleBarBinding binding_llTitle = HelpTitleBarBinding.bind(llTitle);

      id = R.id.tv_map_msg;
      TextView tvMapMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMapMsg == null) {
        break missingId;
      }

      id = R.id.tv_marquee;
      TextView tvMarquee = ViewBindings.findChildViewById(rootView, id);
      if (tvMarquee == null) {
        break missingId;
      }

      id = R.id.zone_info;
      LinearLayout zoneInfo = ViewBindings.findChildViewById(rootView, id);
      if (zoneInfo == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every child is found, so a wrong root type
      // surfaces here.
      return new SpotQueryZoneBinding((LinearLayout) rootView, btCarList, btChangeEtag, btChat,
          btCount, btMap, btStation, llContent, llMapView, llMessage, llMessageView,
          binding_llTitle, tvMapMsg, tvMarquee, zoneInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
