package com.htc.zero.bi;

/**
 * Implemented by screens that supply their own BI page name.
 */
public interface PageNameProvider {
    /** return page name */
    String getPageName();
}
