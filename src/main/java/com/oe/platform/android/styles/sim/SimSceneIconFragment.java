/*
 * Shows every icon in ConstantHolder.IconRes.icons in a grid of 3 columns, or 6 on large screens.
 * Tapping icon n sends a value request of type 15 for the target uniId with value n, and tells the
 * current SceneIconListener, if there is one, about the choice. The page closes when the request's
 * callback runs. The target comes from the "uniId" argument and otherwise stays at (0, 0).
 */
package com.oe.platform.android.styles.sim;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.iotpowers.winkee.R;
import com.oe.platform.android.base.BaseFragment2;
import com.oe.platform.android.config.DebugFlags;
import com.oe.platform.android.constant.AppConstants;
import com.oe.platform.android.constant.ConstantHolder;
import com.oe.platform.android.styles.sim.ui.SceneIconListener;
import com.oe.platform.android.util.ToastUtil;
import com.oe.platform.android.widget.GridSpacingDecoration;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.replace.GridLayoutManager;
import com.oe.platform.android.widget.replace.RecyclerView;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.ProtocolRequest;

/**
 * 情景功能选择图标界面
 * */
public class SimSceneIconFragment extends BaseFragment2 {

    /**
     * Set in onCreateContentView; getRootView relies on it being set first.
     */
    private RelativeLayout topLayout;
    private int columnCount = 3;
    UniId uniId = new UniId(0L, 0L);

    private void onBackClick(View view){
        back();
    }

    @Override
    protected ViewGroup getRootView() {
        topLayout.setTag(true);
        return topLayout;
    }

    @Override
    public LinearLayout onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.frag_sim_scene_icon_pic, container, false);
        TintImageView ivBack = layout.findViewById(R.id.iv_back);
        RecyclerView recyclerView = layout.findViewById(R.id.rv_icon_pic);
        topLayout = layout.findViewById(R.id.rl_top);
        ivBack.setOnClickListener(v -> onBackClick(v));

        Bundle bundle = getArguments();
        if(bundle!=null){
            // A missing or empty "uniId" keeps the default (0, 0) id.
            String address =bundle.getString("uniId","") ;
            if(!TextUtils.isEmpty(address))
                uniId = new UniId(address);
        }

        if (DebugFlags.largeScreen) columnCount = 6;
        IconAdapter adapter = new IconAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
        // The same column count feeds both the layout manager and the cell width in
        // onBindViewHolder.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, columnCount));
        recyclerView.setAdapter(adapter);
        return layout;
    }

    private class IconAdapter extends android.support.v7.widget.RecyclerView.Adapter<IconViewHolder> {

        /**
         * The listener is notified right after the request is sent, without waiting for its
         * result; the page only goes back once the request completes.
         */
        private void onIconClick(int position, View view){
            ProtocolRequest.ValueRequest request = new ProtocolRequest.ValueRequest(15, uniId, position);
            request.setCallback(this::onRequestComplete);
            sendRequest(request);
            Object obj = AppConstants.getCurrent();
            if (obj instanceof SceneIconListener) {
                SceneIconListener listener = (SceneIconListener)obj;
                listener.onIconSelected(position);
            }
        }

        /**
         * Goes back on every completion, whatever the result code or error data.
         */
        private void onRequestComplete(ProtocolRequest request, int resultCode, String errorData) {
            back();
        }

        @Override
        public IconViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            ImageView iconView = new ImageView(getActivity());
            return new IconViewHolder(iconView);
        }

        @Override
        public void onBindViewHolder(IconViewHolder holder, int position) {
            ImageView iconView = (ImageView)holder.itemView;
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
            // Each cell is one pixel narrower than an even share, and the first column gets that
            // pixel back. For example, on a 1080 px wide screen with 3 columns the cells are 359
            // px, and 360 px in column 0; height matches width, so cells are square.
            params.width = ToastUtil.getScreenWidth() / columnCount - 1;
            if (position % columnCount == 0) params.width ++;
            params.height = params.width;
            iconView.setLayoutParams(params);

            // 30 dp of padding on each side insets the icon inside its white square.
            int gap = ToastUtil.dp2px(30f);
            iconView.setPadding(gap, gap, gap, gap);
            iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Positions run from 0 to icons.length - 1 because getItemCount returns that array's
            // length.
            iconView.setImageResource(ConstantHolder.IconRes.icons[position]);
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.itemView.setOnClickListener(v -> onIconClick(position, v));
        }

        @Override
        public int getItemCount() {
            return ConstantHolder.IconRes.icons.length;
        }
    }

    private class IconViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        public IconViewHolder(View itemView) {
            super(itemView);
        }
    }
}
