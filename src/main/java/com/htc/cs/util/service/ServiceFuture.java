package com.htc.cs.util.service;

import android.os.Bundle;

import java.util.concurrent.Future;

/**
 * A pending service call whose answer is a Bundle.
 */
public interface ServiceFuture extends Future<Bundle> {
}
