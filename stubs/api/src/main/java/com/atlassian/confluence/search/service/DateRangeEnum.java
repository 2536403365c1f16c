// Stand-in for the host application's API (the host is not available here): the last-modified ranges a search can be limited to. Only the members this project uses.
package com.atlassian.confluence.search.service;

public enum DateRangeEnum {
    LASTDAY,
    LASTTWODAYS,
    LASTWEEK,
    LASTMONTH,
    LASTSIXMONTHS,
    LASTYEAR,
    LASTTWOYEARS
}
