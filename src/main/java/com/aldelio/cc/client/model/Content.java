/*
 * Shared contract for content items: an ID, a caption and a ContentType.
 */
package com.aldelio.cc.client.model;

public interface Content
{
    ID getId();

    String getCaption();

    ContentType getContentType();
}
