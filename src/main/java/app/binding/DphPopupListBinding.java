/*
 * Holds typed references to the ID'd views of the fragment_dph_popup_list layout, so callers do
 * not have to look each one up again. inflate builds the view tree from that layout and hands its
 * root to bind. bind finds each required child in a fixed order, wraps the six included button
 * layouts in SubTitleBinding objects, and passes everything to the private constructor. A binding
 * can only come from inflate or bind, so each public field is set once. When any required view is
 * absent, bind throws instead of returning a partly filled binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;

public final class DphPopupListBinding {
  /**
   * The outermost view of the layout, reached only through getRoot. Callers place this view on
   * screen and use the public fields to reach its contents.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomBarSpace;

  @NonNull
  public final CornerButton btNoButton;

  @NonNull
  public final CornerButton btOneAnswer;

  @NonNull
  public final CornerButton btOneGiveUp;

  /**
   * The six buttonN fields are not raw views. Each is the binding of an included layout, made in
   * bind by calling SubTitleBinding.bind on the view found under that ID, and its inner views are
   * reached through it.
   */
  @NonNull
  public final SubTitleBinding button1;

  @NonNull
  public final SubTitleBinding button2;

  @NonNull
  public final SubTitleBinding button3;

  @NonNull
  public final SubTitleBinding button4;

  @NonNull
  public final SubTitleBinding button5;

  @NonNull
  public final SubTitleBinding button6;

  @NonNull
  public final LinearLayout llButton;

  @NonNull
  public final LinearLayout llButtonFirstRow;

  @NonNull
  public final LinearLayout llButtonTwoRow;

  @NonNull
  public final LinearLayout llOneAnswer;

  @NonNull
  public final RelativeLayout mapRL;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView tvBonusExplain;

  @NonNull
  public final TextView tvCheer;

  @NonNull
  public final TextView tvTimeOut;

  @NonNull
  public final TextView tvTripFare;

  @NonNull
  public final TextView tvTripInfo;

  private DphPopupListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomBarSpace, @NonNull CornerButton btNoButton,
      @NonNull CornerButton btOneAnswer, @NonNull CornerButton btOneGiveUp,
      @NonNull SubTitleBinding button1, @NonNull SubTitleBinding button2,
      @NonNull SubTitleBinding button3, @NonNull SubTitleBinding button4,
      @NonNull SubTitleBinding button5, @NonNull SubTitleBinding button6,
      @NonNull LinearLayout llButton, @NonNull LinearLayout llButtonFirstRow,
      @NonNull LinearLayout llButtonTwoRow, @NonNull LinearLayout llOneAnswer,
      @NonNull RelativeLayout mapRL, @NonNull TextView messageText, @NonNull TextView titleText,
      @NonNull TextView tvBonusExplain, @NonNull TextView tvCheer, @NonNull TextView tvTimeOut,
      @NonNull TextView tvTripFare, @NonNull TextView tvTripInfo) {
    this.rootView = rootView;
    this.bottomBarSpace = bottomBarSpace;
    this.btNoButton = btNoButton;
    this.btOneAnswer = btOneAnswer;
    this.btOneGiveUp = btOneGiveUp;
    this.button1 = button1;
    this.button2 = button2;
    this.button3 = button3;
    this.button4 = button4;
    this.button5 = button5;
    this.button6 = button6;
    this.llButton = llButton;
    this.llButtonFirstRow = llButtonFirstRow;
    this.llButtonTwoRow = llButtonTwoRow;
    this.llOneAnswer = llOneAnswer;
    this.mapRL = mapRL;
    this.messageText = messageText;
    this.titleText = titleText;
    this.tvBonusExplain = tvBonusExplain;
    this.tvCheer = tvCheer;
    this.tvTimeOut = tvTimeOut;
    this.tvTripFare = tvTripFare;
    this.tvTripInfo = tvTripInfo;
  }

  /**
   * Returns the same LinearLayout that bind received as rootView, and the same instance on every
   * call.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with the attach flag fixed at false, so a given parent only supplies layout
   * parameters for the root.
   */
  @NonNull
  public static DphPopupListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dph_popup_list, parent, false);
    // Attaching happens here through addView instead of inside inflate. Because this calls into
    // parent, parent has to be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view tree, not only one from inflate, as long as all twenty-two looked-up IDs are
   * present and the root is a LinearLayout.
   */
  @NonNull
  public static DphPopupListBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing; its ID is reported below.
    int id;
    // Each break leaves the labeled block with id still holding the ID just tried. A full success
    // returns from inside the block and never reaches the code after it.
    missingId: {
      id = R.id.bottom_bar_space;
      LinearLayout bottomBarSpace = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarSpace == null) {
        break missingId;
      }

      id = R.id.bt_no_button;
      CornerButton btNoButton = ViewBindings.findChildViewById(rootView, id);
      if (btNoButton == null) {
        break missingId;
      }

      id = R.id.bt_one_answer;
      CornerButton btOneAnswer = ViewBindings.findChildViewById(rootView, id);
      if (btOneAnswer == null) {
        break missingId;
      }

      id = R.id.bt_one_give_up;
      CornerButton btOneGiveUp = ViewBindings.findChildViewById(rootView, id);
      if (btOneGiveUp == null) {
        break missingId;
      }

      id = R.id.button1;
      // Fetched as a plain View because the ID marks an included layout. The binding is built only
      // after the null check, so SubTitleBinding.bind is never handed null.
      View button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        break missingId;
      }
      SubTitleBinding binding_button1 = SubTitleBinding.bind(button1);

      id = R.id.button2;
      View button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }
      SubTitleBinding binding_button2 = SubTitleBinding.bind(button2);

      id = R.id.button3;
      View button3 = ViewBindings.findChildViewById(rootView, id);
      if (button3 == null) {
        break missingId;
      }
      SubTitleBinding binding_button3 = SubTitleBinding.bind(button3);

      id = R.id.button4;
      View button4 = ViewBindings.findChildViewById(rootView, id);
      if (button4 == null) {
        break missingId;
      }
      SubTitleBinding binding_button4 = SubTitleBinding.bind(button4);

      id = R.id.button5;
      View button5 = ViewBindings.findChildViewById(rootView, id);
      if (button5 == null) {
        break missingId;
      }
      SubTitleBinding binding_button5 = SubTitleBinding.bind(button5);

      id = R.id.button6;
      View button6 = ViewBindings.findChildViewById(rootView, id);
      if (button6 == null) {
        break missingId;
      }
      SubTitleBinding binding_button6 = SubTitleBinding.bind(button6);

      id = R.id.ll_button;
      LinearLayout llButton = ViewBindings.findChildViewById(rootView, id);
      if (llButton == null) {
        break missingId;
      }

      id = R.id.ll_button_first_row;
      LinearLayout llButtonFirstRow = ViewBindings.findChildViewById(rootView, id);
      if (llButtonFirstRow == null) {
        break missingId;
      }

      id = R.id.ll_button_two_row;
      LinearLayout llButtonTwoRow = ViewBindings.findChildViewById(rootView, id);
      if (llButtonTwoRow == null) {
        break missingId;
      }

      id = R.id.ll_one_answer;
      LinearLayout llOneAnswer = ViewBindings.findChildViewById(rootView, id);
      if (llOneAnswer == null) {
        break missingId;
      }

      id = R.id.mapRL;
      RelativeLayout mapRL = ViewBindings.findChildViewById(rootView, id);
      if (mapRL == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_bonus_explain;
      TextView tvBonusExplain = ViewBindings.findChildViewById(rootView, id);
      if (tvBonusExplain == null) {
        break missingId;
      }

      id = R.id.tv_cheer;
      TextView tvCheer = ViewBindings.findChildViewById(rootView, id);
      if (tvCheer == null) {
        break missingId;
      }

      id = R.id.tv_time_out;
      TextView tvTimeOut = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeOut == null) {
        break missingId;
      }

      id = R.id.tv_trip_fare;
      TextView tvTripFare = ViewBindings.findChildViewById(rootView, id);
      if (tvTripFare == null) {
        break missingId;
      }

      id = R.id.tv_trip_info;
      TextView tvTripInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvTripInfo == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout. A root of another type throws
      // ClassCastException here, after every lookup has already passed.
      return new DphPopupListBinding((LinearLayout) rootView, bottomBarSpace, btNoButton,
          btOneAnswer, btOneGiveUp, binding_button1, binding_button2, binding_button3,
          binding_button4, binding_button5, binding_button6, llButton, llButtonFirstRow,
          llButtonTwoRow, llOneAnswer, mapRL, messageText, titleText, tvBonusExplain, tvCheer,
          tvTimeOut, tvTripFare, tvTripInfo);
    }
    // getResourceName turns the numeric ID into its package-qualified name. For example, a missing
    // tv_cheer gives a message ending in id/tv_cheer. The exception is unchecked, so callers are
    // not forced to handle it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
