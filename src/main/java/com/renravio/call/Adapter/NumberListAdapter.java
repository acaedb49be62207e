/*
 * Feeds a RecyclerView with the user's phone numbers. Each row shows the nickname, the number, the
 * remaining minutes, messages and images, a coin total, an unread badge, a flag icon and a mark on
 * the currently selected number. updateData swaps in a new list and redraws. getItemCount and
 * getItemViewType together decide whether the adapter shows number rows (type 0) or a single
 * add-number row (type 1). Coin totals arrive later from AppDatabase and are written into the
 * holder when the callback fires, and taps go to the NumberListItemClickListener given to the
 * constructor.
 */
package com.renravio.call.Adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravio.call.Models.PhoneNumberInfo;
import com.renravio.call.NumberDatabase.AppDatabase;
import com.renravio.call.NumberService.BadgingCounter;
import com.renravio.call.NumberService.PhoneNumbersUtil;
import com.renravio.call.NumberService.UpdateAccountingHelper;
import com.renravio.call.R;
import com.dalvomex.DalvoMex;

import java.util.List;

public class NumberListAdapter extends RecyclerView.Adapter<NumberListAdapter.NumberViewHolder>{
    /**
     * Null until updateData is first called, and while it is null the adapter shows no rows at
     * all.
     */
    private List<PhoneNumberInfo> list;
    /**
     * Set by the constructor, and the click handlers call it without a null check, so it must not
     * be null once rows can be tapped.
     */
    public NumberListItemClickListener numberListItemClickListener;

    public NumberListAdapter(NumberListItemClickListener clickListener){
        numberListItemClickListener = clickListener;
    }

    /**
     * The list is kept by reference, so later changes to it only appear after another
     * notifyDataSetChanged.
     */
    public void updateData(List<PhoneNumberInfo> list){
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // There are three cases. No list gives 0 rows. An empty list gives one add-number row only
        // once UpdateAccountingHelper.userInfoBeLoaded() is true, and 0 rows before that. Any
        // other list gives one row per number and no add-number row.
        if (list == null){
            return 0;
        } else if (list.size() == 0 && UpdateAccountingHelper.userInfoBeLoaded() == true){
            return 1;
        }
        return list.size();
    }

    @Override
    public int getItemViewType(int position){
        // The type depends on the whole list, not on the position. A non-empty list makes every
        // row type 0, and an empty or null list makes type 1, which pairs with the single row
        // getItemCount returns in that case.
        if (list!= null && list.size() > 0){
            return 0;
        } else {
            return 1;
        }
    }

