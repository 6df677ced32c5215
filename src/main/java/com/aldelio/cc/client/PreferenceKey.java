/*
 * Lists each stored setting together with its preference key string, the Java type of its value
 * and its default value. Each key string is resolved from a string resource in the constructor,
 * through ComicCafeApplication.getResourceString, so the enum must first be touched after
 * Application.onCreate has set the context; the DOWNLOAD_DIRECTORY default is also computed only
 * once, at that moment. fromKey looks a constant up by its key string, ignoring case, and
 * fromOrdinal looks one up by declaration position; both return null when nothing matches. Because
 * fromOrdinal depends on declaration order, inserting or reordering constants changes which
 * constant a given number yields.
 */
package com.aldelio.cc.client;

import com.aldelio.cc.client.model.CoverImageSize;
import com.aldelio.cc.client.model.FileSortingMode;
import com.aldelio.cc.client.model.Function;
import com.aldelio.cc.client.model.InterpolationType;
import com.aldelio.cc.client.model.PageRotation;
import com.aldelio.cc.client.model.PdfEngine;
import com.aldelio.cc.client.model.SharpenMatrix;
import com.aldelio.cc.client.model.TrimmingLevel;
import com.aldelio.cc.client.model.ViewMode;
import com.aldelio.cc.client.model.ViewerInitialPosition;
import com.aldelio.cc.client.model.ViewerShowingLocation;
import com.aldelio.cc.client.viewer.page.PageDirection;
import com.aldelio.cc.client.viewer.page.PageOperation;

