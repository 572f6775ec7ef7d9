/*
 * Shows one ebook's cover, name and HTML description, lets the user open a stored PDF of it or
 * download it first, and can save the cover image. The fragment starts from the ebook passed in
 * its arguments, fetches the full record with EbookData.load and binds that record to the views. A
 * SharedPreferences file maps each ebook code to the file name of its downloaded PDF in
 * config.ebookDirectory. bindEbookDetails reads that map to label the button, openOrDownloadPdf
 * reads it to choose between opening and downloading, and DownloadPdfTask writes it once a
 * download finishes. The PDF download and the cover save both run off the UI thread, each drive a
 * progress HUD and report back on the UI thread.
 */
package com.garronia.module.ebook.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import co.app.util.common.HtmlUtils;

import com.android.volley.toolbox.NetworkImageView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.garronia.app.R;
import com.garronia.application.MyApplication;
import com.garronia.base.BaseFragment;
import com.garronia.helper.ImageSaver;
import com.garronia.model.ApiError;
import com.garronia.model.ContentTag;
import com.garronia.model.EbookData;
import com.garronia.module.ebook.Detail01Activity;
import com.garronia.single_theme.SplashActivity;
import com.garronia.view.ContentWebView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * config and helpers such as showError, trackScreen, trackEvent, showConfirm and showMessage are
 * inherited from BaseFragment. The fragment expects a Parcelable ebook in its arguments under the
 * key "ebook".
 */
