package com.htc.cs.dm.config;

import android.os.Bundle;

import java.util.concurrent.TimeUnit;

/**
 * A pending configuration request; getResult waits for it (without limit when timeout is null).
 */
public interface ConfigManagerFuture extends com.htc.cs.util.service.ServiceFuture {

    Bundle getResult(Long timeout, TimeUnit unit) throws DMException;
}
