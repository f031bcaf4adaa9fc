/*
 * Shows a list of saved accounts in a focusable popup anchored under a view, and reports choices
 * to an AccountPopupListener. The constructor stores the account list, and init builds the
 * ListView, its adapter and the PopupWindow around it. Tapping or long-pressing a row selects that
 * account and dismisses the popup. Each row's delete icon changes the same list the popup shows,
 * so the adapter, the click handlers and show() all see each removal. Once the last account is
 * deleted, the popup closes.
 */
package com.dalterio.module.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.DensityUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.api.AccountStore;

import java.util.ArrayList;

public class AccountPopupWindow {

    private Context context;
    private PopupWindow popupWindow;
    private AccountAdapter adapter;
    private ListView listView;
    private int width;
    private AccountPopupListener listener;
    /**
     * The same list object goes to the adapter and the click handlers, so a row position always
     * indexes this list.
     */
    private ArrayList<AccountInfo> accounts;
    /**
     * Fixed for the life of the popup; when true, every row's delete icon is hidden.
     */
    private boolean hideDelete;


    /**
     * width is the popup's width in pixels.
     */
    public AccountPopupWindow(Context context, int width, ArrayList<AccountInfo> accounts, boolean hideDeleteIcon, AccountPopupListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.hideDelete = hideDeleteIcon;
        init(width, listener);
    }

    private void init(int width, AccountPopupListener l) {

        this.width = width;
        this.listener = l;

        listView = new ListView(context);
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(Color.WHITE);
        listView.setFocusable(false);
        listView.setDivider(new ColorDrawable(Color.parseColor("#CCCCCC")));
        listView.setDividerHeight(1);

        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setBackgroundResource(ResourceUtil.getDrawableId("rsdk_account_pop_bg", context));
        // Positions map straight to the list because the adapter returns accounts.get(position)
        // for each row and adds no header rows.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onAccountSelected(accounts.get(position));
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        // Returning true consumes the long press, so no ordinary item click follows it; a long
        // press acts like a tap.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onAccountSelected(accounts.get(position));
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                return true;
            }
        });


        // The height is fixed at 138 dp converted to pixels, so longer lists scroll inside the
        // popup.
        popupWindow = new PopupWindow(listView, width, DensityUtil.dip2px(context, 138.0F), true);
        // A non-null, transparent background lets outside touches dismiss the popup on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        adapter = new AccountAdapter(context, accounts);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // This fires for every dismissal, whether from a row tap, an outside touch, show()
        // toggling it off, or deleting the last account.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });

    }

    /**
     * Builds rows from the outer class's account list and handles each row's delete icon.
     */
    private class AccountAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<AccountInfo> accounts;

        public AccountAdapter(Context c, ArrayList<AccountInfo> accounts) {
            this.context = c;
            this.accounts = accounts;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("rsdk_user_account_pop_item_layout", context), null);
                holder = new ViewHolder();
                holder.rowContent = (RelativeLayout) convertView.findViewById(ResourceUtil.getId("rsdk_user_api_content_rl", context));
                holder.nameText = (TextView) convertView.findViewById(ResourceUtil.getId("rsdk_user_api_name_tv", context));
                holder.deleteIcon = (ImageView) convertView.findViewById(ResourceUtil.getId("rsdk_user_api_del_img", context));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(accounts.get(position).getAccountName());
            if (hideDelete) {
                holder.deleteIcon.setVisibility(View.GONE);
            }
            // The listener is set again each time the row is bound, so a recycled view always
            // deletes the account at its current position.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current account is cleared through clearCurrentAccount, and other
                    // accounts through removeAccount. Either way, the row then leaves the
                    // in-memory list.
                    if (accounts.get(position).isCurrentAccount()) {
                        AccountStore.clearCurrentAccount(context);
                        accounts.remove(position);
                    } else {
                        AccountStore.removeAccount(context, accounts.get(position));
                        accounts.remove(position);
                    }
                    // With no accounts left, the cached account is cleared too and the popup
                    // closes, which also triggers onDismissed.
                    if (accounts.size() == 0) {
                        AccountCache.clearAccount(context);
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } else {
                        notifyDataSetChanged();
                        if (listener != null) {
                            // The listener gets the account now at the top of the list, not the
                            // one that was deleted. For example, deleting B from [A, B, C] reports
                            // A.
                            listener.onAccountRemoved(accounts.get(0));
                        }
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private RelativeLayout rowContent;
            private TextView nameText;
            private ImageView deleteIcon;
        }
    }

    /**
     * Calling this while the popup is showing, or with a null or empty list, dismisses it instead,
     * so repeated calls toggle it.
     */
    public void show(View v, int xoff, int yoff) {
        if (popupWindow != null) {
            if (accounts != null && accounts.size() != 0 && !popupWindow.isShowing()) {
                // From API 24 the popup is placed in window coordinates. xoff is an absolute x,
                // and y sits just below v. For example, v at window y 300 with height 48 and yoff
                // 10 gives y = 358.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    int[] location = new int[2];
                    v.getLocationInWindow(location);//获取在窗口内的坐标
                    popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, xoff, location[1] + v.getHeight() + yoff);
                } else {
                    // Below API 24 it drops down directly under v, and xoff and yoff are ignored.
                    popupWindow.showAsDropDown(v);
                }
            } else {
                popupWindow.dismiss();
            }
        }
    }

    public interface AccountPopupListener {

        void onDismissed();

        void onAccountSelected(AccountInfo account);

        void onAccountRemoved(AccountInfo account);

    }

}
