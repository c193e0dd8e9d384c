/*
 * Deletes one downloaded video named by the launching intent while keeping a looping video on
 * screen, then reports the result to a server and restarts the background service. onCreate stops
 * startService, reads the branch code from kode_cabang.txt on external storage, starts playback
 * through checkScheduleVideoDevice, then passes the intent extras to deleteFile. deleteFile picks
 * the midnight or daily folder, updates showPermission.saveNameVideoPlaying when the target is the
 * playing video, clears its preference keys in DeleteKeyVideo, deletes the file only if it
 * resolves inside that folder, replays a video and, on success, logs through setLogData. It then
 * sends update_status_delete through JSONTask, whose onPostExecute restarts startService. Static
 * fields of showPermission and the instance fields judulVideo, urlDelete, isMidNight and idDelete
 * carry state between these steps.
 */
package com.dralero.v3;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.dralero.v3.model.jsonDeleteProses;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class deleteProses extends AppCompatActivity {
    VideoView videoView;
    /**
     * urlDelete, isMidNight and idDelete hold the intent extras and are reused when building the
     * status URL and the log entry; folderVideo is set by deleteFile to the chosen video folder.
     */
    String urlDelete="",isMidNight="",isDeleteStatus="",folderVideo="",idDelete="";
    /**
     * These three are written by JSONTask from the last element of the server's array; only
     * getStatus is read later, in onPostExecute.
     */
    String getUrlDelete="";
    String getKodeCabang="";
    String getStatus ="";
    /**
     * Filled by DeleteKeyVideo from the stored title before its key is removed, then sent by the
     * success log in deleteFile.
     */
    String judulVideo="";
    String URL_TO_HIT= "";
    String strKodeCabang="";
    /**
     * Plain text file whose lines are joined into strKodeCabang in onCreate.
     */
    File file_kode = new File(Environment.getExternalStorageDirectory() + File.separator + "kode_cabang.txt");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_proses);
        //disable service
        stopService(new Intent(this, startService.class));
        Log.d("deleteProses","dev - oncreate deleteProses");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // membaca txt kode_cabang di directory external storage untuk dapatkan kode cabang
        StringBuilder keymlw = new StringBuilder();
        // An IOException, such as a missing file, is swallowed, so strKodeCabang stays empty and
        // is sent empty in the status URL.
        try {
            BufferedReader br = new BufferedReader(new FileReader(file_kode));
            String line;

            while ((line = br.readLine()) != null) {
                keymlw.append(line);
            }
            br.close();
        }
        catch (IOException e) {
        }
        // Lines are appended without separators, so a file holding "AB" and "12" on two lines
        // gives "AB12".
        strKodeCabang =  keymlw.toString();

        Toast.makeText(getApplicationContext(), "Proses Delete", Toast.LENGTH_SHORT).show();

        getWindow().setFormat(PixelFormat.UNKNOWN);
        videoView = findViewById(R.id.videoViewDwn);
        videoView.setVisibility(View.VISIBLE);
        // Looping keeps the chosen video repeating until the next checkScheduleVideoDevice call
        // replaces it.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        // Playback starts before the deletion so the screen shows a video throughout; deleteFile
        // calls this again afterwards.
        checkScheduleVideoDevice ("onCreate deleteProses - play video");

        // terima intent
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras nothing is deleted and JSONTask never runs, so the service stopped above
        // is not restarted by this activity.
        if (bundle != null) {
            urlDelete = bundle.getString("urlDelete");
            isDeleteStatus = bundle.getString("statusDelete");
            isMidNight = bundle.getString("midNightDelete");
            idDelete = bundle.getString("idDelete");

            // midNightDelete must be present, because deleteFile calls equals on it directly.
            deleteFile(urlDelete,isMidNight,idDelete);

            Toast.makeText(getApplicationContext(), "Data yang dihapus : " + urlDelete, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Prefers the midnight video and falls back to the daily one; an empty name from both lookups
     * means no video. For example, if the midnight lookup returns "" and the daily one returns
     * "x.mp4", the URI is PATH_DAILY + "x.mp4".
     */
    void checkScheduleVideoDevice(String msg) {
        Log.d("deleteProses","dev - checkScheduleVideDevice "+msg);
        String file_video = showPermission.getFileVideoFromDevice_DraleroMidnight("checkScheduleVideoDevice");
        String dir = showPermission.PATH_MIDNIGHT + file_video ;
        Log.d("deleteProses","dev - getFileVideoFromDevice_DraleroMidnight "+file_video);
        if ("".equals(file_video)) {
            file_video = showPermission.getFileVideoFromDevice_Dralero("checkScheduleVideoDevice");
            dir = showPermission.PATH_DAILY + file_video;
            Log.d("deleteProses","dev - getFileVideoFromDevice_Dralero "+file_video);
        }

        Log.d("deleteProses","dev - savNameVideoPlaying "+showPermission.saveNameVideoPlaying+" dir "+dir);
        if(!"".equals(file_video))  {
            Log.d("deleteProses","dev - checkScheduleVideoDevice play video "+file_video);
            Uri uri = Uri.parse(dir);
            videoView.setVideoURI(uri);
            videoView.requestFocus();
            videoView.start();
            // deleteFile compares the target against this recorded name to decide whether it is
            // deleting the playing video.
            showPermission.saveNameVideoPlaying = file_video;
        } else {
            // With no video found the player is hidden instead of showing an empty surface.
            videoView.setVisibility(View.INVISIBLE);
            Log.e("deleteProses","dev - checkScheduleVideoDevice tidak ada file video di device hubungin kantor pusat");
        }
    }

    /**
     * txtUrlDelete is the file name without ".mp4" and txtIsMidnight selects the folder ("1"
     * midnight, anything else daily). The return value of File.delete decides whether a success
     * log is sent, but the server status update is always sent.
     */
    void deleteFile(String txtUrlDelete,String txtIsMidnight,String idDelete) {

        // pengecekan directory dan delete file
        if(txtIsMidnight.equals("1")) {
            folderVideo = showPermission.PATH_MIDNIGHT;
        } else {
            folderVideo = showPermission.PATH_DAILY;
        }
        File f = new File(folderVideo);
        // The listing is only walked in the daily branch, to find a replacement name for the
        // playing video.
        File file[] = f.listFiles();

        int f_count=0;
        int indexPlayingVideo=0;

        // yang didelete
        File fileDel  = new File(folderVideo + txtUrlDelete +".mp4");

        // Stays false when the file is missing or resolves outside the folder, which skips the
        // success log below.
        boolean deleted = false;
        Log.d("deleteProses","dev - txtUrlDelete "+txtUrlDelete+".mp4");

        // Jika yg didelete sama dengan video yg diplay
        if(showPermission.saveNameVideoPlaying.equals(txtUrlDelete+".mp4"))
        {
            // For a midnight target the recorded name is simply cleared; the later
            // checkScheduleVideoDevice call picks whatever video remains.
            if("1".equals(txtIsMidnight)) {
                showPermission.saveNameVideoPlaying="";
                Log.d("deleteProses","dev - delete video midnight");
            } else if("0".equals(txtIsMidnight)) {

                // buat agar videoplayer tidak berhenti ketika video yang didelete adalah video yg diplay
                for (int i=0; i<file.length; i++)
                {
                    if (file[i].getName().endsWith(".mp4"))
                    {
                        f_count++;

                        // The first eight characters of each .mp4 name are compared with
                        // txtUrlDelete, so "ABCD1234.mp4" matches "ABCD1234"; a name shorter than
                        // eight characters throws StringIndexOutOfBoundsException.
                        String subVideoInDevice = file[i].getName().substring(0,8);
                        Log.d("deleteProses","dev - subVideoInDevice "+subVideoInDevice+" txtUrlDelete "+txtUrlDelete);
                        if(txtUrlDelete.equals(subVideoInDevice)) {
                            // i indexes the whole listing, not just .mp4 entries, and a later
                            // match overwrites an earlier one.
                            indexPlayingVideo = i;
                        }
                    }
                }

                Log.d("deleteProses","dev - daily indexPlayingVideo "+ indexPlayingVideo + "f_count "+f_count);

                // Index 0 is indistinguishable from no match, so the name is cleared in both
                // cases. With the listing [a.mp4, ABCD1234.mp4], the index is 1 and f_count is 2,
                // so saveNameVideoPlaying becomes "a.mp4", the entry just before the target in
                // listing order.
                if(f_count > 1 && indexPlayingVideo>0 )
                {
                    String videoOld = file[indexPlayingVideo-1].getName();
                    showPermission.saveNameVideoPlaying = videoOld;
                    Log.d("deleteProses","dev - daily videoOld "+videoOld);
                } else {
                    showPermission.saveNameVideoPlaying = "";
                    Log.d("deleteProses","dev - stop karena video daily tidak lebih dari 2");
                }

                Log.d("deleteProses","dev - delete video download video / daily");
            }

            // Preference keys are removed before the file is touched, whether or not the file
            // exists.
            DeleteKeyVideo (txtUrlDelete);

            // isInsideFolder rejects names such as "../x" that resolve outside the chosen folder,
            // so only files in that folder can be deleted.
            if(fileDel.exists() && isInsideFolder(f, fileDel)) {
                deleted = fileDel.delete();
            }

        } else {

            //Jika video yang didelete berbeda dengan video yang diplay

            Log.d("deleteProses","dev - video yang didelete tidak sama dengan yang diplay directory "+fileDel.getAbsolutePath());

            DeleteKeyVideo (txtUrlDelete);

            if(fileDel.exists() && isInsideFolder(f, fileDel)) {
                Log.d("deleteProses","dev - daily file video ada di device tidak sama dengan diplay");
                deleted = fileDel.delete();
            }
        }

        // Dumps the remaining preferences to the log; DeleteKeyVideo has already committed, so
        // removed keys no longer appear.
        Map<String, ?> allEntries = showPermission.dralero_data.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.d("deleteProses","dev - setelah di delete dralero_data " + entry.getKey() + ": " + entry.getValue().toString());
        }

        Toast.makeText(getApplicationContext(), "Delete Complete", Toast.LENGTH_SHORT).show();

        // Picks and plays a video again; when one is found this overwrites the
        // saveNameVideoPlaying value chosen above.
        checkScheduleVideoDevice ("deleteProses end - play video");

        Log.d("deleteProses","dev - deleted "+deleted+" file video "+txtUrlDelete);

        // update status delete sebelum auto restart
        String UPDATE_STATUS_DELETE = showPermission.BASE_URL + "method=update_status_delete&kode_cabang="
                + strKodeCabang
                + "&urlDelete="+urlDelete
                + "&isMidNight="+isMidNight
                + "&id="+idDelete;

        // The status URL uses the urlDelete, isMidNight and idDelete fields set from the intent,
        // not the method parameters, and the branch code read from the file.
        Log.d("deleteProses","dev - UPDATE_STATUS_DELETE "+UPDATE_STATUS_DELETE);

        if(deleted) {
            Log.d("deleteProses","dev - daily delete success");

            // The log call goes through runOnUiThread; setLogData itself hands the request to
            // showPermission.logData to execute.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // log data delete
                    setLogData(showPermission.kodeCabang, "delete", "delete file "+urlDelete+".mp4 success",judulVideo,urlDelete+".mp4","",isMidNight);
                }
            });

        } else {
            Log.d("deleteProses","dev - daily file video tidak ada di device");
        }

        // Sent whether or not the file was deleted; the task's onPostExecute is what restarts
        // startService.
        new deleteProses.JSONTask().execute(UPDATE_STATUS_DELETE);
    }

    /**
     * Compares canonical paths, so "." and ".." segments and symlinks are resolved first. With
     * folder "/sdcard/v", the prefix is "/sdcard/v/", so "/sdcard/v/a.mp4" passes while
     * "/sdcard/vx/a.mp4" fails. An IOException counts as outside, which blocks the delete.
     */
    private static boolean isInsideFolder(File folder, File target) {
        try {
            String base = folder.getCanonicalPath();
            String child = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return child.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The preferences map a file name to an id (idDownload_<name>, idMidnight_<name>), and the id
     * maps to url, size and title keys. This method follows that chain for both daily and midnight
     * entries, stages the removals in one editor, and commits them together at the end.
     */
    void DeleteKeyVideo (String videoWantToDelete) {
        String idDownload="";
        SharedPreferences.Editor editor = showPermission.dralero_data.edit();

        // delete video daily
        if(showPermission.dralero_data.contains("idDownload_"+videoWantToDelete)) {
            // The id is read here, before removal, so the id-keyed entries below can still be
            // found.
            idDownload = showPermission.dralero_data.getString("idDownload_" + videoWantToDelete,"");
            editor.remove("idDownload_" + videoWantToDelete);
        }

        if(showPermission.dralero_data.contains("judulDaily_"+idDownload)) {
            // The title is read before its key is removed; if both a daily and a midnight title
            // exist, the midnight one read later wins.
            judulVideo = ""+showPermission.dralero_data.getString("judulDaily_"+idDownload,"");
        }
        if(showPermission.dralero_data.contains("urlDownload_"+idDownload)) {
            editor.remove("urlDownload_" + idDownload);
        }
        if(showPermission.dralero_data.contains("urlDownload_"+idDownload)) {
            editor.remove("sizeDownload_" + idDownload);
        }
        if(showPermission.dralero_data.contains("judulDaily_"+idDownload)) {
            editor.remove("judulDaily_" + idDownload);
        }

        // delete video midnight
        String idMidnight="";
        if(showPermission.dralero_data.contains("idMidnight_"+videoWantToDelete)) {
            idMidnight = showPermission.dralero_data.getString("idMidnight_" + videoWantToDelete,"");
            editor.remove("idMidnight_" + videoWantToDelete);
        }

        if(showPermission.dralero_data.contains("judulMidnight_"+idMidnight)) {
            judulVideo = ""+showPermission.dralero_data.getString("judulMidnight_"+idMidnight,"");
        }
        // dateEndMidnight is keyed by the file name itself, not by the id.
        if(showPermission.dralero_data.contains("dateEndMidnight_"+videoWantToDelete)) {
            String dateEndMidnight = showPermission.dralero_data.getString("dateEndMidnight_"+videoWantToDelete,"");
            editor.remove("dateEndMidnight_" + videoWantToDelete);
        }
        if(showPermission.dralero_data.contains("urlMidnight_"+idMidnight)) {
            editor.remove("urlMidnight_" + idMidnight);
        }
        if(showPermission.dralero_data.contains("sizeMidnight_"+idMidnight)) {
            editor.remove("sizeMidnight_" + idMidnight);
        }
        if(showPermission.dralero_data.contains("judulMidnight_"+idMidnight)) {
            editor.remove("judulMidnight_" + idMidnight);
        }

        // contains() sees only committed data, so the staged removals take effect only here;
        // commit writes synchronously, so deleteFile's dump afterwards already reflects them.
        editor.commit();
    }

    /**
     * Builds a set_log_data request. The midnight flag routes the file, size and title into either
     * the midnight or the daily parameters, leaving the other set empty. For example, with
     * _isMidnight "0" and _file "ABCD1234.mp4", file_daily carries the name and file_midnight is
     * empty.
     */
    void setLogData(String _kode_cabang, String _status, String _keterangan,String _judul_video,String _file,String _size,String _isMidnight) {
        // This local copy shadows the field; deleteFile passes showPermission.kodeCabang here, not
        // the value read from the text file.
        String strKodeCabang = _kode_cabang;
        String status = _status;
        String keterangan = _keterangan;
        String judul_daily="";
        String judul_midnight ="";
        String file_daily="";
        String file_midnight= "";
        String size_daily= "";
        String size_midnight= "";
        String daily_updated="";
        String midnight_updated= "";

        if("1".equals(_isMidnight)) {
            file_midnight= _file;
            size_midnight =_size;
            judul_midnight= _judul_video;
        } else {
            file_daily =_file;
            size_daily =_size;
            judul_daily = _judul_video;
        }

        try {
            // Each value is URL-encoded as UTF-8 so spaces and symbols in titles and messages
            // survive in the query string; daily_updated and midnight_updated stay empty.
            strKodeCabang = URLEncoder.encode(strKodeCabang, "UTF-8");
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

        String LOG_DATA = showPermission.BASE_URL +
                "method=set_log_data&kode_cabang=" + strKodeCabang +
                "&status=" + status +
                "&keterangan=" + keterangan +
                "&judul_daily=" + judul_daily +
                "&judul_midnight=" + judul_midnight +
                "&file_daily=" + file_daily +
                "&file_midnight=" + file_midnight +
                "&size_daily=" + size_daily +
                "&size_midnight=" + size_midnight +
                "&daily_updated=" + daily_updated +
                "&midnight_updated=" + midnight_updated +
                "&version_app=" + showPermission.VERSION_APP;

        Log.d("videoplayer","dev - LOG DATA "+LOG_DATA);

        new showPermission.logData().execute(LOG_DATA);
    }

    /**
     * Back sends the user to the home screen instead of finishing this activity.
     */
    @Override
    public void onBackPressed() {
        KillApplication("com.bridges.btv");
    }

    /**
     * Only launches the home screen intent as a new task; no other app is stopped here.
     */
    public void KillApplication(String KillPackage) {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Fetches the status URL on a background thread and expects a JSON object holding a
     * "draleroVideo" array. Each element is mapped to jsonDeleteProses with Gson. Any network or
     * JSON error returns null, which onPostExecute reports as a failed server reply.
     */
    public class JSONTask extends AsyncTask<String, String, List<jsonDeleteProses>> {

        //parse JSON with GSON

        @Override
        protected List<jsonDeleteProses> doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                // getInputStream throws IOException for HTTP error codes, so those also end in a
                // null result.
                connection.connect();

                InputStream stream = connection.getInputStream();

                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                String finalJson = buffer.toString();

                JSONObject parentObject = new JSONObject(finalJson);

                Log.d("deleteProses","dev - finalJson "+finalJson);

                // A reply without this array throws JSONException and yields null.
                JSONArray parentArray = parentObject.getJSONArray("draleroVideo");

                List<jsonDeleteProses> dataModelList = new ArrayList<>();

                Gson gson = new Gson();

                for (int i = 0; i < parentArray.length(); i++) {
                    JSONObject finalObject = parentArray.getJSONObject(i);

                    jsonDeleteProses dataModel = gson.fromJson(finalObject.toString(), jsonDeleteProses.class);
                    dataModelList.add(dataModel);

                    // The fields are overwritten on every pass, so the last element wins; an empty
                    // array leaves them at their earlier values.
                    final JSONObject jsonObject = parentArray.getJSONObject(i);
                    getKodeCabang = jsonObject.optString("kodeCabang");
                    getUrlDelete = jsonObject.optString("urlDelete");
                    getStatus = jsonObject.optString("status");

                }

                return dataModelList;

            }  catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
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
            // Reached only after one of the exceptions above was caught.
            return null;
        }

        @Override
        protected void onPostExecute(List<jsonDeleteProses> result) {
            super.onPostExecute(result);

            if (result != null) {

                if(getStatus.equals("1")) {
                    Toast.makeText(getApplicationContext(), "Data berhasil dihapus ", Toast.LENGTH_SHORT).show();
                }

                // auto restart
                startService(new Intent(deleteProses.this, startService.class));
            } else {
                Toast.makeText(getApplicationContext(), "Data berhasil dihapus, Terima data dari server gagal  ", Toast.LENGTH_SHORT).show();

                // auto restart
                startService(new Intent(deleteProses.this, startService.class));
            }

        }
    }

    /**
     * Stops the service and playback, then ends the app's own process, so nothing after
     * killProcess can be relied on to run.
     */
    @Override
    protected void onDestroy() {
        //disable service
        stopService(new Intent(this, startService.class));
        if (videoView!=null)
        {
            if (videoView.isPlaying())
                videoView.stopPlayback();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    /**
     * Restarts playback when returning to the activity if the video is not already playing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (videoView!=null)
        {
            if (!videoView.isPlaying())
            {
                checkScheduleVideoDevice ("onResume play video");
                Log.d("deleteProses","dev - onResume 2");
            }


        }
        Log.d("deleteProses","dev - onResume 1");
    }
}
