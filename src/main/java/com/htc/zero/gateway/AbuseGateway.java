/*
 * Declares the abuse-reporting contract: a reason category with fixed numeric codes, two plain
 * holders describing a reported clip or remix, factory methods that fill those holders, and report
 * calls that deliver their outcome to a listener.
 */
package com.htc.zero.gateway;

public interface AbuseGateway {

    public enum Category {
        /**
         * Each constant's explicit number is the value reports carry, so reordering the constants
         * does not change what is sent.
         */
        OFFENSIVE(1), COPYRIGHT(2), OTHER(3), SEXUAL(4), VIOLENT(5), SPAM(6);

        private int mNo = 0;

        private Category(int no) {
            mNo = no;
        }

        public int getValue() {
            return mNo;
        }
    }

    /**
     * The fields are protected and have no setters, so callers obtain filled instances through the
     * make methods.
     */
    public class AbuseClipInfo {
        protected String uid;
        protected String cid;
        protected String fid;
        protected Category category;
    }

    public class AbuseRemixInfo {
        protected String uid;
        protected String cid;
        protected String share_id;
        protected Category category;
    }

    AbuseClipInfo makeAbuseClipInfo(String uid, String cid, String fid, Category category);

    AbuseRemixInfo makeAbuseRemixInfo(String uid, String cid, String share_id, Category category);

    void reportAbuse(AbuseClipInfo abuseInfo, AbuseReportListener listener);

    void reportAbuse(AbuseRemixInfo abuseInfo, AbuseReportListener listener);

}
