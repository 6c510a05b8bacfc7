/*
 * Finds the icon and name views once, when the holder is built, and exposes them as public fields
 * for whatever binds the cell's data.
 */
package mineren.giftextmaker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mineren.gif.textmaker.R;

/**
 * Holds the icon and name views of one ad cell.
 */
public class AdViewHolderView extends RecyclerView.ViewHolder {

    public ImageView appicon;
    public TextView appname;

    public AdViewHolderView(View itemView) {
        super(itemView);
        appicon = itemView.findViewById(R.id.appicon);
        appname = itemView.findViewById(R.id.appname);
    }
}
