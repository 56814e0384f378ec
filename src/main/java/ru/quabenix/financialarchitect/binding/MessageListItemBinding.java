/*
 * Holds typed references to the nine child views of a message list row whose root is a
 * LinearLayout, so they are looked up only once. inflate builds the row from its layout and hands
 * the new root to bind. bind looks up each required child by id in a fixed order and either
 * returns a fully filled binding or throws, naming the first id it could not find. The fields are
 * final and set only by the private constructor, which only bind calls, so a binding never holds a
 * null view.
 */
package ru.quabenix.financialarchitect.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.quabenix.financialarchitect.R;

public final class MessageListItemBinding implements ViewBinding {
  /**
   * The row's top view, returned by getRoot; bind casts it, so the layout root must be a
   * LinearLayout or the cast throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button expenseBtn;

  @NonNull
  public final ImageButton ignoreBtn;

  @NonNull
  public final Button incomeBtn;

  @NonNull
  public final TextView messageDate;

  @NonNull
  public final TextView messageSender;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final Button sendUnknownBtn;

  @NonNull
  public final Button transferBtn;

  @NonNull
  public final TextView unParsable;

  private MessageListItemBinding(@NonNull LinearLayout rootView, @NonNull Button expenseBtn,
      @NonNull ImageButton ignoreBtn, @NonNull Button incomeBtn, @NonNull TextView messageDate,
      @NonNull TextView messageSender, @NonNull TextView messageText,
      @NonNull Button sendUnknownBtn, @NonNull Button transferBtn, @NonNull TextView unParsable) {
    this.rootView = rootView;
    this.expenseBtn = expenseBtn;
    this.ignoreBtn = ignoreBtn;
    this.incomeBtn = incomeBtn;
    this.messageDate = messageDate;
    this.messageSender = messageSender;
    this.messageText = messageText;
    this.sendUnknownBtn = sendUnknownBtn;
    this.transferBtn = transferBtn;
    this.unParsable = unParsable;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params, and attaching is
    // left to the next step. So attachToParent true needs a non-null parent, while false with a
    // null parent returns a detached row.
    View root = inflater.inflate(R.layout.notifications__message_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageListItemBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out of this block and skips the return below, so reaching the code
    // after it means id names a missing view. Lookups run in field order, so with both expenseBtn
    // and unParsable missing, the message names expenseBtn.
    missingId: {
      id = R.id.expenseBtn;
      Button expenseBtn = rootView.findViewById(id);
      if (expenseBtn == null) {
        break missingId;
      }

      id = R.id.ignoreBtn;
      ImageButton ignoreBtn = rootView.findViewById(id);
      if (ignoreBtn == null) {
        break missingId;
      }

      id = R.id.incomeBtn;
      Button incomeBtn = rootView.findViewById(id);
      if (incomeBtn == null) {
        break missingId;
      }

      id = R.id.messageDate;
      TextView messageDate = rootView.findViewById(id);
      if (messageDate == null) {
        break missingId;
      }

      id = R.id.messageSender;
      TextView messageSender = rootView.findViewById(id);
      if (messageSender == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = rootView.findViewById(id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.sendUnknownBtn;
      Button sendUnknownBtn = rootView.findViewById(id);
      if (sendUnknownBtn == null) {
        break missingId;
      }

      id = R.id.transferBtn;
      Button transferBtn = rootView.findViewById(id);
      if (transferBtn == null) {
        break missingId;
      }

      id = R.id.unParsable;
      TextView unParsable = rootView.findViewById(id);
      if (unParsable == null) {
        break missingId;
      }

      return new MessageListItemBinding((LinearLayout) rootView, expenseBtn, ignoreBtn, incomeBtn,
          messageDate, messageSender, messageText, sendUnknownBtn, transferBtn, unParsable);
    }
    // getResourceName gives the id in package:type/entry form for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
