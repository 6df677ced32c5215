/*
 * Defines the fixed set of viewer menu actions, each carrying three Android resource ids and a
 * flag: a group title string (0 when the action stands alone), its own title string, an icon
 * drawable, and the value later returned by isSelectable. The enum neither orders nor shows
 * anything itself: ViewerMenuItem bundles these actions into menu entries, and
 * ViewerMenuOrder.filterActions arranges a list of them by the saved entry order. Each of the 50
 * constants is listed in exactly one ViewerMenuItem, so every action can be placed by that
 * ordering. All fields are final and set once by the constructor.
 */
package com.aldelio.cc.client.ui;

import com.aldelio.cc.client.R;

/**
 * ビューアメニューアクション
 */
public enum ViewerMenuAction {

    /**
     * Standalone actions pass 0 as groupTitleRes instead of a string resource; PREFERENCES pairs
     * with ViewerMenuItem.PREFERENCES, which uses the same title and icon resources.
     */
    PREFERENCES(0, R.string.viewer_list_menu_preferences, R.drawable.list_menu_preferences, true),

    /**
     * ADD_BOOKMARK passes false for isSelectable, as do RELOAD, MOVE_TO_FIRST_PAGE,
     * SET_COVER_IMAGE, DOWNLOAD and SHOW_BOOK_INFO; the flag is only stored and returned here, so
     * its effect lies with whoever calls isSelectable.
     */
    ADD_BOOKMARK(0, R.string.viewer_list_menu_add_bookmark, R.drawable.list_menu_add_bookmark, false),

    SET_TAG(0, R.string.viewer_list_menu_set_tag, R.drawable.list_menu_set_tag, true),

    SET_COVER_IMAGE(0, R.string.viewer_list_menu_set_cover_image, R.drawable.list_menu_set_cover_image, false),

    MOVE_TO_FIRST_PAGE(0, R.string.viewer_list_menu_move_to_first, R.drawable.list_menu_move_first, false),

    /**
     * Declared beside MOVE_TO_FIRST_PAGE, but its ViewerMenuItem is the last one (id 27); the
     * order of constants here has no effect on menu position, which ViewerMenuOrder takes from the
     * item order.
     */
    MOVE_TO_PAGE(0, R.string.viewer_list_menu_move_to_page, R.drawable.list_menu_move_page, true),

    RELOAD(0, R.string.viewer_list_menu_reload, R.drawable.list_menu_reload, false),

    //--------------------------------------------------------------------
    // Page Operation
    //--------------------------------------------------------------------

    PO_SPLIT_PAGE(R.string.viewer_list_menu_group_page_operation, R.string.viewer_list_menu_split_page, R.drawable.list_menu_split_page, true),

    /**
     * The three PO_ actions share one group title and all belong to ViewerMenuItem.PAGE_OPRATION;
     * filterActions keeps at most one action per item, so when several of them are passed in, only
     * the first one in the input survives.
     */
    PO_MERGE_PAGE(R.string.viewer_list_menu_group_page_operation, R.string.viewer_list_menu_merge_page, R.drawable.list_menu_merge_page, true),

    PO_NORMAL_PAGE(R.string.viewer_list_menu_group_page_operation, R.string.viewer_list_menu_normal_page, R.drawable.list_menu_normal_page, true),

    /**
     * Although it sits under the Page Operation heading, SPLIT_OFFSET passes 0 as group title, as
     * do FORWARD_TO_ONE_PAGE and BACK_TO_ONE_PAGE; each of the three has its own ViewerMenuItem.
     */
    SPLIT_OFFSET(0, R.string.viewer_list_menu_split_offset, R.drawable.list_menu_split_offset, true),

    FORWARD_TO_ONE_PAGE(0, R.string.viewer_list_menu_forward_to_one, R.drawable.list_menu_forward_page, false),

    BACK_TO_ONE_PAGE(0, R.string.viewer_list_menu_back_to_one, R.drawable.list_menu_back_page, false),

    //--------------------------------------------------------------------
    // Interpolation
    //--------------------------------------------------------------------

    IT_BILINEAR(R.string.viewer_list_menu_group_interpolation, R.string.viewer_list_menu_bilinear, R.drawable.list_menu_bilinear, true),

    /**
     * All interpolation actions share one group title and map to
     * ViewerMenuItem.INTERPOLATION_TYPE, which shows the bilinear icon whichever member is
     * involved.
     */
    IT_BICUBIC(R.string.viewer_list_menu_group_interpolation, R.string.viewer_list_menu_bicubic, R.drawable.list_menu_bicubic, true),

    IT_AREA_AVERAGING(R.string.viewer_list_menu_group_interpolation, R.string.viewer_list_menu_area_averaging, R.drawable.list_menu_area_averaging, true),

