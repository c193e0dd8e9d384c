/*
 * Background Android service that reports the videos stored on the device to a remote API and
 * keeps polling that API for a schedule that decides what the screen does next. onCreate reads
 * kode_cabang.txt from external storage, lists the daily and midnight .mp4 folders, sends their
 * names, sizes and stored titles in one set_log_data request, and fires the first check_schedule
 * request. onStartCommand starts one polling thread that repeats check_schedule after every second
 * 30-second sleep while statusService is "Check". JSONTask parses each response into the get*
 * fields and into showPermission.dralero_data keys. Its onPostExecute then restarts the app, opens
 * the delete or download screen, or calls checkScheduleVideoDevice to pick a local video for
 * videoplayer. State is shared through these instance fields and through static members of
 * showPermission such as isRunningThread and saveNameVideoPlaying.
 */
package com.dralero.v3;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dralero.v3.model.jsonRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a started service, and its fields are touched from three threads: the main thread in
 * onCreate and onPostExecute, the polling thread, and JSONTask's background thread.
 */
public class startService  extends Service{
    private static final String TAG = "startService";
    String URL_TO_HIT ="";
    /**
     * Overwritten by JSONTask for each element of a response, so after a request they hold the
     * last element's values; onPostExecute reads them to choose an action.
     */
    String getId="";
    String getKodeCabang="";
    String getIsDelete="";
    String getIdDelete="";
    String getUrlDelete="";
    String getMidNightDelete="";
    String getStatusDel="";
    String getDelProses="";
    String getIsDownload="";
    String getUrlDownload="";
    String getIsMidNightDownload="";
    String getStatusDownload="";
    String getDownProses="";
    String getByPass="";
    String getUrlByPass="";
    String getByPassProses="";
    String getPlayMidNight="";
    String getUrlMidNight="";
    /**
     * Set by JSONTask from whichever daily or midnight block ran last, and handed to
     * downloadProses as extras.
     */
    String datePlay;
    String idDownload;
    /**
     * Size of the last file in the sorted daily or midnight listing, set in onCreate.
     */
    Long getFileSizeCabangHarian;
    Long getFileSizeMidnight;
    /**
     * Hold the last response element's sizes; optLong gives 0 when the key is absent.
     */
    Long fileSizeMidnight=Long.valueOf("0");
    Long fileSize=Long.valueOf("0");
    /**
     * Length of the draleRoJson array; it stays 0 until a response contains at least one element.
     */
    Integer banyakData=0;

    /**
     * Gates the polling requests: only "Check" lets the thread call check_schedule, and
     * onPostExecute replaces it when it opens the delete or download screen.
     */
    String statusService="Check";
    /**
     * Sleep per pass in milliseconds; with requests on every second pass, 30000 gives one request
     * every 60 s.
     */
    Integer detik = 30000;

    /**
     * getFileCabang and getFileMidnight concatenate every file name with no separator, while the
     * Terbaru fields end up holding the last name after sorting, the one with the highest number.
     */
    String getFileCabang="";
    String getFileCabangTerbaru="";
    String getFileMidnight="";
    String getFileMidnightTerbaru="";
    /**
     * Stays empty when kode_cabang.txt cannot be read, and the API URLs are then built with an
     * empty kode_cabang.
     */
    String strKodeCabang = "";

    /**
     * Resolved when the service instance is constructed, before onCreate reads it.
     */
    File file_kode = new File(Environment.getExternalStorageDirectory()+File.separator+"kode_cabang.txt");

    int versionCode = 3;
    /**
     * Sent as version_app in the log request and shown in the polling log.
     */
    String versionName = showPermission.VERSION_APP;

    /**
     * Comma-joined lists built in onCreate; entries at the same position refer to the same file,
     * so name, size and title line up by index.
     */
    String joinFileNameDaily="";
    String joinFileSizeDaily="";
    String joinJudulDaily ="";

    String joinFileNameMidnight="";
    String joinFileSizeMidnight="";
    String joinJudulMidnight="";

    /**
     * Built once in onCreate and reused by every poll, so kode_cabang is fixed for this instance's
     * lifetime.
     */
    private String CHECK_SCHEDULE ="";
    private String MONITOR_CAB = "";
    /**
     * Non-null once onStartCommand has started polling; used both to skip a second start and to
     * interrupt the loop in onDestroy.
     */
    private Thread mThread;


