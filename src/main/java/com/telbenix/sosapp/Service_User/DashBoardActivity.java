package com.telbenix.sosapp.Service_User;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.telbenix.sosapp.Adapter.DashboardRecyclerAdapter;
import com.telbenix.sosapp.Adapter.PopupRecyclerAdapter;
import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_provider.BaseActivity;
import com.telbenix.sosapp.Utils.PopupItemClickDelegate;
import com.telbenix.sosapp.Utils.ServiceTypeClickDelegate;
import com.telbenix.sosapp.model.DashboardRecyclerModel;
import com.telbenix.sosapp.model.PopupRecyclerModel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The user's home: a tile per service; a tile opens a popup of its sub-services, and a sub-service
 * opens the service request form.
 */
public class DashBoardActivity extends BaseActivity implements ServiceTypeClickDelegate, PopupItemClickDelegate {

    RecyclerView recyclerView;
    AlertDialog popup;
    String serviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView("", R.layout.activity_dashboard);

        ArrayList<DashboardRecyclerModel> services = new ArrayList<DashboardRecyclerModel>();
        String[] names = getResources().getStringArray(R.array.services);
        TypedArray images = getResources().obtainTypedArray(R.array.service_images);
        for (int i = 0; i < names.length; i++) {
            services.add(new DashboardRecyclerModel(names[i], "android.resource://" + getPackageName() + "/" + images.getResourceId(i, 0)));
        }
        images.recycle();
        DashboardRecyclerAdapter adapter = new DashboardRecyclerAdapter(this, services);
        adapter.setRecyclerItemClickDelegate(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The sub-services of the service at the given position of R.array.services.
     */
    public static String[] getSubServices(Context context, int servicePosition) {
        TypedArray subServices = context.getResources().obtainTypedArray(R.array.sub_services);
        String[] names = context.getResources().getStringArray(subServices.getResourceId(servicePosition, 0));
        subServices.recycle();
        return names;
    }

    @Override
    public void onRecyclerItemClick(String serviceName) {
        this.serviceName = serviceName;
        int position = Arrays.asList(getResources().getStringArray(R.array.services)).indexOf(serviceName);
        ArrayList<PopupRecyclerModel> subServices = new ArrayList<PopupRecyclerModel>();
        for (String name : getSubServices(this, position)) {
            subServices.add(new PopupRecyclerModel(name));
        }
        PopupRecyclerAdapter popupAdapter = new PopupRecyclerAdapter(this, subServices);
        popupAdapter.setPopupItemClickDelegate(this);
        RecyclerView popupList = new RecyclerView(this);
        popupList.setLayoutManager(new LinearLayoutManager(this));
        popupList.setAdapter(popupAdapter);
        popup = new AlertDialog.Builder(this).setTitle(serviceName).setView(popupList).show();
    }

    @Override
    public void onPopupItemClick(String subServiceName) {
        popup.dismiss();
        Intent intent = new Intent(this, ServiceRequest.class);
        intent.putExtra("service_name", serviceName);
        intent.putExtra("sub_service_name", subServiceName);
        startActivity(intent);
    }
}