    IT_NEAREST_NEIGHBOR(R.string.viewer_list_menu_group_interpolation, R.string.viewer_list_menu_nearest_neighbor, R.drawable.list_menu_nearest_neighbor, true),

    IT_LANCZOS3(R.string.viewer_list_menu_group_interpolation, R.string.viewer_list_menu_lanczos3, R.drawable.list_menu_lanczos3, true),

    //--------------------------------------------------------------------
    // View Mode
    //--------------------------------------------------------------------

    VM_FIT_SCREEN(R.string.viewer_list_menu_group_scaling, R.string.viewer_list_menu_fit_screen, R.drawable.list_menu_fit_screen, true),

    /**
     * The view-mode group title is the string named scaling; the matching item is
     * ViewerMenuItem.VIEW_MODE.
     */
    VM_FIT_WIDTH(R.string.viewer_list_menu_group_scaling, R.string.viewer_list_menu_fit_width, R.drawable.list_menu_fit_width, true),

    VM_FIT_HEIGHT(R.string.viewer_list_menu_group_scaling, R.string.viewer_list_menu_fit_height, R.drawable.list_menu_fit_height, true),

    VM_FULL_SIZE(R.string.viewer_list_menu_group_scaling, R.string.viewer_list_menu_original_size, R.drawable.list_menu_original_size, true),

    VM_FULL_SCREEN(R.string.viewer_list_menu_group_scaling, R.string.viewer_list_menu_full_screen, R.drawable.list_menu_full_screen, true),

    //--------------------------------------------------------------------
    // Trimming
    //--------------------------------------------------------------------

    TRIMMING_LV1(R.string.viewer_list_menu_group_page_trimming, R.string.viewer_list_menu_trim_margins_lv1, R.drawable.list_menu_trim_margins_lv1, true),

    /**
     * The six trimming actions, TRIMMING_OFF included, all map to ViewerMenuItem.TRIMMING, whose
     * icon list_menu_trim_margins is carried by none of these actions.
     */
    TRIMMING_LV2(R.string.viewer_list_menu_group_page_trimming, R.string.viewer_list_menu_trim_margins_lv2, R.drawable.list_menu_trim_margins_lv2, true),

    TRIMMING_LV3(R.string.viewer_list_menu_group_page_trimming, R.string.viewer_list_menu_trim_margins_lv3, R.drawable.list_menu_trim_margins_lv3, true),

    TRIMMING_LV4(R.string.viewer_list_menu_group_page_trimming, R.string.viewer_list_menu_trim_margins_lv4, R.drawable.list_menu_trim_margins_lv4, true),

    TRIMMING_LV5(R.string.viewer_list_menu_group_page_trimming, R.string.viewer_list_menu_trim_margins_lv5, R.drawable.list_menu_trim_margins_lv5, true),

    TRIMMING_OFF(R.string.viewer_list_menu_group_page_trimming, R.string.viewer_list_menu_trim_margins_off, R.drawable.list_menu_trim_margins_off, true),

    //--------------------------------------------------------------------
    // File Sorting Mode
    //--------------------------------------------------------------------

    FILE_SORTING_PAD(R.string.viewer_list_menu_group_file_sorting_mode, R.string.viewer_list_menu_file_sorting_mode_pad, R.drawable.list_menu_file_sorting_mode_pad, true),

    /**
     * As with trimming, the FILE_SORTING item uses its own icon, list_menu_file_sorting_mode,
     * rather than one of these two.
     */
    FILE_SORTING_NUM(R.string.viewer_list_menu_group_file_sorting_mode, R.string.viewer_list_menu_file_sorting_mode_num, R.drawable.list_menu_file_sorting_mode_num, true),

    //--------------------------------------------------------------------
    // Sharpness
    //--------------------------------------------------------------------

    SHARPNESS_ON(R.string.viewer_list_menu_group_sharpness, R.string.viewer_list_menu_sharpness_on, R.drawable.list_menu_sharpness_on, false),

    /**
     * Unlike the other grouped actions, both sharpness members pass false for isSelectable, and so
     * do both page-direction members below.
     */
    SHARPNESS_OFF(R.string.viewer_list_menu_group_sharpness, R.string.viewer_list_menu_sharpness_off, R.drawable.list_menu_sharpness_off, false),

    //--------------------------------------------------------------------
    // Rotate
    //--------------------------------------------------------------------

    ROTATE_0(R.string.viewer_list_menu_group_page_rotation, R.string.viewer_list_menu_rotate_0, R.drawable.list_menu_rotate_0, true),

    /**
     * Rotations go in quarter turns (0, 90, 180, 270), all under ViewerMenuItem.ROTATE, which
     * shows the ROTATE_0 icon.
     */
    ROTATE_90(R.string.viewer_list_menu_group_page_rotation, R.string.viewer_list_menu_rotate_90, R.drawable.list_menu_rotate_90, true),

