/*
 * Lets the user pick an avatar from a grid of images supplied by the presenter and saves the
 * choice. setupViews sets up the grid and asks the presenter for the list. showAvatars stores the
 * list and builds a new adapter from it, and a tap sends the tapped item's url to
 * presenter.selectAvatar. onAvatarSaved stores the url in ItemConfig, asks the host's page
 * callback to load it and goes back one page. Each grid cell loads its image asynchronously
 * through ImageLoader and uses the view's tag to drop results meant for a cell that has since been
 * reused.
 */
package com.dalterio.module.account.bind;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.util.DensityUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.contract.avatar.AvatarPresenter;
import com.dalterio.module.account.contract.avatar.AvatarView;
import com.dalterio.module.floatball.BasePage;
import com.dalterio.module.account.model.AvatarItem;
import com.dalterio.module.account.presenter.AvatarSelectPresenter;
import com.dalterio.module.session.ItemConfig;
import com.dalterio.module.webpay.base.BaseView;
import com.dalterio.module.track.Tracker;

import java.util.ArrayList;

public class AvatarSelectPage extends BaseView implements AvatarView {

    private RelativeLayout backLayout;
    private TextView titleView;
    private GridView avatarGrid;

    /**
     * Null until showAvatars runs. The grid has no adapter before then, so it has no items to
     * click and the click handler cannot read this field early.
     */
    private ArrayList<AvatarItem> avatarList;

    private AvatarPresenter presenter;

    public AvatarSelectPage(BasePage host) {
        super(host);
        setPresenter(new AvatarSelectPresenter(activity, this));
    }

    @Override
    public void setPresenter(AvatarPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_fw_set_avatar_layout", activity), null);
        backLayout = (RelativeLayout) contentView.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) contentView.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));
        avatarGrid = (GridView) contentView.findViewById(ResourceUtil.getId("rsdk_fw_sal_avatar_gv", activity));

        return contentView;
    }

    @Override
    protected void setupViews() {
        presenter.start();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.handleBack(true);
            }
        });
        titleView.setText(ResourceUtil.getString("rsdk_fw_setting_avatar", activity));

        // Four avatars per row. For example, 10 items fill three rows, with two items in the last
        // row.
        avatarGrid.setNumColumns(4);
        avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes avatarList directly, which works because the adapter wraps the
                // same list object.
                String avatarUrl = avatarList.get(position).url;
                presenter.selectAvatar(avatarUrl);
                // Loading stays visible until onAvatarSaved or showError answers; the toast each
                // shows hides it.
                showLoading();
            }
        });

        // Rows are spaced 25 apart in portrait and 15 in landscape, each value passed through
        // DensityUtil first.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            avatarGrid.setVerticalSpacing(DensityUtil.dp(activity, 25.0F));
        } else {
            avatarGrid.setVerticalSpacing(DensityUtil.dp(activity, 15.0F));
        }
        // A transparent selector removes the default highlight drawn behind a tapped cell.
        avatarGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Loading starts right after the request, and showAvatars hides it.
        presenter.refresh();
        showLoading();
    }

    @Override
    public void showAvatars(ArrayList<AvatarItem> avatars) {
        this.avatarList = avatars;
        // A new adapter is built on every call, so a second list replaces the grid's items instead
        // of adding to them.
        avatarGrid.setAdapter(new AvatarAdapter(activity, avatarList));
        hideLoading();
    }

    @Override
    public void onAvatarSaved(String message, String url) {
        Tracker.trackSDKNodeLog(activity, "account_avatar_done");
        // The url is stored before the back navigation, so code that later reads
        // ItemConfig.avatarUrl gets the new value.
        ItemConfig.avatarUrl = url;
        showToast(message);
        // The host's callback runs before handleBack, while this page is still the current one.
        host.pageCallback.loadAvatar(url);
        host.handleBack(true);
    }

    @Override
    public void showError(String s) {
        // Unlike the other pages, this does not filter out empty messages before calling
        // showToast.
        showToast(s);
    }


    @Override
    public void onResume() {
        presenter.start();
    }

    private class AvatarAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<AvatarItem> avatars;

        public AvatarAdapter(Context context, ArrayList<AvatarItem> avatars) {
            this.context = context;
            this.avatars = avatars;
        }

        @Override
        public int getCount() {
            // A null list makes this throw, so showAvatars must be given a non-null list.
            return avatars.size();
        }

        @Override
        public Object getItem(int position) {
            return avatars.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id because the items supply none of their own here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Only new cells are inflated and given a holder. Recycled cells reuse the holder
            // stored in their tag and skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        ResourceUtil.getLayout("rsdk_fw_set_avatar_item_layout", context), null);
                viewHolder = new ViewHolder();
                viewHolder.avatarImage = (ImageView) convertView.findViewById(
                        ResourceUtil.getId("rsdk_fw_sai_icon_img", context));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Tag the image with its url so a recycled view ignores stale loads
            viewHolder.avatarImage.setTag(avatars.get(position).url);
            ImageLoader.getInstance(context).loadImage(avatars.get(position).url, viewHolder.avatarImage,
                    new ImageLoadCallback() {
                        @Override
                        public void onLoadSuccess(ImageView imageView, Bitmap bitmap, String imageUrl) {
                            // A load that finishes after its view has been rebound to another url
                            // is dropped. The tag is always set just before load, so it is
                            // never null here.
                            if (imageView.getTag().equals(imageUrl)) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }

                        // A failed load leaves the cell's image unchanged.
                        @Override
                        public void onLoadFailed(ImageView target, String imagePath, String error) {

                        }
                    });

            return convertView;
        }

        /**
         * Holds the cell's image view so it is looked up once per inflated cell.
         */
        private class ViewHolder {
            private ImageView avatarImage;
        }
    }

}
