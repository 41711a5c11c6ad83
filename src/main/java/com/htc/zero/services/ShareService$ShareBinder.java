/*
 * Binder that holds only a reference to the ShareService it was created for.
 */
package com.htc.zero.services;

import android.os.Binder;

public class ShareService$ShareBinder extends Binder
{
  final ShareService shareService;

  public ShareService$ShareBinder(ShareService service)
  {
    this.shareService = service;
  }
}
