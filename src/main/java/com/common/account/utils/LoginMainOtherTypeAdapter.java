/*
 * Shows login types as a list of icons in a RecyclerView, in the order of the list passed in. The
 * adapter itself is the one click listener shared by all icons. On a click it finds the row from
 * the icon's parent view and the RecyclerView saved on attach, then reports the position and type
 * string to the registered listener.
 */
package com.common.account.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.common.login.ui.R;

import java.util.List;

public class LoginMainOtherTypeAdapter extends RecyclerView.Adapter<LoginMainOtherTypeAdapter.ItemViewHolder>
    implements View.OnClickListener {
  private Context context;
  private List<String> types;
  private RecyclerView recyclerView;

  public LoginMainOtherTypeAdapter(Context context, List<String> types) {
    this.context = context;
    this.types = types;
  }

  @Override public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context)
        .inflate(R.layout.login_main_other_type_item, parent, false);
    return new ItemViewHolder(view);
  }

  @Override public void onBindViewHolder(ItemViewHolder holder, int position) {
    String s = types.get(position);
    int icon = 0;
    // WT and WT_UNION share one icon; a type matching none of these branches leaves icon at 0,
    // which is still passed to setImageResource.
    if (TextUtils.equals(LoginFormat.WT.getLoginType(), s)
        || TextUtils.equals(LoginFormat.WT_UNION.getLoginType(), s)) {
      icon = R.drawable.login_wt;
    } else if (TextUtils.equals(LoginFormat.QQ.getLoginType(), s)) {
      icon = R.drawable.login_qq;
    } else if (TextUtils.equals(LoginFormat.FB.getLoginType(), s)) {
      icon = R.drawable.login_fb;
    } else if (TextUtils.equals(LoginFormat.LINE.getLoginType(), s)) {
      icon = R.drawable.login_line;
    } else if (TextUtils.equals(LoginFormat.GOOGLE.getLoginType(), s)) {
      icon = R.drawable.login_google;
    } else if(TextUtils.equals(LoginFormat.GOOGLE_GAME_SERVICE.getLoginType(), s)){
      icon = R.drawable.login_google_game_service;
    }
    holder.icon.setImageResource(icon);
    // The position is worked out at click time rather than captured here, so a rebound row reports
    // its current position.
    holder.icon.setOnClickListener(this);
  }

  @Override public int getItemCount() {
    return types.size();
  }

  @Override public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    // Kept for onClick, which needs it to turn a clicked view into a position.
    this.recyclerView = recyclerView;
  }

  @Override public void onClick(View v) {
    // Assumes the icon's direct parent is the item root. A position of -1 (NO_POSITION) is
    // dropped, as are clicks made before a listener is set.
    View root = (View) v.getParent();
    int position = recyclerView.getChildLayoutPosition(root);
    if (itemClickListener != null && position >= 0) {
      itemClickListener.onItemClick(recyclerView, v, position, types.get(position));
    }
  }

  private OnItemClickListener itemClickListener;

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.itemClickListener = listener;
  }

  public interface OnItemClickListener {
    void onItemClick(RecyclerView recyclerView, View child, int position, String type);
  }

  static class ItemViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;

    public ItemViewHolder(View itemView) {
      super(itemView);
      icon = itemView.findViewById(R.id.login_other_type_img);
    }
  }
}
