/*
 * Plain holder of one event's display texts and flags, read by CalendarList for each row.
 */
package com.brimemex.infoview.calendar;

/**
 * One event of the calendar list. mode is 1 where the event opens a month section, else 0.
 */
public class CalendarListItem {

    /**
     * Texts are shown as given: title, place and content go through Html.fromHtml in CalendarList,
     * and the date and year parts are joined into the date line.
     */
    public String id, startDate, endDate, startTime, endTime, startMonth, endMonth, endShortMonth, startYear, endYear, title, place, content, website;
    /**
     * startMonthNumber and endMonthNumber are zero-based, because CalendarList.getTime adds one
     * before parsing.
     */
    public int mode, startMonthNumber, endMonthNumber;
    /**
     * Public and mutable; CalendarList reads it at each bind to choose the control's look and its
     * click path.
     */
    public boolean isAddedToCalendar;

    public CalendarListItem(String id, String startDate, String endDate, String startTime, String endTime, String startMonth, String endMonth, String endShortMonth, String startYear, String endYear, String title, String place, String content, String website, int mode, int startMonthNumber, int endMonthNumber, boolean isAddedToCalendar) {
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startMonth = startMonth;
        this.endMonth = endMonth;
        this.endShortMonth = endShortMonth;
        this.startYear = startYear;
        this.endYear = endYear;
        this.title = title;
        this.place = place;
        this.content = content;
        this.website = website;
        this.mode = mode;
        this.startMonthNumber = startMonthNumber;
        this.endMonthNumber = endMonthNumber;
        this.isAddedToCalendar = isAddedToCalendar;
    }
}
