/*
 * Defines the 27 viewer menu entries, each with an integer id, a title string, an icon drawable
 * and the ViewerMenuAction constants it stands for. ViewerMenuOrder stores the user's order as
 * these ids, turns them back into entries with fromId, and uses containsAction to find each
 * action's entry. Ids run from 1 to 27 in declaration order, and each action appears in exactly
 * one entry, so an id names one entry and an action has one position. Grouped entries take the
 * group title and a single representative icon.
 */
package com.aldelio.cc.client.ui;

import com.aldelio.cc.client.R;

import java.util.Arrays;
import java.util.List;

/**
 * ビューアメニューアイテム
 */
public enum ViewerMenuItem {

    /**
     * saveOrder writes this id to preferences, so changing or reusing an existing id makes saved
     * orders resolve to different entries; a new entry needs an unused id.
     */
    PREFERENCES(1, R.string.viewer_list_menu_preferences, R.drawable.list_menu_preferences,
            ViewerMenuAction.PREFERENCES
    ),

    ADD_BOOKMARK(2, R.string.viewer_list_menu_add_bookmark, R.drawable.list_menu_add_bookmark,
            ViewerMenuAction.ADD_BOOKMARK
    ),

    SET_TAG(3, R.string.viewer_list_menu_set_tag, R.drawable.list_menu_set_tag,
            ViewerMenuAction.SET_TAG
    ),

    SET_COVER_IMAGE(4, R.string.viewer_list_menu_set_cover_image, R.drawable.list_menu_set_cover_image,
            ViewerMenuAction.SET_COVER_IMAGE
    ),

    MOVE_TO_FIRST_PAGE(5, R.string.viewer_list_menu_move_to_first, R.drawable.list_menu_move_first,
            ViewerMenuAction.MOVE_TO_FIRST_PAGE
    ),

    RELOAD(6, R.string.viewer_list_menu_reload, R.drawable.list_menu_reload,
            ViewerMenuAction.RELOAD
    ),

    /**
     * Only containsAction reads the action list, so the order in which actions are listed has no
     * effect; the split-page icon is a constant and does not follow the current page mode.
     */
    PAGE_OPRATION(7, R.string.viewer_list_menu_group_page_operation, R.drawable.list_menu_split_page,
            ViewerMenuAction.PO_NORMAL_PAGE,
            ViewerMenuAction.PO_MERGE_PAGE,
            ViewerMenuAction.PO_SPLIT_PAGE
    ),

    SPLIT_OFFSET(8, R.string.viewer_list_menu_split_offset, R.drawable.list_menu_split_offset,
            ViewerMenuAction.SPLIT_OFFSET
    ),

    FORWARD_TO_ONE_PAGE(9, R.string.viewer_list_menu_forward_to_one, R.drawable.list_menu_forward_page,
            ViewerMenuAction.FORWARD_TO_ONE_PAGE
    ),

    BACK_TO_ONE_PAGE(10, R.string.viewer_list_menu_back_to_one, R.drawable.list_menu_back_page,
            ViewerMenuAction.BACK_TO_ONE_PAGE
    ),

    /**
     * Like the other grouped entries, this one uses the group title string rather than any
     * member's title.
     */
    INTERPOLATION_TYPE(11, R.string.viewer_list_menu_group_interpolation, R.drawable.list_menu_bilinear,
            ViewerMenuAction.IT_AREA_AVERAGING,
            ViewerMenuAction.IT_BICUBIC,
            ViewerMenuAction.IT_BILINEAR,
            ViewerMenuAction.IT_NEAREST_NEIGHBOR,
            ViewerMenuAction.IT_LANCZOS3
    ),

    VIEW_MODE(12, R.string.viewer_list_menu_group_scaling, R.drawable.list_menu_fit_screen,
            ViewerMenuAction.VM_FULL_SCREEN,
            ViewerMenuAction.VM_FULL_SIZE,
            ViewerMenuAction.VM_FIT_SCREEN,
            ViewerMenuAction.VM_FIT_WIDTH,
            ViewerMenuAction.VM_FIT_HEIGHT
    ),

    TRIMMING(13, R.string.viewer_list_menu_group_page_trimming, R.drawable.list_menu_trim_margins,
            ViewerMenuAction.TRIMMING_LV1,
            ViewerMenuAction.TRIMMING_LV2,
            ViewerMenuAction.TRIMMING_LV3,
            ViewerMenuAction.TRIMMING_LV4,
            ViewerMenuAction.TRIMMING_LV5,
            ViewerMenuAction.TRIMMING_OFF
    ),

    SHARPNESS(14, R.string.viewer_list_menu_group_sharpness, R.drawable.list_menu_sharpness_on,
            ViewerMenuAction.SHARPNESS_ON,
            ViewerMenuAction.SHARPNESS_OFF
    ),

