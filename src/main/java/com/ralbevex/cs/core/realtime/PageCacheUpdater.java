/*
 * Monitored job whose execute receives resource groups, a date and a sleep percentage, working
 * under a Context set beforehand.
 */
package com.ralbevex.cs.core.realtime;

import com.ralbevex.cs.core.realtime.messaging.MonitoredJob;

import java.util.Date;

public interface PageCacheUpdater extends MonitoredJob {
    public void setContext(Context context);

    public Context getContext();

    public void execute(ResourceGroupCollection resouregroups, Date date, double sleepPercent) throws DataException;

}
