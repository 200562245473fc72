/*
 * Pulls catalog tables and product images from a server into local storage, and posts locally
 * recorded invoices and their item rows back to it. Button handlers start one of two AsyncTask
 * inner classes. The download task works through named steps in the order given. The upload task
 * posts one request per pending database row. Both show a ProgressDialog fed by publishProgress,
 * then a result dialog, and finally call onResume so the two summary counts are re-read from
 * SQLiteDB.
 */
package com.elsavex.salepoint;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends AppCompatActivity  {

    EditText ip,dev_name;
    /**
     * Summary labels, filled in onResume from SQLiteDB.UPDATE and refreshed again after each task
     * finishes.
     */
    TextView text_update,text_sync;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // The toolbar is installed as the support action bar, so its menu events, including home,
        // reach onOptionsItemSelected.
        Toolbar tb=findViewById(R.id.toobar);
        tb.setTitle("  تحديث البيانات");
        tb.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        tb.setLogo(R.mipmap.ic_launcher);
        setSupportActionBar(tb);

        text_update=findViewById(R.id.text_update);
        text_sync=findViewById(R.id.text_sync);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The shared helper is bound to this activity before the counts are read. Both tasks'
        // onPostExecute also call this method directly, so the labels show the state after each
        // download or upload.
        SQLiteDB.myHelper.setHelper(this);
        text_update.setText(SQLiteDB.UPDATE.getTabelsCount());
        text_sync.setText(SQLiteDB.UPDATE.getNotSync());
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    public void startUpdate(View v)
    {
        // The helper is bound on the UI thread before the background task starts.
        SQLiteDB.myHelper.setHelper(this);
        try{
        // Steps run in the order listed, so categories load before the set tables; doInBackground
        // maps each name to one server URL and one Update setter by exact text match.
        new MyAsyncTaskgetData().execute("CategoryT","CatBasicSetsT","CATSETSCLASST","CATSETST");
        }
        catch (Exception e){}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()== android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    public void startSync(View v)
    {
        // The URLs are taken by position: doInBackground treats index 0 as the invoice endpoint
        // and index 1 as the invoice-item endpoint, so invoices are posted before their items.
        new MyAsyncTaskgetSync().execute(Config.getURL(this,Config.URL.Inv),Config.getURL(this,Config.URL.CateSInvDocDetT),Config.getURL(this,Config.URL.RecDocT),Config.getURL(this,Config.URL.RecDocDetT));
    }

    /**
     * Downloads product and set images. On API 30 and later, the task starts only if the app holds
     * all-files access; otherwise the user is offered a dialog that leads to the settings screen
     * instead.
     */
    public void UpdateImages(View v){
        // On Android 11+ downloading images requires all-files access
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                // The permission is granted
                try{
                    new MyAsyncTaskgetData().execute("Images","SetImages");
                }
                catch (Exception e){}
            } else {
                // Show alert dialog to the user saying a separate permission is needed
                // Launch the settings activity if the user prefers
                try {
                    AlertDialog.Builder alert = new AlertDialog.Builder(UpdateActivity.this);
                    alert.setTitle("الاذن بتخزين الملفات");
                    alert.setMessage("يحتاج التطبيق الى الاذن بالوصول الى كل ملفات الجهاز لتخزين الصور على هذا الجهاز ," +
                            " يرجى السماح بهذه الصلاحيات حتى تتمكن من تنزيل الصور");
                    alert.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.addCategory("android.intent.category.DEFAULT");
                            // The package: URI opens this app's own entry on the all-files access
                            // settings screen.
                            intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                            startActivityForResult(intent, 1);
                        }
                    });
                    alert.setNegativeButton("الغاء الامر", null);
                    alert.show();
                } catch (Exception ex) {
                    // If building or showing the first dialog throws, this second dialog leads to
                    // the general all-files access list, which carries no package URI.
                    AlertDialog.Builder alert = new AlertDialog.Builder(UpdateActivity.this);
                    alert.setTitle("الاذن بتخزين الملفات");
                    alert.setMessage("يحتاج التطبيق الى الاذن بالوصول الى كل ملفات الجهاز لتخزين الصور على هذا الجهاز ," +
                            " يرجى السماح بهذه الصلاحيات حتى تتمكن من تنزيل الصور");
                    alert.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            startActivityForResult(intent, 1);
                        }
                    });
                    alert.setNegativeButton("الغاء الامر", null);
                    alert.show();
                }
            }
        }
        else
        {
            // Below API 30, the image download starts without any permission check.
            try{
                new MyAsyncTaskgetData().execute("Images","SetImages");
            }
            catch (Exception e){}
        }
    }


    public void deviceID(View v)
    {
        // The ID is only shown in a long toast; it is not stored or sent anywhere here.
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Toast.makeText(this, android_id, Toast.LENGTH_LONG).show();
    }

    /**
     * Joins all lines of the stream with their line breaks removed, so "a\nb" yields "ab". A read
     * error ends the loop and returns whatever was collected up to that point.
     */
    public String Stream2String(InputStream is)
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String result="";
        try {
            while(true) {
                String c = reader.readLine();
                if (c == null)
                    break;
                result+=c;
            }
            is.close();
        }
        catch (Exception e){}
        return result;
    }

    /**
     * Runs the download steps named in execute() on a background thread. As an inner class, it
     * uses the activity for contexts, for openFileOutput and as the owner of its dialogs.
     */
    public class MyAsyncTaskgetData extends AsyncTask<String, String, String>
    {
        private ProgressDialog dialog;

        /**
         * Index of the step being processed. doInBackground returns it as text, e.g. "3" after
         * four steps, or "0" when no names are given.
         */
        int id;
        /** Set when a step or an image list fails, so the closing dialog does not report success. */
        boolean failed;
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(UpdateActivity.this);
            dialog.setTitle("جاري تحميل البيانات");
            dialog.setMessage("جاري الاتصال بالسيرفر");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.setIcon(R.mipmap.ic_launcher);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            int i=0;
            for( i=0;i<strings.length;i++)
            {
                id=i;
                    // The try sits inside the loop, so a failing step is logged and the next name
                    // is still processed. A name matching none of the branches does nothing for
                    // that index.
                    try{
                        // Each table step fetches its URL and hands the raw response text to a
                        // fresh Update bound to the base context.
                        if(strings[i].contentEquals("CategoryT"))
                            new Update().setContext(getBaseContext()).setCategoryT(getSyncHTTPResponce(Config.getURL(getBaseContext(), Config.URL.CategoryT), "جاري تحميل الاصناف"));
                        else if(strings[i].contentEquals("CatBasicSetsT"))
                            new Update().setContext(getBaseContext()).setCatBasicSetsT(getSyncHTTPResponce(Config.getURL(getBaseContext(), Config.URL.CatBasicSetsT), "جاري تحميل مجموعات الاصناف ..."));
                        else if(strings[i].contentEquals("CATSETSCLASST"))
                            new Update().setContext(getBaseContext()).setCATSETSCLASST(getSyncHTTPResponce(Config.getURL(getBaseContext(), Config.URL.CATSETSCLASST), "جاري تحميل المجموعاات الاضافية  ..."));
                        else if(strings[i].contentEquals("CATSETST"))
                            new Update().setContext(getBaseContext()).setCATSETST(getSyncHTTPResponce(Config.getURL(getBaseContext(), Config.URL.CATSETST), "جاري تحميل اصناف المجموعات الاضافية  ..."));
                        else if(strings[i].contentEquals("Images")) {
                            Log.d("TAREQ_111 i:",strings[i]);
                            syncImages(getSyncHTTPResponce(Config.getURL(getBaseContext(), Config.URL.Images), "جاري تحميل الصور ..."));
                        }
                        else if(strings[i].contentEquals("SetImages")) {
                            Log.d("TAREQ_111 i:",strings[i]);
                            syncSetImages(getSyncHTTPResponce(Config.getURL(getBaseContext(), Config.URL.SetImages), "جاري تحميل صور المجموعات ..."));
                        }

                    }catch (JSONException e)
                    {
                        failed = true;
                        Log.d("TTTT_HTTP_ERROR:",e.getMessage());
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        // This branch also catches a malformed URL from getSyncHTTPResponce and
                        // any runtime error thrown by an Update setter.
                        failed = true;
                        Log.d("TTTT_HTTP_ERROR:",e.getMessage());
                        e.printStackTrace();
                    }

            }

            return id+"";
        }

        /**
         * Expects a JSON array of file names, e.g. ["a.jpg","b.jpg"], and downloads them one after
         * another while the dialog shows "1/2", then "2/2". An empty response from a failed
         * request is not valid JSON, so it lands in the catch and marks the run as failed. A
         * skipped single download does not set failed.
         */
        public  void syncImages(String JsonResponse)
        {
            Log.d("IMAGES",JsonResponse);
            try {
                JSONArray ja=new JSONArray(JsonResponse);
                for (int i=0;i<ja.length();i++)
                {
                    String iName=ja.getString(i);
                    Log.d("IMAGE_NAME",iName);
                    publishProgress("جاري تحميل الصورة "+(i+1)+"/"+ja.length()+" :"+iName);
                    DownloadImage(iName);
                }
            } catch (JSONException e) {
                failed = true;
                e.printStackTrace();
            }
        }
        /**
         * Same flow as syncImages, but each name is fetched from the set-image endpoint and stored
         * as PNG.
         */
        public  void syncSetImages(String JsonResponse)
        {
            Log.d("IMAGES",JsonResponse);
            try {
                JSONArray ja=new JSONArray(JsonResponse);
                for (int i=0;i<ja.length();i++)
                {
                    String iName=ja.getString(i);
                    Log.d("IMAGE_NAME",iName);
                    publishProgress("جاري تحميل الصورة "+(i+1)+"/"+ja.length()+" :"+iName);
                    DownloadSetImage(iName);
                }
            } catch (JSONException e) {
                failed = true;
                e.printStackTrace();
            }
        }

        /**
         * Appends ResellerNo and SetNo as a query string starting with "?", so the configured base
         * URL must not already carry one. The request is a POST with an empty form body. If
         * execute throws, the error is only printed and an empty string is returned.
         */
        public String getSyncHTTPResponce(String url,String message) throws IOException {
            // The step message is published before the blocking request, so the dialog names the
            // step while it waits.
            publishProgress(message);

            URL myUrl = new URL(url + "?ResellerNo=" + Config.getResaler(getApplicationContext()) + "&SetNo=" + Config.getSetNo(getApplicationContext()));

            OkHttpClient okHttpClient = new OkHttpClient();


            FormBody body = new FormBody.Builder().build();

            Request request = new Request.Builder()
                    .url(myUrl)
                    .addHeader("Content-Type", "text/json;Charset=UTF-8")
                    .post(body)
                    .build();


            Response response = null;
            String jsonResponse="";
            try {
                response = okHttpClient.newCall(request).execute();
                jsonResponse=response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Log.d("RRRR", url);
            Log.d("RRRR", jsonResponse);


            return jsonResponse;
        }

        /**
         * Fetches one set image by appending its name to the viewset_image URL, then stores it
         * under the same name. When execute throws, response stays null and the image is skipped
         * without marking the run as failed.
         */
        public  void DownloadSetImage(String image)
        {
            OkHttpClient okHttpClient = new OkHttpClient();


            FormBody body = new FormBody.Builder().build();
            Response response = null;

            Request request = new Request.Builder()
                    .url(Config.getURL(getBaseContext(), Config.URL.viewset_image) + image)
                    .post(body)
                    .build();
            try {
                response = okHttpClient.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response == null)
                return;

            // The body is decoded straight from the network stream; the response is closed only
            // after the file has been written.
            savePNGBitmap( BitmapFactory.decodeStream(response.body().byteStream()),image);
            response.close();
        }
        /**
         * Same as DownloadSetImage but against the ImageFile URL, and the result is stored through
         * saveBitmap as JPEG.
         */
        public  void DownloadImage(String image)
        {
            OkHttpClient okHttpClient = new OkHttpClient();


            FormBody body = new FormBody.Builder().build();
            Response response = null;

            Request request = new Request.Builder()
                    .url(Config.getURL(getBaseContext(), Config.URL.ImageFile) + image)
                    .post(body)
                    .build();
            try {
                response = okHttpClient.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (response == null)
                return;
            // decodeStream returns null for data that is not an image. saveBitmap then writes no
            // file, so one bad file does not stop the loop.
            saveBitmap( BitmapFactory.decodeStream(response.body().byteStream()),image);
            response.close();
        }

        /**
         * Writes the bitmap to the app's private files directory under fileName, replacing any
         * file of that name. The image is re-encoded as JPEG at quality 100, whatever extension
         * the name has. Any error, such as a name containing a path separator, which
         * openFileOutput rejects, is swallowed, so the caller cannot tell whether the file was
         * written.
         */
        public  void saveBitmap(Bitmap bitmapImage,String  fileName)
        {
            if (bitmapImage == null)
                return;
            FileOutputStream stream=null;
            try{
                 stream = openFileOutput(fileName, Context.MODE_PRIVATE);

                bitmapImage.compress(Bitmap.CompressFormat.JPEG,100, stream);

                stream.close();


            }
            catch (Exception e){
                }
        }

        /**
         * PNG counterpart of saveBitmap; PNG is lossless, so the quality argument has no effect
         * here.
         */
        public void savePNGBitmap(Bitmap bitmapImage,String  fileName)
        {
            if (bitmapImage == null)
                return;
            FileOutputStream stream=null;
            try{
                stream = openFileOutput(fileName, Context.MODE_PRIVATE);

                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, stream);

                stream.close();


            }
            catch (Exception e){
            }
        }


        @Override
        protected void onProgressUpdate(String... values)
        {
            super.onProgressUpdate(values);
            // Only the last value passed to publishProgress is shown, so each call replaces the
            // previous message.
            dialog.setMessage(values[values.length-1]);
        }
        @Override
        protected void onPostExecute(String s)
        {
            dialog.dismiss();
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(UpdateActivity.this);
            builder.setTitle("تحميل البييانات من السرفر");
            // The message depends only on failed, so a run in which some image downloads were
            // skipped still reports success.
            builder.setMessage(failed ? "لا يمكن الاتصال باالسيرفر" : "تم تحميل البيانات من السيرفر بنجاح")
                    .setPositiveButton("اغلاق", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.show();
            // Calling onResume directly re-binds the helper and refreshes both counts with the
            // newly loaded data.
            onResume();
        }

    }

    /**
     * Posts locally stored invoices, then their item rows, to the server, one HTTP request per
     * row. Rows are marked synced only on the server's confirmation.
     */
    public class MyAsyncTaskgetSync extends AsyncTask<String, String,String>
    {
        private ProgressDialog dialog;

        /**
         * Index of the URL being handled; it is not returned, since doInBackground returns null.
         */
        int id;
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(UpdateActivity.this);
            dialog.setTitle("ترحيل البيانات الى السيرفر");
            // This dialog keeps the default cancelable setting; closing it does not stop the
            // background task.
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            for (int i=0;i<strings.length;i++)
            {
                id=i;
                // Each index chooses its handler by position, not by the content of the URL.
                if(i==0)
                {
                    publishProgress("جاري ترحيل الفواتير");
                    syncInv(strings[i]);
                }
                else if(i==1)
                {
                    publishProgress("جاري ترحيل اصناف الفواتير");
                    syncInvItem(strings[i]);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            dialog.setMessage(values[values.length-1]);
        }

        @Override
        protected void onPostExecute(String s) {
            dialog.dismiss();
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(UpdateActivity.this);
            builder.setTitle("ترحيل البيانات الى السيرفر");
            // Rows the server did not confirm are still pending, so the upload did not succeed.
            boolean pending = !SQLiteDB.Inv.getAllData(getBaseContext()).isEmpty() || !SQLiteDB.CateSInvDocDetT.getAllData(getBaseContext()).isEmpty();
            builder.setMessage(pending ? "لا يمكن الاتصال باالسيرفر" : "تم ترحيل البيانات الى السيرفر بنجاح")
                    .setPositiveButton("اغلاق", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.show();
            onResume();
        }

        /**
         * Sends each row from SQLiteDB.Inv as a form post with 13 fields taken by index, so each
         * row must hold at least 13 values. A row is marked synced by its DocNo (row[1]) only when
         * the reply is JSON whose result is 1. Any other reply, a parse error or an IOException
         * leaves the row unsynced for the next run, and the loop goes on to the next row.
         */
        public void syncInv(String url)
        {
            SQLiteDB.Inv.setHelper(getBaseContext());
            ArrayList<String[]> dataRows= SQLiteDB.Inv.getAllData(getBaseContext());
            for(int i=0;i<dataRows.size();i++)
            {
                String [] row=dataRows.get(i);
                Log.d("UPLOAD_DATA",row[1]);
                Log.d("UPLOAD_DATA",url);
                OkHttpClient okHttpClient = new OkHttpClient();


                FormBody body = new FormBody.Builder()
                        .add("Device", row[0] )
                        .add("DocNo", row[1] )
                        .add("AccountID", row[2] )
                        .add("ManualNo", ""+row[3] )
                        .add("VatType", ""+row[4] )
                        .add("DocDATE", ""+row[5] )
                        .add("DocTime", ""+row[6] )
                        .add("DisCountP", ""+row[7] )
                        .add("DisCountV", ""+row[8] )
                        .add("DocValue", ""+row[9] )
                        .add("Notes", ""+row[10] )
                        .add("Printed", ""+row[11])
                        .add("NAME",""+row[12])
                        .build();

                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Content-Type", "text/json;Charset=UTF-8")
                        .post(body)
                        .build();


                Response response = null;
                try {
                    response = okHttpClient.newCall(request).execute();
                    try {
                        String jsonResponse=response.body().string();
                        Log.d("HTTP_RESPONCE",jsonResponse);
                        JSONObject json=new JSONObject(jsonResponse);
                        // getInt throws when result is missing or not a number; the inner catch
                        // treats that like a rejection, and the row stays pending.
                        if(json.getInt("result")==1)
                        {
                            SQLiteDB.Inv.setHelper(getBaseContext());
                            SQLiteDB.Inv.updateInvSync(row[1],1);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        /**
         * Same per-row protocol as syncInv, for SQLiteDB.CateSInvDocDetT with 11 fields; on
         * confirmation the row is marked synced by its Serial (row[2]) rather than by its DocNo.
         */
        public void syncInvItem(String url)
        {
            SQLiteDB.CateSInvDocDetT.setHelper(getBaseContext());
            ArrayList<String[]> dataRows= SQLiteDB.CateSInvDocDetT.getAllData(getBaseContext());
            for(int i=0;i<dataRows.size();i++)
            {
                String [] row=dataRows.get(i);
                OkHttpClient okHttpClient = new OkHttpClient();
                Log.d("HTTP_RESPONCE",""+row[2]);

                FormBody body = new FormBody.Builder()
                        .add("Device", row[0] )
                        .add("DocNo", row[1] )
                        .add("Serial", row[2] )
                        .add("CatID", ""+row[3] )
                        .add("CatUnit", ""+row[4] )
                        .add("CatQty", ""+row[5] )
                        .add("PackQty", ""+row[6] )
                        .add("CatPrice", ""+row[7] )
                        .add("CatDiscount", ""+row[8] )
                        .add("CatBonus", ""+row[9] )
                        .add("CatCount", ""+row[10] )
                        .build();

                Request request = new Request.Builder()
                        .url(url)
                        .addHeader("Content-Type", "text/json;Charset=UTF-8")
                        .post(body)
                        .build();


                Response response = null;
                try {
                    response = okHttpClient.newCall(request).execute();
                    try {
                        // The reply must be a JSON object; a plain-text or empty body throws
                        // JSONException, and the item stays unsynced.
                        String jsonResponse=response.body().string();
                        Log.d("HTTP_RESPONCE",jsonResponse);
                        JSONObject json=new JSONObject(jsonResponse);
                        if(json.getInt("result")==1)
                        {
                            SQLiteDB.CateSInvDocDetT.setHelper(getBaseContext());
                            SQLiteDB.CateSInvDocDetT.updateInvSync(row[2],1);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

}
