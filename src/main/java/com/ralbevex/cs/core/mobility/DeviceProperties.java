/*
 * Collects the long-form device property names that CSDeviceProperties.getStdPropertyName can
 * return, followed by fixed strings named as values of the pointing-method property.
 * CSDeviceProperties maps its short names onto only a subset of these; the rest are reachable only
 * by their full names.
 */
package com.ralbevex.cs.core.mobility;

public final class DeviceProperties {

    /**
     * Target of the short name "touch"; the POINTING_METHOD_* constants at the end of this class
     * are named as values of this property.
     */
    public final static String INPUT_METHOD = "pointing_method";

    public final static String BRAND_NAME = "brand_name";

    public final static String MODEL_NAME = "model_name";

    public final static String IS_WIRELESS = "is_wireless_device";

    /**
     * Target of the short name "tablet" in CSDeviceProperties.
     */
    public final static String IS_TABLET = "is_tablet";

    public final static String HAS_QWERTY_KEYBOARD = "has_qwerty_keyboard";

    public final static String NOKIA_SERIES_NUM = "nokia_series";

    public final static String NOKIA_EDITION = "nokia_edition";

    public final static String DEVICE_OS = "device_os";

    public final static String DEVICE_OS_VERSION = "device_os_version";

    public final static String BROWSER = "mobile_browser";

    public final static String BROWSER_VERSION = "mobile_browser_version";

    public final static String WAP_PUSH_SUPPORT="wap_push_support";

    public final static String TABLE_SUPPORT="table_support";

    public final static String CHTML_TABLE_SUPPORT="chtml_table_support";

    public final static String XHTML_TABLE_SUPPORT="xhtml_table_support";

    public final static String PREFERRED_MARKUP="preferred_markup";

    public final static String IMAGE_SUPPORTED_AS_LINK_SUPPORT="image_as_link_support";

    public final static String SMS_ENABLED = "sms_enabled";

    public final static String PICTURE_MSG = "picturemessage";

    public final static String CAMERA = "built_in_camera";

    public final static String MMS_RECEIVER = "receiver";

    public final static String MMS_SENDER = "sender";

    public final static String STREAMING_VIDEO = "streaming_video";

    public final static String DIRECT_DOWNLOAD = "directdownload_support";

    public final static String RINGTONE_DOWNLOAD = "ringtone";

    public final static String WALLPAPER_DOWNLOAD = "wallpaper";

    public final static String PICTURE_DOWNLOAD = "picture";

    public final static String VIDEO_DOWNLOAD = "video";

    public final static String PDF_SUPPORT = "pdf_support";

    public final static String RSS_FEED_SUPPORT = "rss_support";

    public final static String PROGRESSIVE_DOWNLOAD = "progressive_download";

    public final static String VPN_SUPPORT = "vpn";

    public final static String MAX_DATA_RATE = "max_data_rate";

    public final static String HTTPS_SUPPORT="https_support";

    public final static String WTA_PHONEBOOK="wta_phonebook";

    /**
     * Physical size, as opposed to the pixel resolution in HEIGHT and WIDTH; the short names
     * mapped onto these two end in _in_mm.
     */
    public final static String SCREEN_WIDTH="physical_screen_width";

    public final static String SCREEN_HEIGHT="physical_screen_height";

    /**
     * Target of the short name "dualorientation".
     */
    public final static String DUAL_ORIENTATION = "dual_orientation";

    /**
     * Target of the short name "javascript", so a JavaScript-support lookup through
     * CSDeviceProperties resolves to this AJAX property.
     */
    public final static String AJAX_SUPPORT="ajax_support_javascript";

    public final static String AJAX_XMLHTTPRequestObject = "ajax_xhr_type";

    public final static String CSS_WIDTH_AS_PERCENTAGE = "css_supports_width_as_percentage";

    public final static String VIEWPORT_WIDTH_PROPERTY = "viewport_width";

    public final static String VIEWPORT_SUPPORT = "viewport_supported";

    public final static String IFRAME_XHTML_SUPPORT="xhtml_supports_iframe";

    public final static String MMS_HREF_LINK="xhtml_send_mms_string";

    public final static String SMS_HREF_LINK="xhtml_send_sms_string";

    /**
     * Target of the short name "flash".
     */
    public final static String FLASH_SUPPORT =  "full_flash_support";

    /**
     * Pixel resolution; HEIGHT and WIDTH are the targets of "pixelheight" and "pixelwidth".
     */
    public final static String HEIGHT = "resolution_height";

    public final static String WIDTH = "resolution_width";

    /**
     * From here on the strings are values rather than property names, and none of them appears in
     * the CSDeviceProperties table.
     */
    public final static String POINTING_METHOD_TOUCHSCREEN = "touchscreen";

    public final static String POINTING_METHOD_CLICKWHEEL = "clickwheel";

    public final static String POINTING_METHOD_STYLUS = "stylus";

    public final static String POINTING_METHOD_JOYSTICK = "joystick";

    /**
     * Named UNDEFINED but holding "nontouch", so compare against the constant rather than against
     * text taken from its name.
     */
    public final static String POINTING_METHOD_UNDEFINED = "nontouch";
}
