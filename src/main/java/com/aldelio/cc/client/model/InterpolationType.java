/*
 * Image scaling algorithms offered as a selectable setting, each with a label resource and an icon
 * resource.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.R;

public enum InterpolationType implements SelectableEnum
{
    BILINEAR(R.string.interpolation_type_bilinear, R.drawable.list_bilinear),
    BICUBIC(R.string.interpolation_type_bicubic, R.drawable.list_bicubic),
    AREA_AVERAGING(R.string.interpolation_type_area_averaging, R.drawable.list_area_averaging),
    NEAREST_NEIGHBOR(R.string.interpolation_type_nearest_neighbor, R.drawable.list_nearest_neighbor),
    LANCZOS3(R.string.interpolation_type_lanczos3, R.drawable.list_lanczos3);

    private InterpolationType(int textId, int iconId)
    {
        this.textId = textId;
        this.iconId = iconId;
    }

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
        return EnumType.InterpolationType;
    }

    /**
     * The comparison drops underscores on both sides and ignores case, so "nearestneighbor" and
     * "Nearest_Neighbor" both give NEAREST_NEIGHBOR. Unknown text gives null, and null text throws
     * NullPointerException from text.replace.
     */
    public static InterpolationType fromString(String text)
    {
        for (InterpolationType type : InterpolationType.values())
        {
            if (type.name().replace("_", "").equalsIgnoreCase(text.replace("_", "")))
            {
                return type;
            }
        }
        return null;
    }

}
