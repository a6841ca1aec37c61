/*
 * Shows the providers that offer a chosen service and sub-service, and lets the user open a chat
 * with one of them or start an invoice. onCreate reads the choice from the launching intent's
 * extras, the registered id from UserSessionManager and, when available, the device location, then
 * calls getProviderList. getProviderList sends one GET request and turns each element of the
 * response's "data" array into a map of strings in arraylist. ListAdapter holds that same list, so
 * the rows appear once the adapter is attached to the ListView. Each row's Chat and Book buttons
 * start ChatNewActivity or SendInvoice with that row's provider data, while addNotification
 * separately posts a local chat-request notification that opens Provider_Profile.
 */
package com.telbenix.sosapp.Service_User;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telbenix.sosapp.Utils.AppRequestQueue;
import com.google.android.gms.maps.model.LatLng;
import com.telbenix.sosapp.R;
import com.telbenix.sosapp.Service_provider.BaseActivity;
import com.telbenix.sosapp.Service_provider.Provider_Profile;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserList extends BaseActivity {

	UserDetail[] users;
	private ListView RList;
	/**
	 * One map per provider, keyed by the JSON field names; ListAdapter reads this same list
	 * object, so it must not be replaced after the adapter is built.
	 */
	private ArrayList<HashMap<String, String>> arraylist;
	ListAdapter adapter;
	TextView noData;

	// Session Manager Class
	UserSessionManager session;
	public static final String SEND_REQUEST_CHAT = "https://api.example/api/sos/PostInsertServiceAcceptanceInfo";
	String mSubServiceName,Mail_id;
	JSONObject jsonObject;
	JSONArray jsonarray;
	/**
	 * Set only when TrackGPS can get a location and otherwise stay null; the provider query below
	 * does not send them.
	 */
	Double x, y;
	TrackGPS gps;
	LatLng latlng;
	/**
	 * Shown before the request; the success path, the JSON error path and the network error path
	 * each dismiss it, and it cannot be cancelled by the user.
	 */
	ProgressDialog pDialog;

	/**
	 * Ends with "?" so getProviderList can append the query parameters directly.
	 */
	public static final String RADIUS_URL = "https://api.example/api/sos/"
			+ "GetProviderbyService?";
	String serviceName;

	/**
	 * These fields are overwritten for every parsed provider, so after parsing they hold the last
	 * row's values.
	 */
	String providerID = " ";
	String emailId = " ";
	String providerName = " ";
	String subServiceName,amount;
	String res_id;
	String p_Id;

	TextView txt_serviceName, txt_subService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView("",R.layout.activity_user_list);

		// The extras bundle and its "service_name" and "sub_service" entries must be present, or
		// the query below asks for the service "null".
		Bundle bundle = getIntent().getExtras();
		Mail_id = bundle.getString("mEmailId");
                serviceName = bundle.getString("service_name");
		subServiceName = bundle.getString("sub_service");
                amount = bundle.getString("amount");
		// The names are percent-encoded because they go straight into the query string of
		// RADIUS_URL; for example "Home Care" becomes "Home%20Care".
		serviceName = Uri.encode(serviceName);
		subServiceName = Uri.encode(subServiceName);

		System.out.println("TRACE: Mail Id:" + Mail_id);
		System.out.println("TRACE: Service_Name:" + serviceName);
		System.out.println("TRACE: sub_Service_Name:" + subServiceName);
		System.out.println("TRACE: proposed_amount:" + amount);
		RList = (ListView) findViewById(R.id.list);
		arraylist = new ArrayList<HashMap<String, String>>();
		adapter = new ListAdapter(UserList.this, arraylist);
		System.out.println("hello");
		txt_serviceName = (TextView) findViewById(R.id.txtService);
		txt_subService = (TextView) findViewById(R.id.txtSubService);
		noData = (TextView) findViewById(R.id.noData);
		session = new UserSessionManager(UserList.this);
		HashMap<String, String> user = session.getUserDetails();
		// Null when no id has been stored in the session preferences, because getUserDetails falls
		// back to null.
		res_id = user.get(UserSessionManager.KEY_ID);
		System.out.println("Resgistered id:" + res_id);
		pDialog = new ProgressDialog(this);
		pDialog.setCancelable(false);
		pDialog.setTitle("Wait");
		pDialog.setMessage("Please Wait.....");

		gps = new TrackGPS(UserList.this);
		// Latitude and longitude are read only when a location is available, so x, y and latlng
		// stay null otherwise.
		if (gps.canGetLocation()) {

			latlng = new LatLng(gps.getLatitude(), gps.getLongitude());
			x = gps.getLatitude();

			y = gps.getLongitude();
			System.out.println("latAndLongitude" + latlng);
		}

		getProviderList();

	}

	/* fetches the providers offering the chosen service from the server */
	public void getProviderList() {
		pDialog.show();
		// The two label texts are only logged; the query uses the encoded values taken from the
		// extras.
		String ServiceName = txt_serviceName.getText().toString();
		System.out.println("Service_name" + ServiceName);
		String SubServiceName = txt_subService.getText().toString();
		System.out.println("sub_Service_name" + SubServiceName);

		// For example, with the encoded service "Home%20Care", sub-service "Nursing" and amount
		// "500", the request is RADIUS_URL followed by
		// service=Home%20Care&subservice=Nursing&amount=500.
		String url = RADIUS_URL + "service=" + serviceName + "&subservice="
				+ subServiceName + "&amount="+amount;

		// The amount is not passed through Uri.encode, so any space left in the URL comes from it
		// and is replaced here with %20.
		if (url.contains(" ")) {

			url = url.replace(" ", "%20");
		}
		System.out.println("TRACE: getProviderByService- " + url);

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				Request.Method.GET, url.trim(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// If the response has no "data" array, getJSONArray throws and the
							// catch block only dismisses the dialog, leaving the list empty.
							jsonarray = response.getJSONArray("data");
							System.out.println("JSONARRAY of details"
									+ jsonarray);
							// getString throws when a row lacks any of the eight keys; the loop
							// then stops, and rows added before it stay in arraylist, but the
							// adapter is never attached.
							for (int i = 0; i < jsonarray.length(); i++) {
								jsonObject = jsonarray.getJSONObject(i);

								HashMap<String, String> map = new HashMap<String, String>();
								providerID = jsonObject.getString("providerid");
								providerName = jsonObject
										.getString("fullname");
								emailId = jsonObject.getString("email");

								map.put("fullname", providerName);
								map.put("email", emailId);
								map.put("providerid", providerID);
								System.out.println("Email is:" + emailId);
								System.out.println("Response_ProviderId:"
										+ providerID);
								map.put("phone", jsonObject.getString("phone"));
								map.put("offervalue",
										jsonObject.getString("offervalue"));
								map.put("servicename",
										jsonObject.getString("servicename"));
								map.put("subservice",
										jsonObject.getString("subservice"));
								map.put("image", jsonObject.getString("image"));
								arraylist.add(map);
							}

							// The adapter is attached only after parsing, so the ListView first
							// shows rows once all of them are in arraylist.
							if (arraylist.size() > 0) {
								for (int i = 0; i < arraylist.size(); i++) {
									RList.setAdapter(adapter);
									System.out.println("userList:"
											+ String.valueOf(arraylist));
									System.out.println("EmailId:" + emailId);
									System.out
											.println("providerID:"
													+ arraylist.get(i).get(
															"providerid")
													+ "providerName"
													+ providerName);

								}

							} else {
								// An empty "data" array shows the no-data label, hides the list
								// and shows a short toast.
								noData.setVisibility(View.VISIBLE);
								RList.setVisibility(View.INVISIBLE);

								Toast.makeText(
										UserList.this,
										"Sorry! No Provider... ",
										Toast.LENGTH_SHORT).show();

							}

							if (pDialog.isShowing()) {
								pDialog.dismiss();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							if (pDialog.isShowing()) {
								pDialog.dismiss();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("Error: " + error);
						if (pDialog.isShowing()) {
							pDialog.dismiss();
						}
						// On a request failure, the list's visibility is left unchanged and only
						// the no-data label and a toast are shown.
						noData.setVisibility(View.VISIBLE);
						Toast.makeText(UserList.this, "Network Issue", Toast.LENGTH_SHORT).show();
					}
				});

		RequestQueue requestQueue = AppRequestQueue.get(this);
		requestQueue.add(jsObjRequest);

	}

	/* Adapter showing one provider per row */
	public class ListAdapter extends BaseAdapter {

		// Declare Variables
		Context context;

		LayoutInflater inflater;
		ArrayList<HashMap<String, String>> data;
		/**
		 * Shared by getView and both click listeners; each of them reassigns it before reading it.
		 */
		HashMap<String, String> resultp = new HashMap<>();

		public ListAdapter(Context context,
				ArrayList<HashMap<String, String>> arraylist) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			// The reference is kept, not copied, so maps added to the activity's arraylist are
			// counted by getCount.
			this.data = arraylist;
			System.out.println("Provider_id2:" + providerID);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Declare Variables
			ImageView image;
			TextView name, distance, licence, phone;

			System.out.println("Provider_Id" + providerID);

			// A recycled row view is reused as given; every text, image and listener below is set
			// again, so no values from its previous position remain.
			if (view == null) {
				view = inflater.inflate(R.layout.list_view, null);
			}

			image = (ImageView) view.findViewById(R.id.imageView);

			name = (TextView) view.findViewById(R.id.textName);

			TextView ProviderID = (TextView) view.findViewById(R.id.ID);

			TextView service_name = (TextView) view
					.findViewById(R.id.serviceType);

			licence = (TextView) view.findViewById(R.id.textLicence);

			phone = (TextView) view.findViewById(R.id.textPhone);

			distance = (TextView) view.findViewById(R.id.distance);

			TextView EmailId = (TextView) view.findViewById(R.id.EmailId);
			Button chatBtn = (Button) view.findViewById(R.id.chatButton);
			Button BookBtn = (Button) view.findViewById(R.id.bookButton);

			// Capture position and set to the TextViews
			resultp = data.get(position);
			// Keys missing from the map give null, which setText shows as empty.
			name.setText(resultp.get("fullname"));

			service_name.setText(resultp.get("servicename"));
			licence.setText(resultp.get("subservice"));
			phone.setText(resultp.get("phone"));
			distance.setText(resultp.get("offervalue"));

			String emailId = resultp.get("email");

			EmailId.setText(emailId);
			// The image is fetched from the URL given in the row's "image" field and scaled to 100
			// by 80 pixels before it is shown.
			Picasso.with(getBaseContext())
					.load(resultp.get("image"))
					.resize(100, 80).into(image);

			// The row view carries its provider id as its tag.
			view.setTag(resultp.get("providerid"));
			view.getTag();

			/*
			 * onClick of Chat button
			 */
			chatBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reloads the map for this row's captured position, because getView may have
					// pointed resultp at another row since this listener was set.
					resultp = data.get(position);

					Intent intent = new Intent(context, ChatNewActivity.class);
					Bundle extras = new Bundle();
					extras.putString("opponentName", resultp.get("fullname"));
					extras.putString("opponentID", resultp.get("providerid"));
					intent.putExtras(extras);
					startActivity(intent);

				}
			});

			/*
			 * onClick of Book/Invoice button
			 */
			BookBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					resultp = data.get(position);
					Intent intent = new Intent(context, SendInvoice.class);
					Bundle extras = new Bundle();
					extras.putString("pid", resultp.get("providerid"));
					// The mail id comes from the activity's own extras ("mEmailId"); the service
					// names come from the row, as the server returned them, not the encoded
					// values.
					extras.putString("mail_id", Mail_id);
					extras.putString("serviceName", resultp.get("servicename"));
					extras.putString("subServiceName",
							resultp.get("subservice"));
					intent.putExtras(extras);
					startActivity(intent);

				}
			});
			return view;
		}

		

	}

	public void setSendNotificationStyle() {
		addNotification();
	};

	/**
	 * Posts a notification with the default notification sound whose tap opens Provider_Profile.
	 */
	public void addNotification() {
		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Posting again with id 1 replaces the earlier notification, and FLAG_UPDATE_CURRENT
		// reuses the same PendingIntent for request code 0.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.sos).setSound(soundUri)
				.setContentTitle("Request for Chat")
				.setContentText("Hi,I am requesting for your service.");

		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(this, Provider_Profile.class);
		// Creates the PendingIntent
		PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Puts the PendingIntent into the notification builder
		builder.setContentIntent(notifyPendingIntent);
		// Notifications are issued by sending them to the
		// NotificationManager system service.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds an anonymous Notification object from the builder, and
		// passes it to the NotificationManager
		mNotificationManager.notify(1, builder.build());
	}

	/**
	 * Both lifecycle overrides only log a message after the default behaviour has run.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.out.println("back!!!");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("stop!!!");
	}

}
