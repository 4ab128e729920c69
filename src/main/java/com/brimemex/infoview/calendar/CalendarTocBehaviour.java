package com.brimemex.infoview.calendar;

/**
 * Month names and the calendar web service. The server's address is the system property
 * "calendar.server" (this machine, port 8080, when unset); "calendar.rest" set to false chooses
 * SOAP instead of REST.
 */
public class CalendarTocBehaviour {

    private static CalendarTocBehaviour instance;

    public static CalendarTocBehaviour getInstance() {
        if (instance == null)
            instance = new CalendarTocBehaviour();
        return instance;
    }

    public String[] getMonthName() {
        return new String[]{"Januar", "Februar", "März", "April", "Mai", "Juni", "Juli", "August", "September", "Oktober", "November", "Dezember"};
    }

    private String getServerUrl() {
        return System.getProperty("calendar.server", "http://localhost:8080");
    }

    public String getCalendarToolServerJsonUrl() {
        return getServerUrl() + "/calendar.json";
    }

    public boolean isRestWebService() {
        return Boolean.parseBoolean(System.getProperty("calendar.rest", "true"));
    }

    public String getWebServiceUrl() {
        return getServerUrl() + "/counter/";
    }

    public String getNamespace() {
        return "http://calendar.infoview.brimemex.com/";
    }

    public String getMethodName() {
        return "getEventCounter";
    }

    public String getSoapAction() {
        return getNamespace() + getMethodName();
    }
}
