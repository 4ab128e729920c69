/*
 * Shows a month-sectioned list of events parsed from a JSON file kept in a hidden backup folder on
 * external storage, and fetches a fresh copy of that file when the server reports a higher event
 * counter than the one stored under "eventCounter" in TemporaryDataManager. When the device is
 * connected, a load runs ResponseAnalyzer, which asks a REST or SOAP service for the counter. A
 * rise leads to DownloadCalFromUrl, which writes the file and then calls loadCalendarEventList;
 * otherwise loadCalendarEventList parses the stored file straight away. Adding an event to the
 * device calendar goes from onEventAddiconClick through a permission check and a yes/no dialog to
 * an insert into the calendar provider. Links open in a browser only after a confirmation dialog.
 */
package com.brimemex.infoview.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brimemex.DataBase.notesBookmarks.NotesBookmarksDatabaseHandler;
import com.brimemex.animations.fragments.BaseFragment;
import com.brimemex.appbehavior.CommonStringBehavior;
import com.brimemex.appbehavior.ExternalLinkBehavior;
import com.brimemex.deutsche_gesellschaft_fuer_hypertonie_und_praevention.R;
import com.brimemex.deutsche_gesellschaft_fuer_hypertonie_und_praevention.TemporaryDataManager;
import com.brimemex.dialog.Callback;
import com.brimemex.dialog.MessageAlertDialog;
import com.brimemex.history.listener.OnSaveHistoryListener;
import com.brimemex.history.pieces.InfoviewHistoryPiece;
import com.brimemex.infoview.extra.WebManager;
import com.brimemex.infoview.settings.SettingBehaviour;
import com.brimemex.utils.io.LogCatManager;
import com.brimemex.views.NavigationBarFragment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 
 * Calendar List Event Page
 * 
 */

public class CalendarFragment extends BaseFragment implements CalendarList.OnEventAddClick, View.OnClickListener, AdapterView.OnItemClickListener, CalendarList.linkClickedListener {

