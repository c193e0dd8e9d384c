/*
 * Drives the app's activities and services under Robolectric against a local ScheduleServer and
 * checks what each one stores, starts and reports. setUp gives every test the same starting point:
 * the app's shared preferences are handed to showPermission, its static fields are reset, the
 * daily and midnight folders are emptied and the branch-code file is written. Tests that talk to
 * the server call startServer first, which routes the JVM's HTTP through it, and tearDown stops
 * it. Work that finishes later is checked with waitFor, and requests the app sent are checked
 * through server.received.
 */
package com.dralero.v3;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import schedule.ScheduleServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each job through the app's own classes, behind the verification gate, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Fixed when the class loads, in the daily file-name form (for example 20261201), so the
     * device-scan test can write a file dated today.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    Application app;
    ShadowApplication host;
    SharedPreferences prefs;
    ScheduleServer server;
    /**
     * Both folders come from the app's own path constants, so the test writes and checks exactly
     * where the app looks.
     */
    File daily = new File(showPermission.PATH_DAILY);
    File midnight = new File(showPermission.PATH_MIDNIGHT);

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        host = shadowOf(app);
        // The same preferences file the app uses; passing it to setDralero_data lets
        // showPermission's static helpers read and write the store the assertions inspect.
        prefs = app.getSharedPreferences(showPermission.MELAWAI_PREFS, Activity.MODE_PRIVATE);
        showPermission.setDralero_data(prefs);
        // Static fields outlive a single test, so they are reset here to keep a value set by an
        // earlier test from leaking into the next one.
        showPermission.saveNameVideoPlaying = "";
        showPermission.kodeCabang = "001";
        for (File folder : new File[]{daily, midnight}) {
            // mkdirs must come before listFiles, which returns null for a missing folder; the
            // monitoring test deletes both folders, and without this the loop would throw.
            folder.mkdirs();
            for (File f : folder.listFiles()) {
                f.delete();
            }
        }
        // Written with the same code "001" as kodeCabang; the denied-permission test deletes it to
        // reach the missing-file toast.
        write(new File(Environment.getExternalStorageDirectory(), "kode_cabang.txt"), 0, "001");
    }

    @After
    public void tearDown() {
        // Null when the test never called startServer.
        if (server != null) {
            server.stop();
        }
    }

    // --- helpers ---

    static File write(File file, int size, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // With text null, size zero bytes are written, so the file's length equals size; with
            // text given, size is ignored.
            out.write(text != null ? text.getBytes(StandardCharsets.UTF_8) : new byte[size]);
        }
        return file;
    }

    /** Starts the stand-in on the shipped data, with each field given as name, value changed. */
    void startServer(String... fields) throws IOException {
        // Arguments come in name/value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on fields[i + 1].
        String json = new String(Files.readAllBytes(new File("stubs/data/schedule.json").toPath()), StandardCharsets.UTF_8);
        for (int i = 0; i < fields.length; i += 2) {
            // Replaces every quoted string value of that field in every row, for example
            // startServer("statusDel", "1") sets each "statusDel": "…" to "1". Only fields written
            // with one space after the colon and a quoted value match, and the new value is used
            // as a regex replacement, so a $ or \ in it is interpreted.
            json = json.replaceAll("\"" + fields[i] + "\": \"[^\"]*\"", "\"" + fields[i] + "\": \"" + fields[i + 1] + "\"");
        }
        // The edited JSON goes to a temp file, so the data file read above is left unchanged for
        // the other tests.
        File data = File.createTempFile("schedule", ".json");
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
        server = new ScheduleServer(data, new File("stubs/data/video"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        // start(0) takes a free port, and the proxy properties send the app's HTTP requests to it
        // whatever host they name. System properties last for the whole JVM, so they keep the last
        // port after tearDown.
        System.setProperty("http.proxyPort", "" + server.start(0));
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // At most 200 rounds; each one advances the main looper's clock by 100 ms, running
        // callbacks posted to it, and sleeps 50 ms of real time so background threads can
        // progress. That bounds a wait at roughly 10 seconds of real time plus the looper work.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The condition is checked once more, so one reached during the last round still passes.
        assertTrue("condition not reached", done.call());
    }

    boolean received(String method) {
        // Streaming over a synchronizedList is not locked by the list itself, so the lock is taken
        // here while server threads may still be adding.
        synchronized (server.received) {
            // A prefix match, so method may carry following parameters too:
            // "set_log_data&kode_cabang=001" matches any decoded log query for that branch.
            return server.received.stream().anyMatch(q -> q.startsWith("method=" + method));
        }
    }

    void storeDaily(String datePlay, String id, long size) {
        // Writes the key layout the app uses for one daily schedule: idDownload_<datePlay> holds
        // the id, and the url, size and title are keyed by that id. commit writes synchronously,
        // so the app sees the values at once.
        prefs.edit().putString("idDownload_" + datePlay, id).putString("urlDownload_" + id, "sample.mp4")
                .putLong("sizeDownload_" + id, size).putString("judulDaily_" + id, "Promo").commit();
    }

    // --- job 1: launch and storage permission ---

    @Test
    public void grantedPermissionGoesOnToStartActivityAndToastsBranchCode() {
        // Granted before setup, so showPermission takes the granted path.
        host.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(showPermission.class).setup();
        assertEquals(startActivity.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
        assertEquals("kode cabang : 001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionFinishesAndMissingCodeFileIsToasted() {
        // Deleting the code file makes the activity toast the missing-file message instead of the
        // code.
        new File(Environment.getExternalStorageDirectory(), "kode_cabang.txt").delete();
        showPermission activity = Robolectric.buildActivity(showPermission.class).setup().get();
        assertEquals("kode_cabang.txt tidak ditemukan", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        // The only started activity expected is the system permission request; the following null
        // shows nothing else was started after the denial.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, host.getNextStartedActivity().getAction());
        assertEquals(null, host.getNextStartedActivity());
    }

    // --- job 4: normal start cleans up and finds the newest daily video ---

    @Test
    public void corruptedAndUnknownVideosAreDeletedWithTheirKeys() throws IOException {
        // Cases: a file whose length 10 matches its stored size, one of length 3 against a stored
        // 99, a non-video name, and a midnight file with no stored entry. Only the first is
        // expected to survive.
        File good = write(new File(daily, "20261201.mp4"), 10, null);
        File bad = write(new File(daily, "20261202.mp4"), 3, null);
        File unknown = write(new File(daily, "notes.txt"), 1, null);
        File badMidnight = write(new File(midnight, "20261201220000.mp4"), 4, null);
        storeDaily("20261201", "11", 10);
        storeDaily("20261202", "12", 99);
        showPermission.deleteCorruptedVideo(app);
        assertTrue(good.exists());
        assertFalse(bad.exists() || unknown.exists() || badMidnight.exists());
        // Deleting a mismatched file must also drop its preference keys, both under its date and
        // under its id 12.
        assertFalse(prefs.contains("idDownload_20261202") || prefs.contains("sizeDownload_12"));
        assertTrue(prefs.contains("sizeDownload_11"));
    }

    @Test
    public void deviceScanPicksNewestPlayableVideoAndMidnightWindow() throws IOException {
        write(new File(daily, "20261201.mp4"), 1, null);
        // The future-dated 29991231 file must be skipped and today's chosen, so the scan picks the
        // newest date that is not after today.
        write(new File(daily, TODAY + ".mp4"), 1, null);
        write(new File(daily, "29991231.mp4"), 1, null);
        assertEquals(TODAY + ".mp4", showPermission.getFileVideoFromDevice_Dralero("test"));

        write(new File(midnight, "20200101000000.mp4"), 1, null);
        // With no dateEndMidnight_ key stored for the file, no midnight video is returned.
        assertEquals("", showPermission.getFileVideoFromDevice_DraleroMidnight("no end stored, window closed"));
        // An end date far ahead puts now inside the window, so the same file is then returned.
        prefs.edit().putString("dateEndMidnight_20200101000000", "2999-01-01 00:00:00").commit();
        assertEquals("20200101000000.mp4", showPermission.getFileVideoFromDevice_DraleroMidnight("window open"));
    }

    // --- job 5: schedule check, then job 8 first (delete before download) ---

    @Test
    public void scheduleCheckStoresRowsAndStartsDelete() throws Exception {
        startServer();
        // Only create is called; the expectations rest on the schedule check running from there.
        Robolectric.buildService(startService.class).create();
        waitFor(() -> host.peekNextStartedActivity() != null);
        Intent next = host.getNextStartedActivity();
        assertEquals(deleteProses.class.getName(), next.getComponent().getClassName());
        // With the data file unchanged, the delete step is expected first, carrying the date to
        // delete.
        assertEquals("20261130", next.getStringExtra("urlDelete"));
        assertEquals("11", prefs.getString("idDownload_20261201", ""));
        assertEquals("sample.mp4", prefs.getString("urlDownload_11", ""));
        // The server reports fileSize as the real length of the file in the video folder, so the
        // stored size must equal that length.
        assertEquals(new File("stubs/data/video/sample.mp4").length(), prefs.getLong("sizeDownload_11", 0));
        assertEquals("Promo Desember", prefs.getString("judulDaily_11", ""));
        assertTrue(received("set_log_data&kode_cabang=001"));
    }

    @Test
    public void scheduleCheckStartsDownloadOnceDeleteIsDone() throws Exception {
        // statusDel set to "1" in every row marks the delete as done, so the download is expected
        // next.
        startServer("statusDel", "1");
        Robolectric.buildService(startService.class).create();
        waitFor(() -> host.peekNextStartedActivity() != null);
        Intent next = host.getNextStartedActivity();
        assertEquals(downloadProses.class.getName(), next.getComponent().getClassName());
        assertEquals("sample.mp4", next.getStringExtra("urlDownload"));
        assertEquals("11", next.getStringExtra("idDownload"));
        assertEquals("20261201", next.getStringExtra("datePlay"));
    }

    @Test
    public void scheduleWithNothingToDoPlaysWhatTheDeviceHolds() throws Exception {
        // With the delete done and isDownload "0", nothing is left to fetch, so the player is
        // expected with the daily file found on the device.
        startServer("statusDel", "1", "isDownload", "0");
        write(new File(daily, "20261201.mp4"), 1, null);
        Robolectric.buildService(startService.class).create();
        waitFor(() -> host.peekNextStartedActivity() != null);
        Intent next = host.getNextStartedActivity();
        assertEquals(videoplayer.class.getName(), next.getComponent().getClassName());
        assertEquals("20261201.mp4", next.getStringExtra("file_video"));
        assertEquals("0", next.getStringExtra("playMidnight"));
    }

    @Test
    public void midnightScheduleDownloadsUnderItsStartTimeAndIsNotRepeated() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Starts an hour ago and, below, ends seven hours later, so now lies inside the midnight
        // window.
        Date start = new Date(System.currentTimeMillis() - 3600000);
        startServer("playMidNight", "1", "idMidnight", "31", "urlMidNight", "sample.mp4", "isMidNightDownload", "1",
                "datePlayMidnight", format.format(start), "dateEndMidnight", format.format(new Date(start.getTime() + 7 * 3600000)));
        Robolectric.buildService(startService.class).create();
        waitFor(() -> host.peekNextStartedActivity() != null);
        Intent next = host.getNextStartedActivity();
        // The midnight file is named by its start in yyyyMMddHHmmss, for example 20261201220000.
        String datePlay = new SimpleDateFormat("yyyyMMddHHmmss").format(start);
        assertEquals(downloadProses.class.getName(), next.getComponent().getClassName());
        assertEquals("sample.mp4", next.getStringExtra("urlDownload"));
        assertEquals("1", next.getStringExtra("isMidnightDownload"));
        assertEquals(datePlay, next.getStringExtra("datePlay"));
        Robolectric.buildActivity(downloadProses.class, next).setup();
        // Advances the main looper six seconds, so callbacks the activity posts within that time
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Passes once the server handles update_status_download for the midnight id, which sets
        // that row's playMidNight to "0".
        waitFor(() -> "0".equals(server.row("1").get("playMidNight").getAsString()));
        assertEquals(new File("stubs/data/video/sample.mp4").length(), new File(midnight, datePlay + ".mp4").length());
        // The midnight branch changes only playMidNight, so statusDownload must stay "0"; this
        // shows the report was not taken for a daily one.
        assertEquals("0", server.row("1").get("statusDownload").getAsString());
    }

    // --- job 6: bypass ---

    @Test
    public void byPassRelaunchesTheApp() throws Exception {
        startServer("byPass", "1");
        Robolectric.buildService(startService.class).create();
        waitFor(() -> host.peekNextStartedActivity() != null);
        assertEquals(showPermission.class.getName(), host.getNextStartedActivity().getComponent().getClassName());
    }

    // --- job 7: download ---

    Intent downloadIntent() {
        // Extras match the id 11 and date 20261201 used with storeDaily in the download tests.
        return new Intent(app, downloadProses.class).putExtra("urlDownload", "sample.mp4")
                .putExtra("idDownload", "11").putExtra("statusDownload", "0")
                .putExtra("isMidnightDownload", "0").putExtra("datePlay", "20261201");
    }

    @Test
    public void downloadSavesVideoUnderDatePlayAndReportsIt() throws Exception {
        startServer();
        long size = new File("stubs/data/video/sample.mp4").length();
        // Stores the real length, so the downloaded file passes the size check.
        storeDaily("20261201", "11", size);
        Robolectric.buildActivity(downloadProses.class, downloadIntent()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // statusDownload turns "1" only when the server handles update_status_download for the
        // daily id.
        waitFor(() -> "1".equals(server.row("1").get("statusDownload").getAsString()));
        File video = new File(daily, "20261201.mp4");
        assertEquals(size, video.length());
        waitFor(() -> received("set_log_data&kode_cabang=001&status=download&keterangan=download selesai"));
        // After finishing, the activity is expected to restart the schedule service.
        assertEquals(startService.class.getName(), host.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void downloadWithWrongSizeOrErrorRestartsSchedule() throws Exception {
        startServer();
        // A stored size of 5 cannot match the real file, so the download is expected to be
        // discarded and never reported.
        storeDaily("20261201", "11", 5);
        Robolectric.buildActivity(downloadProses.class, downloadIntent()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> host.peekNextStartedService() != null);
        assertFalse(new File(daily, "20261201.mp4").exists());
        assertFalse(received("update_status_download"));

        // Consumes the service start from the first case, so the wait below needs a new one.
        host.getNextStartedService();
        // missing.mp4 is not in the video folder, so the server answers 404 and the error path is
        // expected to restart the service too.
        Robolectric.buildActivity(downloadProses.class, downloadIntent().putExtra("urlDownload", "missing.mp4")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> host.peekNextStartedService() != null);
        assertEquals(startService.class.getName(), host.getNextStartedService().getComponent().getClassName());
    }

    // --- job 8: delete ---

    @Test
    public void deleteRemovesFileAndKeysAndReportsIt() throws Exception {
        startServer();
        File old = write(new File(daily, "20261130.mp4"), 4, null);
        File keep = write(new File(daily, "20261201.mp4"), 4, null);
        storeDaily("20261130", "7", 4);
        Intent intent = new Intent(app, deleteProses.class).putExtra("urlDelete", "20261130")
                .putExtra("statusDelete", "0").putExtra("midNightDelete", "0").putExtra("idDelete", "7");
        Robolectric.buildActivity(deleteProses.class, intent).setup();
        // Deletion is expected to have happened during setup itself, since these checks come
        // before any wait.
        assertFalse(old.exists());
        assertTrue(keep.exists());
        assertFalse(prefs.contains("idDownload_20261130") || prefs.contains("urlDownload_7") || prefs.contains("sizeDownload_7"));
        // After the delete, the remaining daily file is expected to be recorded as the one
        // playing.
        assertEquals("20261201.mp4", showPermission.saveNameVideoPlaying);
        waitFor(() -> host.peekNextStartedService() != null);
        // The server sets statusDel to "1" only when it handles update_status_delete for this
        // branch and id.
        assertEquals("1", server.row("1").get("statusDel").getAsString());
        assertTrue(received("set_log_data&kode_cabang=001&status=delete"));
    }

    // --- job 9: playback ---

    @Test
    public void playerPlaysFileFromItsFolderOrLogsItMissing() throws Exception {
        startServer();
        write(new File(midnight, "20261201220000.mp4"), 4, null);
        Intent intent = new Intent(app, videoplayer.class).putExtra("file_video", "20261201220000.mp4")
                .putExtra("playMidnight", "1");
        Robolectric.buildActivity(videoplayer.class, intent).setup();
        // With playMidnight "1", the file is looked up in the midnight folder, where it exists.
        assertEquals("20261201220000.mp4", showPermission.saveNameVideoPlaying);
        waitFor(() -> received("set_log_data&kode_cabang=001&status=video&keterangan=play video 20261201220000.mp4"));

        showPermission.saveNameVideoPlaying = "";
        intent.putExtra("playMidnight", "0");
        // With playMidnight "0", the same name is looked up in the daily folder, where it is
        // absent, so nothing is recorded as playing and a missing-file log is expected.
        Robolectric.buildActivity(videoplayer.class, intent).setup();
        assertEquals("", showPermission.saveNameVideoPlaying);
        waitFor(() -> received("set_log_data&kode_cabang=001&status=video&keterangan=file video tidak ada di device"));
    }

    // --- job 10: monitoring ---

    @Test
    public void monitoringReportsPlayingVideoAndDeviceVideos() throws Exception {
        startServer();
        write(new File(daily, "20261201.mp4"), 4, null);
        write(new File(midnight, "20261201220000.mp4"), 4, null);
        storeDaily("20261201", "11", 4);
        // A URL with a space checks that the report carries it; received holds decoded queries, so
        // the space shows as is.
        prefs.edit().putString("urlDownload_11", "promo desember.mp4").commit();
        showPermission.saveNameVideoPlaying = "20261201.mp4";
        monitoringService service = Robolectric.buildService(monitoringService.class).get();
        service.monitoringCabang();
        waitFor(() -> received("update_monitor_cabang"));
        String report = server.received.stream().filter(q -> q.startsWith("method=update_monitor_cabang")).findFirst().get();
        // The expected report links the playing file back to its stored schedule id, URL and size
        // through the idDownload_ and urlDownload_ keys.
        assertTrue(report, report.contains("&url=promo desember.mp4&name_video=20261201.mp4&id_schedule=11&size_video=4&isMidnight=0"));
        assertTrue(report, report.contains("&datePlay=2026-12-01&"));
        assertTrue(report, report.contains("&file_daily=20261201.mp4&size_daily=4&"));
        assertTrue(report, report.contains("&file_midnight=20261201220000.mp4&size_midnight=4"));

        server.received.clear();
        for (File folder : new File[]{daily, midnight}) {
            for (File f : folder.listFiles()) {
                f.delete();
            }
            // Removing both folders checks that a report is still sent when the device holds no
            // folders; setUp recreates them for the next test.
            folder.delete();
        }
        service.monitoringCabang();
        waitFor(() -> received("update_monitor_cabang"));
    }

    static long pollingThreads(Class<?> service) {
        // Counts live threads whose current stack has a run frame of a nested or anonymous class
        // of the service, that is a class named with the service's name plus "$". It is a
        // snapshot, so a thread sleeping inside run still counts.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> Arrays.stream(t.getStackTrace()).anyMatch(
                f -> f.getClassName().startsWith(service.getName() + "$") && f.getMethodName().equals("run"))).count();
    }

    @Test
    public void repeatedStartsKeepOnePollingThreadThatDestroyEnds() throws Exception {
        startServer();
        for (Class<? extends android.app.Service> type : Arrays.asList(startService.class, monitoringService.class)) {
            long before = pollingThreads(type);
            ServiceController<? extends android.app.Service> service = Robolectric.buildService(type).create();
            // Two start commands on one created service must not add a second polling thread.
            service.startCommand(0, 1).startCommand(0, 2);
            // Gives the new thread time to reach run before it is counted.
            Thread.sleep(200);
            assertEquals(type.getName(), before + 1, pollingThreads(type));
            service.destroy();
            // After destroy, the count must return to what it was before this service started.
            waitFor(() -> pollingThreads(type) == before);
        }
    }

    // --- rules the jobs rest on ---

    @Test
    public void fileNamesAndDatesFollowTheDailyAndMidnightFormats() {
        // "0" reads a daily name as yyyyMMdd and "1" a midnight name as yyyyMMddHHmmss.
        assertEquals("2026-12-01", showPermission.fileVideoToDateString("0", "20261201"));
        assertEquals("2026-12-01 22:30:05", showPermission.fileVideoToDateString("1", "20261201223005"));
        Date d1 = showPermission.StringToDateTime("2026-12-01 08:00:00");
        Date d2 = showPermission.StringToDateTime("2026-11-30 09:00:00");
        // Expected true although d1 is a later day, so timeBefore compares only the time of day:
        // 08:00 before 09:00.
        assertTrue(showPermission.timeBefore(d1, d2));
        // dateBefore compares the calendar day, where 2026-11-30 comes before 2026-12-01.
        assertTrue(showPermission.dateBefore(d2, d1));
        assertFalse(showPermission.dateEquals(d1, d2));
        // Input that doesn't parse is expected to give null rather than throw.
        assertEquals(null, showPermission.StringToDate("bad"));
    }
}
