package com.htc.zeroediting.service;

/**
 * This is a marker interface for the tasks that have to be handled no matter
 * the associated context is destroyed or not. Especially, the context might be
 * destroyed on {@link ApiService#quit()}.
 * 
 */
interface ImportantTask {
}
