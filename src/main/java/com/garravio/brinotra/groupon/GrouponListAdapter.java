/*
 * Binds group-buy JSON rows to list item views and keeps their countdowns fresh by calling
 * notifyDataSetChanged once a second, through a Handler chain that start() begins and stop() ends.
 * getView fills each row from short JSON keys: the image, name, description, and the prices with a
 * one-decimal discount. Unless Common.getMid returns "47", it also shows a bought count, plus a
 * timer and icon when "ms" is 1, or another icon when "r" is 1. setTimerShowContent turns the
 * row's server times into a before-start, running, sold-out or ended label. That label is shifted
 * by the wall-clock time passed since cur, which is shared by all rows. The adapter holds the
 * caller's list itself, so any change to that list shows up on the next redraw.
 */
package com.garravio.brinotra.groupon;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;
import com.garravio.brinotra.util.DownImage;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class GrouponListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<JSONObject> arrayList;
    private LayoutInflater inflater;

    private ImageLoader imageLoader;

    public GrouponListAdapter() {
    }

    /**
     * Keeps a reference to the given list rather than a copy, so getCount and getView see whatever
     * its owner puts in it. The image loader comes from the DownImage instance for this context.
     */
    public GrouponListAdapter(Context context, ArrayList<JSONObject> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        inflater = LayoutInflater.from(context);
        imageLoader = DownImage.getInstance(context).getImageLoader();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so a row's id changes whenever rows shift.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A recycled view with no holder tag is treated as if there were no view, so a fresh row
        // is inflated and given its holder.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.groupon_list_item_v2, null);
            viewHolder.leftImage = (NetworkImageView) convertView.findViewById(R.id.groupon_list_item_v2_left_img);
            viewHolder.leftIcon = (TextView) convertView.findViewById(R.id.groupon_list_item_v2_left_icon);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.groupon_list_item_v2_groupon_name_text);
            viewHolder.descText = (TextView) convertView.findViewById(R.id.groupon_list_item_v2_groupon_desc_text);
            viewHolder.curPriceText = (TextView) convertView.findViewById(R.id.groupon_list_item_v2_cur_price_text);
            viewHolder.discountText = (TextView) convertView.findViewById(R.id.groupon_list_item_v2_discount_text);
            viewHolder.commonMarketPriceText = (TextView) convertView.findViewById(R.id.groupon_list_item_v2_commmon_market_price_text);
            viewHolder.commonTimer = (TextView) convertView.findViewById(R.id.groupon_list_item_v2_timer);
            viewHolder.commonBoughtCount = (TextView) convertView.findViewById(R.id.groupon_list_item_v2_commmon_bought_count_text);
            viewHolder.guangGuMarketPriceText = (TextView) convertView.findViewById(R.id.groupon_list_item_v2_guanggu_market_price_text);
            viewHolder.guangGuHot = (TextView) convertView.findViewById(R.id.groupon_list_item_v2_guanggu_right_hot);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        JSONObject data = arrayList.get(position);

        // A row with an image URL has it loaded into the network image view at 115 by 110; any
        // other row shows the default head drawable.
        String imgUrl = data.optString("p");
        if (imgUrl != null && !TextUtils.isEmpty(imgUrl)) {
            DownImage.getInstance(context).batchDownloadImg(imageLoader, viewHolder.leftImage, imgUrl, 115, 110);
        } else {
            viewHolder.leftImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_brinotra_head));
        }

        // These time strings are parsed later by transferToMillis with the pattern "yyyy-MM-dd
        // HH:mm:ss". rc is passed on as remainCount. ms and r count as true only when they equal
        // 1.
        String curTime = data.optString("ct");
        String startTime = data.optString("st");
        String endTime = data.optString("et");
        int rc = data.optInt("rc");
        int bc = data.optInt("bc");
        Common.println("参团人数: " + bc);
        boolean isMS = data.optInt("ms") == 1;
        boolean isR = data.optInt("r") == 1;

        // With mid "47" only the second market price and the hot label are shown. Every other mid
        // gets the crossed-out market price, the bought count and the timer logic below.
        if (Common.getMid(context).equals("47")) {
            viewHolder.commonMarketPriceText.setVisibility(View.GONE);
            viewHolder.commonTimer.setVisibility(View.GONE);
            viewHolder.commonBoughtCount.setVisibility(View.GONE);
            viewHolder.guangGuMarketPriceText.setVisibility(View.VISIBLE);
            viewHolder.guangGuHot.setVisibility(View.VISIBLE);

        } else {
            viewHolder.guangGuMarketPriceText.setVisibility(View.GONE);
            viewHolder.guangGuHot.setVisibility(View.GONE);
            viewHolder.commonMarketPriceText.setVisibility(View.VISIBLE);

            // A zero or negative bc hides the count instead of showing 0.
            if (bc > 0) {
                viewHolder.commonBoughtCount.setVisibility(View.VISIBLE);
                viewHolder.commonBoughtCount.setText(bc + "人已团");
                Common.println(bc + "人已团");
            } else {
                viewHolder.commonBoughtCount.setVisibility(View.GONE);
            }

            // An alpha of 175 out of 255 leaves the timer background partly see-through.
            viewHolder.commonTimer.getBackground().setAlpha(175);
            // ms is checked first, so a row with both flags set gets the timer and the seckill
            // icon, never the other icon.
            if (isMS) {
                viewHolder.commonTimer.setVisibility(View.VISIBLE);
                setTimerShowContent(viewHolder.commonTimer, rc, curTime, startTime, endTime);
                viewHolder.leftIcon.setVisibility(View.VISIBLE);
                viewHolder.leftIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_seckill));
            } else {
                viewHolder.commonTimer.setVisibility(View.GONE);

                if (isR) {
                    viewHolder.leftIcon.setVisibility(View.VISIBLE);
                    viewHolder.leftIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_nobespeak));
                } else {
                    viewHolder.leftIcon.setVisibility(View.GONE);
                }
            }
        }

        viewHolder.nameText.setText(data.optString("n"));
        viewHolder.descText.setText(data.optString("desc"));

        double op = data.optDouble("op");
        double gp = data.optDouble("gp");

        // The discount is in tenths and truncated to one decimal. For op 100 and gp 68, dc is
        // 0.68, (int) 68.0 is 68, and 68 / 10 gives 6.8, shown as "6.8折". The cast drops the rest
        // rather than rounding, so a ratio of 0.689 also shows 6.8.
        double dc = gp / op;
        float discount = (int) (100.0 * dc) / 10.0F;

        viewHolder.curPriceText.setText("￥" + gp);
        viewHolder.discountText.setText(discount + "折");
        viewHolder.commonMarketPriceText.setText("￥" + op);
        // The strike-through marks the original price.
        viewHolder.commonMarketPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.guangGuMarketPriceText.setText("￥" + op);
        viewHolder.guangGuMarketPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        return convertView;
    }

    /**
     * Called for every timer row on each tick. The label depends only on the sign of compare,
     * taken against the start and end times.
     */
    private void setTimerShowContent(TextView timer, int remainCount, String curTimerStr, String startTimerStr, String endTimerStr) {
        Common.println("列表-------------当前时间：" + curTimerStr + ", " + "开始时间：" + startTimerStr + ", " + "结束时间：" + endTimerStr);
        // Every row calls this on every tick, but only the first call after start() sets the
        // value, so all rows share one base.
        setCur(System.currentTimeMillis());

        // Server time "ct" plus the time passed since the first draw after the list loaded; cur is
        // set once per load, so the countdown keeps running from that load's server time even when
        // the row is redrawn every second.
        long curTimer = transferToMillis(curTimerStr) + System.currentTimeMillis() - cur;
        long startTimer = transferToMillis(startTimerStr);
        long endTimer = transferToMillis(endTimerStr);

        if (compare(curTimer, startTimer) < 0) {
            //未开始
            long total = (startTimer - curTimer) / 1000;
            // When the start is an hour or more away, the label shows the start as today's or
            // tomorrow's HH:mm, or else as a date. Under an hour, it counts down minutes and
            // seconds with the hour fixed at 00; for example, 754 s gives "距开始00:12:34".
            if (total / 60 >= 60) {
                if (Common.checkDataIsToday(startTimerStr)) {
                    String t = Common.formatDateTime(startTimerStr, "HH:mm");
                    timer.setText("今天" + t + "开抢");
                } else if (Common.checkDataIsTomorrow(startTimerStr)) {
                    String t = Common.formatDateTime(startTimerStr, "HH:mm");
                    timer.setText("明天" + t + "开抢");
                } else {
                    String t = Common.formatDateTime(startTimerStr, "yyyy-MM-dd");
                    timer.setText(t + "开抢");
                }
            } else {
                // total is under 3600 here, so fen always falls between 0 and 59.
                long fen = total % 3600 / 60;
                long miao = total % 60;
                String f, m;
                // Single digits are padded to two places, so 5 becomes "05".
                if (fen < 10 && fen >= 0) {
                    f = "0" + fen;
                } else {
                    f = "" + fen;
                }
                if (miao < 10 && miao >= 0) {
                    m = "0" + miao;
                } else {
                    m = "" + miao;
                }
                timer.setText("距开始00:" + f + ":" + m);
            }

        } else if (compare(curTimer, startTimer) >= 0 && compare(curTimer, endTimer) < 0) {

            // While the window is open, a remaining count of zero or less replaces the countdown
            // with the sold-out label.
            if (remainCount <= 0) {
                timer.setText("抢光了");
            } else {
                //进行中
                long total = (endTimer - curTimer) / 1000;

                // All the hours left, so 90000 s (25 h) shows as "25:00:00".
                long hour = total / 3600;
                // With total at 3725, hour is 1, fen is 2 and miao is 5, shown as "离结束01:02:05".
                long fen = total % 3600 / 60;
                long miao = total % 60;

                String h, f, m;

                if (hour < 10 && hour >= 0) {
                    h = "0" + hour;
                } else {
                    h = "" + hour;
                }
                if (fen < 10 && fen >= 0) {
                    f = "0" + fen;
                } else {
                    f = "" + fen;
                }
                if (miao < 10 && miao >= 0) {
                    m = "0" + miao;
                } else {
                    m = "" + miao;
                }
                timer.setText("离结束" + h + ":" + f + ":" + m);
            }

        } else {
            // Reached once the adjusted time is at or past the end time.
            timer.setText("已结束");
        }
    }

    /**
     * Wall-clock milliseconds of the first timer draw since start(); zero means no time has been
     * recorded yet.
     */
    private long cur = 0;

    /**
     * Records only the first timestamp after start(); later calls keep that value.
     */
    private void setCur(long c) {
        if (cur == 0) {
            cur = c;
        }
    }

    /**
     * Caches one row's child views as that row's tag, so findViewById runs only when a row is
     * inflated.
     */
    private static class ViewHolder {
        NetworkImageView leftImage;
        TextView leftIcon;
        TextView nameText;
        TextView descText;
        TextView curPriceText;
        TextView discountText;
        TextView commonMarketPriceText;
        TextView commonTimer;
        TextView commonBoughtCount;
        TextView guangGuMarketPriceText;
        TextView guangGuHot;
    }

    /**
     * A Handler built with no Looper binds to the thread creating the adapter, which is the
     * activity's onCreate thread, so ticks and redraws run there.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted before redrawing, so the chain keeps going until
            // removeCallbacks. Each redraw runs getView again for the rows on screen, and that
            // recomputes their timers.
            handler.postDelayed(this, 1000);
            notifyDataSetChanged();
        }
    };

    /**
     * Parses in the device's default time zone. A string that fails to parse logs a stack trace
     * and returns 0, which is the epoch, so it counts as far in the past.
     */
    private long transferToMillis(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long millis = 0;
        try {
            millis = sdf.parse(time).getTime(); // 毫秒
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    /**
     * Positive when xTime is later than yTime; callers use only the sign.
     */
    private long compare(long xTime, long yTime) {
        return xTime - yTime;
    }

    /**
     * Runs the first tick at once, and that tick schedules the rest; a running chain is removed
     * first so only one is left. Each load calls it, so the countdown base is taken again for the
     * new server time.
     */
    public void start() {
        handler.removeCallbacks(runnable);
        cur = 0;
        runnable.run();
    }

    /**
     * Removes the pending tick and leaves cur as it is; start() resets cur on the next load.
     */
    public void stop() {
        handler.removeCallbacks(runnable);
    }
}
