/*
 * Pairs each pager page's View with the BasePicker that fills it and a title string, through the
 * nested PickerInfo holder. The outer class holds no state itself.
 */
package com.htc.videohighlights.fragment.picker;

import android.view.View;

public class PickerViewPagerManager {

    /**
     * Every field starts null and is set independently, so a PickerInfo can be only partly filled.
     */
    public static class PickerInfo{
        private View mView = null;
        private BasePicker mPicker = null;
        private String mTitle = null;
        public View getView() {
            return mView;
        }
        public void setView(View mView) {
            this.mView = mView;
        }
        public BasePicker getPicker() {
            return mPicker;
        }
        public void setPicker(BasePicker mPicker) {
            this.mPicker = mPicker;
        }
        public String getTitle() {
            return mTitle;
        }
        public void setTitle(String mTitle) {
            this.mTitle = mTitle;
        }
    }
}