    /**
     * Set in onAttach, or in onCreateView when still null; used as the Context for the managers,
     * the content resolver and toasts.
     */
    Activity activity;
    Animation rAnimation;
    /**
     * Position in calItemList of the event the user asked to add; it is kept with the fields below
     * until the dialog is shown.
     */
    private int itemPosition;
    /**
     * Static, so every instance shares it; onCreateView reassigns it before loading, and both the
     * background parse and the dialog callback read it.
     */
    private static NotesBookmarksDatabaseHandler notesBookmarksDatabaseHandler;
    public LinearLayout linearLayoutNewsToolsLoading;
    private final static int CALENDAR_REQUEST_CODE = 113;
    /**
     * The list the adapter shows; add-to-calendar callbacks index it by the position the adapter
     * reports, so it must be replaced together with the adapter.
     */
    private ArrayList<CalendarListItem> calItemList;
    /**
     * With itemPosition, these keep the pending event while a permission request is out, because
     * onRequestPermissionsResult receives no event data and reads them back from here.
     */
    private String place;
    private String message;
    private String title;
    private long endTime;
    private long startTime;
    /**
     * Index of the item the list was last scrolled to, as found by getNearestDate.
     */
    int nearestDate = 0;
    /**
     * Both arrays are filled from the same getMonthName call, so they hold the same names; each is
     * indexed by Calendar.MONTH (0 to 11) and needs twelve entries.
     */
    String[] months, shortMonths;
    /**
     * Path that DownloadCalFromUrl writes and loadCalendarEventList reads.
     */
    private String deviceFileName;
    private TemporaryDataManager temporaryDataManager;
    private CalendarList calendarListAdapter;
    private CalendarTocBehaviour calendarTocBehaviour;
    private ListView listCalendarEventTOC;
    private int ctr;
    private CommonStringBehavior appCommonString;
    private WebManager webManager;
    private OnSaveHistoryListener historyManager;
    /**
     * Kept in a field so that DownloadCalFromUrl.onCancelled can disconnect the connection opened
     * in doInBackground.
     */
    private HttpURLConnection urlConnection;
    private NavigationBarFragment navigationBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rl_calendar_list, container, false);
        if (activity == null)
            activity = getActivity();
        calendarTocBehaviour = CalendarTocBehaviour.getInstance();
        appCommonString = CommonStringBehavior.getInstance();

        // Must run before loadCalendarViewEventTOC, because loading uses the temporaryDataManager,
        // webManager, months and deviceFileName that it sets.
        initializeCalendarToolViews(v);
        // Set before loading starts, because the background parse asks it which items were
        // visited.
        notesBookmarksDatabaseHandler = NotesBookmarksDatabaseHandler.getInstance(activity);
        loadCalendarViewEventTOC();

        return v;
    }

    /**
     * Creates the helpers and views that the load path needs, and builds the path of the local
     * JSON file.
     */
    private void initializeCalendarToolViews(View v) {
        temporaryDataManager = new TemporaryDataManager(activity);
        webManager = new WebManager(activity);
        listCalendarEventTOC = v.findViewById(R.id.listviewCalendarEvent);
        listCalendarEventTOC.setOnItemClickListener(this);
        // Both month arrays come from getMonthName; the parse looks names up by month index, and
        // getNearestDate maps them back to indexes through months.
        months = calendarTocBehaviour.getMonthName();
        ((TextView) v.findViewById(R.id.txtPleaseWait)).setText(appCommonString.getPleaseWaitMsg());
        shortMonths = calendarTocBehaviour.getMonthName();
        linearLayoutNewsToolsLoading = v.findViewById(R.id.linearLayoutNewsToolsLoading);
        rAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.self_rotate);
        setNavigationBar(v);
        // The path is the external storage root, then "." plus the backup folder name, then
        // calendar.json; a folder name "abc" gives <root>/.abc/calendar.json.
        deviceFileName = Environment.getExternalStorageDirectory() + File.separator + "." + SettingBehaviour.getInstance(getActivity()).getBackUpFolder() + File.separator + "calendar.json";
    }

    /**
     * Both the "today" button and the refresh button rerun the full load, so each press rechecks
     * the server and scrolls the list back to the nearest date.
     */
    private void setNavigationBar(View v) {
        NavigationBarFragment navigationBar = new NavigationBarFragment(calendarTocBehaviour);
        navigationBar.getLeftButtonsFragment().setHeuteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCalendarViewEventTOC();
            }
        });
        navigationBar.getRightButtonsFragment().setRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCalendarViewEventTOC();
            }
        });
        navigationBar.onCreateView(activity, v, R.id.calendar_navigation_bar);
    }

    /**
     * Chooses between the network path and the offline path; offline, the list comes from whatever
     * file the last download left on disk.
     */
    private void loadCalendarViewEventTOC() {
        getLastEventCounter();
        if (webManager.isConnected())
            new ResponseAnalyzer().execute(0);
        else
            loadCalendarEventList();
    }

    /**
     * Opens and closes the store on each call, so it can be called from any of the tasks without
     * holding a connection open.
     */
    int getLastEventCounter() {
        temporaryDataManager.connectDB();
        int counter = temporaryDataManager.getInt("eventCounter");
        temporaryDataManager.closeDB();
        return counter;
    }

    /**
     * Stores the counter that later checks compare against; a higher value from the server leads
     * to a download.
     */
    void setEventCounter(int counter) {
        temporaryDataManager.connectDB();
        temporaryDataManager.setInt("eventCounter", counter);
        temporaryDataManager.closeDB();
    }

    /**
     * Parses the local file off the UI thread and then, on the UI thread, installs a new adapter
     * and scrolls to the nearest date, showing the loading panel in between.
     */
    private void loadCalendarEventList() {
        new AsyncTask<Integer, Void, ArrayList<CalendarListItem>>() {

            // A single flag of the task, overwritten for each item before that item is built.
            private boolean isvisited;

            @Override
            protected void onPreExecute() {
                linearLayoutNewsToolsLoading.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(ArrayList<CalendarListItem> result) {
                super.onPostExecute(result);

                // The field and the adapter are replaced together so that positions reported by
                // the adapter match calItemList.
                calItemList = result;
                calendarListAdapter = new CalendarList(getActivity(), CalendarFragment.this, R.layout.calendar_block_item, result, calendarTocBehaviour);
                listCalendarEventTOC.setAdapter(calendarListAdapter);
                nearestDate = getNearestDate(result);
                listCalendarEventTOC.setSelection(nearestDate);

                linearLayoutNewsToolsLoading.setVisibility(View.GONE);
            }

            @Override
            protected ArrayList<CalendarListItem> doInBackground
                    (Integer... params) {

                // Each load builds a new list here, apart from the field calItemList that the
                // add-to-calendar callback indexes into; onPostExecute puts it there with the
                // adapter that shows it.
                ArrayList<CalendarListItem> calItemList = new ArrayList<>();

                // If the file cannot be read or parsed, the exception is caught below and the list
                // built so far, possibly empty, is returned.
                File file = new File(deviceFileName);
                try {
                    String currMonth = "";
                    JSONObject jObject = new JSONObject(getJsonString(file));
                    JSONArray jArray = jObject.getJSONArray("All_News");

                    // Walks the array from its end, so items come out in reverse of the file's
                    // order; getNearestDate needs ascending dates, which holds when the file lists
                    // them newest first.
                    for (int i = jArray.length() - 1; i >= 0; i--) {
                        JSONObject jsonObject = jArray.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        // A missing start_date gives "" here, which getDate cannot parse, so the
                        // item starts at the current date; a missing end_date makes getString
                        // throw, which ends the loop.
                        GregorianCalendar startGreCal = getDate(jsonObject.optString("start_date"));
                        // Day of month padded to two digits, so 5 becomes "05".
                        String start_date = getExactDate(String.valueOf(startGreCal.get(Calendar.DATE)));
                        String start_month = months[startGreCal.get(Calendar.MONTH)];
                        int startMonthNumber = startGreCal.get(Calendar.MONTH);
                        String start_year = String.valueOf(startGreCal.get(Calendar.YEAR));
                        GregorianCalendar endGreCal = getDate(jsonObject.getString("end_date"));
                        String end_date = getExactDate(String.valueOf(endGreCal.get(Calendar.DATE)));
                        String end_month = months[endGreCal.get(Calendar.MONTH)];
                        int endMonthNumber = endGreCal.get(Calendar.MONTH);
                        String end_short_month = shortMonths[endGreCal.get(Calendar.MONTH)];
                        String end_year = String.valueOf(endGreCal.get(Calendar.YEAR));

                        // 1 = item starts a new month section, 0 = item continues the current month
                        int mode;

                        // The first item built always opens a section; after that a section opens
                        // whenever the start month name differs from the previous item's, since
                        // sections are keyed by month name alone.
                        if (i == jArray.length() - 1) {
                            currMonth = start_month;
                            mode = 1;
                        } else if (start_month.equals
                                (currMonth)) {
                            mode = 0;
                        } else {
                            currMonth = start_month;
                            mode = 1;
                        }

                        String start_time = jsonObject.getString("start_time");
                        String end_time = jsonObject.getString("end_time");
                        String title = jsonObject.getString("title");
                        String place = jsonObject.getString("place");
                        String content = jsonObject.getString("content");
                        String website = jsonObject.getString("website");

                        // The visited lookup uses the trimmed id.
                        if (notesBookmarksDatabaseHandler.isCalendarItemVisited(id.trim()))
                            isvisited = true;
                        else
                            isvisited = false;

                        calItemList.add(new CalendarListItem(id, start_date, end_date, start_time, end_time, start_month, end_month, end_short_month, start_year, end_year, title, place, content, website, mode, startMonthNumber, endMonthNumber, isvisited));
                    }
                } catch (Exception e) {
                    LogCatManager.printLog(e);

                }
                return calItemList;
            }
        }.execute(0);
    }

    /**
     * Reads the stream as ISO-8859-1 and adds "\n" after each line, so the text always ends in a
     * line break; it returns null if reading fails.
     */
    private String getJsonString(InputStream stream) {
        String json = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            stream.close();
            json = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        return json;
    }

    /**
     * Reads the file with the platform's default charset, adding "\n" after each line;
     * try-with-resources closes the reader, and any failure returns null.
     */
    public String getJsonString(File file) {
        String json = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(file), 8)) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            json = sb.toString();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        return json;
    }

    /**
     * Returns "0_0" when the request fails or its reply has no stream or cannot be read.
     */
    private String getCalendarEventCounterFromREST(String url) {
        InputStream inputStream = null;
        String jsonString = "0_0";
        // Sends a POST with no body; the stored counter travels in the URL that the caller builds.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);
        HttpResponse httpResponse = null;
        try {
            httpResponse = httpClient.execute(httpPost);
        } catch (Exception e) {
            LogCatManager.printLog(e);
        }
        if (httpResponse != null) {
            HttpEntity httpEntity = httpResponse.getEntity();
            try {
                inputStream = httpEntity.getContent();
            } catch (IllegalStateException |
                    IOException e) {
                LogCatManager.printLog(e);
            }
        }
        if (inputStream != null)
            jsonString = getJsonString(inputStream);
        // A read failure in getJsonString gives null, which is mapped to "0_0" here as well.
        return jsonString != null ? jsonString : "0_0";
    }

    /**
     * Sends the stored counter as "user_data" and expects a reply body with exactly one property,
     * which holds JSON with a "counter" field. It returns 1 and stores the counter only when that
     * counter is greater than the stored one, else 0; any exception also gives 0. For example,
     * with 12 stored and 15 returned, it stores 15 and returns 1, which starts a download.
     */
    public int getCalendarEventCounterFromSOAP() {
        int changed = 0;
        SoapObject request = new SoapObject(calendarTocBehaviour.getNamespace(), calendarTocBehaviour.getMethodName());
        request.addProperty("user_data", getLastEventCounter());
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = false;
        envelope.setOutputSoapObject(request);
        try {
            HttpTransportSE androidHttpTransport = new HttpTransportSE(calendarTocBehaviour.getWebServiceUrl());
            androidHttpTransport.call(calendarTocBehaviour.getSoapAction(), envelope);
            Object response = envelope.getResponse();
            if (response != null) {
                SoapObject soapObject = (SoapObject) envelope.bodyIn;
                // Any other property count leaves changed at 0.
                if (soapObject != null && soapObject.getPropertyCount() == 1) {
                    String responseString = soapObject.getProperty(0).toString();
                    JSONObject jsonObject = new JSONObject(responseString);
                    // optInt gives 0 when "counter" is missing, so the stored value stays unless
                    // it is below 0.
                    int counter = jsonObject.optInt("counter");
                    if (getLastEventCounter() < counter) {
                        changed = 1;
                        setEventCounter(counter);
                    }
                    System.out.println(responseString);
                }
            }
        } catch (Exception e) {
            LogCatManager.printLog(e);
        }
        return changed;
    }

    /**
     * Parses eight digits, year then month then day; on a parse failure the calendar keeps the
     * current date and time it was created with.
     */
    private GregorianCalendar getDate(String dateString) {
        GregorianCalendar gCalendar = new GregorianCalendar();
        try {
            Date date = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(dateString);
            gCalendar.setTime(date);
        } catch (ParseException e) {
            LogCatManager.printLog(e);
        }
        return gCalendar;
    }

    /**
     * Pads a one-digit day: "7" becomes "07", and "12" stays "12"; text that is not a number makes
     * parseInt throw NumberFormatException.
     */
    public String getExactDate(String date) {
        String dt;
        int day = Integer.parseInt(date);
        if (day < 10)
            dt = "0" + date;
        else
            dt = date;
        return dt;
    }

    /**
     * Returns the index to scroll to. The list must be in ascending date order. The result is the
     * first item starting in a later year, or in a later month of this year, or in this month and
     * either starting today or ending today or later. If none matches, it stays at the
     * last item seen from this year, or 0 when there are none or the list is empty.
     */
    private int getNearestDate(ArrayList<CalendarListItem> calArrayList) {
        // Start months are stored as names, so each is mapped back to its 0-based index by its
        // place in months.
        List<String> monList = Arrays.asList(months);
        int position = 0;
        int tCurrDate;
        int tCurrMonth;
        int tCurrYear;
        GregorianCalendar gCal = new GregorianCalendar();
        int currDate = gCal.get(Calendar.DATE);
        int currMonth = gCal.get(Calendar.MONTH);
        int currYear = gCal.get(Calendar.YEAR);
        for (int i = 0; i < calArrayList.size(); i++) {
            CalendarListItem calendarListItem = calArrayList.get(i);
            // Parses the padded day, so "05" gives 5.
            tCurrDate = Integer.parseInt(calendarListItem.startDate);
            tCurrMonth = monList.indexOf(calendarListItem.startMonth);
            tCurrYear = Integer.parseInt(calendarListItem.startYear);
            // Recording every item from this year keeps the last one as the fallback when no later
            // or running item is found. For example, today being day 10 of month 3, an item from
            // day 2 to day 5 of month 3 only sets the position, and a following item starting on
            // day 12 of month 3 stops the loop, since 10 <= 12 holds for its end date.
            if (tCurrYear == currYear) {
                position = i;
                if (tCurrMonth == currMonth) {
                    position = i;
                    if (tCurrDate == currDate) {
                        position = i;
                        break;
                    } else {
                        // An event that ends today or later, in this month or a later one, is
                        // still running.
                        tCurrDate = Integer.parseInt(calendarListItem.endDate);
                        if (Integer.parseInt(calendarListItem.endYear) > currYear || calendarListItem.endMonthNumber > currMonth || currDate <= tCurrDate) {
                            position = i;
                            break;
                        }
                    }
                } else if (tCurrMonth > currMonth) {
                    position = i;
                    break;
                }
            } else if (tCurrYear > currYear) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * The host activity must implement OnSaveHistoryListener; otherwise this cast throws
     * ClassCastException on attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        historyManager = (OnSaveHistoryListener) activity;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> list, View list_item, int position, long id) {
        switch (list.getId()) {
        }
    }

    @Override
    public void linkClicked(int whichPlace, String clickedLinkUrl) {
        goToCalendarLink(clickedLinkUrl);
    }


    /**
     * Shows a confirmation dialog whose positive button opens the link in an ACTION_VIEW activity
     * and whose negative button does nothing.
     */
    private void goToCalendarLink(final String url) {
        ExternalLinkBehavior externalLinkBehavior = ExternalLinkBehavior.getInstance();
        MessageAlertDialog dialog = new MessageAlertDialog(
                externalLinkBehavior.getMessage(), new Callback() {
            @Override
            public Object callback(Object... params) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A link with its own http or https scheme opens as it is; else from "www." on, if
                // it has it, over http.
                intent.setData(Uri.parse(url.matches("(?i)https?://.*") ? url : "http://" + url.substring(Math.max(url.indexOf("www."), 0))));
                startActivity(intent);
                return null;
            }
        }, new Callback() {
            @Override
            public Object callback(Object... params) {
                return null;
            }
        });
        dialog.setPositiveButtonText(externalLinkBehavior.getPositiveButtonText());
        dialog.setNegativeButtonText(externalLinkBehavior.getNegativeButtonText());
        dialog.show(getFragmentManager(), "externalLink");
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    public void saveInHistory() {
        InfoviewHistoryPiece piece = new InfoviewHistoryPiece(134);
        historyManager.onSaveHistory(piece);
    }


    /**
     * The positive button marks the item as added, records its id as visited, inserts the event
     * into the device calendar and refreshes the adapter. The id must parse as an integer, or
     * Integer.parseInt throws. itemPosition must still index the current calItemList, which a
     * reload between the click and the confirmation replaces.
     */
    private void showTwoButtonCustomAlert
            (String message, String positivebuttonText, String
                    negativebuttonText,
             final int itemPosition,
             final String title,
             final String eventMessage,
             final long startTime,
             final long endTime,
             final String place) {

        //Instantiate the dialog instance
        MessageAlertDialog messageAlertDialog = new MessageAlertDialog(
                message,
                new Callback() {
                    @Override
                    public Object callback(Object... params) {
                        //For plus button
                        calItemList.get(itemPosition).isAddedToCalendar = true;
                        notesBookmarksDatabaseHandler.
                                addCalendarItemVisited(calItemList.
                                        get(itemPosition).id);
                        //adding to device calendar
                        addEventToDeviceCalendar(Integer.parseInt
                                        (calItemList.get(itemPosition).id),
                                title, eventMessage, startTime, endTime, place);
                        calendarListAdapter.notifyDataSetChanged();
                        return true;
                    }
                }, new Callback() {
            @Override
            public Object callback(Object... params) {
                return null;
            }
        }
        );
        // Setting up the button names
        messageAlertDialog.setPositiveButtonText(positivebuttonText);
        messageAlertDialog.setNegativeButtonText(negativebuttonText);
        // showing the dialog
        messageAlertDialog.show(getActivity().getSupportFragmentManager().beginTransaction(), "guidelineNotDownloaded", true);
    }

    /**
     * Inserts into the calendar with id 1. Html.fromHtml strips markup from the title, description
     * and place. The start and end times go in unchanged as DTSTART and DTEND, and the zone is the
     * device default.
     */
    private void addEventToDeviceCalendar
            (int eventID, String title, String message,
             long startTime, long endTime, String place) {


        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, 1);
        event.put(CalendarContract.Events.TITLE, Html.fromHtml(title).toString());
        event.put(CalendarContract.Events.DESCRIPTION, Html.fromHtml(message).toString());
        event.put(CalendarContract.Events.EVENT_LOCATION, Html.fromHtml(place).toString());

        event.put(CalendarContract.Events.DTSTART, startTime);
        event.put(CalendarContract.Events.DTEND, endTime);

        event.put(CalendarContract.Events.ALL_DAY, 0); // 0 for false, 1  for true
        event.put(CalendarContract.Events.HAS_ALARM, 1); // 0 for false, 1  for true
        String timeZone = TimeZone.getDefault().getID();
        event.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);

        Uri baseUri;
        // Platforms before FROYO use the older provider authority for events.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            baseUri = Uri.parse("content://com.android.calendar/events");
        } else {
            baseUri = Uri.parse("content://calendar/events");
        }

        activity.getContentResolver().insert(baseUri, event);
        Toast.makeText(activity, "Event added to calendar", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onEventAddiconClick(int itemPosition, String title, String message, long startTime, long endTime, String place) {
        this.itemPosition = itemPosition;
        this.title = title;
        this.message = message;
        this.startTime = startTime;
        this.endTime = endTime;
        this.place = place;
        checkCalendarPermissions();
    }

    /**
     * Below Android M the calendar permissions are granted at install, so the dialog is shown at
     * once. On M and later, only READ_CALENDAR is checked; when it is missing, both calendar
     * permissions are requested with code 1, which onRequestPermissionsResult matches, and the
     * dialog waits for that result. It returns true only when the dialog is shown now.
     */
    private boolean checkCalendarPermissions() {
        boolean granted = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {

                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CALENDAR)) {
                    requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 1);

                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 1);

                }
            } else {
                showTwoButtonCustomAlert(appCommonString.getCalendarEventAddMessage(), appCommonString.getYesButtonTitle(), appCommonString.getNoButtonTitle(), itemPosition, title, message, startTime, endTime, place);
                granted = true;
            }
        } else {
            showTwoButtonCustomAlert(appCommonString.getCalendarEventAddMessage(), appCommonString.getYesButtonTitle(), appCommonString.getNoButtonTitle(), itemPosition, title, message, startTime, endTime, place);

            granted = true;
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showTwoButtonCustomAlert(appCommonString.getCalendarEventAddMessage(), appCommonString.getYesButtonTitle(), appCommonString.getNoButtonTitle(), itemPosition, title, message, startTime, endTime, place);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void getCalendarEventIds(int itemPosition, String eventTitle)//Logs the device calendar events whose title contains the given title
    {
        // Looks up the list item at itemPosition and parses its id for logging; a non-numeric id
        // throws.
        int eventID = Integer.parseInt(calItemList.get(itemPosition).id);
        Uri baseUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            baseUri = Uri.parse("content://com.android.calendar/events");
        } else {
            baseUri = Uri.parse("content://calendar/events");
        }
        System.out.println("calendarID" + eventID);
        String[] projection = new String[]{"_id", "title"};
        // Queries with no projection, selection or sort, so every event the provider returns is
        // scanned on the calling thread; column indexes are then looked up by name.
        Cursor cursor = activity.getContentResolver().query(baseUri,
                null, null, null, null);
        // moveToFirst() returns false if cursor is empty
        if (cursor.moveToFirst()) {
            int event_idCol_id = cursor.getColumnIndex(projection[0]);
            int event_nameCol_id = cursor.getColumnIndex(projection[1]);
            do {

                String eventName = cursor.
                        getString(event_nameCol_id);
                int eventId = cursor.getInt(event_idCol_id);
                if (eventName != null && eventName.trim().contains(eventTitle.trim())) {
                    System.out.println("Event Id= " + eventId + " : eventName= " + eventName);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Copies the server's JSON into deviceFileName in 1 KB chunks and, when the copy succeeded,
     * reloads the list from the file.
     */
    private class DownloadCalFromUrl extends AsyncTask<Integer, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The fragment may have been detached while the task ran; loading then would touch
            // views and an activity it no longer has.
            if (isAdded())
                if (result)
                    loadCalendarEventList();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onCancelled() {
            // Disconnects the shared connection so that a cancelled download stops using the
            // network.
            super.onCancelled();
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // Creates the hidden backup folder first, because FileOutputStream does not create
            // missing parent folders.
            File file = new File(deviceFileName).getParentFile();
            if (!file.exists()) file.mkdirs();
            int count;
            // Stays true unless cancellation is seen during the copy, so a logged IOException
            // still returns true and the list is then loaded from whatever the file holds.
            boolean hasDownloaded = true;
            try {
                URL url = new URL(calendarTocBehaviour.getCalendarToolServerJsonUrl());
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                InputStream inputStream = new BufferedInputStream(url.openStream());
                OutputStream outputStream = new FileOutputStream(deviceFileName);
                byte data[] = new byte[1024];
                while ((count = inputStream.read(data)) != -1) {
                    if (!isCancelled()) {
                        outputStream.write(data, 0, count);
                    } else {
                        hasDownloaded = false;
                    }
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                urlConnection.disconnect();
            } catch (IOException e) {
                LogCatManager.printLog(e);
            }
            return hasDownloaded;
        }
    }

    /**
     * Asks the configured service whether the event counter rose; a result of 1 starts a download
     * followed by a reload, and any other result loads the stored file.
     */
    private class ResponseAnalyzer extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Both follow-ups need an attached fragment, so a detached one does neither.
            if (isAdded())
                if (result == 1)
                    new DownloadCalFromUrl().execute(0);
                else
                    loadCalendarEventList();
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            if (calendarTocBehaviour.isRestWebService()) {
                // Like the SOAP path, returns 1 and stores the server's counter only when it is
                // greater than the stored one, else 0. The URL is the service URL with the stored
                // counter appended.
                String jsonString = getCalendarEventCounterFromREST(calendarTocBehaviour.getWebServiceUrl() + getLastEventCounter());
                // The reply is read as "<counter>_<rest>" or "<counter>"; only the part before the
                // first underscore is used, without the line end that reading appends, and a
                // failed request yields "0_0", which changes nothing.
                String[] response = jsonString.split("_");
                // With 7 stored, a reply "9_x" gives 9, so 9 is stored and 1 returned; a reply "7"
                // returns 0.
                int counter = Integer.parseInt(response[0].trim());
                if (getLastEventCounter() >= counter)
                    return 0;
                setEventCounter(counter);
                return 1;
            } else
                return getCalendarEventCounterFromSOAP();
        }
    }
}
