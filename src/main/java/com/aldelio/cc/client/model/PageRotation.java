/*
 * Page rotations in 90-degree steps, each with a label, an icon and an angle; fromInt and
 * fromString never return null and default to ROTATE_0.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.R;

public enum PageRotation implements SelectableEnum
{
    ROTATE_0(R.string.page_rotate_0, R.drawable.list_rotate_0, 0),
    ROTATE_90(R.string.page_rotate_90, R.drawable.list_rotate_90, 90),
    ROTATE_180(R.string.page_rotate_180, R.drawable.list_rotate_180, 180),
    ROTATE_270(R.string.page_rotate_270, R.drawable.list_rotate_270, 270);

    private PageRotation(int textId, int iconId, int angle)
    {
        this.textId = textId;
        this.iconId = iconId;
        this.angle = angle;
    }

    private final int textId;
    private final int iconId;
    private final int angle;

    public int getAngle()
    {
        return angle;
    }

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
        return EnumType.ImageRotation;
    }

    /**
     * Only an exact 90, 180 or 270 matches; any other angle, such as 360, -90 or 45, falls back to
     * ROTATE_0.
     */
    public static PageRotation fromInt(final int angle)
    {
        if (angle == 90)
        {
            return ROTATE_90;
        }
        else if (angle == 180)
        {
            return ROTATE_180;
        }
        else if (angle == 270)
        {
            return ROTATE_270;
        }
        else
        {
            return ROTATE_0;
        }
    }

    /**
     * Same underscore-free, case-insensitive match as the other enums, so "rotate90" gives
     * ROTATE_90. Unmatched text gives ROTATE_0 instead of null, and null text throws from
     * text.replace.
     */
    public static PageRotation fromString(String text)
    {
        for (PageRotation type : PageRotation.values())
        {
            if (type.name().replace("_", "").equalsIgnoreCase(text.replace("_", "")))
            {
                return type;
            }
        }
        return ROTATE_0;
    }
}
