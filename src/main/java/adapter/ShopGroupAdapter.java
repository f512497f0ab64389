/*
 * Shows the resource groups offered in the shop as tiles, each with a formatted name and a preview
 * image loaded from the server. The list, the hosting fragment and a type value come from the
 * caller, and the inner holder reads them through static accessors. Tapping a tile opens the
 * details screen from that fragment.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.entity.ResourceBean;

import java.util.List;

import loader.ImageLoader;
import helper.NameFormatter;
import res.LayoutIds;
import app.ids.ResourceIds;
import resource.ResourcePaths;

public class ShopGroupAdapter extends RecyclerView.Adapter {

    private ShopActivity activity;
    /**
     * The caller's list, kept as given; null gives zero rows.
     */
    private List groups;
    private Fragment fragment;
    /**
     * Passed on unchanged to the details screen when a tile is tapped.
     */
    private int type;

    public ShopGroupAdapter(ShopActivity shopActivity, Fragment fragment1, int i) {
        activity = shopActivity;
        fragment = fragment1;
        type = i;
    }

    static ShopActivity getActivity(ShopGroupAdapter shopGroupAdapter) {
        return shopGroupAdapter.activity;
    }

    static Fragment getFragment(ShopGroupAdapter shopGroupAdapter) {
        return shopGroupAdapter.fragment;
    }

    static List getGroups(ShopGroupAdapter shopGroupAdapter) {
        return shopGroupAdapter.groups;
    }

    static int getType(ShopGroupAdapter shopGroupAdapter) {
        return shopGroupAdapter.type;
    }

    @Override
    public int getItemCount() {
        List list = groups;
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((ShopGroupHolder) viewHolder, i);
    }

    /**
     * Requests a payload rebind of every row; since bindExtra has no body, this changes nothing on
     * screen.
     */
    public void refresh() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void bindItem(ShopGroupHolder shopGroupHolder, int i) {
        shopGroupHolder.bind(i);
    }

    /**
     * Empty payloads go through the base class to the full bind; any payload only calls bindExtra.
     */
    public void bindItemPayload(ShopGroupHolder shopGroupHolder, int i, List list) {
        if (list.isEmpty()) {
            super.onBindViewHolder(shopGroupHolder, i, list);
        } else {
            shopGroupHolder.bindExtra();
        }
    }

    @Override

    public ShopGroupHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return new ShopGroupHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_shop_group, viewGroup, false));

    }

    public void setGroups(List list) {

        groups = list;

        notifyDataSetChanged();

    }

    @Override

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {

        bindItemPayload((ShopGroupHolder) viewHolder, i, list);

    }

    class ShopGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ResourceBean.GroupBean group;

        private ImageView imageView;

        private TextView titleView;

        public ShopGroupHolder(View view) {

            super(view);

            imageView = (ImageView) view.findViewById(ResourceIds.group_preview);

            titleView = (TextView) view.findViewById(ResourceIds.group_name);

            view.setOnClickListener(this);

        }

        public void bind(int i) {

            // The group at this position is kept in the holder, so onClick opens the group this
            // row was last bound to.
            group = (ResourceBean.GroupBean) ShopGroupAdapter.getGroups(ShopGroupAdapter.this).get(i);

            titleView.setText(NameFormatter.format(ShopGroupAdapter.getActivity(ShopGroupAdapter.this), group.getGroup_name()));

            // The preview URL is the server root followed by the group's relative preview path.
            ImageLoader.load(ShopGroupAdapter.getActivity(ShopGroupAdapter.this), ResourcePaths.serverUrl + group.getPreview_bg_url(), imageView);

            bindExtra();

        }

        public void bindExtra() {

        }

        @Override
        public void onClick(View view) {

            // Opened from the fragment rather than the activity, passing the adapter's type, the
            // group and the constant 37 as the last argument.
            ShopDetailsActivity.open(ShopGroupAdapter.getFragment(ShopGroupAdapter.this), ShopGroupAdapter.getType(ShopGroupAdapter.this), group, 37);

        }

    }

}
