/*
 * Shows a three-column grid of promoted apps with a back control and a privacy link. Ads come from
 * the interstitial cache in ActivityStartText.AdData. When that cache is empty,
 * AdDataInterstitialFetch downloads the ads on a worker thread, stores them in the cache and
 * builds the grid from onPostExecute. Tapping an ad posts a click report through UpdateCounter and
 * opens the store page. How the screen is left depends on the Key_Press extra read at creation:
 * "Home_Press" returns to ActivityStartText, and any other value just finishes.
 */
package mineren.giftextmaker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mineren.gif.textmaker.R;

public class ActivityAdViewInterstitialText extends Activity implements View.OnClickListener {

    private Context mContext;

    TextView txt_nav, txt_privacyPolicy;
    LinearLayout lin_ad_back;
    public static final String HOST_URL = "http://adservice.example/prank_adservice/";
    RecyclerView ad_inter_recycle_view;
    /**
     * Holds the cached list reference after setContentView; the fetch appends to it and stores it
     * back into the cache.
     */
    ArrayList<ActivityStartText.AdData> arrAdDataInterstitial = new ArrayList<ActivityStartText.AdData>();
    /**
     * Written from the fetch thread; a value other than 1 leaves the list empty, and showAd then
     * draws nothing.
     */
    int success = 0;