    ROTATE(15, R.string.viewer_list_menu_group_page_rotation, R.drawable.list_menu_rotate_0,
            ViewerMenuAction.ROTATE_0,
            ViewerMenuAction.ROTATE_90,
            ViewerMenuAction.ROTATE_180,
            ViewerMenuAction.ROTATE_270
    ),

    CONTRAST(16,R.string.viewer_list_menu_contrast, R.drawable.list_menu_contrast,
            ViewerMenuAction.CONTRAST
    ),

    PAGE_DIRECTION(17, R.string.viewer_list_menu_group_page_direction, R.drawable.list_menu_right_to_left,
            ViewerMenuAction.RIGHT_TO_LEFT,
            ViewerMenuAction.LEFT_TO_RIGHT
    ),

    PDF_ENGINE(18, R.string.viewer_list_menu_pdf_engine, R.drawable.list_menu_pdfbox,
            ViewerMenuAction.PDF_BOX,
            ViewerMenuAction.PDF_RENDERER
    ),

    /**
     * Start and stop sit in one entry titled with the start string, so filterActions places
     * whichever of them is passed at this single position.
     */
    SLIDESHOW(19, R.string.viewer_list_menu_start_slideshow, R.drawable.list_menu_start_slideshow,
            ViewerMenuAction.START_SLIDESHOW,
            ViewerMenuAction.STOP_SLIDESHOW
    ),

    SHOW_SAME_AUTHOR(20, R.string.viewer_list_menu_show_same_author, R.drawable.list_menu_same_author,
            ViewerMenuAction.SHOW_SAME_AUTHOR
    ),

    SHOW_SAME_SERIES(21, R.string.viewer_list_menu_show_same_series, R.drawable.list_menu_same_series,
            ViewerMenuAction.SHOW_SAME_SERIES
    ),

    DOWNLOAD(22, R.string.viewer_list_menu_download, R.drawable.list_menu_download,
            ViewerMenuAction.DOWNLOAD
    ),

    COMPRESSION_QUALITY(23, R.string.viewer_list_compression_quality, R.drawable.list_menu_compression_quality,
            ViewerMenuAction.COMPRESSION_QUALITY
    ),

    FILE_SORTING(24, R.string.viewer_list_menu_group_file_sorting_mode, R.drawable.list_menu_file_sorting_mode,
            ViewerMenuAction.FILE_SORTING_PAD,
            ViewerMenuAction.FILE_SORTING_NUM
    ),

    SHOW_SAME_CATEGORY(25, R.string.viewer_list_menu_show_same_category, R.drawable.list_menu_same_category,
            ViewerMenuAction.SHOW_SAME_CATEGORY
    ),

    SHOW_BOOK_INFO(26,R.string.viewer_list_menu_show_book_info, R.drawable.list_menu_show_book_info,
            ViewerMenuAction.SHOW_BOOK_INFO
    ),

    /**
     * Being declared last, this entry comes after all the others whenever loadOrder appends
     * entries missing from the saved string.
     */
    MOVE_TO_PAGE(27,R.string.viewer_list_menu_move_to_page, R.drawable.list_menu_move_page,
            ViewerMenuAction.MOVE_TO_PAGE
    );

    //--------------------------------------------------------------------
    // PUBLC METHOD
    //--------------------------------------------------------------------

    public int getId() {
        return id;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    //--------------------------------------------------------------------
    // PUBLIC METHOD
    //--------------------------------------------------------------------

    public boolean containsAction(ViewerMenuAction action) {
        // Enum equality is identity, and no entry lists null, so a null action gives false.
        return this.actions.contains(action);
    }

    public static ViewerMenuItem fromId(int id) {
        // This is a linear scan over the 27 entries, and values() returns a fresh array on each
        // call; if two entries shared an id, the first one declared would win.
        for (ViewerMenuItem item : ViewerMenuItem.values()) {
            if (item.getId() == id) {
                return item;
            }
        }
        // loadOrder relies on this null to skip ids such as 0 or 28 that match no entry.
        return null;
    }

    //--------------------------------------------------------------------
    // CONSTRUCTOR
    //--------------------------------------------------------------------
    private ViewerMenuItem(int id, int titleRes, int iconRes, ViewerMenuAction... actions) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        // Arrays.asList gives a fixed-size list backed by the varargs array that the enum
        // initialiser creates, so nothing outside the entry holds it.
        this.actions = Arrays.asList(actions);
    }

    //--------------------------------------------------------------------
    // MEMBER VARIABLE
    //--------------------------------------------------------------------

    private final int id;
    private final int titleRes;
    private final int iconRes;
    private final List<ViewerMenuAction> actions;
}