    @NonNull
    @Override
    public NumberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates the number row layout, and any other type inflates the add-number
        // layout. Both use the same holder class, so any field whose id the inflated layout lacks
        // stays null.
        if (viewType == 0 ){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.numberlist_item, parent, false);
            NumberViewHolder holder = new NumberViewHolder(view);
            return holder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.number_listnew_item, parent, false);
            NumberViewHolder holder = new NumberViewHolder(view);
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final NumberViewHolder holder, final int position) {
        if (holder.getItemViewType() == 0) {
            // position indexes list directly, which works because type 0 rows only exist when the
            // list is non-empty.
            PhoneNumberInfo info = list.get(position);
            holder.itemView.setTag(position);
            holder.nameLabel.setText(info.getNickName());
            holder.numberLabel.setText(info.friendlyNumberName());
            // Each count label is built by countAttributedString: the number goes on a larger
            // dark-gray first line and the unit text sits below it.
            holder.minutesLabel.setText(countAttributedString(Integer.valueOf(info.getLeftMins()), DalvoMex.getApplicationContext().getString(R.string.mins)), TextView.BufferType.SPANNABLE);
            holder.messageLabel.setText(countAttributedString(Integer.valueOf(info.getLeftMessages()), DalvoMex.getApplicationContext().getString(R.string.sms)), TextView.BufferType.SPANNABLE);
            holder.imageLabel.setText(countAttributedString(Integer.valueOf(info.getLeftImages()), DalvoMex.getApplicationContext().getString(R.string.mms)), TextView.BufferType.SPANNABLE);
            // 设置coins
            holder.diamondsLabel.setText(countAttributedString(null, DalvoMex.getApplicationContext().getString(R.string.coins)), TextView.BufferType.SPANNABLE);
            // The coin label first gets a blank placeholder, since null is passed to
            // countAttributedString. The callback then replaces it and casts the result straight
            // to Integer, so the callback must deliver an Integer.
            AppDatabase.sharedDatabase().coinsCountForCurrentUser(new AppDatabase.DBCallbackObject() {
                @Override
                public void onResponse(Object result) {
                    holder.diamondsLabel.setText(countAttributedString((Integer)result, DalvoMex.getApplicationContext().getString(R.string.coins)), TextView.BufferType.SPANNABLE);
                }
            });

            // The badge count is looked up in BadgingCounter by the number's local mask number.
            // Zero hides the badge but keeps its space (INVISIBLE). Counts above 99 display as
            // "99+", so 150 shows "99+" and 42 shows "42".
            Integer badgeCount = BadgingCounter.sharedManager().allBadgingForNumber(info.getLocalMaskNumber()); // 设置 badging
            if (badgeCount == 0) {
                holder.badgeLabel.setVisibility(View.INVISIBLE);
            } else {
                holder.badgeLabel.setVisibility(View.VISIBLE);
                if (badgeCount > 99){
                    String s = "99+";
                    holder.badgeLabel.setText(s);
                } else {
                    holder.badgeLabel.setText(badgeCount.toString());
                }

            }

            holder.numFlagIconView.setImageResource(info.localFlag());

            // Both listeners capture the position bound here and pass it to the click listener.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numberListItemClickListener.moreButtonClicked(position);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numberListItemClickListener.itemViewClicked(position);
                }
            });

            // The check mark appears only when PhoneNumbersUtil.currentNumber() is non-empty and
            // equals this row's local mask number.
            String currentNumber = PhoneNumbersUtil.currentNumber();  //选中的是哪一个号码
            if (currentNumber.length() > 0 && info.getLocalMaskNumber().equals(currentNumber)){
                holder.selectingIconView.setVisibility(View.VISIBLE);
            } else {
                holder.selectingIconView.setVisibility(View.INVISIBLE);
            }
        } else {
            // The add-number row only forwards taps as addNumberClicked and touches none of the
            // number-row fields.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numberListItemClickListener.addNumberClicked();
                }
            });
        }
    }

    /**
     * Builds "count\nsuffix" and colors the count line, newline included, dark gray at 1.4 times
     * the size. A null count yields " \n", so the label keeps its two-line shape. For example,
     * count 5 with suffix "mins" gives "5\nmins" with only "5\n" styled.
     */
    private Spannable countAttributedString(Integer count,String suffixString){
        String s = "";
        if (count == null) {
            s = " \n";
        } else {
            s = count.toString() + "\n";
        }
        Spannable attributedString = new SpannableString(s + suffixString);
        attributedString.setSpan(new ForegroundColorSpan(Color.DKGRAY),0,s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        attributedString.setSpan(new RelativeSizeSpan(1.4f),0,s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return attributedString;
    }

    public interface NumberListItemClickListener {
        void moreButtonClicked(int position);
        void itemViewClicked(int position);
        void addNumberClicked();
    }

    public static class NumberViewHolder extends RecyclerView.ViewHolder {
        ImageView selectingIconView; // 当前选中的--默认号码icon
        ImageView numFlagIconView; // 国旗 icon
        TextView nameLabel; // 号码名字
        TextView numberLabel; // 号码本身
        TextView minutesLabel; // 剩余分钟数
        TextView messageLabel; // 剩余信息数
        TextView imageLabel; // 剩余 照片数
        TextView diamondsLabel; // 金钱数
        Button moreButton;
        TextView badgeLabel;
        public NumberViewHolder(View view) {
            super(view);
            selectingIconView = (ImageView) view.findViewById(R.id.default_number_icon);
            numFlagIconView = (ImageView) view.findViewById(R.id.number_flag_icon);
            nameLabel = (TextView) view.findViewById(R.id.number_name);
            numberLabel = (TextView) view.findViewById(R.id.number_label);
            minutesLabel = (TextView) view.findViewById(R.id.minutes_label);
            messageLabel = (TextView) view.findViewById(R.id.sms_label);
            imageLabel = (TextView) view.findViewById(R.id.mms_label);
            diamondsLabel = (TextView) view.findViewById(R.id.coins_label);
            moreButton = (Button) view.findViewById(R.id.more_button);
            badgeLabel = (TextView) view.findViewById(R.id.number_badge_label);
        }

    }
}
