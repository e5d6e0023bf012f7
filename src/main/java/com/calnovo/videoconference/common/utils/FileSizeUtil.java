package com.calnovo.videoconference.common.utils;

import java.text.DecimalFormat;

public class FileSizeUtil {

    /**
     * Formats a byte count in the unit of sizeType (1 B, 2 KB, 3 MB, 4 GB) with two decimals;
     * e.g. 3221225472 bytes with sizeType 4 give "3.00".
     */
    public static String FormatFileSize(long size, int sizeType) {
        return new DecimalFormat("0.00").format(size / Math.pow(1024, sizeType - 1));
    }
}
