/*
 * Gives a RecyclerView one shared click listener for all its item views. Each child receives that
 * listener as it attaches, and a tap is turned into an adapter position before the caller's
 * listener is told. addTo keeps the helper in a view tag, so repeated calls reuse it instead of
 * adding a second attach listener.
 */
package mineren.giftextmaker;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import mineren.gif.textmaker.R;

/**
 * Reports taps on a RecyclerView's item views with the item's adapter position. One helper is
 * kept per RecyclerView, in a tag on that view.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are skipped when the holder has no adapter position, as with one being removed.
            // When no listener is set, taps do nothing.
            int position = recyclerView.getChildViewHolder(v).getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Replaces any click listener the cell already had.
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        return support != null ? support : new ItemClickSupport(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