public enum PreferenceKey {
	HOST_NAME(R.string.preference_key_hostname, String.class, ""),
	/**
	 * Port numbers are typed as String, not Integer; the 3G port below defaults to an empty
	 * string.
	 */
	PORT_NO(R.string.preference_key_port_no, String.class, "9999"),
	SSID(R.string.preference_key_ssid, String.class, ""),
	/**
	 * A separate host and port pair for the mobile network, both empty by default.
	 */
	HOST_NAME_3G(R.string.preference_key_hostname_3g, String.class, ""),
	PORT_NO_3G(R.string.preference_key_port_no_3g, String.class, ""),
	USER_NAME(R.string.preference_key_user_name, String.class, "guest"),
	PASSWORD(R.string.preference_key_password, String.class, "guest"),
	SERVER_SETTINGS(R.string.preference_key_server_settings, String.class, ""),
	COMPRESSION_QUALITY(R.string.preference_key_compression_quality, Integer.class, 50),
	BOOKMARK_AUTO_DELETE(R.string.preference_key_bookmark_auto_delete, Boolean.class, true),
	ROTATE_ENABLED(R.string.preference_key_screen_rotate_enabled, Boolean.class, false),
	BACKLIGHT_ALWAYS_ENABLED(R.string.preference_key_backlight_always_enabled, Boolean.class, false),
	FULL_SCREEN_ENABLED(R.string.preference_key_full_screen_enabled, Boolean.class, true),
	SLIDESHOW_INTERVAL(R.string.preference_key_slideshow_interval, Integer.class, 4),
	MOVE_FAST_INTERVAL(R.string.preference_key_move_fast_interval, Integer.class, 500),
	SHOW_COVER_IMAGE(R.string.preference_key_show_cover_image, Boolean.class, true),
	SHOW_READING_PROGRESS(R.string.preference_key_show_reading_progress, Boolean.class, true),
	DISC_CACHE_SIZE(R.string.preference_key_disc_cache_size, Integer.class, 128),
	VIEW_MODE(R.string.preference_key_view_mode, ViewMode.class, ViewMode.FIT_SCREEN),
	INTERPOLATION_TYPE(R.string.preference_key_interpolation_type, InterpolationType.class, InterpolationType.LANCZOS3),
	/**
	 * Unlike the other enum-typed entries, the default here is PageOperation.NONE.getCode() rather
	 * than the constant itself, so getDefaultValue returns what getCode returns while getValueType
	 * reports PageOperation.class; callers must handle both forms.
	 */
	PAGE_OPERATION(R.string.preference_key_page_operation, PageOperation.class, PageOperation.NONE.getCode()),
	PAGE_DIRECTION(R.string.preference_key_page_direction, PageDirection.class, PageDirection.RIGHT_TO_LEFT),
	IMAGE_SHARPNESS(R.string.preference_key_image_sharpness, SharpenMatrix.class, SharpenMatrix.DISUSE),
	IMAGE_CONTRAST(R.string.preference_key_image_contrast, Integer.class, 100),
	IMAGE_TRIMMING_LEVEL(R.string.preference_key_image_trimming_level, TrimmingLevel.class, TrimmingLevel.OFF),
	PAGE_ROTATION(R.string.preference_key_page_rotation, PageRotation.class, PageRotation.ROTATE_0),
	FILE_SORTING_MODE(R.string.preference_key_file_sorting_mode, FileSortingMode.class, FileSortingMode.PADDING_ZERO),
	SPLIT_PAGE_OFFSET(R.string.preference_key_split_page_offset, Integer.class, 0),
	PDF_ENGINE(R.string.preference_key_pdf_engine, PdfEngine.class, PdfEngine.PDF_BOX),
	RECENTLY_COUNT(R.string.preference_key_recently_count, Integer.class, 40),
	READ_HISTORY_COUNT(R.string.preference_key_read_history_count, Integer.class, 40),
	VIEWER_INITIAL_POSITION(R.string.preference_key_viewer_initial_position, ViewerInitialPosition.class, ViewerInitialPosition.MIDDLE_CENTER),
	VIEWER_ENABLE_DOUBLE_TAP(R.string.preference_key_viewer_enable_double_tap, Boolean.class, true),
	SHOW_VOLUME_NO_LOCATION(R.string.preference_key_show_volume_no_location, ViewerShowingLocation.class, ViewerShowingLocation.INVISIBLE),
	SHOW_PAGE_NO_LOCATION(R.string.preference_key_show_page_no_location, ViewerShowingLocation.class, ViewerShowingLocation.INVISIBLE),
	SHOW_CLOCK_LOCATION(R.string.preference_key_show_clock_location, ViewerShowingLocation.class, ViewerShowingLocation.INVISIBLE),
	SHOW_WAVE_LEVEL_LOCATION(R.string.preference_key_show_wave_level_location, ViewerShowingLocation.class, ViewerShowingLocation.INVISIBLE),
	/**
	 * A comma-separated list of 27 numbers, 1 through 27, with 27 placed after 5.
	 */
	VIEWER_MENU_ORDER(R.string.preference_key_viewer_menu_order, String.class, "1,2,3,4,5,27,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26"),
	SHOW_FILENAME_IN_LIST(R.string.preference_key_show_filename_in_list, Boolean.class, false),
	COVER_IMAGE_SIZE(R.string.preference_key_cover_image_size, CoverImageSize.class, CoverImageSize.SMALL),
	SECURE_MODE_ENABLED(R.string.preference_key_secure_mode_enabled, Boolean.class, false),
	/**
	 * Evaluated once during enum initialization, so the default reflects the storage root at the
	 * time the class is first used.
	 */
	DOWNLOAD_DIRECTORY(R.string.preference_key_download_directory, String.class, ComicCafeApplication.getDownloadDirectory()),
	DOWNLOAD_NOTIFICATION(R.string.preference_key_download_notification, Boolean.class, true),
	DOWNLOAD_SET_READ(R.string.preference_key_download_set_read, Boolean.class, true),
	DOWNLOAD_RETRY_COUNT(R.string.preference_key_download_retry_count, Integer.class, 3),
	/**
	 * Eleven touch-area entries: a 3x3 grid plus separate top and bottom areas inside the middle
	 * center.
	 */
	TOUCH_TOP_LEFT(R.string.preference_key_touch_function_top_left, Function.class, Function.SHOW_SAME_SERIES_BOOKS),
	TOUCH_TOP_CENTER(R.string.preference_key_touch_function_top_center, Function.class, Function.SHOW_PAGE_SELECTOR),
	TOUCH_TOP_RIGHT(R.string.preference_key_touch_function_top_right, Function.class, Function.SHOW_SAME_AUTHOR_BOOKS),
	TOUCH_MIDDLE_LEFT(R.string.preference_key_touch_function_middle_left, Function.class, Function.NEXT_PAGE),
	TOUCH_MIDDLE_CENTER(R.string.preference_key_touch_function_middle_center, Function.class, Function.SHOW_PAGE_NO),
	TOUCH_MIDDLE_CENTER_TOP(R.string.preference_key_touch_function_middle_center_top, Function.class, Function.SHOW_PAGE_NO),
	TOUCH_MIDDLE_CENTER_BOTTOM(R.string.preference_key_touch_function_middle_center_bottom, Function.class, Function.SHOW_PAGE_NO),
	TOUCH_MIDDLE_RIGHT(R.string.preference_key_touch_function_middle_right, Function.class, Function.PREV_PAGE),
	TOUCH_BOTTOM_LEFT(R.string.preference_key_touch_function_bottom_left, Function.class, Function.NEXT_BOOK),
	TOUCH_BOTTOM_CENTER(R.string.preference_key_touch_function_bottom_center, Function.class, Function.SHOW_SIDE_MENU),
	TOUCH_BOTTOM_RIGHT(R.string.preference_key_touch_function_bottom_right, Function.class, Function.PREV_BOOK),
	/**
	 * Eight per-key hardware function settings, each defaulting to a Function value.
	 */
	HARD_BACK(R.string.preference_key_hard_function_back, Function.class, Function.NONE),
	HARD_SEARCH(R.string.preference_key_hard_function_search, Function.class, Function.NONE),
	HARD_VOLUME_UP(R.string.preference_key_hard_function_volume_up, Function.class, Function.NEXT_PAGE),
	HARD_VOLUME_DOWN(R.string.preference_key_hard_function_volume_down, Function.class, Function.PREV_PAGE),
	HARD_DPAD_UP(R.string.preference_key_hard_function_dpad_up, Function.class, Function.NONE),
	HARD_DPAD_DOWN(R.string.preference_key_hard_function_dpad_down, Function.class, Function.NONE),
	HARD_DPAD_LEFT(R.string.preference_key_hard_function_dpad_left, Function.class, Function.NONE),
	HARD_DPAD_RIGHT(R.string.preference_key_hard_function_dpad_right, Function.class, Function.NONE),
	/**
	 * onCreate tests only contains() for this key, so an empty string that has been stored still
	 * counts as present and the mapping is not rebuilt.
	 */
	HARD_KEY_MAPPING(R.string.preference_key_hard_key_mapping, String.class, ""),
	EXECUTED_COUNT(R.string.preference_key_executed_count, Integer.class, 0),
	SEND_BUG_REPORT(R.string.preference_key_send_bug_report, Boolean.class, true),
	;

