/*
 * Cover size presets: scale multiplies a dimension by the preset's factor, scaleFont applies a
 * gentler factor and rounds down, and getAlias gives a short code per size.
 */
package com.aldelio.cc.client.model;

public enum CoverImageSize
{
    SMALL  (1.00f, 1.00f, "s"),
    MEDIUM (1.25f, 1.20f, "m"),
    LARGE  (1.50f, 1.40f, "l"),
    XLARGE (2.00f, 1.60f, "xl");

    private final float scale;
    private final float fontScale;
    private final String alias;

    private CoverImageSize(float scale, float fontScale, String alias)
    {
        this.scale     = scale;
        this.fontScale = fontScale;
        this.alias     = alias;
    }

    public float scale(float value)
    {
        return scale * value;
    }

    public float scaleFont(float value)
    {
        // Rounds down to whole units; MEDIUM turns 13 into floor(15.6) = 15.
        return (float) Math.floor(fontScale * value);
    }

    public String getAlias()
    {
        return alias;
    }
}
