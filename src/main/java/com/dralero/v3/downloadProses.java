/*
 * Plays a video already on the device while it downloads a newer one, checks the downloaded size
 * against the stored size, and reports the result to the server. onCreate stops the startService
 * service, reads the branch code from a text file on external storage, and takes the download
 * details from the intent extras. Five seconds later it either starts DownloadFileFromURL or, when
 * the target name matches the video now playing, goes straight to update_video_download. The
 * download task writes to PATH_MIDNIGHT or PATH_DAILY and compares the file's length with the size
 * stored in showPermission.dralero_data. On a match it reports the download, logs it and refreshes
 * playback; on a mismatch or error it deletes or abandons the file and starts the service again.
 * The fields set in onCreate are shared with the background task, so they must be filled before
 * the delayed runnable fires.
 */
package com.dralero.v3;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.dralero.v3.model.jsonDeleteProses;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class downloadProses extends AppCompatActivity {

    /**
     * Shows the download percentage as text; onCreate makes it read-only and unfocusable, so only
     * onProgressUpdate changes it.
     */
    EditText statusDownload;

    /**
     * Byte length of the downloaded file as decimal text, compared as a string with the stored
     * server size; it stays empty when the file is not found after the download.
     */
    String sizeMedia = "";
    String txtTitleId = "";
    /**
     * Filled by JSONTask, where each element of the response array overwrites it, so after the
     * loop it holds the last element's value.
     */
    String txtUrlDownload = "";
    String txtIsDownloadStr = "";
    String txtGroup = "";
    String txtIsMidnight = "";
    String download_status = "";
    Integer fileSize = 0;
    String txtKodeCabang = "";
    /**
     * Branch code joined from every line of kode_cabang.txt and sent as kode_cabang in each server
     * URL built here; it stays empty when the file cannot be read.
     */
    String strKodeCabang = "";

    /**
     * Only judulVideo gets the empty-string initialiser; the other six start as null until
     * onCreate copies the extras into them.
     */
    String isDownloadStatus, idDownload,isMidnightDownload, urlDownload,datePlay, folderM, judulVideo = "";

    Dialog dialog;
    ProgressBar pb;

    private GoogleApiClient client;
    VideoView videoView;
    File file_kode = new File(Environment.getExternalStorageDirectory() + File.separator + "kode_cabang.txt");

    private static final String TAG = "startService";

    String directoryFile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_proses);
        Log.d("downloadProses", "devuser - oncreate downloadProses");
        Log.d("downloadProses", "devuser - untuk sementara saya stop service");
        // The service stays stopped while this screen downloads; update_video_download, the
        // size-mismatch branch and the error handler each start it again.
        stopService(new Intent(this, startService.class));
        // Overwrites the launching intent's action; the extras read further down are not affected.
        getIntent().setAction("Already created");
        Toast.makeText(getApplicationContext(), "Proses Download", Toast.LENGTH_SHORT).show();

        statusDownload = findViewById(R.id.statusDownload);
        // Removing the key listener, disabling and unfocusing together keep the field
        // display-only.
        statusDownload.setKeyListener(null);
        statusDownload.setEnabled(false);
        statusDownload.setFocusable(false);

        getWindow().setFormat(PixelFormat.UNKNOWN);
        videoView = findViewById(R.id.videoViewDwn);
        videoView.setVisibility(View.VISIBLE);
        // Looping keeps the current video on screen for however long the download takes.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });

        // Lines are appended with no separator, so a file holding "AB" and "12" on two lines gives
        // "AB12".
        StringBuilder keymlw=new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file_kode));
            String line;
            while ((line = br.readLine()) != null) {
                keymlw.append(line);
            }
            br.close();
        }
        catch (IOException e) {
            // a missing or unreadable file leaves the branch code empty
        }
        strKodeCabang = keymlw.toString();

        // Without extras no download is scheduled, and only the indexing client below is built.
        Intent intc = getIntent();
        Bundle b = intc.getExtras();
        if(b!=null)
        {
            urlDownload = b.getString("urlDownload");
            idDownload = b.getString("idDownload");
            isDownloadStatus = b.getString("statusDownload");
            isMidnightDownload = b.getString("isMidnightDownload");
            datePlay = b.getString("datePlay");

            if(showPermission.dralero_data.contains("judulDaily_" + idDownload)) {
                judulVideo = showPermission.dralero_data.getString("judulDaily_" + idDownload, "");
            }
            // The midnight title is checked second, so it wins when both keys exist for the same
            // id.
            if(showPermission.dralero_data.contains("judulMidnight_" + idDownload)) {
                judulVideo = showPermission.dralero_data.getString("judulMidnight_" + idDownload, "");
            }
            // Starts whatever video is already on the device before the download begins.
            checkScheduleVideoDevice("onCreate downloadProses - play video");
            final Handler handler = new Handler();
            // The Handler is created on the main thread, so this runnable runs there after 5000
            // ms, by which time the extras are stored in the fields.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Builds the dialog that update_video_download later dismisses, so both
                    // branches below rely on this call coming first.
                    showProgress(urlDownload);
                    Log.d("downloadProses", "devuser - masuk k thread downloadFile " + "datePlay" + datePlay +".mp4 showPermission.saveNameVideoPlaying " + showPermission.saveNameVideoPlaying);
                    // A target name equal to the video now playing is not downloaded again. It is
                    // reported as downloaded straight away instead.
                    if (!(datePlay +".mp4").equals(showPermission.saveNameVideoPlaying)) {
                        //Panggil downloadFileFromURL untuk lakukan download
                       String DOWNLOAD_VIDEO = "http://transfer.example/tv4/static/upload/video/" + urlDownload;
                        // urlDownload is appended to the upload path as given, without URL
                        // encoding.
                        new DownloadFileFromURL().execute(DOWNLOAD_VIDEO);
                    }else{
                        update_video_download(urlDownload, idDownload, isMidnightDownload);
                    }
                }
            }, 5000);
        }

        // Used only by onStart and onStop for the indexing calls.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client must be connected before start; onStop ends the action and only then
        // disconnects.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Download Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.bridges.btv/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);

    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Download Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.bridges.btv/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    /**
     * Posts the toast to the UI thread, so it can be called from the download task's background
     * thread.
     */
    void showError(final String err) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(downloadProses.this, err, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Creates the progress dialog and resets its bar to 0 with the green drawable; it assigns
     * dialog, which update_video_download dereferences.
     */
    void showProgress(final String file_path) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progressdownload);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        if (dialog != null) {
            dialog.dismiss();
        }
        pb = dialog.findViewById(R.id.progress_bar);
        pb.setProgress(0);

        //mengubah warna progress
        pb.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress));
    }



    /**
     * Sends the update_status_download request, dismisses the progress dialog and restarts the
     * service, in that order.
     */
    void update_video_download(String urlVideo, String idDownload, String isFolderMidnight)
    {
        // substring(0, 10) needs getDate to return at least ten characters, otherwise it throws.
        String date = showPermission.getDate().substring(0, 10);

        Log.d("downloadProses", "devuser - date " + date + " getDate " + showPermission.getDate());
        // Unlike setLogData, the query values here are inserted without URL encoding.
        String UPDATE_STATUS_DOWNLOAD = "http://transfer.example/tv4/index.php/api4/v4?method=update_status_download&kode_cabang=" + strKodeCabang + "&url_download="+ urlVideo + "&id_download=" + idDownload;
        Log.d("downloadProses", "devuser - UPDATE_STATUS_DOWNLOAD " + UPDATE_STATUS_DOWNLOAD);
        // The request runs asynchronously, so the dismiss and service start below do not wait for
        // its response.
        new JSONTask().execute(UPDATE_STATUS_DOWNLOAD);
        dialog.dismiss();
        Intent intent = new Intent(this, startService.class);
        startService(intent);

    }

    /**
     * onPreExecute, onProgressUpdate and onPostExecute run on the UI thread, and doInBackground
     * runs on a worker thread.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("Starting download");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Logs the start of the download with size "0" and no file name, in the daily
                    // or midnight slot chosen by isMidnightDownload.
                    setLogData("download", "lagi proses download " + urlDownload + " lagi play video " + showPermission.saveNameVideoPlaying, judulVideo, "", "0", isMidnightDownload);
                }
            });

        }
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // "1" selects the midnight folder, and any other value selects the daily one;
                // folderM is a field, so later steps reuse this choice.
                if(isMidnightDownload.equals("1")){
                    folderM = showPermission.PATH_MIDNIGHT;
                }else{
                    folderM = showPermission.PATH_DAILY;
                }

                System.out.println("Downloading");
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int lenghtOfFile = conection.getContentLength();
                // download the file
                if (!isInsideFolder(folderM, folderM + datePlay + ".mp4")) {
                    throw new IOException("Invalid file name " + datePlay);
                }
                // The try-with-resources closes both streams even when a read or write fails, and
                // the file is written 1024 bytes at a time.
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     // Output stream
                     OutputStream output = new FileOutputStream(folderM + datePlay + ".mp4")) {
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called; without a length there is none
                        if (lenghtOfFile > 0) {
                            // For a 1,024,000-byte file, 512,000 bytes read gives "50". total is a
                            // long because total*100 would overflow an int past about 21.4 MB.
                            publishProgress(""+(int)((total*100)/lenghtOfFile));
                        }
                        // writing data to file
                        output.write(data, 0, count);
                    }
                    // flushing output; the try closes both streams
                    output.flush();
                }

                // Starts as datePlay and is replaced by the stored URL when one exists; it is only
                // written to the log.
                String nameOfVideo = datePlay;
                sizeMedia = "";
                String sizeServer = "";
                String idVideo = idDownload;
                String date = showPermission.getDate().substring(0, 10);
                directoryFile = folderM + datePlay + ".mp4";

                // Writes every stored entry to the log before the lookups below.
                for (Map.Entry<String, ?> entry : showPermission.dralero_data.getAll().entrySet()) {
                    Log.d("downloadProses", "devuser - " + "dralero_data " + entry.getKey() + ": " +
                            entry.getValue().toString());
                }

                    // The same id selects either the midnight keys (urlMidnight_, sizeMidnight_,
                    // judulMidnight_) or the daily ones (urlDownload_, sizeDownload_,
                    // judulDaily_).
                    if(isMidnightDownload.equals("1")) {
                        if(showPermission.dralero_data.contains("urlMidnight_" + idVideo)) {
                            nameOfVideo = showPermission.dralero_data.getString("urlMidnight_" + idVideo, "0");
                        }
                        if(showPermission.dralero_data.contains("sizeMidnight_" + idVideo)) {
                            // The stored long becomes decimal text, for example 1048576 becomes
                            // "1048576", so that it can be compared with the file length as a
                            // string.
                            sizeServer = "" + showPermission.dralero_data.getLong("sizeMidnight_" + idVideo, 0);
                        }

                        if(showPermission.dralero_data.contains("judulMidnight_" + idVideo)) {
                            judulVideo = showPermission.dralero_data.getString("judulMidnight_" + idVideo, "");
                        }

                    }else{
                        if(showPermission.dralero_data.contains("urlDownload_" + idVideo)) {
                            nameOfVideo = showPermission.dralero_data.getString("urlDownload_" + idVideo, "0");
                        }
                        if(showPermission.dralero_data.contains("sizeDownload_" + idVideo)) {
                            // With the size key absent, sizeServer stays empty, which no existing
                            // file's length text can equal.
                            sizeServer = "" + showPermission.dralero_data.getLong("sizeDownload_" + idVideo, 0);
                        }

                        if(showPermission.dralero_data.contains("judulDaily_" + idVideo)) {
                            judulVideo = showPermission.dralero_data.getString("judulDaily_" + idVideo, "");
                        }
                    }


                File f_now = null;
                String path_now = "";
                path_now = folderM + datePlay + ".mp4";
                f_now = new File(path_now);
                Log.d("downloadProses", "devuser - path now " + path_now);
                if (f_now.exists()) {
                    Log.d("downloadProses", "devuser - video yang baru di download di temukan " +
                            "" + datePlay + ".mp4");
                    // File.length() gives the byte count of what was just written, for example
                    // "1048576".
                    sizeMedia = "" + f_now.length();
                } else {
                    Log.d("downloadProses", "devuser - video yang baru di download tidak di temukan");
                }

                Log.d("downloadProses", "devuser - sizeMedia " + sizeMedia + " sizeServer " + sizeServer +
                        " video baru di download " + txtUrlDownload + " nameOfVideo " + nameOfVideo);

                // A file of 1048576 bytes matches a stored size of 1048576; any other length, even
                // one byte off, takes the delete branch.
                if (sizeMedia.equals(sizeServer)) {

                    // The three posts reach the UI queue in this order, so the status report and
                    // service restart happen before the log entry and the playback refresh.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Download Complete", Toast.LENGTH_SHORT).show();
                            update_video_download(urlDownload, idDownload, isMidnightDownload);
                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLogData("download", "download selesai " + urlDownload, judulVideo, datePlay + ".mp4", sizeMedia, isMidnightDownload);
                        }
                    });
                    Log.d("downloadProses", "devuser - play video dan jalankan service");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Picks the newest video on the device again, which can now be the
                            // file just downloaded.
                            checkScheduleVideoDevice("sizeMedia.equals(sizeServer) - play video");
                        }
                    });

                    Log.d("downloadProses", "devuser - play video dari downloadProses");
                } else {
                    Log.d("downloadProses", "devuser - file size tidak sama jalanin startService");

                    // The size check failed, so the file at the download path is removed.
                    final File deleteFile = new File(directoryFile);
                                    Log.e("downloadProses", "devuser - ukuran file di device tidak sama dengan di server, path_now " + directoryFile + " path exist " + deleteFile.exists());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           // Stopping the video is posted to the UI thread, while the delete below
                           // runs here on the worker thread.
                           if (videoView != null && videoView.isPlaying()) {
                                videoView.stopPlayback();
                            }
                        }
                    });

                        if (deleteFile.exists()) {
                            boolean isDelete = deleteFile.delete();
                            Log.d("downloadProses", "devuser - ukuran file tidak sama, delete " + ((isDelete) ? "success" : "failed"));
                        }

                    Intent intent = new Intent(downloadProses.this, startService.class);
                    // Restarts the service that onCreate stopped, without reporting a download.
                    startService(intent);
                }
            } catch (Exception e) {
                // Any failure, including a null extra or the name check above, lands here.
                Log.e("Error: ", "" + e.getMessage());
                // onCreate stopped the schedule check; restarting it tries the download again
                startService(new Intent(downloadProses.this, startService.class));
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            super.onProgressUpdate(progress);
            // Shows values such as "42%"; at "100" the text is cleared.
            statusDownload.setText(progress[0] + "%");
            if (progress[0].equals("100")) {
                statusDownload.setText("");
            }
        }
        @Override
        protected void onPostExecute(String file_url) {
            System.out.println("Downloaded");
        }
    }

    /**
     * Fetches a URL and parses its "draleroVideo" array into jsonDeleteProses objects with Gson.
     * It returns null when a connection, URL, IO or JSON exception is caught.
     */
    public class JSONTask extends AsyncTask<String, String, List<jsonDeleteProses>> {
        @Override
        protected List<jsonDeleteProses> doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            List<jsonDeleteProses> dataModelList = new ArrayList<>();

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));
                // The lines are joined without newlines, which JSON parsing does not need.
                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                String finalJson = buffer.toString();
                Log.d("downloadProses", "devuser - url " + url + " finaljson " + finalJson);
                JSONObject parentObject = new JSONObject(finalJson);
                // A response without a "draleroVideo" array throws a JSONException here, so the
                // task returns null.
                JSONArray parentArray = parentObject.getJSONArray("draleroVideo");

                Gson gson = new Gson();

                for (int i = 0; i < parentArray.length(); i++) {
                    JSONObject finalObject = parentArray.getJSONObject(i);
                    jsonDeleteProses dataModel = gson.fromJson(finalObject.toString(), jsonDeleteProses.class);
                    dataModelList.add(dataModel);

                    // mendapatkan data berisi json
                    JSONObject jsonObject = parentArray.getJSONObject(i);
                    // optString and optInt return "" or 0 for missing keys instead of throwing.
                    txtTitleId = jsonObject.optString("id");
                    fileSize = jsonObject.optInt("size");
                    txtUrlDownload = jsonObject.optString("url");
                    txtIsDownloadStr = jsonObject.optString("isDownload");
                    txtIsMidnight = jsonObject.optString("isMidnight");
                    txtGroup = jsonObject.optString("group");
                    txtKodeCabang = jsonObject.optString("kodeCabang");
                }
                return dataModelList;

            } catch (ConnectException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The finally block also runs after the return above, so the connection and reader
                // are released on every path.
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null){
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<jsonDeleteProses> result) {
            super.onPostExecute(result);
            // A null result means one of the caught exceptions occurred.
            if(result!=null) {
                Log.d("downloadProses", "devuser - onPostExcute " + result);
            }else{
                Log.d("downloadProses", "devuser - koneksi bermasalah, jalankan service");
                Intent intent = new Intent(downloadProses.this, startService.class);
            }

        }
    }

    /**
     * Resolves both paths canonically, removing ".." and links, and then checks that the target
     * lies under the folder.
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The trailing separator stops "/data/daily" from accepting "/data/daily2/a.mp4".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Plays the midnight video when one exists, otherwise the daily one, and records its name;
     * with neither present it hides the player.
     */
    void checkScheduleVideoDevice(String msg) {
        Log.d("downloadProses", "devuser - " + "checkScheduleVideDevice " + msg);
        String file_video = showPermission.getFileVideoFromDevice_DraleroMidnight("checkScheduleVideoDevice");
        // The folder is prefixed here so that dir always matches the folder the file name came
        // from.
        String dir = showPermission.PATH_MIDNIGHT + file_video;
        Log.d("downloadProses", "devuser - " + "getFileVideoFromDevice_DraleroMidnight " + file_video);
        if ("".equals(file_video)) {
            // no midnight video on the device, fall back to the daily one
            file_video = showPermission.getFileVideoFromDevice_Dralero("checkScheduleVideoDevice");
            dir = showPermission.PATH_DAILY + file_video;
            Log.d("downloadProses", "devuser - " + "getFileVideoFromDevice_Dralero " + file_video);
        }
        Log.d("downloadProses", "devuser - " + "savNameVideoPlaying " + showPermission.saveNameVideoPlaying + " dir " + dir);

        if (!"".equals(file_video)) {
            Log.d("downloadProses", "devuser - checkScheduleVideoDevice play video " + file_video);
            Uri uri = Uri.parse(dir);
            videoView.setVideoURI(uri);
            videoView.requestFocus();
            videoView.start();
            // The delayed runnable in onCreate compares its target name with this value.
            showPermission.saveNameVideoPlaying = file_video;
        } else {
            // Only onCreate makes the view visible again.
            videoView.setVisibility(View.INVISIBLE);
            Log.e("downloadProses", "devuser - " + "checkScheduleVideoDevice tidak ada file video di device hubungin kantor pusat");
        }

    }

    /**
     * Sends a set_log_data request through showPermission.logData. The file, size and title go to
     * either the midnight or the daily parameters, and the other set is left empty.
     */
    void setLogData(String _status, String _keterangan, String _judulVideo, String _file, String _size, String _isMidnight){
        String status = _status;
        String keterangan = _keterangan;
        String judul_daily = "";
        String judul_midnight = "";
        String file_daily = "";
        String file_midnight= "";
        String size_daily = "";
        String size_midnight = "";
        String daily_updated = "";
        String midnight_updated = "";
        // With _isMidnight "1", _file "clip.mp4" and _size "2048", file_midnight becomes
        // "clip.mp4" and size_midnight "2048", while every daily value stays "".
        if("1".equals(_isMidnight)){
            file_midnight = _file;
            size_midnight = _size;
            judul_midnight = _judulVideo;
        }else{
            file_daily = _file;
            size_daily = _size;
            judul_daily = _judulVideo;
        }
        try {
            // Form encoding turns spaces into "+" and escapes "&" and "=", so free text such as "a
            // b&c" cannot break the query.
            status = URLEncoder.encode(status, "UTF-8");
            keterangan = URLEncoder.encode(keterangan, "UTF-8");
            judul_daily = URLEncoder.encode(judul_daily, "UTF-8");
            judul_midnight = URLEncoder.encode(judul_midnight, "UTF-8");
            file_daily = URLEncoder.encode(file_daily, "UTF-8");
            size_daily = URLEncoder.encode(size_daily, "UTF-8");
            file_midnight = URLEncoder.encode(file_midnight, "UTF-8");
            size_midnight = URLEncoder.encode(size_midnight, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // daily_updated and midnight_updated are always sent empty.
        String LOG_DATA = "http://transfer.example/tv4/index.php/api4/v4?method=set_log_data&kode_cabang=" + strKodeCabang + "&status=" + status + "&keterangan=" + keterangan + "&judul_daily=" + judul_daily + "&judul_midnight=" + judul_midnight  +"&file_daily=" + file_daily + "&file_midnight=" + file_midnight + "&size_daily=" + size_daily + "&size_midnight=" + size_midnight + "&daily_updated=" + daily_updated + "&midnight_updated=" + midnight_updated + "&version_app=" + showPermission.VERSION_APP;
        Log.d("downloadProses", "devuser - LOG DATA " + LOG_DATA);
        new showPermission.logData().execute(LOG_DATA);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts playback when returning to the screen and nothing is playing.
        if (videoView != null && !videoView.isPlaying()) {
            checkScheduleVideoDevice("onResume play video");
            Log.d("downloadProses", "devuser - onResume 2");
        }
        Log.d("downloadProses", "devuser - onResume 1");
    }

    @Override
    public void onBackPressed(){
        KillApplication("com.bridges.btv");
    }

    public void KillApplication(String KillPackage)
    {
        // FLAG_ACTIVITY_NEW_TASK opens the launcher in its own task.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

     @Override
     protected void onDestroy() {
         // Stops the service and playback, then kills the whole process, which also ends any
         // download task still running.
         stopService(new Intent(this, startService.class));
         if (videoView != null && videoView.isPlaying()) {
             videoView.stopPlayback();
         }
         android.os.Process.killProcess(android.os.Process.myPid());
         super.onDestroy();
     }
}