	private final int resId;
	/**
	 * Resolved once in the constructor; fromKey and getKey compare against this string, not the
	 * resource ID.
	 */
	private final String key;
	private final Class<?> valueType;
	private final Object defaultValue;

	private PreferenceKey(int resId, Class<?> valueType, Object defaultValue) {
		this.resId = resId;
		// Runs while the enum class is being initialized; if the context is still null, the
		// NullPointerException fails class initialization and makes PreferenceKey unusable for the
		// rest of the process.
		this.key = ComicCafeApplication.getResourceString(resId);
		this.valueType = valueType;
		this.defaultValue = defaultValue;
	}

	public String getKey() {
		return key;
	}

	public Class<?> getValueType() {
		return valueType;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	/**
	 * A linear scan in declaration order, so if two keys differ only in case the first one
	 * declared wins; a null key matches nothing, because equalsIgnoreCase(null) is false, and so
	 * it returns null.
	 */
	public static PreferenceKey fromKey(String key) {
		for (PreferenceKey preferenceKey : values()) {
			if (preferenceKey.getKey().equalsIgnoreCase(key)) {
				return preferenceKey;
			}
		}
		return null;
	}

	/**
	 * Matches values()[ordinal] for 0 through size minus 1, but returns null for negative or
	 * out-of-range input instead of throwing.
	 */
	public static PreferenceKey fromOrdinal(int ordinal) {
		for (PreferenceKey preferenceKey : values()) {
			if (preferenceKey.ordinal() == ordinal) {
				return preferenceKey;
			}
		}
		return null;
	}
}