    /**
     * Decides the exit route in onClick and onBackPressed; a null value there throws when equals
     * is called on it.
     */
    String press;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting intent must carry extras with a Key_Press string; with no extras, getExtras
        // returns null and this line throws.
        press = getIntent().getExtras().getString("Key_Press");
        // Must precede setContentView, because window features cannot be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adview_layout_inter);
        mContext = this;
        setContentView();

    }

    private void setContentView() {
        txt_nav = findViewById(R.id.txt_nav);

        lin_ad_back = findViewById(R.id.lin_ad_back);
        // The activity itself handles taps on this back area, through onClick.
        lin_ad_back.setOnClickListener(this);

        txt_privacyPolicy = findViewById(R.id.txt_inter_privacy);
        // Renders the anchor markup as link text; the tap handler below opens
        // ActivityPrivacyPolicy inside the app.
        Spanned Text = Html.fromHtml(MineRen_Const.PRIVACY_POLICY);
        txt_privacyPolicy.setTextColor(Color.WHITE);
        txt_privacyPolicy.setText(Text);
        txt_privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivityPrivacyPolicy.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // If another screen already filled the cache, the grid is built now; otherwise the fetch
        // task fills the cache and builds the grid afterwards.
        arrAdDataInterstitial = ActivityStartText.AdData.getArrAdDataInterstitial();
        if (arrAdDataInterstitial.size() > 0) {
            //setup data
            showAd();
        } else {
            //get data
            new AdDataInterstitialFetch().execute();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_ad_back:
                // "Home_Press" starts ActivityStartText with CLEAR_TOP, which finishes every
                // activity above an existing ActivityStartText in the task, this one included. Any
                // other value only finishes this screen.
                if (press.equals("Home_Press")) {
                    Intent intent = new Intent(this, ActivityStartText.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same routing as the back area, so the Back key and the on-screen control behave
     * alike.
     */
    @Override
    public void onBackPressed() {
        if (press.equals("Home_Press")) {
            Intent intent = new Intent(this, ActivityStartText.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            finish();
        }
    }

    private void callWhenAdNotVisible() {
    }

    private void showAd() {
        // Re-reads the cache so that a call from AdDataInterstitialFetch sees the list the fetch
        // just stored.
        arrAdDataInterstitial = ActivityStartText.AdData.getArrAdDataInterstitial();
        boolean isAdVisible = arrAdDataInterstitial.size() > 0;
        if (isAdVisible) {

            ad_inter_recycle_view = findViewById(R.id.ad_inter_recycle_view);
            ad_inter_recycle_view.setHasFixedSize(true);
            // Freezing the layout blocks scrolling, so only ads that fit on screen can be reached.
            ad_inter_recycle_view.setLayoutFrozen(true);

            // Three columns are laid out top to bottom: 5 ads give a row of 3 and a row of 2.
            GridLayoutManager llm = new GridLayoutManager(this, 3);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            ad_inter_recycle_view.setLayoutManager(llm);
            AdViewAdapter adViewAdapter = new AdViewAdapter(mContext, arrAdDataInterstitial);
            ad_inter_recycle_view.setAdapter(adViewAdapter);

            ItemClickSupport.addTo(ad_inter_recycle_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // The position indexes the same list the adapter draws, so it picks the tapped
                    // ad.
                    gotoAppStore(arrAdDataInterstitial.get(position).getApp_name(), arrAdDataInterstitial.get(position).getPackage_name());
                }
            });
        } else {
            // Reached when the cache stays empty, for example after a failed fetch; the hook does
            // nothing, so the grid stays blank.
            callWhenAdNotVisible();
        }
    }

    /**
     * Inflates adview_listitem_inter for each cell and fills its icon and name from the AdData at
     * that position.
     */
    public class AdViewAdapter extends RecyclerView.Adapter<AdViewHolderView> {
        ArrayList<ActivityStartText.AdData> data = new ArrayList<ActivityStartText.AdData>();
        Context context;
        int layoutResourceId;

        public AdViewAdapter() {
        }

        public AdViewAdapter(Context context, ArrayList<ActivityStartText.AdData> data) {
            this.data = data;
            this.context = context;

        }

        @Override
        public AdViewHolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adview_listitem_inter, parent, false);
            AdViewHolderView viewHolder = new AdViewHolderView(v);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AdViewHolderView holder, int position) {
            ActivityStartText.AdData adData = data.get(position);
            // Picasso fetches the icon URL in the background and sets it on the ImageView when it
            // arrives.
            Picasso.with(mContext).load(adData.getApp_icon()).into(holder.appicon);
            holder.appname.setText(adData.getApp_name());
            // A plain float size is in sp, so the 12 scales with the system font setting.
            holder.appname.setTextSize(12);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Blocking POST that must run off the main thread, which is why only
     * UpdateCounter.doInBackground calls it. It sends this app's package, the tapped package and
     * adtype "3". The reply is just logged, and I/O errors are dropped.
     */
    private void updateCounter(String clickedpackagename) {

        String adurl = HOST_URL + "updatecount.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            //add data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("frompackagename", mContext.getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("clickedpackagename", clickedpackagename));
            nameValuePairs.add(new BasicNameValuePair("adtype", "3"));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);

            //for response purpose
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result + "");

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
    }

    private void gotoAppStore(String appname, String packagename) {
        // The report is started before the store opens and is not awaited, so a slow or failed
        // report does not delay the jump to the store.
        new UpdateCounter().execute(packagename);

        try {
            // Prefers the store app through a market: URI; if none is installed,
            // ActivityNotFoundException switches to the web store page.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
        } catch (ActivityNotFoundException anfe) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));
        }
    }

    private class UpdateCounter extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... clickedpackagename) {
            // Reads the single package name that gotoAppStore passes.
            updateCounter(clickedpackagename[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Blocking call run by AdDataInterstitialFetch. It posts this app's package name and reads a
     * JSON object whose integer success must be 1 before its data array of app_name, package_name
     * and app_icon entries is read.
     */
    private void getAdDataInterstitial() {

        String adurl = HOST_URL + "getadinterstitial.php";

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            //add data
            List<NameValuePair> nameValuePairs = new ArrayList<>(11);
            nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);

            //for response purpose
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result + "");

            JSONObject jsonObject = new JSONObject(result);
            // getInt throws JSONException when success is missing or cannot be read as a number;
            // the catch below then leaves the list as it was.
            success = jsonObject.getInt("success");
            if (success == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    // A missing key throws and stops the loop, keeping the entries already added.
                    // With four entries where the third lacks package_name, two are kept.
                    String app_name = jsonObject2.getString("app_name");
                    String package_name = jsonObject2.getString("package_name");
                    String app_icon = jsonObject2.getString("app_icon");

                    ActivityStartText.AdData adData = new ActivityStartText.AdData();
                    adData.setApp_name(app_name);
                    adData.setPackage_name(package_name);
                    adData.setApp_icon(app_icon);
                    arrAdDataInterstitial.add(adData);
                    // Writing the list back after every entry means the cache holds each parsed ad
                    // even if a later one fails.
                    ActivityStartText.AdData.setArrAdDataInterstitial(arrAdDataInterstitial);
                }
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        }

    }

    private class AdDataInterstitialFetch extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread, so the network request here does not block the UI.
            getAdDataInterstitial();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after the fetch, where views may be changed, so showAd
            // builds the grid here.
            showAd();
        }
    }

}
