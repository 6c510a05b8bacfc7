/*
 * Shows a screen with a three-column grid of promoted apps plus Yes and No buttons. The ad list
 * comes from a static cache in ActivityStartText.AdData. When that cache is empty, AdDataExitFetch
 * downloads the list on a worker thread and stores it in the cache, then calls showAd on the main
 * thread, which re-reads the cache. Tapping an ad starts UpdateCounter to post a click report in
 * the background and opens that app's store page. Yes sends an ACTION_CLOSE broadcast and
 * finishes, No only finishes, and Back is ignored.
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
import android.widget.Button;
import android.widget.ListView;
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

public class ActivityAdViewExitText extends Activity implements View.OnClickListener {

    private Context mContext;
    Button btnYes, btnNo;
    ListView listView;
    TextView txt_nav, txt_privacyPolicy;
    public static final String HOST_URL = "http://adservice.example/prank_adservice/";
    RecyclerView ad_exit_recycle_view;
    /**
     * Starts as an empty list but is replaced by the cached list reference in setContentView and
     * showAd; getAdDataExit appends to whichever list it holds at that moment.
     */
    ArrayList<ActivityStartText.AdData> arrAdData = new ArrayList<ActivityStartText.AdData>();
    /**
     * Set from the server's success field on the fetch thread; any value other than 1 leaves the
     * list untouched, so showAd then finds nothing to draw.
     */
    int success = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adview_layout_exit);
        mContext = this;
        // The no-argument overload below wires the views; it relies on mContext being set just
        // above, since the click handlers and the adapter use it.
        setContentView();
    }


    private void setContentView() {
        txt_nav = findViewById(R.id.txt_nav);

        txt_privacyPolicy = findViewById(R.id.txt_exit_privacy);
        // Html.fromHtml turns the anchor markup in the constant into styled link text; tapping it
        // opens the in-app ActivityPrivacyPolicy instead of following the link.
        Spanned Text = Html.fromHtml(MineRen_Const.PRIVACY_POLICY);
        txt_privacyPolicy.setTextColor(Color.WHITE);
        txt_privacyPolicy.setText(Text);
        txt_privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivityPrivacyPolicy.class);
                // CLEAR_TOP reuses an ActivityPrivacyPolicy already in the task by finishing
                // anything above it, rather than stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btnYes = findViewById(R.id.btnyes);
        btnNo = findViewById(R.id.btnno);

        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);


        // A non-empty cache means the ads were loaded earlier, so the grid is built at once;
        // otherwise a background fetch fills the cache and its onPostExecute builds the grid.
        arrAdData = ActivityStartText.AdData.getArrAdDataExit();
        if (arrAdData.size() > 0) {
            //setup data
            showAd();
        } else {
            //get data
            new AdDataExitFetch().execute();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnyes:
                // Yes broadcasts an implicit intent with action ACTION_CLOSE, so receivers
                // registered for it are told before this screen finishes; No skips the broadcast.
                Intent myIntent = new Intent("ACTION_CLOSE");
                sendBroadcast(myIntent);
                finish();
                break;
            case R.id.btnno:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Not calling super swallows the Back key, so the screen stays until Yes or No finishes it.
     */
    @Override
    public void onBackPressed() {

    }

    private void callWhenAdNotVisible() {
    }

    private void showAd() {
        // Re-reads the cache because, when called from AdDataExitFetch, the fetch has just stored
        // the downloaded list there.
        arrAdData = ActivityStartText.AdData.getArrAdDataExit();
        boolean isAdVisible = arrAdData.size() > 0;
        if (isAdVisible) {

            ad_exit_recycle_view = findViewById(R.id.ad_exit_recycle_view);
            ad_exit_recycle_view.setHasFixedSize(true);
            // A frozen layout ignores scrolling, so ads that do not fit in the view cannot be
            // scrolled into sight.
            ad_exit_recycle_view.setLayoutFrozen(true);

            // Three columns fill row by row: 7 ads give rows of 3, 3 and 1.
            GridLayoutManager llm = new GridLayoutManager(this, 3);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            ad_exit_recycle_view.setLayoutManager(llm);
            AdViewAdapter adViewAdapter = new AdViewAdapter(mContext, arrAdData);
            ad_exit_recycle_view.setAdapter(adViewAdapter);

            ItemClickSupport.addTo(ad_exit_recycle_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    // The click position indexes arrAdData, the same list handed to the adapter,
                    // so it picks the ad in the tapped cell.
                    gotoAppStore(arrAdData.get(position).getApp_name(), arrAdData.get(position).getPackage_name());
                }
            });
        } else {
            // Reached with an empty list, for example after a failed fetch or a success other than
            // 1; this hook does nothing, so no grid is drawn.
            callWhenAdNotVisible();
        }
    }

    /**
     * Binds each AdData to one grid cell, inflating adview_listitem_exit and filling in the icon
     * and name.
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
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adview_listitem_exit, parent, false);
            AdViewHolderView viewHolder = new AdViewHolderView(v);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(AdViewHolderView holder, int position) {
            ActivityStartText.AdData adData = data.get(position);
            // Picasso downloads the icon from the stored URL asynchronously and sets it on the
            // cell when it arrives.
            Picasso.with(mContext).load(adData.getApp_icon()).into(holder.appicon);
            holder.appname.setText(adData.getApp_name());
            // A bare number passed to setTextSize is in scaled pixels, so the 12 follows the
            // user's font scale.
            holder.appname.setTextSize(12);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Blocking HTTP POST, so it must run off the main thread; UpdateCounter.doInBackground is its
     * caller. It sends this app's package name, the tapped package and adtype "2". The reply is
     * only logged, and network errors are swallowed, so a lost report goes unnoticed.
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
            nameValuePairs.add(new BasicNameValuePair("adtype", "2"));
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
        // The report is started first and runs in the background, so opening the store never waits
        // on it.
        new UpdateCounter().execute(packagename);

        try {
            // A market: URI opens the store app; on a device without one,
            // ActivityNotFoundException is thrown and the code falls back to the store's web page.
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
            // Uses only the first argument; gotoAppStore always passes exactly one package name.
            updateCounter(clickedpackagename[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Also blocking, run from AdDataExitFetch. It posts this app's package name and expects a JSON
     * object with an integer success; when success is 1, it reads a data array of objects holding
     * app_name, app_desc, package_name and app_icon strings.
     */
    private void getAdDataExit() {

        String adurl = HOST_URL + "getadexitnew.php";

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            //add data
            List<NameValuePair> nameValuePairs = new ArrayList<>(3);
            nameValuePairs.add(new BasicNameValuePair("packagename", mContext.getPackageName()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);

            //for response purpose
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result + "");

            JSONObject jsonObject = new JSONObject(result);
            success = jsonObject.getInt("success");
            if (success == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    // getString throws JSONException for a missing key, which ends the loop and
                    // keeps the entries parsed before it. With three entries where the second
                    // lacks app_icon, only the first is kept.
                    String app_name = jsonObject2.getString("app_name");
                    String app_desc = jsonObject2.getString("app_desc");
                    String package_name = jsonObject2.getString("package_name");
                    String app_icon = jsonObject2.getString("app_icon");


                    ActivityStartText.AdData adData = new ActivityStartText.AdData();
                    adData.setApp_name(app_name);
                    adData.setPackage_name(package_name);
                    adData.setApp_icon(app_icon);
                    arrAdData.add(adData);
                    // Storing the list after each entry keeps the shared cache current even if a
                    // later entry fails to parse.
                    ActivityStartText.AdData.setArrAdDataExit(arrAdData);
                }
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (JSONException e) {
        }

    }

    private class AdDataExitFetch extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread, where the network call is allowed.
            getAdDataExit();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, the only thread that may touch views, so the
            // grid is built here.
            showAd();
        }
    }

}
