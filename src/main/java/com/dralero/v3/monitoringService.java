/*
 * Reports the device's playback state and stored videos to a remote endpoint every 20 seconds.
 * onStartCommand starts a thread that sleeps and then calls monitoringCabang, forever. Each call
 * takes the playing video's name from showPermission and looks up its schedule id, url, size and
 * title in showPermission.dralero_data. It then lists the .mp4 files in the daily and midnight
 * folders and packs everything into one GET query string. MonitorCab sends that request on an
 * AsyncTask and only logs the response, so all shared state lives in showPermission's static
 * fields.
 */
package com.dralero.v3;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.dralero.v3.model.jsonRequest;

import java.io.BufferedReader;
import java.io.File;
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

public class monitoringService extends Service {
	/**
	 * Delay in milliseconds before each report; the loop reads it on every pass.
	 */
	Integer milisecond = 20000;
	Thread mMonitorDaemon;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so binding returns null.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// One thread per service; a repeated start keeps the running one.
		if (mMonitorDaemon != null) {
			return START_STICKY;
		}
		mMonitorDaemon = new Thread(new Runnable() {
			public void run() {
				// keeps reporting even after an error interrupts the inner loop
				while (true) {
					// Any exception from monitoringCabang ends the inner loop; the outer loop re-enters
					// it, so reporting resumes after another full sleep. onDestroy's interrupt ends it.
					try {
						while(true) {
							Thread.sleep(milisecond);
							monitoringCabang();
						}
					} catch (InterruptedException ex) {
						return;
					} catch (Exception ex) {
						// Do nothing
					}
				}
			}
		});
		mMonitorDaemon.start();
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onStartCommand and starts the loop again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mMonitorDaemon != null) {
			mMonitorDaemon.interrupt();
		}
		super.onDestroy();
	}

	/**
	 * Exceptions thrown before the try block, such as from fileVideoToDateString, propagate to the
	 * monitor thread's catch and skip this report.
	 */
	void monitoringCabang() {
		//getData kolom monitor_cabang
		Log.d("monitoringService","tracer - monitoringCabang");

		// Concatenating with "" turns a null name into the 4-character text "null", so
		// substr_name_video stays empty and the daily branch still calls fileVideoToDateString
		// with an empty string.
		String nama_video = "" + showPermission.saveNameVideoPlaying;
		String substr_name_video = "";
		String url  = "", id_schedule = "",size_video = "", dateDownload = "", datePlay ="", dateEnd = "";
		String judul_schedule ="";
		String isMidnight;
		int length_name_video = nama_video.length();
		// Drops the last four characters, the ".mp4" extension that the folder scans below filter
		// on; "clip01.mp4" becomes "clip01".
		if( length_name_video > 4) {substr_name_video = nama_video.substring(0, nama_video.length() - 4);}

		// Names longer than 12 characters, extension included, take the midnight branch; a
		// 10-character name such as "clip01.mp4" takes the daily branch.
		if (length_name_video > 12) {
			//midnight video
			isMidnight = "1";
			datePlay = showPermission.fileVideoToDateString("1", substr_name_video);

			// The base name yields the schedule id, and the id keys the url, size and title, so
			// those lookups are skipped when no id is stored.
			String idMidnight = "";
			if (showPermission.dralero_data.contains("idMidnight_" + substr_name_video)) {
				idMidnight = showPermission.dralero_data.getString("idMidnight_" + substr_name_video, "");
				id_schedule = idMidnight;
			}

			if (showPermission.dralero_data.contains("dateEndMidnight_" + substr_name_video)) {
				dateEnd = showPermission.dralero_data.getString("dateEndMidnight_" + substr_name_video, "");
			}

			if (!"".equals(idMidnight)) {
				if (showPermission.dralero_data.contains("urlMidnight_" + idMidnight)) {
					url = showPermission.dralero_data.getString("urlMidnight_" + idMidnight, "");
				}
				if (showPermission.dralero_data.contains("sizeMidnight_" + idMidnight)) {
					// The size is stored as a long and sent as its decimal text.
					size_video = "" + showPermission.dralero_data.getLong("sizeMidnight_" + idMidnight, 0);
				}
				if (showPermission.dralero_data.contains("judulMidnight_" + idMidnight)) {
					judul_schedule = "" + showPermission.dralero_data.getString("judulMidnight_" + idMidnight,"");
				}
			}

			// Only the two dates are encoded here; judul_schedule, url, nama_video and id_schedule
			// are encoded inside the later try.
			try {
				datePlay = URLEncoder.encode(datePlay, "UTF-8");
				dateEnd = URLEncoder.encode(dateEnd, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// Daily branch: dateEnd is never looked up, and dateDownload stays empty in both
			// branches.
			isMidnight = "0";
			// datePlay stays empty only for names of at most one character.
			if(length_name_video>1) {	datePlay = showPermission.fileVideoToDateString("0", substr_name_video);	}


			String idDownload = "";
			if (showPermission.dralero_data.contains("idDownload_" + substr_name_video)) {
				idDownload = showPermission.dralero_data.getString("idDownload_" + substr_name_video, "");
				id_schedule = idDownload;
			}

			if (!"".equals(idDownload)) {
				if (showPermission.dralero_data.contains("urlDownload_" + idDownload)) {
					url = showPermission.dralero_data.getString("urlDownload_" + idDownload, "");
				}
				if (showPermission.dralero_data.contains("sizeDownload_" + idDownload)) {
					size_video = "" + showPermission.dralero_data.getLong("sizeDownload_" + idDownload, 0);
				}

				if (showPermission.dralero_data.contains("judulDaily_" + idDownload)) {
					judul_schedule = "" + showPermission.dralero_data.getString("judulDaily_" + idDownload,"");
				}
			}

		}

		//list file folder daily
		String fileNameDaily[], fileSizeDaily[], judulDaily[];





		//list file folder midnight
		String fileNameMidnight[], fileSizeMidnight[], judulMidnight[];
		try {
			judul_schedule = URLEncoder.encode(judul_schedule, "UTF-8");
			url = URLEncoder.encode(url, "UTF-8");
			nama_video = URLEncoder.encode(nama_video, "UTF-8");
			id_schedule = URLEncoder.encode(id_schedule, "UTF-8");

			/////////////////// start read file /////////////////////
			String path = showPermission.PATH_DAILY;
			File f_day = new File(path);
			File file_day[] = f_day.listFiles((dir, name) -> name.endsWith(".mp4"));
			// A missing folder lists as no files.
			if (file_day == null) {
				file_day = new File[0];
			}
			// Arrays are sized by the .mp4 listing, so the name, size and title arrays stay aligned
			// by position.
			fileNameDaily = new String[file_day.length];
			fileSizeDaily = new String[file_day.length];
			judulDaily = new String[file_day.length];
			int file_count = file_day.length;
			Log.d("Files", "tracer - Size: "+ file_count);
			for (int i = 0; i < file_count; i++) {
				fileNameDaily[i] = "" + file_day[i].getName();
				fileSizeDaily[i] = "" + file_day[i].length();

				// A missing id or title leaves judulDaily[i] null; a title key without a value
				// defaults to a single space here.
				if(fileNameDaily[i].length() > 4) {
					String videoOfName = fileNameDaily[i].substring(0, fileNameDaily[i].length() - 4);
					String idVideo = "";
					if (showPermission.dralero_data.contains("idDownload_" + videoOfName)) {
						idVideo = showPermission.dralero_data.getString("idDownload_" + videoOfName, "");
					}

					if (!"".equals(idVideo)) {
						if (showPermission.dralero_data.contains("judulDaily_" + idVideo)) {
							judulDaily[i] = "" + showPermission.dralero_data.getString("judulDaily_" + idVideo," ");
						}
					}
				}
				Log.d("Files", "tracer - File Harian:" + file_day[i].getName() + " Byte :" + file_day[i].length() + " judulDaily " + judulDaily[i] + " index " + i);
			}
			////////////// end file ////////////////////////

			//sort file midnight
			String path_mid = showPermission.PATH_MIDNIGHT;
			File f_mid = new File(path_mid);
			File file_mid[] = f_mid.listFiles((dir, name) -> name.endsWith(".mp4"));
			if (file_mid == null) {
				file_mid = new File[0];
			}
			// Sorts midnight files by the integer between the first underscore and the last dot,
			// so "x_2.mp4" comes before "x_10.mp4", while name order would put "x_10" first.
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
						// With no underscore, indexOf gives -1 and the whole stem is parsed. With
						// no dot, substring throws and the name sorts as 0.
						int s = name.indexOf('_')+1;
						int e = name.lastIndexOf('.');
						String number = name.substring(s, e);
						i = Integer.parseInt(number);
					} catch(Exception e) {
						i = 0; // if filename does not match the format then default to 0
					}
					return i;
				}
			});
			//file midnight ordered ascending
			fileNameMidnight = new String[file_mid.length];
			fileSizeMidnight = new String[file_mid.length];
			judulMidnight = new String[file_mid.length];
			int file_mid_count = file_mid.length;
			// Same per-file lookup as the daily folder, but it runs after sorting, so the indices
			// follow numeric order.
			for (int i = 0; i < file_mid_count; i++) {
				fileNameMidnight[i] = "" + file_mid[i].getName();
				fileSizeMidnight[i] = "" + file_mid[i].length();

				if(fileNameMidnight[i].length() > 4) {
					String videoOfName = fileNameMidnight[i].substring(0, fileNameMidnight[i].length() - 4);
					String idVideo = "";
					if (showPermission.dralero_data.contains("idMidnight_" + videoOfName)) {
						idVideo = showPermission.dralero_data.getString("idMidnight_" + videoOfName, "");
					}

					if (!"".equals(idVideo)) {
						if (showPermission.dralero_data.contains("judulMidnight_" + idVideo)) {
							judulMidnight[i] = "" + showPermission.dralero_data.getString("judulMidnight_" + idVideo, "");
						}
					}
				}
			}



			//////////// end sort file midnight
			String joinFileNameDaily = TextUtils.join(",", fileNameDaily);
			String joinFileSizeDaily = TextUtils.join(",", fileSizeDaily);
			String joinJudulDaily = TextUtils.join(",", judulDaily);

			String joinFileNameMidnight = TextUtils.join(",", fileNameMidnight);
			String joinFileSizeMidnight = TextUtils.join(",", fileSizeMidnight);
			String joinJudulMidnight = TextUtils.join(",", judulMidnight);

			// Encoding after joining turns the commas into %2C, so each list travels as a single
			// query value.
			String judul_daily = URLEncoder.encode(joinJudulDaily, "UTF-8");
			String judul_midnight = URLEncoder.encode(joinJudulMidnight, "UTF-8");
			String file_daily = URLEncoder.encode(joinFileNameDaily, "UTF-8");
			String file_midnight = URLEncoder.encode(joinFileNameMidnight, "UTF-8");
			String size_daily = URLEncoder.encode(joinFileSizeDaily, "UTF-8");
			String size_midnight = URLEncoder.encode(joinFileSizeMidnight, "UTF-8");


			// All values are sent as one GET query; device and version_app are fixed text.
			String MONITOR_CAB = "http://transfer.company.example/bridgestv4/index.php/api4/v4?" +
					"method=update_monitor_cabang" +
					"&kode_cabang=" + showPermission.kodeCabang +
					"&device=" + showPermission.DEVICE +
					"&judul_schedule=" + judul_schedule +
					"&url=" + url +
					"&name_video=" + nama_video +
					"&id_schedule=" + id_schedule +
					"&size_video=" + size_video +
					"&isMidnight="+isMidnight+
					"&dateDownload="+dateDownload+
					"&datePlay="+datePlay+
					"&dateEnd="+dateEnd+

					"&version_app=" + showPermission.VERSION_APP +

					"&judul_daily="+judul_daily+
					"&file_daily="+file_daily+
					"&size_daily="+size_daily+

					"&judul_midnight="+judul_midnight+
					"&file_midnight="+file_midnight+
					"&size_midnight="+size_midnight;

			Log.d("monitorService","tracer - MONITORING CAB "+MONITOR_CAB);
			// monitoringCabang returns without waiting; MonitorCab performs the request on
			// AsyncTask's background executor.
			new MonitorCab().execute(MONITOR_CAB);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.d("startService","tracer - URLEncoder");
		} catch (SecurityException se) {
			Log.e("startService","tracer - SecurityException"+se.getMessage());
		} catch(Exception e) {
			// Logs the line number of the first stack frame along with the message.
			Log.e("startService","tracer - Exception"+e.getMessage()+" getLineNumber "+e.getStackTrace()[0].getLineNumber());
		}
	}


	/**
	 * Static, so it holds no reference to the service. It returns an empty list when the request
	 * succeeds and null on any I/O failure.
	 */
	public static class MonitorCab extends AsyncTask<String, String, List<jsonRequest>> {

		@Override
		protected List<jsonRequest> doInBackground(String... params) {
			HttpURLConnection urlConnection = null;
			BufferedReader reader = null;
			List<jsonRequest> dataModelList = new ArrayList<>();

			try {
				URL url = new URL(params[0]);

				urlConnection = (HttpURLConnection) url.openConnection();
				// ConnectException and MalformedURLException are IOException subclasses and are
				// caught first; all three paths return null.
				urlConnection.connect();
				InputStream inputStream = urlConnection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(inputStream));

				StringBuffer buffer = new StringBuffer();
				String line;
				while((line =reader.readLine()) != null)
				{
					buffer.append(line);
				}

				String finalJson = buffer.toString();
				Log.d("monitorService", "tracer - url "+ url);
				Log.d("monitorService", "tracer - finalJson "+ finalJson);


			} catch (ConnectException e) {
				e.printStackTrace();
				return null;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				// The finally block runs on the null returns too, so the connection is always
				// disconnected and the reader closed if it was opened.
				if(urlConnection != null)
				{
					urlConnection.disconnect();
				}
				try {
					if (reader != null)
					{
						reader.close();
					}
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			// The response body is only logged and never parsed, so the list is always empty here.
			return dataModelList;
		}

		@Override
		protected void onPostExecute(List<jsonRequest> result) {
			super.onPostExecute(result);
			// Runs on the main thread and logs either the empty list or null.
			Log.d("startService","tracer - monitor cabang "+result);

		}
	}
}
