/*
 * Entry screen that gates the app on two text files in external storage. onCreate creates the
 * daily and midnight folders, reads Key.txt and compares it with a fixed value; a mismatch shows a
 * message and exits the process. On a match, a missing kode_cabang.txt triggers a dialog that
 * writes the typed code and then cleans up videos, scans the device and starts startService and
 * monitoringService. If the file already exists, the same steps run at once, and the activity then
 * either shows a message or opens videoplayer. Pressing back and onDestroy both kill the process.
 */
package com.dralero.v3;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class startActivity extends Activity {
    /**
     * Text typed in the dialog, written to file_create_kode exactly as entered.
     */
    private String m_Text = "";
    TextView status;
    /**
     * Both paths are resolved under the external storage root when the activity is constructed.
     */
    File file_create_kode = new File(Environment.getExternalStorageDirectory() + File.separator + "kode_cabang.txt");
    File file_kode = new File(Environment.getExternalStorageDirectory() + File.separator + "Key.txt");

    String getFileCabang="";
    String getFileCabangTerbaru="";

    Long getFileSizeCabangHarian;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello);
        Log.d("startActivity", "tracer - onCreate startActivity");
        status = findViewById(R.id.status);

        Log.d("startActivity", "tracer - isDebug false");
        File folder = new File(showPermission.PATH_DAILY);
        // mkdir creates only the last path component, so the parent folder must already exist.
        if (!folder.exists()) {
            folder.mkdir();
        }

        File folder_midnight = new File(showPermission.PATH_MIDNIGHT);
        if (!folder_midnight.exists()) {
            folder_midnight.mkdir();
        }

        StringBuilder keymlw = new StringBuilder();

        // Lines are joined without separators, so a trailing newline does not affect the match. A
        // missing file leaves keymlw empty, which fails the check.
        try {
            BufferedReader br = new BufferedReader(new FileReader(file_kode));
            String line;
            while ((line = br.readLine()) != null) {
                keymlw.append(line);
            }
            br.close();
        } catch (IOException e) {
            Log.e("startActivity", "tracer - IOException " + e.getMessage());
        }

        Log.d("startActivity", "tracer - keymlw read, length "+keymlw.length());

        // Exact, case-sensitive comparison with a fixed string.
        if (keymlw.toString().equals("YOUR_VERIFICATION_KEY")) {
            status.setText("Kode diterima!");
            Log.d("startActivity", "tracer - file_create_kode boolean "+file_create_kode.exists());
            // Whether the branch code file exists decides between first-run setup and a normal
            // start.
            if (!file_create_kode.exists()) {

                Log.d("startActivity", "tracer - file_create_code tidak ada");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Masukkan Kode Cabang");
                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_TEXT );

                builder.setView(input);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs when OK is pressed. The steps after the write run only if writing
                        // succeeds, because an exception jumps straight to the catch blocks and
                        // leaves both services stopped.
                        m_Text = input.getText().toString();
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file_create_kode);
                            // getBytes uses the platform default charset, and no line terminator
                            // is added.
                            byte[] buffer = m_Text.getBytes();
                            fos.write(buffer, 0, buffer.length);
                            fos.close();
                            showPermission.deleteCorruptedVideo(getApplicationContext());
                            showPermission.getFileVideoFromDevice_Dralero("setelah isi kode cabang");

                            Intent intent = new Intent(startActivity.this, startService.class);
                            startService(intent);

                            Intent monitoringIntent = new Intent(startActivity.this, monitoringService.class);
                            startService(monitoringIntent);
                            status.setText("simpan kode cabang sukses "+showPermission.getKodeCabang());

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Log.d("startActivity", "tracer - FileNotFoundException " + e.getMessage() + " error line " + e.getStackTrace()[0].getLineNumber());
                            status.setText("simpan kode cabang gagal");
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.d("startActivity", "tracer - IOException " + e.getMessage() + " error line " + e.getStackTrace()[0].getLineNumber());
                            status.setText("simpan kode cabang gagal");
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the code file absent, so the dialog appears again on the
                        // next launch and no service is started.
                        dialog.cancel();
                    }
                });

                // show returns immediately, and onCreate finishes while the dialog waits for
                // input.
                builder.show();


            }
            else {
                Log.d("startActivity", "tracer - file_create_code ada - check video di folder mltv");

                // Unlike the dialog path, this path starts the services before scanning the device
                // for videos.
                showPermission.deleteCorruptedVideo(getApplicationContext());

                Intent intent = new Intent(this, startService.class);
                startService(intent);

                Intent monitoringIntent= new Intent(this, monitoringService.class);
                startService(monitoringIntent);

                getFileCabangTerbaru = showPermission.getFileVideoFromDevice_Dralero("startActivity file create code ada");
                getFileCabang = getFileCabangTerbaru;




                // While no daily video is on the device, the no-video message is shown instead of
                // starting the player.
                if(getFileCabang.equals("")) {status.setText("Tidak ada video di media, harap hubungi kantor pusat");}
                else {
                  Log.e("startActivity","tracer - goto video player | getFileCabangTerbaru "+getFileCabangTerbaru);
                    Intent playerIntent = new Intent(this, videoplayer.class);
                    playerIntent.putExtra("file_video", getFileCabangTerbaru);
                    playerIntent.putExtra("playMidnight", "0");
                    playerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);                               // If set, this will always start a task in the history stack.
                    playerIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);                       // If set this will cause the launched activity to be brought to the front of its task's history stack if it is already running.
                    startActivity(playerIntent);

                }
            }
        } else {

            status.setText("Kode verifikasi salah");
            Toast.makeText(getApplicationContext(), "Kode verifikasi salah", Toast.LENGTH_SHORT).show();
            // Ends the process right after the toast is queued.
            System.exit(0);
        }

    }


    @Override
    public void onBackPressed() {
        // KillApplication ignores its package-name argument.
        KillApplication("com.bridges.btv");
    }

    /**
     * Brings the home screen forward and then kills this app's own process.
     */
    public void KillApplication(String KillPackage) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(i);

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onDestroy() {
        // The process is killed before super.onDestroy is called.
        android.os.Process.killProcess(android.os.Process.myPid());

        super.onDestroy();
    }
}
