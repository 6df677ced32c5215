/*
 * File sorting choices, each with a short alias plus label and icon resources.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.R;

public enum FileSortingMode implements SelectableEnum
{
    PADDING_ZERO("pad", R.string.file_sorting_mode_pad, R.drawable.list_file_sorting_mode_pad),
    NUMBER_ONLY ("number", R.string.file_sorting_mode_num, R.drawable.list_file_sorting_mode_num);

    private FileSortingMode(String alias, int textId, int iconId)
    {
        this.alias  = alias;
        this.textId = textId;
        this.iconId = iconId;
    }

    private final String alias;
    private final int textId;
    private final int iconId;

    public int getTextId()
    {
        return textId;
    }

    public int getIconId()
    {
        return iconId;
    }

    public EnumType getEnumType()
    {
        return EnumType.FileSorting;
    }

    public String getAlias()
    {
        return alias;
    }

    /**
     * Accepts either the constant name or its alias, ignoring case; for example, "pad" or
     * "padding_zero" gives PADDING_ZERO. Underscores are not stripped, so "paddingzero" gives
     * null, and null or unknown text also gives null.
     */
    public static FileSortingMode fromString(String text)
    {
        for (FileSortingMode sortingMode : FileSortingMode.values())
        {
            if (sortingMode.name().equalsIgnoreCase(text)
             || sortingMode.getAlias().equalsIgnoreCase(text))
            {
                return sortingMode;
            }
        }
        return null;
    }
}
