/*
 * Robolectric tests of the calendar page, launched through MainActivity. Each test prepares events
 * in one of two ways: as a JSON file in the page's folder on external storage with the network
 * switched off, or on a local HTTP server whose address goes into the "calendar.server" property.
 * It then launches the activity and checks the rows through rowText, along with the page's
 * nearestDate and event counter, dialogs, the device calendar insert, started browser intents and
 * the saved history. AsyncTasks run inline and the main looper is idled after launches and clicks,
 * so loading finishes before the assertions run.
 */
package com.brimemex.infoview.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brimemex.DataBase.notesBookmarks.NotesBookmarksDatabaseHandler;
import com.brimemex.appbehavior.CommonStringBehavior;
import com.brimemex.deutsche_gesellschaft_fuer_hypertonie_und_praevention.MainActivity;
import com.brimemex.deutsche_gesellschaft_fuer_hypertonie_und_praevention.R;
import com.brimemex.infoview.settings.SettingBehaviour;

import calendarserver.CalendarServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    /**
     * Set only by tests that use CalendarServer, and stopped after each test.
     */
    private CalendarServer server;

    @Before
    public void runTasksInline() {
        // Runs every AsyncTask on the calling thread, so downloads and parsing finish inside
        // launch or a click, before idle delivers their results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
        // Clearing both properties makes the next test fall back to the default server and to
        // REST.
        System.clearProperty("calendar.server");
        System.clearProperty("calendar.rest");
    }

    /** Starts the stand-in calendar server with the file and points the settings at it. */
    static CalendarServer serve(File file) throws IOException {
        // The page builds its URLs from the "calendar.server" property, so this points it at the
        // port that getPort reports.
        CalendarServer server = new CalendarServer(file, 0);
        System.setProperty("calendar.server", "http://localhost:" + server.getPort());
        return server;
    }

    /** The file that the page reads its events from. */
    static File deviceFile() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves to the external storage root, then ".infoview/calendar.json", since
        // getBackUpFolder returns "infoview".
        return new File(Environment.getExternalStorageDirectory(), "." + SettingBehaviour.getInstance(context).getBackUpFolder() + "/calendar.json");
    }

    static void goOffline() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes WebManager.isConnected return false, so the page works from
        // the device file.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static MainActivity launch() {
        // setup takes the activity through create, start and resume, which adds the calendar page;
        // idle then runs the main-thread work it posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static CalendarFragment fragment(MainActivity activity) {
        return (CalendarFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    static ListView list(MainActivity activity) {
        return activity.findViewById(R.id.listviewCalendarEvent);
    }

    static View row(ListView list, int position) {
        // A null convertView builds a fresh row, so the row shows the item's current state without
        // any recycled views.
        return list.getAdapter().getView(position, null, list);
    }

    /** The row's visible texts, one line. */
    static String rowText(ListView list, int position) {
        View row = row(list, position);
        StringBuilder text = new StringBuilder();
        // The ids are read in this order. Hidden views, such as the month header of a row with
        // mode 0, are skipped, and the add control's selected state ends the line.
        for (int id : new int[]{R.id.txtMonthHeader, R.id.txtEventDate, R.id.txtEventTime, R.id.txtEventTitle, R.id.txtEventPlace, R.id.txtEventContent, R.id.txtEventWebsite})
            if (row.findViewById(id).getVisibility() == View.VISIBLE)
                text.append(((TextView) row.findViewById(id)).getText()).append(" | ");
        return text.append(row.findViewById(R.id.txtAddEvent).isSelected() ? "added" : "not added").toString();
    }

    static String day(Calendar calendar) {
        // Formats a day as yyyyMMdd with a four-digit year and a zero-padded month and day; 4 May,
        // for example, gives the year followed by "0504".
        return String.format(Locale.ENGLISH, "%tY%<tm%<td", calendar);
    }

    static JSONObject event(String id, Calendar start, Calendar end, String title) throws Exception {
        // Every event runs from 10:00 to 12:00 in Berlin; the website has no scheme, which
        // yesOnAWebsiteOpensItInTheBrowser relies on.
        return new JSONObject().put("id", id).put("start_date", day(start)).put("end_date", day(end))
                .put("start_time", "10:00").put("end_time", "12:00").put("title", title)
                .put("place", "Berlin").put("content", "Vortrag").put("website", "www.example.org/" + id);
    }

    /** Writes the events, newest first as the server sends them. */
    static void write(File file, JSONObject... newestFirst) throws Exception {
        // mkdirs creates the hidden folder first; the events go under "All_News" in the order
        // given.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new JSONObject().put("All_News", new JSONArray(newestFirst)).toString().getBytes("UTF-8"));
    }

    static Calendar date(int yearsFromNow, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Only the year, month and day change, and month is a zero-based Calendar constant; the
        // time of day stays the current one, which day() ignores.
        calendar.set(calendar.get(Calendar.YEAR) + yearsFromNow, month, day);
        return calendar;
    }

    @Test
    public void startShowsTheOfflineListAtTheNearestEvent() throws Exception {
        // Given newest first, the events are listed oldest first: last year's Tagung, then
        // Seminar, then Kongress.
        write(deviceFile(),
                event("3", date(1, Calendar.FEBRUARY, 20), date(1, Calendar.FEBRUARY, 21), "Kongress"),
                event("2", date(1, Calendar.FEBRUARY, 7), date(1, Calendar.FEBRUARY, 7), "Seminar"),
                event("1", date(-1, Calendar.MARCH, 5), date(-1, Calendar.MARCH, 5), "Tagung"));
        // Marking id 3 in the shared table is what makes the Kongress row show as added.
        NotesBookmarksDatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).addCalendarItemVisited("3");
        goOffline();

        MainActivity activity = launch();

        ListView list = list(activity);
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        assertEquals(3, list.getCount());
        assertTrue(rowText(list, 0).contains("Tagung"));
        // Seminar opens February, so it carries the month header; Kongress falls in the same month
        // and has none. Days are zero-padded, as in "07.".
        assertEquals("Februar " + nextYear + " | 07. Februar " + nextYear + " – 07. Februar " + nextYear
                + " | 10:00 – 12:00 | Seminar | Berlin | Vortrag | www.example.org/2 | not added", rowText(list, 1));
        assertEquals("20. Februar " + nextYear + " – 21. Februar " + nextYear
                + " | 10:00 – 12:00 | Kongress | Berlin | Vortrag | www.example.org/3 | added", rowText(list, 2));
        // Index 1 is the first event not yet over, after last year's Tagung at index 0.
        assertEquals(1, fragment(activity).nearestDate);
    }

    @Test
    public void withoutFileTheListIsEmptyAndLoadingHidden() {
        goOffline();

        MainActivity activity = launch();

        assertEquals(0, list(activity).getCount());
        // The loading view is hidden once loading ends, even when nothing was loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutNewsToolsLoading).getVisibility());
    }

    @Test
    public void anEventRunningIntoNextMonthIsTheNearest() throws Exception {
        // The event from the first of this month to the first of next month began before today and
        // is still running, because today lies between those two days.
        Calendar firstOfMonth = Calendar.getInstance();
        firstOfMonth.set(Calendar.DATE, 1);
        Calendar firstOfNextMonth = (Calendar) firstOfMonth.clone();
        firstOfNextMonth.add(Calendar.MONTH, 1);
        Calendar laterNextMonth = (Calendar) firstOfNextMonth.clone();
        // Every month has a 28th, so set never rolls over into the following month.
        laterNextMonth.set(Calendar.DATE, 28);
        write(deviceFile(),
                event("3", laterNextMonth, laterNextMonth, "Später"),
                event("2", firstOfMonth, firstOfNextMonth, "Läuft"),
                event("1", date(-1, Calendar.MARCH, 5), date(-1, Calendar.MARCH, 5), "Vorbei"));
        goOffline();

        // The running event at index 1 is expected to be the nearest, ahead of the later Später.
        assertEquals(1, fragment(launch()).nearestDate);
    }

    /** Two upcoming events on the server. */
    private File servedFile() throws Exception {
        // Kept in the cache folder, apart from deviceFile, so the page can only get these events
        // by downloading them.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "served.json");
        write(file,
                event("6", date(1, Calendar.JUNE, 2), date(1, Calendar.JUNE, 3), "Kongress"),
                event("5", date(1, Calendar.MAY, 4), date(1, Calendar.MAY, 4), "Seminar"));
        return file;
    }

    private void reload(MainActivity activity) {
        activity.findViewById(R.id.btnRefresh).performClick();
        idle();
    }

    @Test
    public void onlineOverRestDownloadsOnlyWhenTheServersCounterGrew() throws Exception {
        File served = servedFile();
        server = serve(served);

        MainActivity activity = launch();

        ListView list = list(activity);
        assertEquals(2, list.getCount());
        assertTrue(rowText(list, 0).contains("Seminar"));
        // The counter read from the server is expected to equal the served file's modification
        // time in whole seconds.
        assertEquals(served.lastModified() / 1000, fragment(activity).getLastEventCounter());

        // The device file is overwritten directly. After the reload the list shows only this
        // event, so the unchanged counter led to no new download and the page read its local file.
        write(deviceFile(), event("9", date(1, Calendar.MAY, 9), date(1, Calendar.MAY, 9), "Zwischenstand"));
        reload(activity);

        assertEquals(1, list.getCount());
        assertTrue(rowText(list, 0).contains("Zwischenstand"));
    }

    @Test
    public void aRestReplyOfTheCounterAloneStillDownloads() throws Exception {
        byte[] served = Files.readAllBytes(servedFile().toPath());
        // Port 0 lets the system pick a free port, which is read back below through getAddress.
        HttpServer bare = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        bare.createContext("/", exchange -> {
            // Answers any /counter/ path with the bare number 5 and every other path with the
            // served calendar JSON.
            byte[] body = exchange.getRequestURI().getPath().startsWith("/counter/") ? "5".getBytes("UTF-8") : served;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bare.start();
        // Points the page at this server directly; stopServer still clears the property, while
        // finally stops the server because the field stays null.
        System.setProperty("calendar.server", "http://localhost:" + bare.getAddress().getPort());
        try {
            MainActivity activity = launch();

            assertEquals(2, list(activity).getCount());
            // A counter of 5 shows that the bare reply was accepted and led to the download of
            // both events.
            assertEquals(5, fragment(activity).getLastEventCounter());
        } finally {
            bare.stop(0);
        }
    }

    @Test
    public void onlineOverSoapDownloadsTheServersCalendar() throws Exception {
        File served = servedFile();
        server = serve(served);
        // "false" makes CalendarTocBehaviour.isRestWebService return false, so the counter is
        // requested over SOAP from the same server.
        System.setProperty("calendar.rest", "false");

        MainActivity activity = launch();

        assertEquals(2, list(activity).getCount());
        assertEquals(served.lastModified() / 1000, fragment(activity).getLastEventCounter());
    }

    @Test
    public void withTheServerGoneTheCachedListStillShows() throws Exception {
        server = serve(servedFile());
        MainActivity activity = launch();
        // Stopped after the first download, so the reload cannot reach the server and the two
        // events kept on the device must still show.
        server.stop();

        reload(activity);

        assertEquals(2, list(activity).getCount());
    }

    /** Offline, with one upcoming event, id 7, on May 4th next year from 10:00 to 12:00. */
    private MainActivity launchWithOneEvent() throws Exception {
        write(deviceFile(), event("7", date(1, Calendar.MAY, 4), date(1, Calendar.MAY, 4), "Seminar"));
        goOffline();
        return launch();
    }

    private static AlertDialog shownDialog() {
        // Idles first, so a dialog posted by a click or a permission result is showing before it
        // is looked up.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static void clickYes() {
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void yesAddsTheEventToTheDeviceCalendarAndMarksTheRow() throws Exception {
        // Granting both calendar permissions up front lets the add click open the dialog directly,
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        MainActivity activity = launchWithOneEvent();
        ListView list = list(activity);

        row(list, 0).findViewById(R.id.txtAddEvent).performClick();
        clickYes();

        ContentValues event = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        Calendar start = date(1, Calendar.MAY, 4);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        // The expected start is May 4th next year at 10:00:00.000 local time, as getTime in
        // CalendarList parses it; the end is two hours, or 7,200,000 ms, later.
        start.set(Calendar.MILLISECOND, 0);
        assertEquals("Seminar", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals(start.getTimeInMillis(), (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(start.getTimeInMillis() + 2 * 3600 * 1000, (long) event.getAsLong(CalendarContract.Events.DTEND));
        assertEquals("Berlin", event.getAsString(CalendarContract.Events.EVENT_LOCATION));
        assertTrue(rowText(list, 0).endsWith("| added"));

        reload(activity);

        // The row turns added at once and stays added after a reload, so the mark is stored rather
        // than held only in the row.
        assertTrue(rowText(list, 0).endsWith("| added"));

        // Its add control now looks the event up in the device calendar, which holds one untitled.
        MatrixCursor events = new MatrixCursor(new String[]{"_id", "title"});
        events.addRow(new Object[]{1, null});
        events.addRow(new Object[]{2, "Seminar"});
        // Registers a provider under the calendar authority that returns this cursor for any
        // query, so the lookup reads these two rows.
        ShadowContentResolver.registerProviderInternal("com.android.calendar", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return events; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
        });
        row(list, 0).findViewById(R.id.txtAddEvent).performClick();

        // The lookup must close the cursor after reading it, including the untitled row.
        assertTrue(events.isClosed());
    }

    @Test
    public void grantingTheCalendarPermissionOpensTheDialog() throws Exception {
        MainActivity activity = launchWithOneEvent();

        // Without granted permissions the click requests them; answering that request with both
        // granted must bring up the add question.
        row(list(activity), 0).findViewById(R.id.txtAddEvent).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertEquals(CommonStringBehavior.getInstance().getCalendarEventAddMessage(), shadowOf(shownDialog()).getMessage());
    }

    @Test
    public void yesOnAWebsiteOpensItInTheBrowser() throws Exception {
        // Only Kongress gets a website with a scheme; being the newest, it is listed second, after
        // Seminar.
        write(deviceFile(), event("8", date(1, Calendar.JUNE, 1), date(1, Calendar.JUNE, 1), "Kongress").put("website", "https://example.org/8"),
                event("7", date(1, Calendar.MAY, 4), date(1, Calendar.MAY, 4), "Seminar"));
        goOffline();
        MainActivity activity = launch();

        row(list(activity), 0).findViewById(R.id.txtEventWebsite).performClick();
        clickYes();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.example.org/7", intent.getDataString());

        row(list(activity), 1).findViewById(R.id.txtEventWebsite).performClick();
        clickYes();

        // A website that already has a scheme is opened as given.
        assertEquals("https://example.org/8", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void theShownPageIsSavedInTheHistory() {
        goOffline();

        MainActivity activity = launch();

        // Launching shows one page, so exactly one piece is saved, and it carries page id 134.
        assertEquals(1, activity.history.size());
        assertEquals(134, activity.history.get(0).pageId);
    }
}
