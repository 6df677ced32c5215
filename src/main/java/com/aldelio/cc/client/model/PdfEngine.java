/*
 * PDF rendering engines offered as a selectable setting, each with a label resource and an icon
 * resource.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.R;

public enum PdfEngine implements SelectableEnum
{
    PDF_BOX(R.string.pdf_engine_pdfbox, R.drawable.list_pdfbox),
    PDF_RENDERER(R.string.pdf_engine_pdfrenderer, R.drawable.list_pdfrenderer);

    private PdfEngine(int textId, int iconId)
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
        return EnumType.PdfEngine;
    }

    /**
     * Underscores and case are ignored, so "pdfbox" gives PDF_BOX. Unmatched text gives null, and
     * null text throws from text.replace.
     */
    public static PdfEngine fromString(String text)
    {
        for (PdfEngine type : PdfEngine.values())
        {
            if (type.name().replace("_", "").equalsIgnoreCase(text.replace("_", "")))
            {
                return type;
            }
        }
        return null;
    }

}
