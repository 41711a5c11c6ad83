/*
 * Contract for a Service-bound notification that is created, updated with percentage progress, and
 * ended by completion or an error.
 */
package com.htc.zeroediting.service;

import android.app.Service;

public interface NotificationHelperInterface {
    public void createNotification(Service service, int id, int idIcon, String title, String contentText, String ticker);

    public void showError(Service service, int id);

    public void completed(Service service);

    public void progressUpdate(int percentageComplete);

}