    /**
     * Runs once per instance on the main thread, before onStartCommand; file reads block here,
     * while the network work goes to AsyncTasks.
     */
    @Override
    public void onCreate() {
        Log.d("startServices","tvlog - onCreate startService");
        Log.d("startServices","tvlog - isDebug false");

        // Lines are appended with no separator, so a trailing newline adds nothing to the code
        // text; a missing file leaves strKodeCabang empty.
        try (BufferedReader br = new BufferedReader(new FileReader(file_kode))) {
            StringBuilder keymlw = new StringBuilder();//proses baca file kode cabang.txt
            String line;
            while ((line = br.readLine()) != null) {
                keymlw.append(line);
            }
            strKodeCabang = keymlw.toString();
        } catch (IOException e) {
            Log.e(TAG, "tvlog - kode_cabang.txt IOException " + e.getMessage());
        }

        // Raising the shared flag lets the polling thread log and poll; onDestroy lowers it again.
        showPermission.isRunningThread =true;
        showPermission.kodeCabang= ""+strKodeCabang;

        // daily check file di device
        String path = showPermission.PATH_DAILY;
        File f =new File(path);
        // listFiles returns null when the folder is missing or unreadable, and every later step
        // then treats the listing as empty.
        File[] file = f.listFiles((dir, name) -> name.endsWith(".mp4"));
        if (file != null) {
            // Sorts ascending by the number between the first underscore and the last dot: v_7.mp4
            // gives 7 and sorts before v_12.mp4 with 12. With no underscore, indexOf gives -1, so
            // s is 0 and the whole stem is parsed; a part that is not an int counts as 0.
            Arrays.sort(file, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    int n1 = extractNumber(o1.getName());
                    int n2 = extractNumber(o2.getName());
                    return n1 - n2;
                }
                private int extractNumber(String name) {
                    int i = 0;
                    try {
                        int s = name.indexOf('_')+1;
                        int e = name.lastIndexOf('.');
                        String number = name.substring(s, e);
                        i = Integer.parseInt(number);
                    } catch(Exception e) {
                        i = 0;
                    }
                    return i;
                }
            });
        }
        try {

            // Three parallel arrays sized to the listing; a judulDaily slot stays null when no
            // title is stored for that file.
            String fileNameDaily [] = new String[file == null ? 0 : file.length];
            String fileSizeDaily   [] = new String[file == null ? 0 : file.length];
            String judulDaily []= new String [file == null ? 0 : file.length];

            int file_count;
            if(file == null){
                file_count = 0;
            }else{
                file_count = file.length;
            }
            Log.d("Files","tvlog - Size: "+ file_count);
            for (int i=0; i < file_count; i++) {
                fileNameDaily[i]=""+file[i].getName();
                fileSizeDaily[i]=""+file[i].length();

                // Strips the four-character .mp4 extension to get the stem JSONTask uses as a key:
                // idDownload_<stem> gives the id, and judulDaily_<id> gives the title.
                if(fileNameDaily[i].length()>4){
                    String videoOfName = fileNameDaily[i].substring(0,fileNameDaily[i].length() - 4);
                    String idDownload = "";

                    if(showPermission.dralero_data.contains("idDownload_"+videoOfName)) {
                         idDownload = showPermission.dralero_data.getString("idDownload_" + videoOfName, "");
                    }

                    if(!"".equals(idDownload)){
                        if(showPermission.dralero_data.contains("judulDaily_"+idDownload)){
                            judulDaily[i]=""+showPermission.dralero_data.getString("judulDaily_"+idDownload," ");
                        }
                    }

                }

                Log.d("Files", "tvlog - File Harian:" + file[i].getName()+" Byte :"+file[i].length()+" judulDaily "+judulDaily[i]+" index "+i);
                // Overwritten on each pass, so after the loop these hold the highest-numbered
                // file's name and size.
                getFileCabang+=file[i].getName();
                getFileCabangTerbaru=file[i].getName();
                getFileSizeCabangHarian=file[i].length();

            }

            //midnight check file di device
            String path_mid = showPermission.PATH_MIDNIGHT;
            File f_mid =new File(path_mid);
            // Same listing, sort and lookup as the daily folder, but keyed by idMidnight_ and
            // judulMidnight_.
            File[] file_mid = f_mid.listFiles((dir, name) -> name.endsWith(".mp4"));
            if (file_mid != null) {
                // A stem whose number exceeds the int range makes parseInt throw and counts as 0;
                // Arrays.sort on objects is stable, so such ties keep their listFiles order.
                Arrays.sort(file_mid, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        int n1 = extractNumber(o1.getName());
                        int n2 = extractNumber(o2.getName());
                        return n1 - n2;
                    }

                    private int extractNumber(String name) {
                        int i = 0;
                        try {
                            int s = name.indexOf('_')+1;
                            int e = name.lastIndexOf('.');
                            String number = name.substring(s, e);
                            i = Integer.parseInt(number);
                        } catch(Exception e) {
                            i = 0;
                        }
                        return i;
                    }
                });
            }
            String fileNameMidnight [] = new String[file_mid == null ? 0 : file_mid.length];
            String fileSizeMidnight   [] = new String[file_mid == null ? 0 : file_mid.length];
            String judulMidnight []= new String [file_mid == null ? 0 : file_mid.length];

            int file_mid_count;
            if(file_mid == null){
                file_mid_count = 0;
            }else{
               file_mid_count = file_mid.length;
            }

            for (int i=0; i < file_mid_count; i++) {
                fileNameMidnight[i]=""+file_mid[i].getName();
                fileSizeMidnight[i]=""+file_mid[i].length();

                if(fileNameMidnight[i].length()>4){
                    String videoOfName = fileNameMidnight[i].substring(0,fileNameMidnight[i].length() - 4);
                    String idMidnight = "";

                    if(showPermission.dralero_data.contains("idMidnight_"+videoOfName)) {
                         idMidnight = showPermission.dralero_data.getString("idMidnight_" + videoOfName, "");
                    }

                    if(!"".equals(idMidnight)){
                        if(showPermission.dralero_data.contains("judulMidnight_"+idMidnight)){
                            judulMidnight[i]=""+showPermission.dralero_data.getString("judulMidnight_"+idMidnight,"");
                        }
                    }

                }

                getFileMidnight+=file_mid[i].getName();
                getFileMidnightTerbaru=file_mid[i].getName();
                getFileSizeMidnight=file_mid[i].length();

            }

            // TextUtils.join puts a comma between elements, and an empty listing yields an empty
            // string.
            joinFileNameDaily = TextUtils.join(",", fileNameDaily);
            joinFileSizeDaily = TextUtils.join(",", fileSizeDaily);
            joinJudulDaily = TextUtils.join(",", judulDaily);

            joinFileNameMidnight = TextUtils.join(",", fileNameMidnight);
            joinFileSizeMidnight = TextUtils.join(",", fileSizeMidnight);
            joinJudulMidnight = TextUtils.join(",", judulMidnight);

            String status = "check file";
            String keterangan = "check file cabang";
            String judul_daily = ""+joinJudulDaily;
            String judul_midnight = ""+joinJudulMidnight;
            String file_daily = ""+joinFileNameDaily;
            String file_midnight = ""+joinFileNameMidnight;
            String size_daily = ""+joinFileSizeDaily;
            String size_midnight = ""+joinFileSizeMidnight;
            // The updated fields are sent empty in this startup report.
            String daily_updated = "";
            String midnight_updated = "";
            // Encoding is needed because names, titles and the joined lists can hold spaces and
            // commas; kode_cabang and version_app go in as read.
            status = URLEncoder.encode(status, "UTF-8");
            keterangan = URLEncoder.encode(keterangan, "UTF-8");
            judul_daily = URLEncoder.encode(judul_daily, "UTF-8");
            judul_midnight = URLEncoder.encode(judul_midnight, "UTF-8");
            file_daily = URLEncoder.encode(file_daily, "UTF-8");
            file_midnight = URLEncoder.encode(file_midnight, "UTF-8");
            size_daily = URLEncoder.encode(size_daily, "UTF-8");
            size_midnight = URLEncoder.encode(size_midnight, "UTF-8");

            // The whole report travels as query parameters of a single URL handed to
            // showPermission.logData.
            String LOG_DATA = "http://files.example/bridgestv4/index.php/api4/v4?method=set_log_data" +
                    "&kode_cabang="+strKodeCabang+
                    "&status="+status+
                    "&keterangan="+keterangan+
                    "&judul_daily="+judul_daily+
                    "&judul_midnight="+judul_midnight+
                    "&file_daily="+file_daily+
                    "&file_midnight="+file_midnight+
                    "&size_daily="+size_daily+
                    "&size_midnight="+size_midnight+
                    "&daily_updated="+daily_updated+
                    "&midnight_updated="+midnight_updated+
                    "&version_app="+versionName
            ;

            Log.d(TAG,"tvlog - LOG DATA "+LOG_DATA);

            // Sent asynchronously; onCreate does not wait for the result.
            new showPermission.logData().execute(LOG_DATA);

            Log.d(TAG,"tvlog - join name daily "+joinFileNameDaily+" join size daily "+joinFileSizeDaily+" file name midnight "+joinFileNameMidnight+" file size midnight "+joinFileSizeMidnight);
        } catch (SecurityException se) {
            Log.e(TAG,"tvlog - SecurityException"+se.getMessage());
        } catch (Exception e) {
            // getStackTrace()[0] is the frame where the exception was thrown.
            Log.e(TAG,"tvlog - Exception"+e.getMessage() + " getLineNumber " +e.getStackTrace()[0].getLineNumber());
        }

        // The first check runs right away instead of waiting the 60 seconds the polling thread
        // takes to reach its first request.
        CHECK_SCHEDULE = "http://files.example/bridgestv4/index.php/api4/v4?method=check_schedule&kode_cabang="+strKodeCabang;
        Log.d(TAG,"tvlog - CHECK_SCHEDULE "+ CHECK_SCHEDULE);
        new JSONTask().execute(CHECK_SCHEDULE);

    }

    /**
     * May be called many times for one instance, but only the first call starts the polling
     * thread; START_STICKY asks the system to recreate the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG,"Service onStartCommand");
        if (mThread != null) {
            return START_STICKY; // a repeated start keeps the running polling thread
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass sleeps first, so pass i ends about i times detik milliseconds after
                // start.
                for(int i=1; i<50000000; i++){
                    try{
                        Thread.sleep(detik);

                    }catch (InterruptedException e){
                        return; // onDestroy ends the polling
                    }catch (Exception e){
                    }

                    // While isRunningThread is false a pass only sleeps, so a lowered flag pauses
                    // polling without ending the thread.
                    if(showPermission.isRunningThread){
                        /** tampil status service berjalan*/
                        Log.i(TAG,"tvlog - Status service ("+versionName+"): "+statusService+" ( detik : "+detik*i+")");
                        // Even passes only, so the first request goes out at pass 2, after 60 s.
                        if(i%2==0) { // setiap dua putaran tidur check service
                            // onPostExecute switches statusService to a process state before
                            // opening the delete or download screen, so requests stop for as long
                            // as this instance keeps that value.
                            if("Check".equals(statusService)){

                                String nama_video ="" + showPermission.saveNameVideoPlaying;
                                String dateEnd ="";
                                String judul_schedule ="";
                                String name_playing = "";
                                if(!"".equals(nama_video)){
                                    int length_name_video = nama_video.length();
                                    // Removes .mp4 to get the stem used as the dralero_data key;
                                    // this needs saveNameVideoPlaying to hold at least four
                                    // characters.
                                    String substr_name_video = nama_video.substring(0, nama_video.length()-4);

                                    //cek video sedang playmidnight
                                   if(length_name_video>12){
                                       String idMidnight ="";
                                       String dateStartMidnight ="";
                                       // showPermission.fileVideoToDateString gets "1" in this
                                       // midnight branch and "0" in the daily branch below.
                                       dateStartMidnight = showPermission.fileVideoToDateString("1", substr_name_video);
                                       // Follows the chain JSONTask writes: idMidnight_<stem>
                                       // gives the id, and urlMidnight_, sizeMidnight_ and
                                       // judulMidnight_ under that id give the URL, size and
                                       // title.
                                       if(showPermission.dralero_data.contains("idMidnight_"+substr_name_video)){
                                           idMidnight = showPermission.dralero_data.getString("idMidnight_"+substr_name_video,"");
                                       }
                                       if(showPermission.dralero_data.contains("dateEndMidnight_"+(substr_name_video))){
                                           dateEnd = showPermission.dralero_data.getString("dateEndMidnight_"+(substr_name_video),"");
                                       }
                                       if(!"".equals(idMidnight)){
                                           if(showPermission.dralero_data.contains("urlMidnight_"+idMidnight)){
                                                name_playing = showPermission.dralero_data.getString("urlMidnight_"+idMidnight,"");
                                           }
                                           if(showPermission.dralero_data.contains("sizeMidnight_"+idMidnight)){
                                               String size_playing = ""+showPermission.dralero_data.getLong("sizeMidnight_"+idMidnight, 0);
                                           }
                                           if(showPermission.dralero_data.contains("judulMidnight_"+idMidnight)){
                                              judul_schedule = ""+showPermission.dralero_data.getString("judulMidnight_"+idMidnight,"");
                                           }
                                       }

                                       try {
                                           // Encoded for use as query values; UTF-8 is always
                                           // supported, but the checked exception must still be
                                           // caught.
                                           dateStartMidnight = URLEncoder.encode(dateStartMidnight, "UTF-8");
                                           dateEnd = URLEncoder.encode(dateEnd, "UTF-8");
                                       } catch (UnsupportedEncodingException e) {
                                           e.printStackTrace();

                                       }
                                   }else{
                                       String idDownload = "";
                                       String dateStartDownload = "";
                                       dateStartDownload = showPermission.fileVideoToDateString("0", substr_name_video);
                                        // Daily chain: idDownload_<stem> gives the id, then
                                        // urlDownload_, sizeDownload_ and judulDaily_ under that
                                        // id.
                                        if(showPermission.dralero_data.contains("idDownload_"+substr_name_video)) {
                                            idDownload = showPermission.dralero_data.getString("idDownload_" + substr_name_video, "");
                                        }

                                        if(!"".equals(idDownload)){

                                            if(showPermission.dralero_data.contains("urlDownload_"+idDownload)){
                                               name_playing = showPermission.dralero_data.getString("urlDownload_"+idDownload,"");
                                            }
                                            if(showPermission.dralero_data.contains("sizeDownload_"+idDownload)){
                                                String size_playing = ""+showPermission.dralero_data.getLong("sizeDownload_"+idDownload, 0);

                                            }
                                            if(showPermission.dralero_data.contains("judulDaily_"+idDownload)){
                                                judul_schedule = ""+showPermission.dralero_data.getString("judulDaily_"+idDownload,"");
                                            }
                                        }
                                   }

                                }

                                try {
                                    judul_schedule = URLEncoder.encode(judul_schedule, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    Log.d(TAG,"tvlog - URLEncoder");

                                }

                                // Each poll builds a new JSONTask because an AsyncTask instance
                                // can be executed only once.
                                Log.i(TAG, "tvlog - Check response LAGI dari server " + CHECK_SCHEDULE);

                                new JSONTask().execute(CHECK_SCHEDULE);
                                // Logs every stored dralero_data entry after each poll request.
                                Map<String, ?> allEntries = showPermission.dralero_data.getAll();
                                for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                                    Log.d(TAG,"tvlog - check all key dralero_data " + entry.getKey() + ": " +entry.getValue().toString());
                                }

                            }
                        }
                    }
                }
                // Reached only when every pass has run; an interrupt returns earlier without
                // calling stopSelf.
                stopSelf();
            }
        });
        mThread.start();
        return START_STICKY;
    }

    /**
     * Returning null refuses binding, so clients can only start the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG,"tvlog - Service onBind");
        return null;
    }
    @Override
    public void onDestroy() {
        // Both steps matter: the interrupt wakes the sleep so the thread returns at once, and the
        // lowered flag stops requests if the thread is between sleeps.
        showPermission.isRunningThread = false;
        if (mThread != null) {
            mThread.interrupt();
        }
        Log.i(TAG, "tvlog - Service onDestroy");
    }

    /**
     * Fetches one check_schedule response off the main thread, copies it into this service's
     * fields and dralero_data, then acts on it in onPostExecute on the main thread.
     */
    public class JSONTask extends AsyncTask<String,String,List<jsonRequest>> {

        /**
         * Returns the parsed list on success, an empty list when draleRoJson is empty, and null on
         * connection, URL, read or JSON errors; onPostExecute treats null as no connection.
         */
        @Override
        protected List<jsonRequest> doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            List<jsonRequest> dataModelList = new ArrayList<>();

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                // The body is read line by line and joined without newlines, which JSON parsing
                // does not need.
                connection.connect();
                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line="";

                while((line = reader.readLine())!= null){
                    buffer.append(line);
                }
                String finalJson = buffer.toString();

                Log.d(TAG, "tvlog - url " + url);
                Log.d(TAG, "tvlog - finalJson " + finalJson);

                JSONObject parentObject = new JSONObject(finalJson);
                // The payload must be an object with an array under draleRoJson; a missing key
                // throws JSONException and the task returns null.
                JSONArray parentArray = parentObject.getJSONArray("draleRoJson");
                Gson gson = new Gson();

                // Each element overwrites the get* fields, the sizes and banyakData, so afterwards
                // they reflect the last element only, while dralero_data keeps one set of keys per
                // element.
                for(int i = 0; i<parentArray.length();i++){
                   jsonRequest dataModel = gson.fromJson(parentArray.getJSONObject(i).toString(),jsonRequest.class);
                    dataModelList.add(dataModel);

                    JSONObject jsonObject = parentArray.getJSONObject(i);

                    banyakData=parentArray.length();

                    // optString gives an empty string for absent keys, so a missing flag equals
                    // neither "1" nor "0" in the checks in onPostExecute.
                    getId = jsonObject.optString("id");
                    getKodeCabang = jsonObject.optString("kodeCabang");
                    getIsDelete = jsonObject.optString("isDelete");
                    getIdDelete = jsonObject.optString("idDelete");
                    getUrlDelete = jsonObject.optString("urlDelete");
                    getMidNightDelete = jsonObject.optString("midNightDelete");
                    getStatusDel = jsonObject.optString("statusDel");
                    getDelProses = jsonObject.optString("delProses");
                    getIsDownload = jsonObject.optString("isDownload");
                    getUrlDownload = jsonObject.optString("urlDownload");
                    fileSize =  jsonObject.optLong("fileSize");
                    fileSizeMidnight =  jsonObject.optLong("fileSizeMidnight");
                    getIsMidNightDownload = jsonObject.optString("isMidNightDownload");
                    getStatusDownload = jsonObject.optString("statusDownload");
                    getDownProses = jsonObject.optString("downProses");
                    getByPass = jsonObject.optString("byPass");
                    getUrlByPass = jsonObject.optString("urlByPass");
                    getByPassProses = jsonObject.optString("byPassProses");
                    getPlayMidNight = jsonObject.optString("playMidNight");
                    getUrlMidNight = jsonObject.optString("urlMidNight");

                    String getJudulDaily = jsonObject.optString("judulDownload");
                    String getJudulMidnight = jsonObject.optString("judulMidnight");

                    String getDatePlayDownload = jsonObject.optString("datePlayDownload");
                    String getDatePlayMidnight = jsonObject.optString("datePlayMidnight");
                    String getDateEndMidnight = jsonObject.optString("dateEndMidnight");

                    String getIdDownload = jsonObject.optString("idDownload");
                    String getIdMidnight = jsonObject.optString("idMidnight");

                    // "0" in idDownload or urlDownload means the element has no daily video; an
                    // absent key gives an empty string, which still passes, so datePlayDownload
                    // must then hold at least ten characters for substring to succeed.
                    if (!"0".equals(getIdDownload) && !"0".equals(getUrlDownload)){
                            // Takes the first ten characters and removes dashes to form the daily
                            // file stem: a value starting YYYY-MM-DD yields YYYYMMDD, the stem of
                            // YYYYMMDD.mp4.
                            String subStringDatePlay = getDatePlayDownload.substring(0,10);
                            String dateTimeAndroid = showPermission.getDate().substring(0,10);
                            datePlay = subStringDatePlay.replace("-","");
                                //get set data video daily dari json untuk di played
                                idDownload = getIdDownload;
                                String nameOfVideo = datePlay + ".mp4";
                            // Keys for the video now on screen are left untouched; any other daily
                            // video gets its id under the stem and its URL, size and title under
                            // the id, committed synchronously since this runs off the main thread.
                            if(!showPermission.saveNameVideoPlaying.equals(nameOfVideo)){
                                SharedPreferences.Editor editor = showPermission.dralero_data.edit();
                                editor.putString("idDownload_"+datePlay,getIdDownload);
                                editor.putString("urlDownload_"+getIdDownload, getUrlDownload);
                                editor.putLong("sizeDownload_"+getIdDownload, fileSize);
                                editor.putString("judulDaily_"+getIdDownload,getJudulDaily);
                                editor.commit();
                            }

                    }

                    // Midnight stems strip dashes, colons and spaces from the whole
                    // datePlayMidnight, so YYYY-MM-DD hh:mm:ss becomes 14 digits; when both blocks
                    // run for one element, these midnight values of datePlay and idDownload win.
                    if (!"0".equals(getIdMidnight) && !"0".equals(getUrlMidNight)){
                        String subStringDatePlay = getDatePlayMidnight;
                        idDownload = getIdMidnight;
                        datePlay = subStringDatePlay.replace("-","").replace(":","").replace(" ","");
                            String nameOfVideo = datePlay + ".mp4";
                        // Also stores dateEndMidnight_ under the stem, which the polling thread
                        // reads for the playing video.
                        if(!showPermission.saveNameVideoPlaying.equals(nameOfVideo)){
                            SharedPreferences.Editor editor = showPermission.dralero_data.edit();
                            editor.putString("idMidnight_"+datePlay,getIdMidnight);
                            editor.putString("dateEndMidnight_"+datePlay,getDateEndMidnight);
                            editor.putString("urlMidnight_"+getIdMidnight,getUrlMidNight);
                            editor.putLong("sizeMidnight_"+getIdMidnight,fileSizeMidnight);
                            editor.putString("judulMidnight_"+getIdMidnight,getJudulMidnight);
                            editor.commit();
                        }

                    }

                }
                Log.d(TAG,"tvlog - dataModelList"+dataModelList);

            } catch (ConnectException e) {
                e.printStackTrace();
                return null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } finally {
                if(connection!=null){
                    connection.disconnect();
                }
                try {
                    if(reader!=null){
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return dataModelList;

        }
        /**
         * Picks one action in priority order: byPass, then playMidNight, then delete, then daily
         * download, then the local schedule; the flags come from the last response element.
         */
        @Override
        protected void onPostExecute(List<jsonRequest> result) {

            super.onPostExecute(result);

            Log.d(TAG,"tvlog - result onPostExecute "+result);
            Log.d(TAG,"tvlog - dateTime android "+showPermission.getDate());
            if(result!=null) {

                // CLEAR_TOP returns the app to its launcher activity, and NEW_TASK is required
                // because the caller is a Service, not an Activity.
                if(getByPass.equals("1")){
                    Intent i = getApplicationContext().getPackageManager()
                            .getLaunchIntentForPackage(getApplicationContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }else if(getPlayMidNight.equals("1")){

                    // This branch opens downloadProses with the midnight URL regardless of
                    // isDownload, which is only logged; datePlay and idDownload come from the last
                    // element whose daily or midnight block ran.
                    Log.d(TAG,"tvlog - getIsDownload bool "+getIsDownload.equals("1")+" or getIsDownload "+getIsDownload);

                        // Setting a process state before opening the screen stops the polling
                        // thread from sending new check_schedule requests.
                        statusService="prosesDownload";
                        Intent intent = new Intent(startService.this, downloadProses.class);
                        intent.putExtra("urlDownload", getUrlMidNight);
                        intent.putExtra("statusDownload", getStatusDownload);
                        intent.putExtra("isMidnightDownload", getIsMidNightDownload);
                        intent.putExtra("idDownload", idDownload);
                        intent.putExtra("datePlay", datePlay);
                        Log.d(TAG, "tvlog - downloadProses - datePlay" + datePlay + " getUrlMidNight " + getUrlMidNight + " getStatusDownload " + getStatusDownload + " getIsMidNightDownload  idDonload "+idDownload);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);

                }else {
                    Log.d(TAG, "tvlog - getIsDownload bool " + getIsDownload.equals("1") + " or getIsDownload " + getIsDownload + " getStatusDownload " + getStatusDownload);


                   // Delete needs isDelete "1" and statusDel "0", and takes precedence over a
                   // pending daily download.
                   if (getIsDelete.equals("1") && getStatusDel.equals("0")) {
                                statusService = "prosesDelete";
                                Intent intent = new Intent(startService.this, deleteProses.class);
                                intent.putExtra("urlDelete", getUrlDelete);
                                intent.putExtra("statusDelete", getStatusDel);
                                intent.putExtra("midNightDelete", getMidNightDelete);
                                intent.putExtra("idDelete", getIdDelete);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                    } else if (getIsDownload.equals("1") && getStatusDownload.equals("0")) {
                                statusService = "prosesDownload";
                                Intent intent = new Intent(startService.this, downloadProses.class);
                                intent.putExtra("urlDownload", getUrlDownload);
                                intent.putExtra("statusDownload", getStatusDownload);
                                intent.putExtra("isMidnightDownload", getIsMidNightDownload);
                                intent.putExtra("idDownload", idDownload);
                                intent.putExtra("datePlay", datePlay);
                                Log.d(TAG, "tvlog - downloadProses - getUrlDownload " + getUrlDownload);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                    }
                      else if(getStatusDownload.equals("0") && getPlayMidNight.equals("0")){ //karena status download dan playmidnight 0 maka ikuti json check schedule
                            checkScheduleVideoDevice("ada koneksi");
                    }
                }
            }
            else{

                // null comes only from a failed request, so the device falls back to the videos
                // already stored locally.
                Toast.makeText(getApplicationContext(), "Internet bermasalah", Toast.LENGTH_SHORT).show();
                checkScheduleVideoDevice("tidak ada koneksi");
            }
        }
    }

    /**
     * Chooses a local video without the server: a midnight file from showPermission wins,
     * otherwise a daily one, and videoplayer opens only when the choice differs from
     * saveNameVideoPlaying.
     */
    void checkScheduleVideoDevice(String msg){
        Log.d(TAG,"tvlog - checkScheduleVideoDevice "+msg+" video yang diplay sekarang "+showPermission.saveNameVideoPlaying);
        String file_video="";
            file_video = showPermission.getFileVideoFromDevice_DraleroMidnight("checkScheduleVideoDevice");
            Log.d(TAG,"tvlog checkSchedule getFileVideoFromDevice_DraleroMidnight "+file_video);
            // isMidnight becomes "0" only when no midnight file was returned and the daily lookup
            // was used.
            String isMidnight = "1";
            if("".equals(file_video)){
                file_video = showPermission.getFileVideoFromDevice_Dralero("checkScheduleVideoDevice");
                Log.d(TAG,"tvlog checkSchedule getFileVideoFromDevice_Dralero "+file_video);
                isMidnight = "0";
            }
        // Comparing by value with the playing name keeps the player from restarting on the same
        // file.
        if(!"".equals(file_video) && !showPermission.saveNameVideoPlaying.equals(file_video)){
                Log.d(TAG,"tvlog - checkScheduleVideoDevice play video "+file_video);
                Intent intent = new Intent(startService.this, videoplayer.class);
                intent.putExtra("file_video", file_video);
                intent.putExtra("playMidnight", isMidnight);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }else if(showPermission.saveNameVideoPlaying.equals(file_video)){
                Log.d(TAG, "tvlog - video sudah di play");
            }else if(!"".equals(showPermission.saveNameVideoPlaying) && "".equals(file_video)){
                Log.d(TAG, "tvlog - ini brarti ada midnight yang k play, tp sudah lewat waktunya, trues tidak ada video midnight ataupun daily ");
            }else{
                Log.e(TAG, "tvlog - checkScheduleVideoDevice tidak ada file video di device hubungin kantor pusat");
            }
    }
}