public class EbookDetailFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the ebook that onSaveInstanceState stored under the same
        // "Detail01Fragment:DATA" key.
        if (savedInstanceState != null) {
            if(savedInstanceState.containsKey("Detail01Fragment:" + "DATA")) {
                this.ebook = savedInstanceState.getParcelable("Detail01Fragment:" + "DATA");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {

        rootView=(ViewGroup)inflater.inflate(R.layout.fragment_ebook_detail, container, false);

        // The ebook is read from the arguments again here, so it replaces any value restored in
        // onCreate. initViews and loadEbook both use rootView and ebook, so these assignments have
        // to come first.
        Bundle extras = getArguments();
        this.ebook = extras.getParcelable("ebook");

        initViews();
        loadEbook();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // ebook is set in onCreateView, which runs before onResume. Once the fetch succeeds, the
        // load listener tracks the screen again with the fetched name.
        trackScreen("EBook Detail - " + ebook.name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the worker thread. A cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so openDownloadedPdf does not run against a destroyed
        // fragment.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the key that onCreate looks for when the fragment is recreated.
        outState.putParcelable("Detail01Fragment:" + "DATA", ebook);
    }

    private void loadEbook() {
        // By default the ebook is identified by its code string.
        String identifier = this.ebook.code;

        // older API versions look the ebook up by its numeric id
        if(config.apiVersion < 6) {
            identifier = String.valueOf(this.ebook.id);
        }

        // TAG is passed as the request tag. The listener receives either data or an ApiError, and
        // binding happens only when the error is null.
        EbookData.load(getContext(), identifier, TAG, new EbookData.LoadListener(){
            @Override
            public void onLoaded(EbookData ebookData, ApiError apiError) {
                // A successful response can still carry a null ebook. The argument ebook is kept in
                // that case and nothing is bound, so the scroll view stays as it was.
                if(apiError==null) {
                    if(ebookData != null) {
                        // The fetched record replaces the argument ebook, so bindEbookDetails, the
                        // download button and the cover save all use its fields from here on.
                        EbookDetailFragment.this.ebook = ebookData;
                        // Attaches the cover photo and title to the description web view as a
                        // ContentTag.
                        ContentTag tag = new ContentTag();
                        tag.image = EbookDetailFragment.this.ebook.photo;
                        tag.title = EbookDetailFragment.this.ebook.name;
                        EbookDetailFragment.this.descriptionWebView.setTag(tag);

                        EbookDetailFragment.this.trackScreen("EBook Detail - " + EbookDetailFragment.this.ebook.name);
                        bindEbookDetails();
                    }

                }else{
                    // An error whose code equals config.closeErrorCode shows its message and
                    // closes the screen. Any other error only shows the message.
                    if(apiError.code.equals(config.closeErrorCode)){
                        showErrorAndClose(apiError.message);
                    }else{
                        showError(apiError.message);
                    }
                }
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        //for notification
        notificationView = rootView.findViewById(R.id.viewNotification);
        notificationMessage = (TextView) rootView.findViewById(R.id.lblNotiMessage);

        downloadButton = (Button)rootView.findViewById(R.id.btnDownload);
        // Both faces are loaded from asset files named after the app font. For example, a font
        // name "Base" gives "Base-Regular.ttf" and "Base-Bold.ttf". The HTML description refers to
        // the same two files.
        Typeface regularFont = Typeface.createFromAsset(getContext().getAssets(), MyApplication.getInstance().getFontName() + "-Regular.ttf");
        Typeface boldFont = Typeface.createFromAsset(getContext().getAssets(), MyApplication.getInstance().getFontName() + "-Bold.ttf");
        downloadButton.setTypeface(regularFont);
        downloadButton.setOnClickListener(downloadClickListener);

        descriptionWebView = (ContentWebView)rootView.findViewById(R.id.webViewDetail);
        descriptionWebView.setBackgroundColor(Color.TRANSPARENT);

        coverImage = (NetworkImageView) rootView.findViewById(R.id.imgView);
        DisplayMetrics displaymetrics =  getResources().getDisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width ;
        // Display.getSize exists from API 13. Older devices fall back to the deprecated getWidth.
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2){
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }else{
            width = display.getWidth();
        }
        // The cover takes 2/5 of the screen width and keeps a 0.71 width-to-height ratio. For
        // example, a 1080 px screen gives 432 px wide and 432 / 0.71 = 608 px tall.
        width = (int)(width / 2.5f);
        ViewGroup.LayoutParams imgParam = coverImage.getLayoutParams();
        imgParam.width = width;
        imgParam.height = (int)(width / 0.71f);
        coverImage.setLayoutParams(imgParam);

        // Long-press saving is offered only when config.allowSavePhoto is 1. Confirming the dialog
        // goes through the runtime permission check before anything is saved.
        if(config.allowSavePhoto == 1) {
            coverImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showConfirm(getString(R.string.save_photo_ask), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            saveImageWithPermission();
                        }
                    });
                    return true;
                }
            });
        }


        // setLayerType exists from API 11. LAYER_TYPE_NONE keeps the web view off an extra
        // hardware or software layer.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            descriptionWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        //text
        nameView = (TextView) rootView.findViewById(R.id.lblName);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        nameView.setTypeface(boldFont);
        nameView.setTextColor(config.titleColor);

        notificationMessage.setTypeface(boldFont);


        //check theme

        if(config.theme == null) {
            // When config.theme is null the app restarts at SplashActivity. CLEAR_TASK together
            // with NEW_TASK removes this activity and the rest of its task.
            Intent i = new Intent(getActivity(), SplashActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }


    private void bindEbookDetails(){

        // With no ebook nothing is bound, and the scroll view keeps its layout visibility.
        if(ebook==null){
            return;
        }

        scrollView.setVisibility(View.VISIBLE);

        nameView.setText(ebook.name);

        //check file exist
        SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.preference_file_ebook_key), Context.MODE_PRIVATE);
        boolean itemExist = false;
        if(pref.contains(ebook.code)){
            String fileName = pref.getString(ebook.code,"");
            File pdfFile = new File(config.ebookDirectory + File.separator + fileName + ".pdf");
            itemExist = pdfFile.exists();
        }
        // Only the Open label is set here. Otherwise the button keeps the text given in the
        // layout.
        if(itemExist){
            downloadButton.setText(R.string.open);
        }

        //web view content
        WebSettings webSetting = descriptionWebView.getSettings();

        DisplayMetrics displaymetrics =  getResources().getDisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int screenWidth ;
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2){
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        }else{
            screenWidth = display.getWidth();
        }

        String fontSize = "0.9em";
        String formattedText=
                "<html> <head> <style ='text/css'> @font-face { font-family: 'CustomFont'; font-weight: normal; font-style: normal; src: url('" + MyApplication.getInstance().getFontName() + "-Regular.ttf' ); } " +
                        "@font-face { font-family: 'CustomFont'; font-weight: bold; font-style: normal; src: url('" + MyApplication.getInstance().getFontName() + "-Bold.ttf' ); } " +
                        "body {background: white; margin: 0px; font-family: 'CustomFont'; padding-top: 10px; line-height: 1.5em; font-size: "+ fontSize +";} "+
                        "a, a:hover, a:active { color: #1E90FF; text-decoration: underline;} " +
                        "</style>" +
                        "</head><body>" +
                        ebook.description + "</body></html>";


        descriptionWebView.loadDataWithBaseURL("file:///android_asset/", formattedText, "text/html", "utf-8", null);

        // photoScaleMode 1 fits the whole image inside the view. Any other value crops the image
        // to fill the view.
        if(ebook.photoScaleMode==1){
            coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }else{
            coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }


        // Volley's image loader fetches photo.url. Without a photo, a bundled placeholder is
        // shown.
        if(ebook.photo!=null){
            coverImage.setImageUrl(ebook.photo.url, MyApplication.getInstance().getImageLoader());
        }else{
            coverImage.setImageResource(R.drawable.noimage_3column);
        }
    }

    /**
     * On API 23 to 28 the write permission is checked at run time. When it is missing, a request
     * is sent under code 9001, and onRequestPermissionsResult only acts on code 9000.
     */
    public View.OnClickListener downloadClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Below API 23, storage permission is granted at install, and from API 29 the app's
            // own folders need none, so no runtime check is needed.
            if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                openOrDownloadPdf();
                return;
            }
            int check =ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(check == PackageManager.PERMISSION_GRANTED){
                openOrDownloadPdf();
            }else{
                requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 9001);
            }
        }
    };

    /**
     * Opens the stored PDF in an external viewer when the preference entry exists and the file is
     * still present. Otherwise it starts a new DownloadPdfTask for ebook.fileUrl, and that task
     * opens the file itself when done.
     */
    private void openOrDownloadPdf(){

        SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.preference_file_ebook_key), Context.MODE_PRIVATE);
        boolean itemExist = false;
        File pdfFile = null;
        if(pref.contains(ebook.code)){
            String fileName = pref.getString(ebook.code,"");
             pdfFile = new File(config.ebookDirectory + File.separator + fileName + ".pdf");
            itemExist = pdfFile.exists();
        }
        if(itemExist && pdfFile!=null){
            trackEvent("ui_action", "open_ebook",ebook.name);
            Uri path ;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                path = FileProvider.getUriForFile(getActivity(), getContext().getApplicationContext().getPackageName() + ".provider", pdfFile);
            }else {
                 path = Uri.fromFile(pdfFile);
            }

            Intent pdfIntent = new Intent();
            pdfIntent.setDataAndType(path, "application/pdf");
            pdfIntent.setAction(Intent.ACTION_VIEW);
            PackageManager pm = getContext().getPackageManager();
            // Grants read and write on the URI to every activity that resolves a PDF view intent,
            // so whichever viewer the user picks can read the content URI.
            List<ResolveInfo> intentResolveList = pm.queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);

            //give write permission to all pdf reader apps.
            for(ResolveInfo ri : intentResolveList) {
                String pdfAppPackageName = ri.activityInfo.packageName;
                getActivity().grantUriPermission(pdfAppPackageName, path, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");
            // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }else{
            downloadTask = new DownloadPdfTask();
            downloadTask.execute(ebook.fileUrl);
        }
    }

    /**
     * Follows the AsyncTask flow: onPreExecute runs on the UI thread, downloadPdf on a worker
     * thread, then progress updates and onPostExecute back on the UI thread. The String result is
     * null on every path, so openDownloadedPdf decides only by whether the file exists.
     */
    class DownloadPdfTask extends AsyncTask<String, String, String> {
        /**
         * Set in onPreExecute and then shared by the background write, the cleanup after a
         * failure, the stored preference entry and the final open.
         */
        private String pdfFileName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);

            // Removes the characters - + . ^ : and , from the ebook name. For example, "Vol. 2:
            // Basics" becomes "Vol 2 Basics".
            pdfFileName = ebook.name.replaceAll("[-+.^:,]","");

            // Names longer than 30 characters are cut to their first 30.
            if(pdfFileName.length() >30){
                pdfFileName = pdfFileName.substring(0, 30);
            }

            // A file already under this name is deleted first, so the exists() check in
            // openDownloadedPdf reflects only this download.
            File oldExistFile = new File(config.ebookDirectory + File.separator + pdfFileName + ".pdf");
            if(oldExistFile.exists()){
                oldExistFile.delete();
            }
        }

        @Override
        protected String doInBackground(String... arg) {
            return downloadPdf(arg);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
           updateProgress(progress);
        }

        @Override
        protected void onPostExecute(String arg) {
            openDownloadedPdf(arg);
        }

        protected String downloadPdf(String... arg) {
            try {

                URL url = new URL(arg[0]);
                URLConnection connection = url.openConnection();
                // Asking for an uncompressed body keeps the Content-Length in step with the bytes
                // read, so the percentage stays meaningful.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file, from the connection opened above
                InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                try {
                    OutputStream output = new FileOutputStream(config.ebookDirectory + File.separator + pdfFileName + ".pdf");
                    try {
                        // Reads at most 1024 bytes per pass. count is the number actually read,
                        // and only that many bytes are written.
                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // calculate progress; 0 while the length is unknown (-1)
                            int percent = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;

                            // Progress is published after every chunk and arrives in
                            // updateProgress on the UI thread.
                            publishProgress(String.valueOf(percent));

                            // writing data to file
                            output.write(data, 0, count);
                        }
                        // flushing output
                        output.flush();
                    } finally {
                        // closing streams
                        output.close();
                    }
                } finally {
                    input.close();
                }

            } catch (Exception e) {
                // A download cut short leaves a partial file; it is deleted so that it is neither
                // stored nor opened as the ebook.
                new File(config.ebookDirectory + File.separator + pdfFileName + ".pdf").delete();
                Log.e("Error: ", e.getMessage());
            }

            // The outcome is judged by the file on disk, not by this value.
            return null;
        }

        protected void updateProgress(String... progress) {
            // The percent string comes from downloadPdf and fits the HUD's maximum of 100.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Runs on the UI thread after a download that was not cancelled. It first hides the HUD,
         * then opens either the saved file or the remote URL.
         */
        protected void openDownloadedPdf(String arg){
            showProgress(false);
            File downloadPdfFile = new File(config.ebookDirectory + File.separator + pdfFileName + ".pdf");
            if(downloadPdfFile.exists()) {
                downloadButton.setText(R.string.open);

                SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.preference_file_ebook_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // Records the code-to-file mapping that bindEbookDetails and openOrDownloadPdf
                // read later. commit writes it synchronously.
                editor.putString(ebook.code, pdfFileName);
                editor.commit();

                trackEvent("ui_action","open_ebook", ebook.name);
                Uri path ;
                // Same URI choice and permission grants as in openOrDownloadPdf.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    path = FileProvider.getUriForFile(getActivity(), getContext().getApplicationContext().getPackageName() + ".provider", downloadPdfFile);
                }else {
                    path = Uri.fromFile(downloadPdfFile);
                }
                Intent pdfIntent = new Intent();
                pdfIntent.setDataAndType(path, "application/pdf");
                pdfIntent.setAction(Intent.ACTION_VIEW);
                PackageManager pm = getContext().getPackageManager();
                List<ResolveInfo> intentResolveList = pm.queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);

                //give write permission to all pdf reader apps.
                for(ResolveInfo ri : intentResolveList) {
                    String pdfAppPackageName = ri.activityInfo.packageName;
                    getActivity().grantUriPermission(pdfAppPackageName, path, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                // When no app handles PDFs, an alert offers the store page of a PDF reader.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showAlertWithAction(null, getString(R.string.please_download_pdf_app), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                // The market scheme opens the store app. If no app handles it, the
                                // same page is opened over https.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adobe.reader")));
                            } catch (ActivityNotFoundException exception) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader")));
                            }
                        }
                    });
                    e.printStackTrace();
                }

            }else{
                // The file is missing here, for example after a failed download deleted it. The
                // PDF URL is then handed to any app that views it, such as a browser.
                trackEvent("ui_action","open_ebook", ebook.name);
                //use browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ebook.fileUrl));
                startActivity(intent);
            }



        }
    }

    /**
     * Created by showProgress(true), advanced by updateProgress and dismissed by
     * showProgress(false).
     */
    private KProgressHUD progressDialog;

    private void showProgress(boolean shouldShow){
        if(shouldShow){
            // A determinate HUD with a maximum of 100, matching the 0–100 percent that the
            // download publishes.
            progressDialog = KProgressHUD.create(getActivity())
                    .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                    .setLabel(getString(R.string.loading))
                    .setMaxProgress(100)
                    .setCancellable( new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the HUD cancels the running download and clears the
                            // field.
                            if(downloadTask !=null){
                                downloadTask.cancel(true);
                                downloadTask =null;
                            }
                        }
                    })
                    .show();
        }else{
            // Relies on an earlier showProgress(true) having set progressDialog.
            progressDialog.dismiss();
        }
    }

    /**
     * Saves the bitmap currently shown in the cover view. The file work runs on SaveImageThread.
     */
    private void saveImage(){
        // Until the cover image has loaded, the view holds no bitmap to save.
        Bitmap bitmap = ImageSaver.loadedBitmap(this.coverImage);
        if (bitmap == null) {
            showMessage(getString(R.string.photo_cannot_saved));
            return;
        }
        new SaveImageThread(bitmap).start();
    }

    private void saveImageWithPermission(){
        // as for the download: no runtime check below API 23 or from API 29
        if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveImage();
            return;
        }
        int check =ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(check == PackageManager.PERMISSION_GRANTED){
            saveImage();
        }else{
            // Request code 9000 is the one onRequestPermissionsResult answers by calling
            // saveImage.
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 9000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if(requestCode==9000) {
            // An empty result array, which comes when the request is interrupted, or a denial
            // leaves the image unsaved.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            }
        }
    }

    /**
     * Created on the UI thread by saveImage. It shows its HUD and reports the outcome through the
     * stored activity's runOnUiThread.
     */
    private class SaveImageThread extends Thread {

        private KProgressHUD progressHud;
        private Bitmap bitmap;
        // Taken on the UI thread: the fragment may be detached by the time run() needs it.
        private final Activity activity = getActivity();

        /**
         * Field initializers run before the constructor body, so activity is already set when the
         * HUD is built here.
         */
        public SaveImageThread(Bitmap bitmap) {
            this.bitmap = bitmap;
            this.progressHud = KProgressHUD.create(activity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.saving))
                    .setDetailsLabel(getString(R.string.wait_a_sec))
                    .setCancellable(true)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f);
        }

        @Override
        public void run() {

            // Views may only be touched on the UI thread, so showing the HUD is posted there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SaveImageThread.this.progressHud.show();
                }
            });

            // The app-specific external Downloads folder, which needs no storage permission from
            // API 19.
            File path = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

            // A random 10-character name, so repeated saves do not overwrite each other.
            String fileName = HtmlUtils.randomString(10) + ".png";

            boolean result = false;
            File output=new File(path, fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(output);
                try {
                    // PNG is lossless, so the quality value 70 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // result turns true once the file is written and closed, before
                // ImageSaver.saveImage runs.
                result = true;

                // Also passes the bitmap, under the same file name, to ImageSaver with the
                // activity's content resolver.
                ImageSaver.saveImage(activity.getContentResolver(), bitmap, fileName, "");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Both branches dismiss the HUD and show a toast on the UI thread. Only the message
            // differs.
            if(result){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SaveImageThread.this.progressHud.dismiss();
                        Toast.makeText(activity, R.string.photo_was_saved, Toast.LENGTH_LONG).show();
                    }
                });
            }else{
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SaveImageThread.this.progressHud.dismiss();
                        Toast.makeText(activity, R.string.photo_cannot_saved, Toast.LENGTH_LONG).show();
                    }
                });
            }

        }
    }

    private NetworkImageView coverImage;
    private ContentWebView descriptionWebView ;
    private Button downloadButton;
    private ScrollView scrollView;
    private TextView nameView;
    private View notificationView;
    private TextView notificationMessage;

    /**
     * Starts as the argument ebook and is replaced by the record from EbookData.load. It is also
     * what onSaveInstanceState stores.
     */
    private EbookData ebook;
    /**
     * The most recent download. onDestroy and the HUD's cancel listener cancel it.
     */
    private DownloadPdfTask downloadTask;

    /**
     * Passed to EbookData.load as the request tag, using Detail01Activity's simple name.
     */
    protected String TAG = Detail01Activity.class.getSimpleName();
}