    ROTATE_180(R.string.viewer_list_menu_group_page_rotation, R.string.viewer_list_menu_rotate_180, R.drawable.list_menu_rotate_180, true),

    ROTATE_270(R.string.viewer_list_menu_group_page_rotation, R.string.viewer_list_menu_rotate_270, R.drawable.list_menu_rotate_270, true),

    //--------------------------------------------------------------------
    // Contrast
    //--------------------------------------------------------------------

    CONTRAST(0, R.string.viewer_list_menu_contrast, R.drawable.list_menu_contrast, true),

    //--------------------------------------------------------------------
    // Compression Quality
    //--------------------------------------------------------------------

    COMPRESSION_QUALITY(0, R.string.viewer_list_compression_quality, R.drawable.list_menu_compression_quality, true),

    //--------------------------------------------------------------------
    // Page Direction
    //--------------------------------------------------------------------

    RIGHT_TO_LEFT(R.string.viewer_list_menu_group_page_direction, R.string.viewer_list_menu_right_to_left, R.drawable.list_menu_right_to_left, false),

    /**
     * Both directions map to ViewerMenuItem.PAGE_DIRECTION, whose icon is the right-to-left one.
     */
    LEFT_TO_RIGHT(R.string.viewer_list_menu_group_page_direction, R.string.viewer_list_menu_left_to_right, R.drawable.list_menu_left_to_right, false),

    //--------------------------------------------------------------------
    // PDF Engine
    //--------------------------------------------------------------------

    PDF_BOX(R.string.viewer_list_menu_pdf_engine, R.string.viewer_list_menu_pdfbox, R.drawable.list_menu_pdfbox, true),

    /**
     * The PDF engine pair use viewer_list_menu_pdf_engine as group title, the same string that
     * ViewerMenuItem.PDF_ENGINE uses as its title.
     */
    PDF_RENDERER(R.string.viewer_list_menu_pdf_engine, R.string.viewer_list_menu_pdfrenderer, R.drawable.list_menu_pdfrenderer, true),

    //--------------------------------------------------------------------
    // SLIDE SHOW
    //--------------------------------------------------------------------

    START_SLIDESHOW(0, R.string.viewer_list_menu_start_slideshow, R.drawable.list_menu_start_slideshow, false),

    /**
     * START and STOP have no group title yet share one item, SLIDESHOW, so they always take the
     * same menu position.
     */
    STOP_SLIDESHOW(0, R.string.viewer_list_menu_stop_slideshow, R.drawable.list_menu_stop_slideshow, false),

    //--------------------------------------------------------------------
    // OTHER
    //--------------------------------------------------------------------

    SHOW_SAME_AUTHOR(0, R.string.viewer_list_menu_show_same_author, R.drawable.list_menu_same_author, true),

    /**
     * Each show-same action has its own item: SHOW_SAME_AUTHOR id 20, SHOW_SAME_SERIES id 21,
     * SHOW_SAME_CATEGORY id 25.
     */
    SHOW_SAME_SERIES(0, R.string.viewer_list_menu_show_same_series, R.drawable.list_menu_same_series, true),

    SHOW_SAME_CATEGORY(0, R.string.viewer_list_menu_show_same_category, R.drawable.list_menu_same_category, true),

    DOWNLOAD(0, R.string.viewer_list_menu_download, R.drawable.list_menu_download, false),

    /**
     * A new action must also be listed in some ViewerMenuItem, otherwise filterActions drops it
     * because no item contains it.
     */
    SHOW_BOOK_INFO(0, R.string.viewer_list_menu_show_book_info, R.drawable.list_menu_show_book_info, false);

    //--------------------------------------------------------------------
    // CONSTRUCTOR
    //--------------------------------------------------------------------

    private ViewerMenuAction(int groupTitleRes, int titleRes, int iconRes, boolean isSelectable) {
        // No argument is checked, so 0 is accepted for any resource id; the isSelectable argument
        // is stored as selectable.
        this.groupTitleRes = groupTitleRes;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.selectable = isSelectable;
    }

    //--------------------------------------------------------------------
    // PUBLC METHOD
    //--------------------------------------------------------------------

    public int getGroupTitleRes() {
        // 0 is not a valid Android resource id, so a caller has to test for 0 before resolving
        // this as a string.
        return groupTitleRes;
    }

    public int getTitleRes() {
        // For grouped actions this is the member's own label; the label of the group comes from
        // getGroupTitleRes.
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * The value is fixed per constant at declaration and never changes at runtime.
     */
    public boolean isSelectable() {
        return selectable;
    }

    //--------------------------------------------------------------------
    // MEMBER VARIABLE
    //--------------------------------------------------------------------

    private final int groupTitleRes;

    private final int titleRes;

    private final int iconRes;

    private final boolean selectable;

}
