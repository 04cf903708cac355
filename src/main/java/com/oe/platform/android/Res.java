package com.oe.platform.android;

import com.iotpowers.winkee.R;

public class Res {
    /** The ids of the account form's views (ScenePage). */
    public static class Ids {
        public static final int llTitle = R.id.llTitle;
        public static final int tvTitle = R.id.tvTitle;
        public static final int llServer = R.id.llServer;
        public static final int ivBack = R.id.ivBack;
    }
}
