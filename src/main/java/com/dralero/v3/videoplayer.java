/*
 * Plays one video file in a loop and reports each play, or a missing file, to a logging endpoint.
 * onCreate reads the file name and a midnight flag from the launching intent. It then picks the
 * daily or midnight folder from showPermission and looks up the video's title in the key-value
 * store showPermission.dralero_data. playVideo builds the path, starts the VideoView, records the
 * name in showPermission.saveNameVideoPlaying and sends a log URL through setLogData, and it runs
 * again on completion and on later resumes. Pressing back shows the home screen, and destroying
 * the activity stops startService, stops playback and ends the process.
 */
package com.dralero.v3;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class videoplayer extends AppCompatActivity{
    private static final String TAG = "startService" ;
    VideoView videoView;
    /**
     * Holds only the file name, such as clip.mp4. playVideo appends it directly to folderM, so
     * each folder constant must already end with a path separator.
     */
    String file_video_putar = "";
    String folderM = showPermission.PATH_DAILY;
    /**
     * Holds the text "0" or "1". onCreate replaces it with the intent extra, and setLogData treats
     * any value other than "1", null included, as daily.
     */
    String playMidnight = "0";
    String statusService = "";
    /**
     * The file's byte count as text, taken from File.length() in playVideo and sent with the play
     * log.
     */
    String size_video = "";
    /**
     * Filled from dralero_data in onCreate; stays empty when no id or title key exists for the
     * file.
     */
    String judulVideo = "";
    /** True until the first onResume, which follows onCreate's own playVideo. */
    boolean justCreated = true;


    /**
     * Returning true marks the error as handled, so VideoView shows no error dialog and does not
     * call the completion listener for this error.
     */
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            Log.d("videoplayer ", "dev - MediaPlayer.OnErrorListener");
            statusService = "prosesDownload";

            // The download intent is prepared but not started here
            Intent serviceIntent = new Intent(videoplayer.this, downloadProses.class);
            serviceIntent.putExtra("urlDownload", file_video_putar);
            serviceIntent.putExtra("statusDownload", "0");
            serviceIntent.putExtra("isMidnightDownload", "0");
            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("videoplayer ", "dev - onCreate videoplayer");

        setContentView(R.layout.activity_videoplayer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // When extras exist, both file_video and playMidnight must be present, because equals and
        // length are called on them below with no null check.
        if(bundle != null){
            file_video_putar = bundle.getString("file_video");
            playMidnight = bundle.getString("playMidnight");

            Log.d("videoplayer", "dev - file_video_putar " + file_video_putar);
            Log.d("videoplayer", "dev - playMidnight " + playMidnight);

            String idVideo = "";
            if(playMidnight.equals("1")){
                folderM = showPermission.PATH_MIDNIGHT;

                // Names of four characters or fewer skip the lookup and leave judulVideo empty.
                // Longer names lose their last four characters, so clip.mp4 becomes clip.
                if(file_video_putar.length() > 4){
                    String nameOfVideo = file_video_putar.substring(0, file_video_putar.length() - 4);

                    // Two-step lookup: the file stem gives an id through idMidnight_<stem>, and
                    // that id gives the title through judulMidnight_<id>.
                    if(showPermission.dralero_data.contains("idMidnight_" + nameOfVideo)) {
                        idVideo = showPermission.dralero_data.getString("idMidnight_" + nameOfVideo, "");
                    }

                    if(showPermission.dralero_data.contains("judulMidnight_" + idVideo)) {
                        judulVideo = showPermission.dralero_data.getString("judulMidnight_" + idVideo, "");
                    }
                }
            } else {
                folderM = showPermission.PATH_DAILY;

                if(file_video_putar.length() > 4) {
                    String nameOfVideo = file_video_putar.substring(0, file_video_putar.length() - 4);

                    // Same two-step lookup as the midnight branch, using the idDownload_ and
                    // judulDaily_ key prefixes.
                    if(showPermission.dralero_data.contains("idDownload_" + nameOfVideo)) {
                        idVideo = showPermission.dralero_data.getString("idDownload_" + nameOfVideo, "");
                    }

                    if(showPermission.dralero_data.contains("judulDaily_" + idVideo)) {
                        judulVideo = showPermission.dralero_data.getString("judulDaily_" + idVideo, "");
                    }
                }
            }
        }

        getWindow().setFormat(PixelFormat.UNKNOWN);
        videoView = findViewById(R.id.videoView1);

        playVideo(videoView);
        videoView.setOnErrorListener(mOnErrorListener);

        // Looping is applied in the prepared callback, so it is set again on every prepare that
        // follows a new setVideoURI.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                mp.setLooping(true); /** Video will reply **/
            }
        });



        // Restarts through playVideo, which also sends another play entry to the log.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

            @Override
            public void onCompletion(MediaPlayer mp)
            {
                Toast.makeText(getApplicationContext(), "Video habis, putar ulang", Toast.LENGTH_SHORT).show();
                playVideo(videoView);
            }
        });


    }

    /**
     * Plays folderM + file_video_putar only if that file exists, then logs the play. Otherwise it
     * logs the missing file and leaves the view unchanged. It is called from onCreate, the
     * completion listener and onResume.
     */
    void playVideo(VideoView videoView){
        String path = folderM + file_video_putar;

        File file = new File(path);
        if(file.exists()){
            Uri uri = Uri.parse(path);
            videoView.setVideoURI(uri);
            videoView.requestFocus();
            videoView.start();
            // Publishes the current name through showPermission; the metadata block below reads it
            // back from there.
            showPermission.saveNameVideoPlaying = file_video_putar;
            size_video = "" + file.length();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLogData(
                            showPermission.kodeCabang,
                            "video",
                            "play video " + file_video_putar,
                            "" + judulVideo,
                            "" + file_video_putar,
                            "" + size_video,
                            "" + playMidnight
                    );
                }
            });

            // Prefixing "" turns a null name into the text "null", so the emptiness check below
            // catches only an empty name.
            String nama_video = "" + showPermission.saveNameVideoPlaying;

            String datePlay = "";
            String dateEnd = "";
            String judul_schedule = "";
            if (!"".equals(nama_video)) {
                int length_name_video = nama_video.length();
                // Needs at least four characters; a non-empty name shorter than that would make
                // substring throw StringIndexOutOfBoundsException.
                String substr_name_video = nama_video.substring(0, nama_video.length() - 4);
                String idDownload = "";
                String idMidnight = "";

                // The name length, not playMidnight, picks the branch: abcdefghi.mp4 (13
                // characters) is read as midnight, while abcdefgh.mp4 (12) is read as daily.
                if (length_name_video > 12) {

                    // The first argument matches the branch, "1" here and "0" in the daily branch
                    // below.
                    datePlay = showPermission.fileVideoToDateString("1", substr_name_video);

                    if (showPermission.dralero_data.contains("idMidnight_" + substr_name_video)) {
                        idMidnight = showPermission.dralero_data.getString("idMidnight_" + substr_name_video, "");
                    }
                    if (showPermission.dralero_data.contains("dateEndMidnight_" + substr_name_video)) {
                        dateEnd = showPermission.dralero_data.getString("dateEndMidnight_" + substr_name_video, "");
                    }

                    // Metadata keys are indexed by id, so they are read only after the stem has
                    // resolved to a non-empty id.
                    if (!"".equals(idMidnight)) {
                        if (showPermission.dralero_data.contains("urlMidnight_" + idMidnight)) {
                            String urlMidnight = showPermission.dralero_data.getString("urlMidnight_" + idMidnight, "");
                        }
                        if (showPermission.dralero_data.contains("sizeMidnight_" + idMidnight)) {
                            String sizeDaily = "" + showPermission.dralero_data.getLong("sizeMidnight_" + idMidnight, 0);
                        }
                        if (showPermission.dralero_data.contains("judulMidnight_" + idMidnight)) {
                            judul_schedule = "" + showPermission.dralero_data.getString("judulMidnight_" + idMidnight, "");
                        }
                    }
                } else {

                    datePlay = showPermission.fileVideoToDateString("0", substr_name_video);

                    // Daily metadata follows the same stem-to-id-to-metadata chain, using the
                    // idDownload_ prefix.
                    if (showPermission.dralero_data.contains("idDownload_" + substr_name_video)) {
                        idDownload = showPermission.dralero_data.getString("idDownload_" + substr_name_video, "");
                    }

                    if (!"".equals(idDownload)) {
                        if (showPermission.dralero_data.contains("urlDownload_" + idDownload)) {
                            String urlDaily = showPermission.dralero_data.getString("urlDownload_" + idDownload, "");
                        }
                        if (showPermission.dralero_data.contains("sizeDownload_" + idDownload)) {
                            String sizeDaily = "" + showPermission.dralero_data.getLong("sizeDownload_" + idDownload, 0);
                        }
                        if (showPermission.dralero_data.contains("judulDaily_" + idDownload)) {
                            judul_schedule = "" + showPermission.dralero_data.getString("judulDaily_" + idDownload, "");
                        }
                    }
                }
            }
            try {
                // URL encoding turns spaces into + and escapes reserved characters, so a b&c
                // becomes a+b%26c.
                datePlay = URLEncoder.encode(datePlay,"UTF-8");
                dateEnd = URLEncoder.encode(dateEnd,"UTF-8");
                judul_schedule = URLEncoder.encode(judul_schedule,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // No playback starts when the file is absent, and the log entry carries size 0.
            Log.d("videoplayer", "dev - file video tidak ada di device");
            setLogData(
                    showPermission.kodeCabang,
                    "video",
                    "file video tidak ada di device",
                    judulVideo,
                    file_video_putar,
                    "0",
                    playMidnight
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped right after onCreate, when playback may not have begun yet but was just set up.
        if(videoView != null && !videoView.isPlaying() && !justCreated){
            playVideo(videoView);
            Log.d("videoPlayer", "dev - onResume 2");
        }
        // Cleared on every resume, so each later return to the foreground restarts a video that is
        // not playing.
        justCreated = false;

        Log.d("videoPlayer", "dev - onResume 1");
    }

    /**
     * Builds a set_log_data query URL on showPermission.BASE_URL and hands it to
     * showPermission.logData. The file, size and title go to the midnight fields when _isMidnight
     * is "1" and to the daily fields otherwise, and the other set of fields stays empty.
     */
    void setLogData(
            String _kode_cabang,
            String _status,
            String _keterangan,
            String _judulVideo,
            String _file,
            String _size,
            String _isMidnight
    ) {
        String method = "set_log_data";
        String kode_cabang = _kode_cabang;
        String status = _status;
        String keterangan = _keterangan;
        String judul_daily = "";
        String judul_midnight = "";
        String file_daily = "";
        String file_midnight = "";
        String size_daily = "";
        String size_midnight = "";
        // Both update fields are sent empty on every call.
        String daily_updated = "";
        String midnight_updated = "";

        if("1".equals(_isMidnight)){
            file_midnight = _file;
            size_midnight = _size;
            judul_midnight = _judulVideo;
        } else {
            file_daily = _file;
            size_daily = _size;
            judul_daily = _judulVideo;
        }


        try {
            // URLEncoder.encode throws NullPointerException on null, so every input here must be
            // non-null. UTF-8 is always supported, so the catch is not expected to run.
            kode_cabang = URLEncoder.encode(kode_cabang,"UTF-8");
            status = URLEncoder.encode(status,"UTF-8");
            keterangan = URLEncoder.encode(keterangan,"UTF-8");
            judul_daily = URLEncoder.encode(judul_daily,"UTF-8");
            judul_midnight = URLEncoder.encode(judul_midnight,"UTF-8");
            file_daily = URLEncoder.encode(file_daily,"UTF-8");
            size_daily = URLEncoder.encode(size_daily,"UTF-8");
            file_midnight = URLEncoder.encode(file_midnight,"UTF-8");
            size_midnight = URLEncoder.encode(size_midnight,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Parameters start with method= right after BASE_URL, so BASE_URL must end where a query
        // parameter can begin. daily_updated, midnight_updated and VERSION_APP are appended
        // without encoding.
        String LOG_DATA = showPermission.BASE_URL+"method="+method+"&kode_cabang="+kode_cabang+"&status="+status+"&keterangan="+keterangan+"&judul_daily="+judul_daily+"&judul_midnight="+judul_midnight+"&file_daily="+file_daily+"&file_midnight="+file_midnight+"&size_daily="+size_daily+"&size_midnight="+size_midnight+"&daily_updated="+daily_updated+"&midnight_updated="+midnight_updated+"&version_app="+showPermission.VERSION_APP;
        Log.d("videoplayer", "dev - LOG DATA " + LOG_DATA);
        new showPermission.logData().execute(LOG_DATA);
    }

    @Override
    public void onBackPressed()
    {
        // Back does not finish this activity; it brings the home screen forward and leaves this
        // task running in the background.
        KillApplication("com.bridges.btv");
    }

    public void KillApplication(String KillPackage) {
        // An ACTION_MAIN intent with CATEGORY_HOME opens the device's home screen.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Stops the startService service before playback is stopped and the process ends.
        Intent refresh = new Intent(this, startService.class);
        stopService(refresh);

        if(videoView != null && videoView.isPlaying()){
            videoView.stopPlayback();
        }

        // Ends the whole app process, so static state such as showPermission.saveNameVideoPlaying
        // is lost and the next launch starts from scratch.
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }
}
