/*
 * Binds CalendarListItem data to list rows and forwards row clicks to the CalendarFragment passed
 * in, which serves as both the add-event listener and the link listener. getView fills a new or
 * reused row and sets every text, the month header's visibility and the add control's selected
 * state. It then wires the website click to linkClicked. The add click goes to getCalendarEventIds
 * for events already added, or else to onEventAddiconClick with start and end times parsed by
 * getTime.
 */
package com.brimemex.infoview.calendar;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brimemex.deutsche_gesellschaft_fuer_hypertonie_und_praevention.R;
import com.brimemex.utils.io.LogCatManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the calendar list: a month header where an event opens a month, the event, its
 * website link and its add-to-calendar control, which looks different once the event is added.
 */
public class CalendarList extends ArrayAdapter<CalendarListItem> {

    /**
     * Implemented by the page to add an event to the device calendar or, when it is already added,
     * to look up its ids there.
     */
    public interface OnEventAddClick {

        void onEventAddiconClick(int itemPosition, String title, String message, long startTime, long endTime, String place);

        void getCalendarEventIds(int itemPosition, String eventTitle);
    }

    public interface linkClickedListener {

        void linkClicked(int whichPlace, String clickedLinkUrl);
    }

    private final OnEventAddClick onEventAddClick;
    private final linkClickedListener linkClickedListener;
    private final int resource;

    public CalendarList(Context context, CalendarFragment calendarFragment, int resource, List<CalendarListItem> items, CalendarTocBehaviour calendarTocBehaviour) {
        super(context, resource, items);
        this.onEventAddClick = calendarFragment;
        this.linkClickedListener = calendarFragment;
        this.resource = resource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old texts, visibility, selection and listeners, so each of them
        // is set again below.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        final CalendarListItem item = getItem(position);
        TextView monthHeader = view.findViewById(R.id.txtMonthHeader);
        // Only items with mode 1 show the header; its text is set either way.
        monthHeader.setVisibility(item.mode == 1 ? View.VISIBLE : View.GONE);
        monthHeader.setText(item.startMonth + " " + item.startYear);
        ((TextView) view.findViewById(R.id.txtEventDate)).setText(item.startDate + ". " + item.startMonth + " " + item.startYear + " – " + item.endDate + ". " + item.endShortMonth + " " + item.endYear);
        ((TextView) view.findViewById(R.id.txtEventTime)).setText(item.startTime + " – " + item.endTime);
        ((TextView) view.findViewById(R.id.txtEventTitle)).setText(Html.fromHtml(item.title));
        ((TextView) view.findViewById(R.id.txtEventPlace)).setText(Html.fromHtml(item.place));
        ((TextView) view.findViewById(R.id.txtEventContent)).setText(Html.fromHtml(item.content));
        TextView website = view.findViewById(R.id.txtEventWebsite);
        website.setText(item.website);
        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures this binding's position and item; binding the view again installs a new
                // listener.
                linkClickedListener.linkClicked(position, item.website);
            }
        });
        View addEvent = view.findViewById(R.id.txtAddEvent);
        addEvent.setSelected(item.isAddedToCalendar);
        addEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the selected look set above and this branch follow isAddedToCalendar, so an
                // added event's control looks the event up instead of adding it again.
                if (item.isAddedToCalendar) {
                    onEventAddClick.getCalendarEventIds(position, item.title);
                    return;
                }
                try {
                    onEventAddClick.onEventAddiconClick(position, item.title, item.content,
                            getTime(item.startYear, item.startMonthNumber, item.startDate, item.startTime),
                            getTime(item.endYear, item.endMonthNumber, item.endDate, item.endTime), item.place);
                } catch (ParseException e) {
                    // A time that does not parse is only logged; no callback runs, so nothing is
                    // added.
                    LogCatManager.printLog(e);
                }
            }
        });
        return view;
    }

    /**
     * Epoch milliseconds of a day and an "HH:mm" time in the device's time zone; month is
     * zero-based.
     */
    private long getTime(String year, int month, String date, String time) throws ParseException {
        // The month is made one-based for the "M" pattern: month 4, date "04" and time "10:00"
        // give "<year> 5 04 10:00", which is 4 May at 10:00 in the device's time zone.
        return new SimpleDateFormat("yyyy M d HH:mm", Locale.ENGLISH).parse(year + " " + (month + 1) + " " + date + " " + time).getTime();
    }
}
