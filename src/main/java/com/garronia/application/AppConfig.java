package com.garronia.application;

import com.garronia.model.ScreenTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's settings that screens read, filled from the stored shop row and theme when the
 * shop's config loads, and the server's error codes the screens branch on.
 */
public class AppConfig {
    public int apiVersion;
    public int detailPagingMode;
    public int allowSavePhoto;
    /**
     * Colours are ARGB ints, so 0xFF000000 is opaque black.
     */
    public int titleColor = 0xFF000000;
    public int secondaryTextColor = 0xFF666666;
    public int iconTintColor = 0xFFFFFFFF;
    public String currency = "";
    public String phone;
    public String email;
    public int contactEnabled;
    public String contactButtonText;
    public int cartEnabled;
    public int listMode;
    public int stockControl;
    public List menuItems = new ArrayList();
    public ScreenTheme theme;
    public String ebookDirectory;
    public int mode;

    /**
     * These codes are strings because ApiError.code is compared with equals(). HTTP statuses and
     * the server's own codes such as "6001" share this set.
     */
    public String sessionErrorCode = "401";
    public String noDataCode = "404";
    public String alertErrorCode = "400";
    public String closeErrorCode = "410";
    public String redeemErrorCode = "6001";
    public String cartErrorCode = "7001";
    public String apiErrorOutdated = "426";
    public String duplicateErrorCode = "409";
    public String otherErrorCode = "500";
    public String accountBlockedCode = "403";
}
