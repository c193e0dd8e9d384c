/*
 * Acts as the entry Activity that makes sure external storage can be read and written before
 * opening startActivity, and holds static helpers the rest of the app shares. The helpers format
 * and compare dates, pick the current video from the daily and midnight folders on external
 * storage, delete video files whose size differs from the size saved in preferences, and drop the
 * preference keys tied to a video. State is shared through static fields, mainly the dralero_data
 * preferences, which onCreate or getDralero_data must set before getDateTimeDevice or
 * DeleteKeyVideo read it directly. Two AsyncTask classes fetch a URL in the background and log the
 * response body.
 */
package com.dralero.v3;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.dralero.v3.model.jsonRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class showPermission extends Activity {
    /**
     * Request code sent with every requestPermissions call in onCreate and matched again in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_READ_EXTERNAL_STORAGE = 1;
    public static final String BASE_URL = "http://transferfile.example/bridgestv4/index.php/api4/v4?";
    public static final String VIDEO_URL = "http://transferfile.example/bridgestv4/static/upload/video/";
    public static final String FILE_TYPE = ".mp4";
    public static final String DEVICE = "tv";
    /**
     * Set by getKodeCabang; it stays empty until that runs, or when the file cannot be read.
     */
    public static String kodeCabang = "";
    public static boolean isRunningThread = false;
    public static final boolean IS_DEBUG = false;
    public static final String DRALERO_DATA_PATH = "/data/user/0/com.dralero.v3/shared_prefs/melawaitv4.xml";
    public static final String VERSION_APP = "4.0.4";
    /**
     * Built once when the class loads. The trailing slash lets callers append a bare file name, as
     * deleteCorruptedVideo does with dailyPath + datePlay + ".mp4".
     */
    public static final String PATH_DAILY = Environment.getExternalStorageDirectory().toString() + "/bridgestv/";
    public static final String PATH_MIDNIGHT = Environment.getExternalStorageDirectory().toString() + "/bridgestv_midnight/";
    public static final String PATH_TXT = Environment.getExternalStorageDirectory()+"/";
    public static String saveNameVideoPlaying = "";
    public static final String MELAWAI_PREFS = "melawaitv4";
    /**
     * Shared preferences for the whole app. It is null until onCreate assigns it or
     * getDralero_data creates it lazily.
     */
    public static SharedPreferences dralero_data;
    /**
     * Creates the preferences only on the first call, using that caller's context. Later calls
     * return the same instance whatever context they pass, and onCreate can replace it.
     */
    public static SharedPreferences getDralero_data(Context context){
        if(dralero_data==null){
            SharedPreferences mData = context.getSharedPreferences(MELAWAI_PREFS,Activity.MODE_PRIVATE);
            setDralero_data(mData);
        }

        return dralero_data;
    }
    public static void setDralero_data(SharedPreferences mData){
        dralero_data=mData;
    }
    /**
     * Joins every line of kode_cabang.txt at the root of external storage with no separator, so
     * lines "AB" and "12" give "AB12". Any IOException, including a missing file, leaves the
     * result empty. The result is also stored in kodeCabang.
     */
    public static String getKodeCabang(){
        String kode = "";
        try {
            File file_kode  = new File(Environment.getExternalStorageDirectory()+File.separator+"kode_cabang.txt");
            StringBuilder keymlw = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(file_kode));
            String line;
            while ((line = br.readLine()) != null) {
                keymlw.append(line);
            }
            br.close();
            kode = keymlw.toString();
        } catch (IOException e) {
        }
        kodeCabang = kode;
        return kode;
    }


    /**
     * Pattern "kk" counts hours 1 to 24, so half past midnight prints as "24:30:00", not
     * "00:30:00". Default locale and time zone apply.
     */
    public static String getDate(){
        Date date = new Date();
        SimpleDateFormat simpDate;
        simpDate = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        return simpDate.format(date);
    }

    //untuk membandingkan antara waktu d1 lebih kecil dari d2
    public static boolean timeBefore(Date d1, Date d2) {
        // Compares only the time of day. The zero-padded HH:mm:ss text has a fixed width, so
        // string order matches clock order: "09:15:00" against "10:00:00" gives true.
        DateFormat f = new SimpleDateFormat("HH:mm:ss");
        return f.format(d1).compareTo(f.format(d2)) < 0;
    }

    public static boolean timeEquals(Date d1, Date d2) {
        DateFormat f = new SimpleDateFormat("HH:mm:ss");
        return f.format(d1).compareTo(f.format(d2)) == 0;
    }

    /**
     * True when both dates fall on the same calendar day in the default time zone, whatever their
     * times.
     */
    public static boolean dateEquals(Date d1, Date d2){
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        return f.format(d1).compareTo(f.format(d2)) == 0;
    }
    /**
     * Compares the zero-padded yyyy-MM-dd text, so only the calendar day counts and the time of
     * day is ignored.
     */
    public static boolean dateBefore(Date d1, Date d2) {
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        return f.format(d1).compareTo(f.format(d2)) < 0;
    }
    /**
     * Expects yyyy-MM-dd kk:mm:ss. Text that does not parse is logged and gives null.
     */
    public static Date StringToDateTime(String dateString){
        SimpleDateFormat simpDate;
        simpDate = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        Date date = null;
        try {
            date = simpDate.parse(dateString);
        } catch (ParseException e) {
            Log.e("Showpermission","arlan - StringToTime "+e.getMessage());
        }

        return date;
    }
    /**
     * Same as StringToDateTime, but for a yyyy-MM-dd string; null when parsing fails.
     */
    public static Date StringToDate(String dateString){
        SimpleDateFormat simpDate;
        simpDate = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = simpDate.parse(dateString);
        } catch (ParseException e) {
            Log.e("Showpermission","arlan - StringToTime "+e.getMessage());
        }

        return date;
    }

    /**
     * The name must start with a digit stamp. "1" reads 14 characters as YYYYMMDDhhmmss and
     * returns "YYYY-MM-DD hh:mm:ss". Any other value reads 8 characters and returns "YYYY-MM-DD".
     * A shorter name throws StringIndexOutOfBoundsException.
     */
    public static String fileVideoToDateString(String isMidnight,String file_video){
        String result = "";
        if("1".equals(isMidnight)){
            result=file_video.substring(0,4)+"-"+
                    file_video.substring(4,6)+"-"+
                    file_video.substring(6,8)+" "+
                    file_video.substring(8,10)+":"+
                    file_video.substring(10,12)+":"+
                    file_video.substring(12,14);

        }
        else{
            result=file_video.substring(0,4)+"-"+
                    file_video.substring(4,6)+"-"+
                    file_video.substring(6,8);
        }

        return result;
    }
    /**
     * Returns the current instant. A Date always holds full date and time, so the "kk:mm:ss"
     * pattern does not limit what the caller gets.
     */
    public static Date getTimeDevice(){
        Date date = new Date();
        SimpleDateFormat simpDate;
        simpDate = new SimpleDateFormat("kk:mm:ss");
        simpDate.format(date);
        return date;
    }


    public static Date getDateDevice(){
        Date date = new Date();
        SimpleDateFormat simpDate;
        simpDate = new SimpleDateFormat("yyyy-MM-dd");
        simpDate.format(date);
        return date;
    }
    /**
     * Keeps a clock that never moves back. The newest time seen is saved under
     * "getDateTimeDevice". If the device clock is later, it is saved and returned; otherwise the
     * saved time is returned instead. A saved value that fails to parse gives the device time and
     * no write. Needs dralero_data to be non-null.
     */
    public static Date getDateTimeDevice(){
        Date date = new Date();
        SimpleDateFormat simpDate;
        simpDate = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        simpDate.format(date);
        String getDateTimeDevice="";
        if(dralero_data.contains("getDateTimeDevice")){
            getDateTimeDevice = dralero_data.getString("getDateTimeDevice", "");
            try{
                Date date2 = simpDate.parse(getDateTimeDevice);
                // Example: the saved value is 10:00:05 and the clock is set back to 09:58:00, so
                // the else branch returns 10:00:05. The saved text drops milliseconds, so a clock
                // in the same second usually still compares later and overwrites it.
                if(date.compareTo(date2) > 0) {
                    String dateString = simpDate.format(date);
                    Editor editor = dralero_data.edit();
                    editor.putString("getDateTimeDevice", dateString);
                    editor.commit();
                }
                else{
                    date=date2;
                }
            }
            catch(ParseException ex){

            }
        }
        // Covers both a missing key and a saved empty string: the current device time is saved as
        // the first reference.
        if("".equals(getDateTimeDevice)){
            String dateString = simpDate.format(date);
            Editor editor = dralero_data.edit();
            editor.putString("getDateTimeDevice", dateString);
            editor.commit();
        }
        Log.d("showPermission","arlan - dateString "+getDateTimeDevice);
        return date;
    }

    /**
     * Returns the name of the daily .mp4 to play, or "" when none qualifies. Files are sorted by
     * the number in their names. Each .mp4 whose first 8 characters, read as yyyyMMdd, fall on or
     * before the guarded device day qualifies. Because the list is sorted ascending, the last one
     * that qualifies wins.
     */
    public static String getFileVideoFromDevice_Dralero(String msg){
        Log.d("showPermission","arlan - getFileVideoFromDevice_Dralero "+msg);
        File f = new File(PATH_DAILY);
        File[] file = f.listFiles();
        String _getFileCabang="";
        String _getFileCabangTerbaru="";

        String date = getDate();
        String dateSubstring = date.substring(0,10);
        String dateReplace = dateSubstring.replace("-","");
        Log.d("showPermission","arlan - date "+date+" dateReplace "+dateReplace);

        // Orders files by extractNumber, so "a_2.mp4" comes before "a_10.mp4". Plain string
        // sorting would put them the other way round.
        Arrays.sort(file, new Comparator<File>() {
            public int compare(File leftFile, File rightFile) {
                int n1 = extractNumber(leftFile.getName());
                int n2 = extractNumber(rightFile.getName());
                return n1 - n2;
            }

            // Parses the text between the first '_' and the last '.', so "x_12.mp4" gives 12. With
            // no '_', indexOf gives -1 and the whole base name is parsed. With no '.' or a
            // non-numeric part, the exception path gives 0, and those files sort first.
            private int extractNumber(String fileName) {
                int i = 0;
                try {
                    int s = fileName.indexOf('_')+1;
                    int e = fileName.lastIndexOf('.');
                    String number = fileName.substring(s, e);
                    i = Integer.parseInt(number);
                } catch(Exception e) {
                    i = 0; // if filename does not match the format
                    // then default to 0
                }
                return i;
            }
        });
        for (int i = 0; i < file.length; i++) {
            if(file[i].getName().endsWith(FILE_TYPE)){
                Log.d("Files", "arlan - File Harian:" + file[i].getName()+" Byte :"+file[i].length());
                // Assumes every .mp4 name starts with an 8-digit yyyyMMdd stamp; a shorter name
                // throws here.
                String subStringNameVideo = file[i].getName().substring(0,8);
                Log.d("showPermission","arlan - subStringNameVideo "+subStringNameVideo);
                String setFormatVideo = subStringNameVideo.substring(0,4)+"-"+
                        subStringNameVideo.substring(4,6)+"-"+
                        subStringNameVideo.substring(6,8);
                Date playDateTime = StringToDate(setFormatVideo);
                if(!dateBefore(playDateTime,getDateTimeDevice())){
                    Log.d("showPermision","arlan - !dateBefore");
                }

                if(dateBefore(playDateTime,getDateTimeDevice())){
                    Log.d("showPermision","arlan - dateBefore");
                }

                // Each getDateTimeDevice call may write the saved reference time. The test keeps
                // files dated on or before today by that guarded clock, so a future-dated file is
                // skipped.
                if(dateBefore(playDateTime,getDateTimeDevice())||dateEquals(playDateTime,getDateTimeDevice())){
                    _getFileCabang=_getFileCabang+file[i].getName();
                    _getFileCabangTerbaru=file[i].getName();
                    file[i].length();

                }
            }
        }

        Log.d("showPermission","arlan - getFileCabangTerbaru "+ _getFileCabangTerbaru);
        return _getFileCabangTerbaru;
    }
    /**
     * Returns the midnight .mp4 whose play window holds the current moment, or "" when none does.
     * The window starts at the 14-digit stamp at the front of the name. It ends at the
     * "dateEndMidnight_<stamp>" preference when present; otherwise the end equals the start. The
     * last match in sorted order wins.
     */
    public static String getFileVideoFromDevice_DraleroMidnight(String msg){
        Log.d("showPermission","arlan - getFileVideoFromDevice_DraleroMidnight "+msg);
        File f = new File(PATH_MIDNIGHT);
        File[] file = f.listFiles();
        String _getFileCabang="";
        String _getFileCabangTerbaru="";


        Arrays.sort(file, new Comparator<File>() {
            public int compare(File leftFile, File rightFile) {
                int n1 = extractNumber(leftFile.getName());
                int n2 = extractNumber(rightFile.getName());
                return n1 - n2;
            }

            private int extractNumber(String fileName) {
                int i = 0;
                try {
                    int s = fileName.indexOf('_')+1;
                    int e = fileName.lastIndexOf('.');
                    String number = fileName.substring(s, e);
                    i = Integer.parseInt(number);
                } catch(Exception e) {
                    i = 0; // if filename does not match the format
                    // then default to 0
                }
                return i;
            }
        });
        for (int i = 0; i < file.length; i++) {
            if(file[i].getName().endsWith(FILE_TYPE)){

                String subStringNameVideo = file[i].getName().substring(0,14);
                String setFormatVideo = subStringNameVideo.substring(0,4)+"-"+
                        subStringNameVideo.substring(4,6)+"-"+
                        subStringNameVideo.substring(6,8)+" "+
                        subStringNameVideo.substring(8,10)+":"+
                        subStringNameVideo.substring(10,12)+":"+
                        subStringNameVideo.substring(12,14);
                Date playDateTime = StringToDateTime(setFormatVideo);
                Date endDateTime = StringToDateTime(setFormatVideo);
                // Without preferences, or without an end key for this stamp, endDateTime stays
                // equal to playDateTime, so the window shrinks to the single start instant.
                if(dralero_data!=null) {
                    String getDateTimeEnd = "";
                    if (dralero_data.contains("dateEndMidnight_"+subStringNameVideo)) {
                        getDateTimeEnd = "" + dralero_data.getString("dateEndMidnight_"+subStringNameVideo, getDate());
                        Log.d("showPermission","arlan - getDateTimeEnd "+getDateTimeEnd+" getDateTimeEnd.isEmpty() "+getDateTimeEnd.isEmpty());
                        // The literal text "null" counts as no end time, and the window stays at
                        // the start instant.
                        if(!getDateTimeEnd.equals("null")){
                            endDateTime = StringToDateTime(getDateTimeEnd);
                        }
                    }
                }
                Log.d("showPermission ","play "+playDateTime);
                Log.d("showPermission ","end "+endDateTime);
                Date dDevice = getDateDevice();
                Log.d("showPermission ","device "+dDevice);
                Log.d("showPermission ","play "+playDateTime.getTime()+" end "+endDateTime.getTime()+" device "+getDateDevice().getTime());


                Log.d("showPermission","arlan");
                // Uses the raw device time from getDateDevice, not the guarded clock. Example:
                // start 08:00:00, end 23:59:59 and device 10:00:00 on the same day; both tests
                // pass, so the file is chosen.
                if(playDateTime.getTime()<=getDateDevice().getTime() && endDateTime.getTime()>=getDateDevice().getTime()){
                    _getFileCabang=_getFileCabang+file[i].getName();
                    _getFileCabangTerbaru=file[i].getName();
                    file[i].length();

                }
            }
        }

        Log.d("showPermission","arlan - getFileCabangTerbaru midnight "+ _getFileCabangTerbaru);
        return _getFileCabangTerbaru;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_permission);
        Log.d("showPermission","arlan - onCreate showPermission");
        Log.d("showPermission","arlan - SDK_INT "+Build.VERSION.SDK_INT+" CODE.M "+Build.VERSION_CODES.M);
        dralero_data = showPermission.this.getSharedPreferences(MELAWAI_PREFS, Activity.MODE_PRIVATE);
        int permissionCheck;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//build version 23 / marsmello keatas
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both
            // read and write are granted.
            permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            Log.d("showPermission", "arlan - READ_EXTERNAL_STORAGE "+ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)+" WRITE_EXTERNAL_STORAGE "+ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE));

            if (permissionCheck != 0) {

                // When the system would show a rationale for read, only read is requested. When it
                // would for write, only write is requested. Otherwise both are requested together.
                // All three use the same request code.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
                }
                else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
                }
                else {
                    Log.d("downloadProses", "arlan - lakukan permission");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest
                            .permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);

                }
            } else {
                Toast.makeText(this, "Permission (already) Granted!", Toast.LENGTH_SHORT).show();
                gotoStartActivity("Permission (already) Granted!");
            }
        } else {
            // Below API 23 these permissions are granted at install time, so there is nothing to
            // ask.
            gotoStartActivity("vesi dibawah marsmellow pindah ke startActivity");
        }

        // Runs after gotoStartActivity may already have been called in this same onCreate. Unlike
        // getKodeCabang, it only shows the code in a toast and leaves kodeCabang unchanged.
        StringBuilder kCabang = new StringBuilder();
            File file_create_kode  = null;
            try {
                file_create_kode  = new File(Environment.getExternalStorageDirectory()+File.separator+"kode_cabang.txt");
                if(file_create_kode.exists()) {
                    BufferedReader br = new BufferedReader(new FileReader(file_create_kode));
                    String line;
                    while ((line = br.readLine()) != null) {
                        kCabang.append(line);
                    }
                    br.close();
                    Toast.makeText(this, "kode cabang : " + kCabang.toString(), Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(this, "kode_cabang.txt tidak ditemukan", Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                Log.e("showPermission","arlan - IOException "+e.getMessage());
            }


    }


    /**
     * The from text is only logged. The intent is always started, and this Activity is not
     * finished, so it stays on the back stack.
     */
    void gotoStartActivity(String from) {
        Log.d("showPermission","arlan - from "+from);

        boolean isRun = true;
        if(isRun) {
            Intent intent = new Intent(this, startActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Logs each permission with its result by index. The framework supplies both arrays with
        // the same length.
        for(int i =0; i<permissions.length;i++){
            Log.d("showPermission","arlan - permission "+permissions[i]+" gransResult "+grantResults[i]);
        }
        // Only grantResults[0] decides the outcome. For the combined request that is the read
        // permission, so the write result does not change the branch. A refusal or an empty result
        // closes this Activity with finish().
        switch (requestCode) {
            case REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(this, "Permission allow ", Toast.LENGTH_SHORT).show();
                    gotoStartActivity("Permission Permission allow!");
                } else {
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
        }
    }


    /**
     * Runs a GET on link[0] in the background and reads the body into one string with the line
     * breaks dropped, then logs it. It returns the list it created, which stays empty, or null
     * after any exception; onPostExecute only logs that result.
     */
    public static class MonitorCab extends AsyncTask<String, String, List<jsonRequest>> {
        @Override
        protected List<jsonRequest> doInBackground(String... link) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            List<jsonRequest> dataModelList = new ArrayList<>();
            try {
                URL url = new URL(link[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();


                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJson = buffer.toString();
                Log.d("startService","arlan - url "+url.toString());
                Log.d("startService","arlan - finalJson "+finalJson);
                return dataModelList;

            } catch (ConnectException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<jsonRequest> result) {
            super.onPostExecute(result);
            Log.d("startService","arlan - monitor cabang "+result);
        }
    }

    /**
     * Same request-and-log flow as MonitorCab, with its own log messages. It gives an empty list
     * on success and null after an exception.
     */
    public static class logData extends AsyncTask<String, String, List<jsonRequest>> {
        @Override
        protected List<jsonRequest> doInBackground(String... link) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            List<jsonRequest> dataModelList = new ArrayList<>();
            try {
                URL url = new URL(link[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();


                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJson = buffer.toString();
                Log.d("showPermision","arlan - url "+url.toString());
                Log.d("showPermision","arlan - finalJson "+finalJson);
                return dataModelList;

            } catch (ConnectException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<jsonRequest> result) {
            super.onPostExecute(result);
            Log.d("startService","arlan - log data result json "+result);
        }
    }

    /**
     * Sweeps both video folders. Each .mp4 is checked against the size saved for it: the
     * "idDownload_<name>" key gives an id, and "sizeDownload_<id>" gives the expected byte count.
     * The midnight folder uses "idMidnight_" and "sizeMidnight_". A mismatch, including a missing
     * key, deletes the file and its keys. Every other entry is deleted outright.
     */
    public static void deleteCorruptedVideo(Context context){
        String dailyPath = PATH_DAILY;
        String midnightPath = PATH_MIDNIGHT;
        File _fDaily = new File(dailyPath);
        File[] fDaily = _fDaily.listFiles();

        // Sorted with the same number-in-name order as the pickers, so files are processed and
        // toasted in that order.
        Arrays.sort(fDaily, new Comparator<File>() {
            public int compare(File leftFile, File rightFile) {
                int n1 = extractNumber(leftFile.getName());
                int n2 = extractNumber(rightFile.getName());
                return n1 - n2;
            }

            private int extractNumber(String fileName) {
                int i = 0;
                try {
                    int s = fileName.indexOf('_')+1;
                    int e = fileName.lastIndexOf('.');
                    String number = fileName.substring(s, e);
                    i = Integer.parseInt(number);
                } catch(Exception e) {
                    i = 0; // if filename does not match the format
                    // then default to 0
                }
                return i;
            }
        });
        for (int i = 0; i < fDaily.length; i++) {
            if(fDaily[i].getName().endsWith(FILE_TYPE)) {
                // Skips a file named only ".mp4". datePlay is the name with its 4-character
                // extension removed.
                if (fDaily[i].getName().length() > 4) {
                    String datePlay = "" + fDaily[i].getName().substring(0, fDaily[i].getName().length() - 4);
                    String idDownload = "";
                    String sizeServer = "";
                    String sizeMedia = "";
                    sizeMedia = "" + fDaily[i].length();
                    boolean deleted = false;
                    //AMBIL DULU PREFERENCES NYA
                    getDralero_data(context);

                    if (getDralero_data(context).contains("idDownload_" + datePlay)) {
                        idDownload = getDralero_data(context).getString("idDownload_" + datePlay, "");
                    }

                    if (getDralero_data(context).contains("sizeDownload_" + idDownload)) {
                        sizeServer = "" + getDralero_data(context).getLong("sizeDownload_" + idDownload, 0);
                    }

                    // Compares both sizes as decimal text. A file of 1048576 bytes with 1048576
                    // saved is kept; with 1048000 saved, or with no saved size (""), it is
                    // deleted.
                    if (!sizeMedia.equals(sizeServer)) {
                        // Keys are removed first, so the preferences are cleared even when the
                        // file is gone by the time of the delete.
                        DeleteKeyVideo(datePlay);

                        File fileDel = new File(dailyPath + datePlay + ".mp4");
                        if (fileDel.exists()) {
                            deleted = fileDel.delete();
                            Toast.makeText(context, "Daily - Delete File Courrupt " + fDaily[i].getName(), Toast.LENGTH_LONG).show();
                        }
                        Log.d("showPermission", "arlan - deleteCourruptedVideo daily " + datePlay + " delete " + deleted);
                    }

                }
            }
            else{
                File fileDel = new File(dailyPath+fDaily[i].getName());
                boolean deleted=false;
                if (fileDel.exists() ) {
                    deleted=fileDel.delete();
                    Toast.makeText(context, "Daily - Delete File Tidak dikenal "+fDaily[i].getName(), Toast.LENGTH_LONG).show();
                }
                Log.d("showPermission","arlan - daily file tidak dikenal delete "+fDaily[i].getName()+" delete "+deleted);
            }
        }

        File _fMidnight = new File(midnightPath);
        File[] fMidnight = _fMidnight.listFiles();

        Arrays.sort(fMidnight, new Comparator<File>() {
            public int compare(File leftFile, File rightFile) {
                int n1 = extractNumber(leftFile.getName());
                int n2 = extractNumber(rightFile.getName());
                return n1 - n2;
            }

            private int extractNumber(String fileName) {
                int i = 0;
                try {
                    int s = fileName.indexOf('_')+1;
                    int e = fileName.lastIndexOf('.');
                    String number = fileName.substring(s, e);
                    i = Integer.parseInt(number);
                } catch(Exception e) {
                    i = 0; // if filename does not match the format
                    // then default to 0
                }
                return i;
            }
        });
        for (int i = 0; i < fMidnight.length; i++) {
            if(fMidnight[i].getName().endsWith(FILE_TYPE)){
                if(fMidnight[i].getName().length()>4){
                    String datePlay = ""+fMidnight[i].getName().substring(0, fMidnight[i].getName().length() - 4);
                    String idMidnight = "";
                    String sizeMidnight = "";
                    String sizeMedia= "";
                    sizeMedia = ""+fMidnight[i].length();
                    boolean deleted=false;
                    // Calls getDralero_data itself, so preferences are loaded even when the daily
                    // folder had no .mp4.
                    if (getDralero_data(context).contains("idMidnight_" + datePlay)) {
                        idMidnight = getDralero_data(context).getString("idMidnight_" + datePlay, "");
                    }
                    if (getDralero_data(context).contains("sizeMidnight_" + idMidnight)) {
                        sizeMidnight = ""+getDralero_data(context).getLong("sizeMidnight_" + idMidnight, 0);
                    }

                    // Same rule as the daily folder: the size is compared as text, and a missing
                    // midnight size counts as a mismatch.
                    if(!sizeMedia.equals(sizeMidnight)){
                        DeleteKeyVideo(datePlay);

                        File fileDel = new File(midnightPath+datePlay+".mp4");
                        if (fileDel.exists() ) {
                            deleted=fileDel.delete();
                            Toast.makeText(context, "Midnight - Delete File Corrupt " + fMidnight[i].getName(), Toast.LENGTH_LONG).show();
                        }
                        Log.d("showPermission","arlan - deleteCourruptedVideo midnight "+datePlay+" delete "+deleted);
                    }
                }
            }
            else{
                File fileDel = new File(midnightPath+fMidnight[i].getName());
                boolean deleted=false;
                if (fileDel.exists() ) {
                    deleted = fileDel.delete();
                    Toast.makeText(context, "Midnight - Delete File Tidak dikenal " + fMidnight[i].getName(), Toast.LENGTH_LONG).show();
                }
                Log.d("showPermission","arlan - midnight file tidak dikenal delete "+fMidnight[i].getName()+" delete "+deleted);
            }
        }


    }

    /**
     * Removes the keys of one video named by its base name. "idDownload_<name>" and
     * "idMidnight_<name>" give ids, and the url, size and title keys are stored under those ids.
     * "dateEndMidnight_<name>" is keyed by the name itself. Reads go to dralero_data, which is
     * unchanged until the single commit at the end, so each id is read before its removal takes
     * effect.
     */
    public static void DeleteKeyVideo(String videoWantToDelete){
        String idDownload = "";
        String idMidnight = "";

        Editor editor = dralero_data.edit();

        // When the name key is missing, idDownload stays "", and the next checks look up keys with
        // an empty suffix.
        if (dralero_data.contains("idDownload_"+videoWantToDelete)){
            idDownload = dralero_data.getString("idDownload_"+videoWantToDelete, "");
            editor.remove("idDownload_"+videoWantToDelete);
        }

        if (dralero_data.contains("urlDownload_"+idDownload)){
            editor.remove("urlDownload_"+idDownload);
        }

        if (dralero_data.contains("sizeDownload_"+idDownload)){
            editor.remove("sizeDownload_"+idDownload);
        }

        if (dralero_data.contains("judulDaily_"+idDownload)){
            editor.remove("judulDaily_"+idDownload);
        }

        if (dralero_data.contains("idMidnight_"+videoWantToDelete)){
            idMidnight = dralero_data.getString("idMidnight_"+videoWantToDelete, "");
            editor.remove("idMidnight_"+videoWantToDelete);
        }

        if (dralero_data.contains("dateEndMidnight_"+videoWantToDelete)){
            dralero_data.getString("dateEndMidnight_"+videoWantToDelete, "");
            editor.remove("dateEndMidnight_"+videoWantToDelete);
        }

        if (dralero_data.contains("urlMidnight_"+idMidnight)){
            editor.remove("urlMidnight_"+idMidnight);
        }

        if (dralero_data.contains("sizeMidnight_"+idMidnight)){
            editor.remove("sizeMidnight_"+idMidnight);
        }

        if (dralero_data.contains("judulMidnight_"+idMidnight)){
            editor.remove("judulMidnight_"+idMidnight);
        }
        // One synchronous commit applies every removal together; nothing changes if no key
        // matched.
        editor.commit();
    }
}
