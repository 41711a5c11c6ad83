package com.htc.zero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The code reads some resources by number (public.xml keeps those numbers): a draft row, a page
 * title, a dimension kept in a string-typed entry and a colour kept in an id-typed entry.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourcesTest {

    @Test
    public void numberedResourcesResolveToWhatTheCodeUsesThemAs() {
        Context context = TriedDevice.setUp();

        RelativeLayout row = new RelativeLayout(context);
        LayoutInflater.from(context).inflate(2130968619, row);
        assertNotNull(row.findViewById(R.id.draft_item_cover));

        assertEquals("My videos", context.getString(2131362716));
        assertEquals(context.getResources().getDimensionPixelSize(R.dimen.pf_avatar) * 2,
                context.getResources().getDimensionPixelSize(2131296715));
        assertEquals(0xfff2f2f2, context.getResources().getColor(2131624326));
    }
}
