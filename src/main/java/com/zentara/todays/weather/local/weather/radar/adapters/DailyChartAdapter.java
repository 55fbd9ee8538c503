/*
 * Binds a list of BarChartItem values to daily chart rows in a RecyclerView. Each row shows a min
 * and a max label and a bar image whose height is scaled from the item's progress.
 * onCreateViewHolder inflates item_chart_daily, and the holder caches its three views.
 * onBindViewHolder fills the text and then calls applyBarHeight to resize the bar. The list passed
 * to the constructor is held by reference and read on every bind, so its current size sets
 * getItemCount.
 */
package com.zentara.todays.weather.local.weather.radar.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentara.todays.weather.local.weather.radar.R;
import com.zentara.todays.weather.local.weather.radar.models.BarChartItem;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class DailyChartAdapter extends RecyclerView.Adapter<DailyChartAdapter.ChartViewHolder> {

    private Context context;
    private List<BarChartItem> items;

    public DailyChartAdapter(Context context, List<BarChartItem> data) {
        this.context = context;
        this.items = data;
    }

    public class ChartViewHolder extends RecyclerView.ViewHolder {
        public TextView tempMaxView;
        public TextView tempMinView;
        public ImageView chartImage;

        public ChartViewHolder(View itemView) {
            super(itemView);
            tempMaxView = itemView.findViewById(R.id.tv_temp_max);
            tempMinView = itemView.findViewById(R.id.tv_temp_min);
            chartImage = itemView.findViewById(R.id.iv_chart_item_daily);
        }
    }

    @Override
    public ChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_chart_daily, parent, false);
        return new ChartViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChartViewHolder holder, int position) {
        // Each label starts with a space, and trim() removes it at the end, so the text is only
        // the value plus any suffix.
        final StringBuilder tempMinBuilder = new StringBuilder();
        final StringBuilder tempMaxBuilder = new StringBuilder();

        tempMinBuilder.append(" ").append(items.get(position).min);
        tempMaxBuilder.append(" ").append(items.get(position).max);

        // The suffix character is appended only from Lollipop up; on older versions the labels
        // show the bare numbers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tempMinBuilder.append("\u1d52" );
            tempMaxBuilder.append("\u1d52" );
        }
        holder.tempMinView.setText(tempMinBuilder.toString().trim());
        holder.tempMaxView.setText(tempMaxBuilder.toString().trim());

        applyBarHeight(holder.chartImage, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sets the bar's height to its share of a 165dp maximum, using progress over progressMax. The
     * cast requires the view to carry LinearLayout params. A failed cast or a progressMax of zero
     * throws, and the exception is logged and the height is left unchanged.
     */
    private void applyBarHeight(View view, BarChartItem item) {
        try {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
                    .getLayoutParams();
            // Multiplication runs first, so whole numbers keep the share: 330 * 40 / 100 gives 132.
            params.height = UtilsLib.convertDPtoPixel(context, 165) * item.progress / item.progressMax;
            view.setLayoutParams(params);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

}
