/*
 * Lists the sub-services of a service as text rows and passes the clicked row's sub-name to a
 * PopupItemClickDelegate. It follows the same pattern as the dashboard adapter: one view type per
 * position, position-based item IDs, and a delegate installed through a setter that must run
 * before clicks arrive.
 */
package com.telbenix.sosapp.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Utils.PopupItemClickDelegate;
import com.telbenix.sosapp.model.PopupRecyclerModel;

import java.util.ArrayList;

public class PopupRecyclerAdapter extends RecyclerView.Adapter<PopupRecyclerAdapter.RecyclerViewHolders> {

    private ArrayList<PopupRecyclerModel> arrayList;
    private Context context;

    private PopupItemClickDelegate popupItemClickDelegate;

    public PopupRecyclerAdapter(Context context, ArrayList<PopupRecyclerModel> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        Log.e("DEV: ","Arraylist_size2- "+ arrayList.size());
    }

    public void setPopupItemClickDelegate(PopupItemClickDelegate popupItemClickDelegate) {
        this.popupItemClickDelegate = popupItemClickDelegate;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.popup_recycler_row, parent, false);
        return new RecyclerViewHolders(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        // An empty sub-name leaves the text view with the text it was inflated with; since view
        // types equal positions, a holder is never rebound with another position's name.
        if (!arrayList.get(position).get_serviceSubName().equalsIgnoreCase(""))
            holder.tvSubName.setText(arrayList.get(position).get_serviceSubName());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, e.g. 3 rows use types 0, 1 and 2.
        return position;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView tvSubName;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            tvSubName = (TextView) itemView.findViewById(R.id.tvSubName);
        }

        @Override
        public void onClick(View view) {
            // Sends the sub-name even when it is empty, and requires the delegate to have been
            // set.
            popupItemClickDelegate.onPopupItemClick(arrayList.get(getAdapterPosition()).get_serviceSubName());
        }
    }
}
