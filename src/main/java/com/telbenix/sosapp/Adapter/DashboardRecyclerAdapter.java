/*
 * Shows service types as image-only rows and reports a tap on a row to a ServiceTypeClickDelegate
 * as that row's service name. Images load through Picasso, resized to 200 by 200 pixels, and an
 * empty image string falls back to a bundled drawable. The delegate is installed through a setter
 * after construction and must be in place before any row is tapped.
 */
package com.telbenix.sosapp.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Utils.ServiceTypeClickDelegate;
import com.telbenix.sosapp.model.DashboardRecyclerModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DashboardRecyclerAdapter extends RecyclerView.Adapter<DashboardRecyclerAdapter.RecyclerViewHolders> {

    private ArrayList<DashboardRecyclerModel> arrayList;
    private Context context;

    private ServiceTypeClickDelegate serviceTypeClickDelegate;

    public DashboardRecyclerAdapter(Context context, ArrayList<DashboardRecyclerModel> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        // Logs the list size; a null list would throw here.
        Log.e("DEV: ", "Arraylist_size2- " + arrayList.size());
    }

    public void setRecyclerItemClickDelegate(ServiceTypeClickDelegate serviceTypeClickDelegate) {
        this.serviceTypeClickDelegate = serviceTypeClickDelegate;
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.dashboard_recycler_row, parent, false);
        return new RecyclerViewHolders(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {
        Log.e("DEV: ", "BindViewHolderPosition- " + position);
        Log.e("DEV: ", "BindViewHolderPosition_Img- " + arrayList.get(position).getServiceImage());

        // An empty string selects the local placeholder; the remote branch also center-crops, so
        // the 200x200 image fills the view by cropping rather than stretching.
        if (arrayList.get(position).getServiceImage().equalsIgnoreCase("")) {
            Picasso.with(context)
                    .load(R.drawable.sos_ss)
                    .resize(200, 200)
                    .into(holder.ivServiceImage);
        } else {
            Picasso.with(context)
                    .load(arrayList.get(position).getServiceImage())
                    .resize(200, 200)
                    .centerCrop()
                    .into(holder.ivServiceImage);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives each row its own type, so RecyclerView
        // reuses a holder only for the same position; a list of 5 items uses types 0 to 4.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Item IDs are plain positions, so an item's ID changes if items before it are inserted or
        // removed.
        return position;
    }

    public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView ivServiceImage;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            // The whole row is clickable, not only the image.
            itemView.setOnClickListener(this);
            ivServiceImage = (ImageView) itemView.findViewById(R.id.ivServiceImage);
        }

        @Override
        public void onClick(View view) {
            // Reads the item at the holder's current adapter position at click time and passes its
            // service name; a NullPointerException follows if no delegate was set.
            serviceTypeClickDelegate.onRecyclerItemClick(arrayList.get(getAdapterPosition()).get_serviceName());
        }
    }
}
