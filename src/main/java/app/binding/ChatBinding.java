/*
 * Holds typed references to the views of a chat layout: a message input bar, a message list and a
 * separate RecyclerView. The inflate overloads build the view tree and pass it to bind. bind
 * resolves all three children before constructing anything, so an instance never carries a null
 * child.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;

public final class ChatBinding {
  private final LinearLayoutCompat rootView;

  public final MessageInput inputBar;

  public final MessagesList messagesList;

  public final RecyclerView recyclerCanMsg;

  private ChatBinding(LinearLayoutCompat rootView, MessageInput inputBar,
      MessagesList messagesList, RecyclerView recyclerCanMsg) {
    this.rootView = rootView;
    this.inputBar = inputBar;
    this.messagesList = messagesList;
    this.recyclerCanMsg = recyclerCanMsg;
  }

  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent, so the root gets no layout parameters from a container and is not
   * attached anywhere.
   */
  public static ChatBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ChatBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done by hand after inflation.
    // That step needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.utils_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ChatBinding bind(View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.input_bar;
      MessageInput inputBar = ViewBindings.findChildViewById(rootView, id);
      if (inputBar == null) {
        break missingId;
      }

      id = R.id.messagesList;
      MessagesList messagesList = ViewBindings.findChildViewById(rootView, id);
      if (messagesList == null) {
        break missingId;
      }

      id = R.id.recycler_can_msg;
      RecyclerView recyclerCanMsg = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCanMsg == null) {
        break missingId;
      }

      // The cast runs only after every lookup has succeeded; a root that is not a
      // LinearLayoutCompat throws ClassCastException here.
      return new ChatBinding((LinearLayoutCompat) rootView, inputBar, messagesList,
          recyclerCanMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
