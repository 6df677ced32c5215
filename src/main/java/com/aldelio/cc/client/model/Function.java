/*
 * Actions that a HardwareKey can trigger, each carrying a label string resource and reporting
 * EnumType.Function as a SelectableEnum.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.R;

public enum Function implements SelectableEnum
{
    /**
     * NONE is what HardwareKeyMap and HardwareKey return when no action is set.
     */
    NONE(R.string.function_none),
    NEXT_PAGE(R.string.function_next_page),
    PREV_PAGE(R.string.function_prev_page),
    NEXT_BOOK(R.string.function_next_book),
    PREV_BOOK(R.string.function_prev_book),
    SHOW_SIDE_MENU(R.string.function_show_side_menu),
    SHOW_BOOK_INFO(R.string.function_show_book_info),
    SHOW_PAGE_SELECTOR(R.string.function_show_page_selector),
    MOVE_TO_PAGE(R.string.function_move_to_page),
    SHOW_PAGE_NO(R.string.function_show_page_no),
    SHOW_SAME_AUTHOR_BOOKS(R.string.function_show_same_author_books),
    SHOW_SAME_SERIES_BOOKS(R.string.function_show_same_series_books),
    SHOW_SAME_CATEGORY_BOOKS(R.string.function_show_same_category_books),
    RELOAD(R.string.function_reload),
    SET_TAG(R.string.function_set_tag),
    ADD_BOOKMARK(R.string.function_add_bookmark),
    CHANGE_PAGE_OPERATION(R.string.function_change_page_operation),
    DOWNLOAD(R.string.function_download),
    MOVE_TO_FIRST_PAGE(R.string.function_move_to_first_page),
    PREFERENCES(R.string.function_preferences),
    SET_COVER_IMAGE(R.string.function_set_cover_image),
    FORWARD_TO_ONE_PAGE(R.string.function_forward_to_one_page),
    BACK_TO_ONE_PAGE(R.string.function_back_to_one_page);

    private final int textId;

    private Function(int textId)
    {
        this.textId = textId;
    }

    public int getTextId()
    {
        return textId;
    }

    /**
     * Returns 0 for every constant: actions carry no icon, unlike InterpolationType or
     * PageRotation.
     */
    public int getIconId()
    {
        return 0;
    }

    public EnumType getEnumType()
    {
        return EnumType.Function;
    }

    /**
     * Matches only the constant name, ignoring case, with no alias or underscore stripping.
     * "next_page" gives NEXT_PAGE, but "nextpage" gives null, and so does null input.
     */
    public static Function fromString(String text)
    {
        for (Function function : Function.values())
        {
            if (function.name().equalsIgnoreCase(text))
            {
                return function;
            }
        }
        return null;
    }

}
