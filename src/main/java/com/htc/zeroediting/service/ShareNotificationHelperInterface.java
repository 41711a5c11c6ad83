/*
 * Contract for a Service share notification: create it from progress and an Intent, complete it,
 * or click it.
 */
package com.htc.zeroediting.service;

import android.app.Service;
import android.content.Intent;

public interface ShareNotificationHelperInterface {
    public void createNotification(Service service, int percentageComplete, Intent intent);

    public void completed(Service service);

    public void click();
}
